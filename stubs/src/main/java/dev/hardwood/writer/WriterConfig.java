// Replaces the Hardwood writer API, which is not published: hardwood-core is a reader only.
package dev.hardwood.writer;

import dev.hardwood.metadata.CompressionCodec;

public class WriterConfig {

    final CompressionCodec codec;
    final ColumnEncoding encoding;

    private WriterConfig(CompressionCodec codec, ColumnEncoding encoding) {
        this.codec = codec;
        this.encoding = encoding;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private CompressionCodec codec = CompressionCodec.UNCOMPRESSED;
        private ColumnEncoding encoding = ColumnEncoding.PLAIN;

        public Builder codec(CompressionCodec codec) {
            this.codec = codec;
            return this;
        }

        public Builder encoding(ColumnEncoding encoding) {
            this.encoding = encoding;
            return this;
        }

        public WriterConfig build() {
            return new WriterConfig(codec, encoding);
        }
    }
}
