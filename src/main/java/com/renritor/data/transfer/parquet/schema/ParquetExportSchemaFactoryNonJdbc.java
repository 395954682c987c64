/*
 * Maps column bindings to Parquet columns for sources that are not JDBC, using only the data kind
 * and, for numbers, the scale; no SQL type code is read. Each binding adds one OPTIONAL column in
 * binding order, and every typed datetime shares a single UTC millisecond timestamp type.
 */
package com.renritor.data.transfer.parquet.schema;

import dev.hardwood.metadata.LogicalType;
import dev.hardwood.metadata.PhysicalType;
import dev.hardwood.metadata.RepetitionType;
import dev.hardwood.schema.FileSchema;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

public class ParquetExportSchemaFactoryNonJdbc extends AbstractParquetExportSchemaFactory {

    public ParquetExportSchemaFactoryNonJdbc(DBDAttributeBinding[] attributeBindings, String dataContainerName,
            Object[] row) {
        super(attributeBindings, dataContainerName, row);
    }

    /**
     * Create Schema for the exported Parquet file
     *
     * @return FileSchema
     */
    @Override
    public FileSchema getParquetSchema() {
        var schemaBuilder = FileSchema.builder(dataContainerName);

        for (int i = 0; i < attributeBindings.length; i++) {
            DBDAttributeBinding column = attributeBindings[i];
            String columnName = column.getName();
            DBPDataKind dataKind = column.getDataKind();
            switch (dataKind) {
                case BOOLEAN -> addColumn(schemaBuilder, columnName, PhysicalType.BOOLEAN);
                case NUMERIC -> {
                    // A scale other than zero, negative included, selects DOUBLE; a null or zero
                    // scale selects INT64. E.g. scale 2 gives DOUBLE and scale 0 gives INT64,
                    // where text like "5.5" fails to parse and stops the export.
                    PhysicalType physicalType = (column.getScale() != null && column.getScale() != 0)?
                            PhysicalType.DOUBLE:PhysicalType.INT64;
                    addColumn(schemaBuilder, columnName, physicalType);
                }
                case DATETIME -> {
                    // Typed datetimes all become UTC-adjusted millisecond timestamps; a LocalDate
                    // is written as the start of its day. Values the writer cannot convert to a
                    // date-time, such as LocalTime, are left null.
                    if (!addStringTypeColumnIfDatetimeWithoutType(i, schemaBuilder)){
                        // Reached when the first row's value is not a String, including when it is
                        // null.
                        schemaBuilder.addColumn(columnName, PhysicalType.INT64, RepetitionType.OPTIONAL,
                            new LogicalType.TimestampType(true, LogicalType.TimeUnit.MILLIS));
                    }
                }
                // Any other kind becomes a string column, written from String.valueOf of each
                // cell.
                default ->
                    schemaBuilder.addColumn(columnName, PhysicalType.BYTE_ARRAY, RepetitionType.OPTIONAL,
                        new LogicalType.StringType());
            }
        }

        return schemaBuilder.build();
    }


    /**
     * Marks the column OPTIONAL so that skipped null cells are allowed; columns with a logical
     * type go to the builder inline instead.
     */
    private static void addColumn(FileSchema.Builder schemaBuilder, String name, PhysicalType type) {
        schemaBuilder.addColumn(name, type, RepetitionType.OPTIONAL);
    }

}
