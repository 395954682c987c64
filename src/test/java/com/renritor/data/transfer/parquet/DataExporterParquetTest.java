/*
 * Drives DataExporterParquet through the same init, header, rows, footer and dispose calls that
 * the host makes, writing into a temporary file. ParquetReadBack then checks the cell text and the
 * schema. NON_JDBC sources carry type code 0, so only data kind and scale can choose a column's
 * type. JDBCDataSource sources carry real java.sql.Types codes.
 */
package com.renritor.data.transfer.parquet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.tools.transfer.stream.IStreamDataExporterSite;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataExporterParquetTest {

    /**
     * An anonymous DBPDataSource that is not a JDBCDataSource. Tests pair it with type code 0 so
     * the exporter cannot lean on JDBC codes.
     */
    private static final DBPDataSource NON_JDBC = new DBPDataSource() {
    };

    @TempDir
    Path dir;

    /**
     * Each component is named after a getter of IStreamDataExporterSite, so the generated
     * accessors implement the interface without a body.
     */
    record Site(DBDAttributeBinding[] getAttributes, DBPNamedObject getSource, OutputStream getOutputStream)
            implements IStreamDataExporterSite {
    }

    /** Drives the exporter as the host does, for the source "public.orders", into a temporary file. */
    private Path export(DBPDataSource dataSource, DBDAttributeBinding[] attributes, Object[]... rows)
            throws Exception {
        // Every call writes to the same "export.parquet", so a later export in one test replaces
        // the earlier file.
        Path file = dir.resolve("export.parquet");
        DBCSession session = () -> dataSource;
        try (OutputStream stream = new FileOutputStream(file.toFile())) {
            DataExporterParquet exporter = new DataExporterParquet();
            // The schema assertions expect the root named "orders", without the "public." part of
            // this source name.
            exporter.init(new Site(attributes, () -> "public.orders", stream));
            exporter.exportHeader(session);
            for (Object[] row : rows) {
                exporter.exportRow(session, () -> session, row);
            }
            // Passing null as the monitor shows the footer is expected to work without one.
            exporter.exportFooter(null);
            exporter.dispose();
        }
        return file;
    }

    @Test
    void nonJdbcExportChoosesTypesByKindAndScale() throws Exception {
        // Scale 0 should give INT64 and scale 2 should give DOUBLE. Integer 1 and Long 2L share
        // the INT64 column, and a LocalDate such as 2024-01-04 is expected back as midnight in
        // UTC. Row 3 shows that null cells are expected back as null in every type.
        Path file = export(NON_JDBC, new DBDAttributeBinding[] {
                new DBDAttributeBinding(NON_JDBC, "id", 0, DBPDataKind.NUMERIC, 0),
                new DBDAttributeBinding(NON_JDBC, "amount", 0, DBPDataKind.NUMERIC, 2),
                new DBDAttributeBinding(NON_JDBC, "at", 0, DBPDataKind.DATETIME, null),
                new DBDAttributeBinding(NON_JDBC, "name", 0, DBPDataKind.STRING, null),
                new DBDAttributeBinding(NON_JDBC, "paid", 0, DBPDataKind.BOOLEAN, null)},
                new Object[] {1, 1.25, LocalDateTime.of(2024, 1, 2, 10, 0), "a", true},
                new Object[] {2L, 2.5, Timestamp.valueOf("2024-01-03 11:30:00"), "é", false},
                new Object[] {3L, null, null, null, true},
                new Object[] {4L, 0.5, LocalDate.of(2024, 1, 4), "d", false});

        // ParquetReadBack reads in UTC, so a Timestamp of 11:30 is expected back as "11:30:00+00".
        assertEquals(List.of(
                "1|1.25|2024-01-02 10:00:00+00|a|true",
                "2|2.5|2024-01-03 11:30:00+00|é|false",
                "3|null|null|null|true",
                "4|0.5|2024-01-04 00:00:00+00|d|false"), ParquetReadBack.values(file));
        assertEquals(List.of(
                "orders|null|null",
                "id|INT64|null",
                "amount|DOUBLE|null",
                "at|INT64|TimestampType(isAdjustedToUTC=1",
                "name|BYTE_ARRAY|StringType()",
                "paid|BOOLEAN|null"), ParquetReadBack.schema(file));
    }

    @Test
    void jdbcExportWritesOffsetValuesAsUtc() throws Exception {
        JDBCDataSource jdbc = new JDBCDataSource();
        Path file = export(jdbc, new DBDAttributeBinding[] {
                new DBDAttributeBinding(jdbc, "at", Types.TIMESTAMP_WITH_TIMEZONE, DBPDataKind.DATETIME, 0),
                new DBDAttributeBinding(jdbc, "time", Types.TIME_WITH_TIMEZONE, DBPDataKind.DATETIME, 0)},
                new Object[] {OffsetDateTime.parse("2024-01-02T10:00+02:00"), OffsetTime.parse("10:00+02:00")});

        assertEquals(List.of("2024-01-02 08:00:00+00|08:00:00+00"), ParquetReadBack.values(file));
    }

    @Test
    void datetimeColumnWithStringSampleBecomesString() throws Exception {
        Path file = export(NON_JDBC, new DBDAttributeBinding[] {
                new DBDAttributeBinding(NON_JDBC, "at", 0, DBPDataKind.DATETIME, null)},
                new Object[] {"2024-01-02 10:00"});

        assertEquals(List.of("2024-01-02 10:00"), ParquetReadBack.values(file));
        assertEquals("at|BYTE_ARRAY|StringType()", ParquetReadBack.schema(file).get(1));
    }

    @Test
    void primitiveTextIsParsedOrRejectedAndBlankTextStaysNull() throws Exception {
        DBDAttributeBinding[] attributes = {new DBDAttributeBinding(NON_JDBC, "id", 0, DBPDataKind.NUMERIC, 0)};
        Path file = export(NON_JDBC, attributes, new Object[] {"42"}, new Object[] {" "});
        assertEquals(List.of("42", "null"), ParquetReadBack.values(file));

        RuntimeException failure = assertThrows(RuntimeException.class,
                () -> export(NON_JDBC, attributes, new Object[] {"3.5"}));
        assertEquals("Expected Long", failure.getCause().getMessage());

        DBDAttributeBinding[] flags = {new DBDAttributeBinding(NON_JDBC, "paid", 0, DBPDataKind.BOOLEAN, null)};
        failure = assertThrows(RuntimeException.class, () -> export(NON_JDBC, flags, new Object[] {"1"}));
        assertEquals("Expected Boolean", failure.getCause().getMessage());
    }

    @Test
    void exportWithoutRowsLeavesOutputEmpty() throws Exception {
        Path file = export(NON_JDBC, new DBDAttributeBinding[] {
                new DBDAttributeBinding(NON_JDBC, "id", 0, DBPDataKind.NUMERIC, 0)});
        assertEquals(0, Files.size(file));
    }
}
