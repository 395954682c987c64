/*
 * Streams result-set rows into one Parquet file on the exporter's output stream. exportHeader
 * records the column bindings and a table name; the first exportRow call builds a schema from
 * those bindings plus that first row, opens the writer, and then every row, the first included,
 * goes through writeRow. Each non-null cell is converted by the column's logical type if it has
 * one, otherwise by its physical type, and text is parsed when the Java type does not match.
 * Bindings, schema columns and row cells are matched only by index, so all three must stay in the
 * same order; dispose closes the writer.
 */
package com.renritor.data.transfer.parquet;

import com.renritor.data.transfer.parquet.parquetcustom.ParquetCustomStreamOutputFile;
import com.renritor.data.transfer.parquet.schema.ParquetExportSchemaFactory;
import com.renritor.data.transfer.parquet.schema.ParquetExportSchemaFactoryJdbc;
import com.renritor.data.transfer.parquet.schema.ParquetExportSchemaFactoryNonJdbc;

import dev.hardwood.metadata.CompressionCodec;
import dev.hardwood.metadata.LogicalType;
import dev.hardwood.metadata.PhysicalType;
import dev.hardwood.schema.ColumnSchema;
import dev.hardwood.schema.FileSchema;
import dev.hardwood.writer.ColumnEncoding;
import dev.hardwood.writer.ParquetFileWriter;
import dev.hardwood.writer.RowWriter;
import dev.hardwood.writer.StructBuilder;
import dev.hardwood.writer.WriterConfig;

import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.tools.transfer.DTUtils;
import org.jkiss.dbeaver.tools.transfer.stream.IStreamDataExporter;
import org.jkiss.dbeaver.tools.transfer.stream.IStreamDataExporterSite;
import org.jkiss.dbeaver.tools.transfer.stream.exporter.StreamExporterAbstract;

public class DataExporterParquet extends StreamExporterAbstract implements IStreamDataExporter {

    /**
     * schema, writer and rowWriter are set together in initWriter; a null writer means no row has
     * arrived yet.
     */
    private FileSchema schema;
    private ParquetFileWriter writer;
    private RowWriter rowWriter;
    /**
     * Set by exportHeader, which must run before the first exportRow, because the schema factories
     * and writeRow both read it.
     */
    private DBDAttributeBinding[] attributeBindings;
    /**
     * Keeps the constant when the site reports no attributes, and becomes the schema name.
     */
    private String exportTableName = DataExportParquetConstant.PARQUET_EXPORT_TABLE_NAME;

    @Override
    public void init(IStreamDataExporterSite site) throws DBException {
        super.init(site);
    }

    @Override
    public void exportHeader(DBCSession session) {
        // Schema is initialized later in initWriter when the first row is present.
        // The column header row is skipped

        attributeBindings = getSite().getAttributes();
        // With no attributes the default name stays; the first attribute's data source resolves
        // the name for the whole source.
        if (attributeBindings != null && attributeBindings.length > 0) {
            exportTableName = DTUtils.getTableName(attributeBindings[0].getDataSource(), getSite().getSource(), true);
        }
    }

    @Override
    public void exportRow(DBCSession session, DBCResultSet resultSet, Object[] row) {
        try {
            // The schema needs a sample row, so the writer is created on the first row and reused
            // afterwards; with zero rows no writer ever exists.
            if (writer == null) {
                initWriter(resultSet, row);
            }
            writeRow(row);
        } catch (Exception e) {
            // Conversion errors such as the IllegalArgumentException from setPrimitive, and IO
            // errors, surface as unchecked exceptions because this override declares no checked
            // ones.
            throw new RuntimeException(e);
        }
    }

