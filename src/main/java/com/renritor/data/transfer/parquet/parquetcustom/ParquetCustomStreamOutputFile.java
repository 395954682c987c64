/*
 * Adapts a plain OutputStream to the Parquet writer's output-file interface, adding a buffer and a
 * running byte count. create must be called once before write or position; close and discard both
 * close the stream at most once.
 */
package com.renritor.data.transfer.parquet.parquetcustom;

import dev.hardwood.OutputFile;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ParquetCustomStreamOutputFile implements OutputFile {

    private final OutputStream stream; // Already BufferedOutputStream
    /**
     * Counts bytes accepted through write since construction, not the target stream's own offset.
     */
    private long position;
    private boolean created;
    private boolean closed;

    public ParquetCustomStreamOutputFile(OutputStream targetStream) {
        this.stream = new BufferedOutputStream(targetStream);
    }

    @Override
    public void create() {
        if (created) {
            throw new IllegalStateException("Output stream is already created");
        }
        created = true;
    }

    @Override
    public void write(ByteBuffer data) throws IOException {
        if (!created || closed) {
            throw new IllegalStateException("Output stream is not open");
        }
        int length = data.remaining();
        // Heap buffers are written straight from their backing array and then marked fully
        // consumed; read-only or direct buffers are copied in chunks of at most 8192 bytes, e.g.
        // 20000 bytes go as 8192, 8192 and 3616.
        if (data.hasArray()) {
            stream.write(data.array(), data.arrayOffset() + data.position(), length);
            data.position(data.limit());
        } else {
            byte[] temp = new byte[Math.min(length, 8192)];
            while (data.hasRemaining()) {
                int toRead = Math.min(data.remaining(), temp.length);
                data.get(temp, 0, toRead);
                stream.write(temp, 0, toRead);
            }
        }
        position += length;
    }

    @Override
    public long position() {
        if (!created) {
            throw new IllegalStateException("Output stream is not created");
        }
        return position;
    }

    @Override
    public void discard() throws IOException {
        // Only closes: bytes already written still reach the target, since closing the buffered
        // stream flushes it.
        close();
    }

    @Override
    public void close() throws IOException {
        // Repeat calls are ignored, so the target is closed at most once.
        if (!closed) {
            closed = true;
            stream.close();
        }
    }
}
