// Replaces the Hardwood writer API, which is not published: hardwood-core is a reader only.
package dev.hardwood.writer;

import dev.hardwood.OutputFile;
import dev.hardwood.metadata.LogicalType;
import dev.hardwood.schema.ColumnSchema;
import dev.hardwood.schema.FileSchema;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.parquet.format.ColumnChunk;
import org.apache.parquet.format.ColumnMetaData;
import org.apache.parquet.format.ConvertedType;
import org.apache.parquet.format.DataPageHeader;
import org.apache.parquet.format.DateType;
import org.apache.parquet.format.Encoding;
import org.apache.parquet.format.FieldRepetitionType;
import org.apache.parquet.format.FileMetaData;
import org.apache.parquet.format.MilliSeconds;
import org.apache.parquet.format.PageHeader;
import org.apache.parquet.format.PageType;
import org.apache.parquet.format.RowGroup;
import org.apache.parquet.format.SchemaElement;
import org.apache.parquet.format.StringType;
import org.apache.parquet.format.TimeType;
import org.apache.parquet.format.TimeUnit;
import org.apache.parquet.format.TimestampType;
import org.apache.parquet.format.Type;
import org.apache.parquet.format.Util;

/**
 * Keeps the rows in memory and writes them on close as one row group: per column one data page
 * (v1), its definition levels followed by the PLAIN values of the cells that are set.
 */
public class ParquetFileWriter {

    private static final byte[] MAGIC = "PAR1".getBytes(StandardCharsets.US_ASCII);

    private final OutputFile outputFile;
    private final FileSchema schema;
    private final WriterConfig config;
    private final List<Object[]> rows = new ArrayList<>();

    private ParquetFileWriter(OutputFile outputFile, FileSchema schema, WriterConfig config) {
        this.outputFile = outputFile;
        this.schema = schema;
        this.config = config;
    }

    public static ParquetFileWriter create(OutputFile outputFile, FileSchema schema, WriterConfig config)
            throws IOException {
        outputFile.create();
        outputFile.write(ByteBuffer.wrap(MAGIC));
        return new ParquetFileWriter(outputFile, schema, config);
    }

    public RowWriter rowWriter() {
        return row -> {
            StructBuilder record = new StructBuilder(schema.getColumns().size());
            row.accept(record);
            rows.add(record.cells);
        };
    }

    public void close() throws IOException {
        Encoding encoding = Encoding.valueOf(config.encoding.name());
        var codec = org.apache.parquet.format.CompressionCodec.valueOf(config.codec.name());
        List<ColumnSchema> columns = schema.getColumns();
        List<SchemaElement> elements = new ArrayList<>();
        elements.add(new SchemaElement(schema.getName()).setNum_children(columns.size()));
        List<ColumnChunk> chunks = new ArrayList<>();
        long rowGroupSize = 0;
        for (int c = 0; c < columns.size(); c++) {
            ColumnSchema column = columns.get(c);
            Type type = Type.valueOf(column.type().name());
            List<Boolean> defined = new ArrayList<>();
            List<Boolean> booleans = new ArrayList<>();
            ByteArrayOutputStream values = new ByteArrayOutputStream();
            for (Object[] row : rows) {
                Object value = row[c];
                defined.add(value != null);
                if (value instanceof Boolean b) {
                    booleans.add(b);
                } else if (value != null) {
                    writePlain(values, value);
                }
            }
            // Booleans are bit-packed, like the definition levels of bit width 1 before them.
            values.writeBytes(bitPack(booleans));
            // One bit-packed run of the hybrid encoding, behind its varint header that counts groups
            // of eight levels.
            byte[] levels = bitPack(defined);
            ByteArrayOutputStream run = new ByteArrayOutputStream();
            int runHeader = levels.length << 1 | 1;
            for (; runHeader >= 0x80; runHeader >>>= 7) {
                run.write(runHeader & 0x7F | 0x80);
            }
            run.write(runHeader);
            run.writeBytes(levels);
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            page.writeBytes(littleEndian(4).putInt(run.size()).array());
            run.writeTo(page);
            values.writeTo(page);

            PageHeader header = new PageHeader(PageType.DATA_PAGE, page.size(), page.size())
                    .setData_page_header(new DataPageHeader(rows.size(), encoding, Encoding.RLE, Encoding.RLE));
            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
            Util.writePageHeader(header, chunk);
            page.writeTo(chunk);
            long offset = outputFile.position();
            outputFile.write(ByteBuffer.wrap(chunk.toByteArray()));
            chunks.add(new ColumnChunk(offset).setMeta_data(new ColumnMetaData(type, List.of(encoding, Encoding.RLE),
                    List.of(column.name()), codec, rows.size(), chunk.size(), chunk.size(), offset)));
            rowGroupSize += chunk.size();
            elements.add(schemaElement(column, type));
        }

        FileMetaData metaData = new FileMetaData(1, elements, rows.size(),
                List.of(new RowGroup(chunks, rowGroupSize, rows.size())));
        ByteArrayOutputStream footer = new ByteArrayOutputStream();
        Util.writeFileMetaData(metaData, footer);
        footer.writeBytes(littleEndian(4).putInt(footer.size()).array());
        footer.writeBytes(MAGIC);
        outputFile.write(ByteBuffer.wrap(footer.toByteArray()));
        outputFile.close();
    }

