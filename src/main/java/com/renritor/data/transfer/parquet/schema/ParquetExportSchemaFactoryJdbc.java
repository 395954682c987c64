/*
 * Maps each column binding to a Parquet column from its data kind and, for numbers and datetimes,
 * its java.sql.Types code. Every column is OPTIONAL, and each binding adds exactly one column in
 * binding order, which the exporter's index-based writeRow relies on. Unrecognised numeric codes
 * fall back to DOUBLE and unrecognised datetime codes to strings, each with a logged warning.
 */
package com.renritor.data.transfer.parquet.schema;

import dev.hardwood.metadata.LogicalType;
import dev.hardwood.metadata.PhysicalType;
import dev.hardwood.metadata.RepetitionType;
import dev.hardwood.schema.FileSchema;

import java.sql.Types;
import java.util.logging.Logger;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

public class ParquetExportSchemaFactoryJdbc extends AbstractParquetExportSchemaFactory {

    /**
     * java.util.logging logger, used only for the fallback warnings.
     */
    private static final Logger log =
            Logger.getLogger(ParquetExportSchemaFactoryJdbc.class.getName());

    public ParquetExportSchemaFactoryJdbc(DBDAttributeBinding[] attributeBindings, String dataContainerName,
            Object[] row) {
        super(attributeBindings, dataContainerName, row);
    }

    @Override
    public FileSchema getParquetSchema() {
        var schemaBuilder = FileSchema.builder(dataContainerName);

        // Every branch below adds exactly one column, keeping schema index i equal to binding
        // index i.
        for (int i = 0; i < attributeBindings.length; i++) {
            DBDAttributeBinding column = attributeBindings[i];
            int columnType = column.getTypeID();
            DBPDataKind dataKind = column.getDataKind();
            String columnName = column.getName();
            switch (dataKind) {
                // Cells are written as Boolean directly or parsed from "true"/"false" text.
                case BOOLEAN ->
                    addColumn(schemaBuilder, columnName, PhysicalType.BOOLEAN);

                case NUMERIC -> {
                    switch (columnType) {
                        // All integer codes share INT64, so any of these widths fits; an Integer
                        // cell is written through its text, e.g. 7 becomes 7L.
                        case Types.TINYINT, Types.BIGINT,
                                Types.INTEGER, Types.SMALLINT ->
                            addColumn(schemaBuilder, columnName, PhysicalType.INT64);
                        case Types.FLOAT, Types.REAL, Types.DOUBLE ->
                            addColumn(schemaBuilder, columnName, PhysicalType.DOUBLE);
                        // Covers codes such as DECIMAL and NUMERIC; a BigDecimal 12.30 is written
                        // through its text as the double 12.3.
                        default -> {
                            log.warning(String.format("Can't determine the exact type of %s for column: %s, sqlType: %d. Fallback to DOUBLE",
                                    dataKind, columnName, columnType));
                            addColumn(schemaBuilder, columnName, PhysicalType.DOUBLE);
                        }
                    }
                }

                case DATETIME -> {
                    // A text sample in the first row makes this a string column whatever the SQL
                    // code says.
                    if (!addStringTypeColumnIfDatetimeWithoutType(i, schemaBuilder)){
                        switch (columnType) {
                            // Parquet DATE stores days since the epoch in INT32.
                            case Types.DATE ->
                                addColumn(schemaBuilder, columnName, PhysicalType.INT32, new LogicalType.DateType());
                            // TIME uses millisecond INT32. The UTC flag is set only for
                            // TIME_WITH_TIMEZONE, whose offset times are written as UTC times.
                            case Types.TIME ->
                                    addColumn(schemaBuilder, columnName, PhysicalType.INT32,
                                            new LogicalType.TimeType(false, LogicalType.TimeUnit.MILLIS));
                            case Types.TIME_WITH_TIMEZONE ->
                                    addColumn(schemaBuilder, columnName, PhysicalType.INT32,
                                            new LogicalType.TimeType(true, LogicalType.TimeUnit.MILLIS));
                            // Not UTC-adjusted, so the exporter writes the wall time unchanged
                            // through setLocalTimestamp.
                            case Types.TIMESTAMP ->
                                    addColumn(schemaBuilder, columnName, PhysicalType.INT64,
                                        new LogicalType.TimestampType(false, LogicalType.TimeUnit.MILLIS));
                            // UTC-adjusted, so the exporter writes instants through setTimestamp,
                            // reading a plain LocalDateTime as UTC wall time.
                            case Types.TIMESTAMP_WITH_TIMEZONE ->
                                    addColumn(schemaBuilder, columnName, PhysicalType.INT64,
                                        new LogicalType.TimestampType(true, LogicalType.TimeUnit.MILLIS));
                            // Any other datetime code is kept as text.
                            default -> {
                                log.warning(String.format("Can't determine the exact type of %s for column: %s, sqlType: %d. Fallback to STRING",
                                        dataKind, columnName, columnType));
                                addColumn(schemaBuilder, columnName, PhysicalType.BYTE_ARRAY, new LogicalType.StringType());
                            }
                        }
                    }
                }
                // Every other data kind becomes a string column, written from each cell's
                // String.valueOf text.
                default ->
                    addColumn(schemaBuilder, columnName, PhysicalType.BYTE_ARRAY, new LogicalType.StringType());
            }
        }

        return schemaBuilder.build();
    }


    /**
     * Both overloads mark the column OPTIONAL, so cells the exporter skips are stored as null.
     */
    private static void addColumn(FileSchema.Builder schemaBuilder, String name, PhysicalType type) {
        schemaBuilder.addColumn(name, type, RepetitionType.OPTIONAL);
    }

    private static void addColumn(FileSchema.Builder schemaBuilder, String name, PhysicalType type, LogicalType logicalType) {
        schemaBuilder.addColumn(name, type, RepetitionType.OPTIONAL, logicalType);
    }

}
