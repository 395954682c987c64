// Replaces the Hardwood writer API, which is not published: hardwood-core is a reader only.
package dev.hardwood.writer;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;

/**
 * The cells of one row, by column index, already in their stored form. A cell that is not set is null.
 */
public class StructBuilder {

    final Object[] cells;

    StructBuilder(int columnCount) {
        cells = new Object[columnCount];
    }

    public void setBoolean(int index, boolean value) {
        cells[index] = value;
    }

    public void setInt(int index, int value) {
        cells[index] = value;
    }

    public void setLong(int index, long value) {
        cells[index] = value;
    }

    public void setFloat(int index, float value) {
        cells[index] = value;
    }

    public void setDouble(int index, double value) {
        cells[index] = value;
    }

    public void setString(int index, String value) {
        cells[index] = value.getBytes(StandardCharsets.UTF_8);
    }

    public void setBinary(int index, byte[] value) {
        cells[index] = value;
    }

    /** Days since 1970-01-01. */
    public void setDate(int index, LocalDate value) {
        cells[index] = (int) value.toEpochDay();
    }

    /** Milliseconds of the day. */
    public void setTime(int index, LocalTime value) {
        cells[index] = (int) (value.toNanoOfDay() / 1_000_000);
    }

    /** Milliseconds since the epoch. */
    public void setTimestamp(int index, Instant value) {
        cells[index] = value.toEpochMilli();
    }

    /** The wall time counted as if at UTC. */
    public void setLocalTimestamp(int index, LocalDateTime value) {
        setTimestamp(index, value.toInstant(ZoneOffset.UTC));
    }
}