    /**
     * Each logical type goes with its converted type, which older readers need.
     */
    private static SchemaElement schemaElement(ColumnSchema column, Type type) {
        SchemaElement element = new SchemaElement(column.name()).setType(type)
                .setRepetition_type(FieldRepetitionType.valueOf(column.repetition().name()));
        LogicalType logicalType = column.logicalType();
        if (logicalType instanceof LogicalType.StringType) {
            element.setLogicalType(org.apache.parquet.format.LogicalType.STRING(new StringType()))
                    .setConverted_type(ConvertedType.UTF8);
        } else if (logicalType instanceof LogicalType.DateType) {
            element.setLogicalType(org.apache.parquet.format.LogicalType.DATE(new DateType()))
                    .setConverted_type(ConvertedType.DATE);
        } else if (logicalType instanceof LogicalType.TimeType time) {
            element.setLogicalType(org.apache.parquet.format.LogicalType.TIME(
                    new TimeType(time.isAdjustedToUTC(), TimeUnit.MILLIS(new MilliSeconds()))))
                    .setConverted_type(ConvertedType.TIME_MILLIS);
        } else if (logicalType instanceof LogicalType.TimestampType timestamp) {
            element.setLogicalType(org.apache.parquet.format.LogicalType.TIMESTAMP(
                    new TimestampType(timestamp.isAdjustedToUTC(), TimeUnit.MILLIS(new MilliSeconds()))))
                    .setConverted_type(ConvertedType.TIMESTAMP_MILLIS);
        }
        return element;
    }

    private static void writePlain(ByteArrayOutputStream out, Object value) {
        if (value instanceof byte[] bytes) {
            out.writeBytes(littleEndian(4).putInt(bytes.length).array());
            out.writeBytes(bytes);
        } else if (value instanceof Integer i) {
            out.writeBytes(littleEndian(4).putInt(i).array());
        } else if (value instanceof Long l) {
            out.writeBytes(littleEndian(8).putLong(l).array());
        } else if (value instanceof Float f) {
            out.writeBytes(littleEndian(4).putFloat(f).array());
        } else if (value instanceof Double d) {
            out.writeBytes(littleEndian(8).putDouble(d).array());
        }
    }

    /** Bits packed from the lowest bit up, padded to whole groups of eight. */
    private static byte[] bitPack(List<Boolean> bits) {
        byte[] packed = new byte[(bits.size() + 7) / 8];
        for (int i = 0; i < bits.size(); i++) {
            if (bits.get(i)) {
                packed[i / 8] |= (byte) (1 << (i % 8));
            }
        }
        return packed;
    }

    private static ByteBuffer littleEndian(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