    private void initWriter(DBCResultSet resultSet, Object[] row) throws Exception {

        DBPDataSource dataSource = resultSet.getSession().getDataSource();

        // JDBC sources map by java.sql.Types code; all others map numbers by scale and every typed
        // datetime to a UTC timestamp.
        ParquetExportSchemaFactory schemaFactory = dataSource instanceof JDBCDataSource
                ?new ParquetExportSchemaFactoryJdbc(attributeBindings, exportTableName, row)
                :new ParquetExportSchemaFactoryNonJdbc(attributeBindings, exportTableName, row);

        // Built once from the first row; all later rows are written against it.
        schema = schemaFactory.getParquetSchema();

        // No compression and plain encoding for every column.
        WriterConfig config = WriterConfig.builder()
                .codec(CompressionCodec.UNCOMPRESSED)
                .encoding(ColumnEncoding.PLAIN)
                .build();

        // The output file adds its own buffer around getOutputStream(); the writer is closed only
        // in dispose.
        writer = ParquetFileWriter.create(
                new ParquetCustomStreamOutputFile(getOutputStream()), schema, config);
        rowWriter = writer.rowWriter();
    }

    /**
     * Precondition: initWriter has run. The loop runs attributeBindings.length times, so row and
     * schema need at least that many entries; a null cell sets nothing for its column, which every
     * factory declares OPTIONAL.
     */
    public void writeRow(Object[] row) throws IOException {
        List<ColumnSchema> columns = schema.getColumns();

        rowWriter.writeRow(record -> {
            for (int i = 0; i < attributeBindings.length; i++) {
                Object value = row[i];
                if (value != null) {

                    //pick ColumnSchema on index i
                    ColumnSchema column = columns.get(i);

                    //setting the LogicalType has priority over setting the PhysicalType
                    LogicalType logicalType = column.logicalType();
                    // The factories give string, date, time and timestamp columns a logical type,
                    // so only their BOOLEAN, INT64 and DOUBLE columns reach handlePrimitiveType.
                    if (logicalType != null) {
                        handleLogicalType(logicalType, value, record, i);
                    } else {
                        handlePrimitiveType(column.type(), value, record, i);
                    }
                }
            }
        });
    }

