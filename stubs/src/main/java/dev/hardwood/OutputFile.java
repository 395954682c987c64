// Replaces the Hardwood writer API, which is not published: hardwood-core is a reader only.
package dev.hardwood;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Where a Parquet file is written, front to back.
 */
public interface OutputFile {
    void create() throws IOException;

    void write(ByteBuffer data) throws IOException;

    long position() throws IOException;

    void discard() throws IOException;

    void close() throws IOException;
}
