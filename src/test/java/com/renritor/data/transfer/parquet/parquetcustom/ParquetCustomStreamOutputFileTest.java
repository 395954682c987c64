/*
 * Checks the stream-backed output file: create must come exactly once and before any write, and
 * buffers must land in the stream in the order written.
 */
package com.renritor.data.transfer.parquet.parquetcustom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class ParquetCustomStreamOutputFileTest {

    @Test
    void refusesWriteBeforeCreateAndSecondCreate() {
        ParquetCustomStreamOutputFile file = new ParquetCustomStreamOutputFile(new ByteArrayOutputStream());
        // Writing before create and calling create a second time each throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> file.write(ByteBuffer.wrap(new byte[] {1})));
        file.create();
        assertThrows(IllegalStateException.class, file::create);
    }

    @Test
    void writesSlicedAndDirectBuffersInOrder() throws Exception {
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        ParquetCustomStreamOutputFile file = new ParquetCustomStreamOutputFile(target);
        file.create();
        // This slice covers only 1, 2, 3 of the backing array, so the 9s on either side must not
        // be written. The direct buffer has no backing array at all.
        ByteBuffer sliced = ByteBuffer.wrap(new byte[] {9, 1, 2, 3, 9}, 1, 3).slice();
        file.write(sliced);
        ByteBuffer direct = ByteBuffer.allocateDirect(2).put(new byte[] {4, 5}).flip();
        file.write(direct);
        // The position counts the bytes written so far: 3 + 2 = 5.
        assertEquals(5, file.position());
        file.close();
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, target.toByteArray());
    }
}