    /**
     * Each numeric or boolean case takes the matching boxed type directly and otherwise parses the
     * value's text through setPrimitive; e.g. an Integer 7 in an INT64 column is not a Long, so
     * "7" is parsed to 7L.
     */
    private void handlePrimitiveType(PhysicalType type, Object value, StructBuilder record, int columnIndex) {
        switch (type) {
            // Only "true" or "false", in any case, parse; other text yields null, which
            // setPrimitive turns into an IllegalArgumentException.
            case BOOLEAN -> setPrimitive(value, Boolean.class,
                    str -> str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false") ? Boolean.valueOf(str) : null,
                    v -> record.setBoolean(columnIndex, v));
            case INT32 -> setPrimitive(value, Integer.class, Integer::parseInt, v -> record.setInt(columnIndex, v));
            case INT64 -> setPrimitive(value, Long.class, Long::parseLong, v -> record.setLong(columnIndex, v));
            case FLOAT -> setPrimitive(value, Float.class, Float::parseFloat, v -> record.setFloat(columnIndex, v));
            case DOUBLE -> setPrimitive(value, Double.class, Double::parseDouble, v -> record.setDouble(columnIndex, v));
            // Strings and byte arrays are written as they are; any other value fails the row.
            case BYTE_ARRAY -> {
                if (value instanceof String str) {
                    record.setString(columnIndex, str);
                } else if (value instanceof byte[] bytes) {
                    record.setBinary(columnIndex, bytes);
                } else {
                    throw new IllegalArgumentException(
                            "Expected Binary (String or byte[]) for column " + columnIndex);
                }
            }
            // Any other physical type fails the row.
            default -> throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }

    /**
     * Writes nothing; output ends only when dispose closes the writer.
     */
    @Override
    public void exportFooter(DBRProgressMonitor monitor) {
    }

    @Override
    public void dispose() throws IOException {
        // Null when no row was exported, so an empty result writes nothing here.
        if (writer != null) {
            writer.close();
        }
    }

    /**
     * A cell of an unexpected Java type in a timestamp, time or date column returns without
     * setting anything, so it stays null instead of failing the row.
     */
    private void handleLogicalType(LogicalType logicalType, Object value, StructBuilder record, int columnIndex) {
        if (logicalType instanceof LogicalType.TimestampType ts) {
            LocalDateTime localDateTime = toLocalDateTime(value);
            if (localDateTime != null) {
                // UTC-adjusted columns read the wall time as UTC: a wall time of 10:00 is stored
                // as the instant 10:00Z.
                if (ts.isAdjustedToUTC()) {
                    record.setTimestamp(columnIndex, localDateTime.toInstant(ZoneOffset.UTC));
                } else {
                    // Non-adjusted columns keep the wall time with no zone.
                    record.setLocalTimestamp(columnIndex, localDateTime);
                }
            }
        } else if (logicalType instanceof LogicalType.TimeType) {
            LocalTime localTime = toLocalTime(value);
            if (localTime != null) {
                record.setTime(columnIndex, localTime);
            }
        } else if (logicalType instanceof LogicalType.DateType) {
            // Only java.sql.Date and LocalDate are written; a Timestamp or a string in a DATE
            // column sets nothing.
            if (value instanceof Date date) {
                record.setDate(columnIndex, date.toLocalDate());
            } else if (value instanceof LocalDate localDate) {
                record.setDate(columnIndex, localDate);
            }
        } else {
            // Fallback: everything else is handled as a string
            record.setString(columnIndex, String.valueOf(value));
        }
    }

    private static LocalDateTime toLocalDateTime(Object value) {
        // Instants, zoned and offset values become UTC wall time, so the UTC branch above maps
        // them back to the same instant: 10:00+02:00 becomes 08:00, then 08:00Z in a UTC column.
        // A date becomes the start of its day.
        if (value instanceof Instant i)             return LocalDateTime.ofInstant(i, ZoneOffset.UTC);
        // Timestamp yields its wall-clock fields in the JVM default zone, with no shift to UTC.
        if (value instanceof Timestamp ts)          return ts.toLocalDateTime();
        if (value instanceof LocalDateTime ldt)     return ldt;
        if (value instanceof ZonedDateTime zdt)     return LocalDateTime.ofInstant(zdt.toInstant(), ZoneOffset.UTC);
        if (value instanceof OffsetDateTime odt)    return LocalDateTime.ofInstant(odt.toInstant(), ZoneOffset.UTC);
        if (value instanceof LocalDate ld)          return ld.atStartOfDay();
        // Anything else, such as a String or a LocalTime, gives null and the caller leaves the
        // cell unset.
        return null;
    }

    private static LocalTime toLocalTime(Object value) {
        // java.sql.Time converts through its own local time fields.
        if (value instanceof Time t)         return t.toLocalTime();
        if (value instanceof LocalTime lt)   return lt;
        // Offset times become UTC wall time as well: 10:00+02:00 becomes 08:00.
        if (value instanceof OffsetTime ot)  return ot.withOffsetSameInstant(ZoneOffset.UTC).toLocalTime();
        // Null tells the caller to skip the cell.
        return null;
    }

    /**
     * Precondition: value is non-null, since writeRow filters nulls. The exact boxed type goes
     * straight to the setter; anything else goes through its toString text, e.g. BigDecimal 12.30
     * in a DOUBLE column becomes "12.30" and then 12.3.
     */
    private <T> void setPrimitive(Object value, Class<T> clazz, Function<String, T> parser, Consumer<T> setter) {
        if (clazz.isInstance(value)) {
            setter.accept(clazz.cast(value));
        } else {
            String str = value.toString();
            // Blank text such as "" or "  " sets nothing, so the cell stays null instead of
            // failing.
            if (str.isBlank()) {
                return;
            }
            T parsedValue = tryGetOrNull(() -> parser.apply(str));
            // Parse exceptions and parsers that return null both end here; the underlying
            // exception is not kept.
            if (parsedValue == null) {
                throw new IllegalArgumentException("Expected " + clazz.getSimpleName());
            }
            setter.accept(parsedValue);
        }
    }

    /**
     * Swallows any Exception from the supplier, such as NumberFormatException, and returns null;
     * Errors still propagate.
     */
    private <T> T tryGetOrNull(Supplier<T> supplier) {
        try {
            return supplier.get();
        } catch (Exception e) {
            return null;
        }
    }

}
