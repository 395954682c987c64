// Replaces the Hardwood writer API, which is not published: hardwood-core is a reader only.
package dev.hardwood.metadata;

public enum CompressionCodec {
    UNCOMPRESSED
}
