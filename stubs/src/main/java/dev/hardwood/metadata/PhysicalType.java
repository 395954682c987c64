// Replaces the Hardwood writer API, which is not published: hardwood-core is a reader only.
package dev.hardwood.metadata;

public enum PhysicalType {
    BOOLEAN, INT32, INT64, FLOAT, DOUBLE, BYTE_ARRAY
}
