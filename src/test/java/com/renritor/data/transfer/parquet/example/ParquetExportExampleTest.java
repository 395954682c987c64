/*
 * Runs ParquetExportExample.main against an in-memory DuckDB database, using a two-row UNION ALL
 * query that covers each data kind. The test then reads the file back to check the values and the
 * schema that the real JDBC type codes produce.
 */
package com.renritor.data.transfer.parquet.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renritor.data.transfer.parquet.ParquetReadBack;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParquetExportExampleTest {

    @Test
    void exportsQueryResultWithJdbcTypes(@TempDir Path dir) throws Exception {
        // The file name "orders.parquet" becomes the schema root "orders".
        Path file = dir.resolve("orders.parquet");
        ParquetExportExample.main(new String[] {"jdbc:duckdb:", """
                SELECT true AS paid, 1 AS id, 2::BIGINT AS big, 1.5::DOUBLE AS ratio, 12.50::DECIMAL(10,2) AS price,
                    'a' AS name, DATE '2024-01-02' AS day, TIME '10:15:00' AS at, TIMESTAMP '2024-01-02 10:15:00' AS ts,
                    TIMESTAMPTZ '2024-01-02 10:15:00+00' AS tz
                UNION ALL SELECT false, 2, 3, 2.5, 7.25, NULL, DATE '2024-01-03', TIME '23:59:59', TIMESTAMP '2024-01-03 00:00:00',
                    TIMESTAMPTZ '2024-01-03 00:00:00+00'
                """, file.toString()});

        // The DECIMAL 12.50 is expected back as 12.5 because price is stored as DOUBLE, and the
        // NULL name comes back as "null".
        assertEquals(List.of(
                "true|1|2|1.5|12.5|a|2024-01-02|10:15:00|2024-01-02 10:15:00|2024-01-02 10:15:00+00",
                "false|2|3|2.5|7.25|null|2024-01-03|23:59:59|2024-01-03 00:00:00|2024-01-03 00:00:00+00"),
                ParquetReadBack.values(file));
        // INTEGER and BIGINT both give INT64. DATE and TIME give INT32, and only TIMESTAMPTZ is
        // marked as adjusted to UTC.
        assertEquals(List.of(
                "orders|null|null",
                "paid|BOOLEAN|null",
                "id|INT64|null",
                "big|INT64|null",
                "ratio|DOUBLE|null",
                "price|DOUBLE|null",
                "name|BYTE_ARRAY|StringType()",
                "day|INT32|DateType()",
                "at|INT32|TimeType(isAdjustedToUTC=0",
                "ts|INT64|TimestampType(isAdjustedToUTC=0",
                "tz|INT64|TimestampType(isAdjustedToUTC=1"), ParquetReadBack.schema(file));
    }
}
