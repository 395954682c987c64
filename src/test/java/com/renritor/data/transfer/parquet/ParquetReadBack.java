package com.renritor.data.transfer.parquet;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * Reads a written file back with DuckDB, an independent Parquet reader, in UTC.
 */
public class ParquetReadBack {

    /** Each row of every cell as text, joined by '|'. */
    public static List<String> values(Path file) throws SQLException {
        // Casting every column to VARCHAR compares values as text. A SQL NULL comes back as Java
        // null, which StringJoiner adds as "null".
        return query("SELECT CAST(COLUMNS(*) AS VARCHAR) FROM read_parquet(?)", file);
    }

    /** The root, then each column: name, physical type and the logical type up to its first field. */
    public static List<String> schema(Path file) throws SQLException {
        // Cut at the first comma, keeping "TimestampType(isAdjustedToUTC=1" and dropping the rest.
        return query("SELECT name, type, regexp_extract(logical_type, '^[^,]*') FROM parquet_schema(?)", file);
    }

    private static List<String> query(String sql, Path file) throws SQLException {
        // A fresh in-memory DuckDB database for each query.
        try (Connection connection = DriverManager.getConnection("jdbc:duckdb:");
                PreparedStatement statement = connection.prepareStatement(sql)) {
            // Fixes the session zone, so timestamps adjusted to UTC print with "+00" on any
            // machine.
            connection.createStatement().execute("SET TimeZone = 'UTC'");
            statement.setString(1, file.toString());
            List<String> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    StringJoiner row = new StringJoiner("|");
                    for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                        row.add(resultSet.getString(i));
                    }
                    rows.add(row.toString());
                }
            }
            return rows;
        }
    }
}
