/*
 * Plays the host's part for DataExporterParquet. It turns the query's column metadata into one
 * DBDAttributeBinding per column, hands these to the exporter through a site, and calls init,
 * exportHeader, exportRow for each row, exportFooter and dispose in that order. All of this runs
 * inside the try, so the output stream stays open until dispose returns.
 */
package com.renritor.data.transfer.parquet.example;

import com.renritor.data.transfer.parquet.DataExporterParquet;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.tools.transfer.stream.IStreamDataExporterSite;

/**
 * Does the host's part: runs a query over JDBC and drives DataExporterParquet with its rows.
 * Arguments: JDBC URL, query, output file. The file's name without its extension names the source.
 */
public class ParquetExportExample {

    public static void main(String[] args) throws Exception {
        Path outputFile = Path.of(args[2]);
        String fileName = outputFile.getFileName().toString();
        int extension = fileName.lastIndexOf('.');
        // Only the last dot counts: "orders.parquet" gives "orders", "a.b.parquet" gives "a.b",
        // and a name with no dot is kept whole.
        String sourceName = extension < 0 ? fileName : fileName.substring(0, extension);
        DBPNamedObject source = () -> sourceName;
        JDBCDataSource dataSource = new JDBCDataSource();
        // The lambdas chain together: the session returns the JDBC data source, and the result set
        // returns the session.
        DBCSession session = () -> dataSource;
        DBCResultSet dbcResultSet = () -> session;

        // The resources close in reverse order, the file stream first, and only after dispose has
        // run.
        try (Connection connection = DriverManager.getConnection(args[0]);
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(args[1]);
                OutputStream stream = new FileOutputStream(outputFile.toFile())) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            DBDAttributeBinding[] attributes = new DBDAttributeBinding[metaData.getColumnCount()];
            for (int i = 0; i < attributes.length; i++) {
                int typeID = metaData.getColumnType(i + 1);
                // JDBC numbers columns from 1, hence i + 1. The label keeps aliases such as "AS
                // paid", and a DECIMAL(10,2) column gives scale 2.
                attributes[i] = new DBDAttributeBinding(dataSource, metaData.getColumnLabel(i + 1), typeID,
                        dataKind(typeID), metaData.getScale(i + 1));
            }
            IStreamDataExporterSite site = new IStreamDataExporterSite() {
                @Override
                public DBDAttributeBinding[] getAttributes() {
                    return attributes;
                }

                @Override
                public DBPNamedObject getSource() {
                    return source;
                }

                @Override
                public OutputStream getOutputStream() {
                    return stream;
                }
            };

            DataExporterParquet exporter = new DataExporterParquet();
            exporter.init(site);
            exporter.exportHeader(session);
            while (resultSet.next()) {
                // Each row gets a new array. getObject gives the driver's own Java objects, and
                // SQL NULL becomes null.
                Object[] row = new Object[attributes.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = resultSet.getObject(i + 1);
                }
                exporter.exportRow(session, dbcResultSet, row);
            }
            // The footer gets a monitor that adds no methods of its own.
            exporter.exportFooter(new DBRProgressMonitor() {
            });
            exporter.dispose();
        }
    }

    /**
     * BIT counts as BOOLEAN. All integer, floating and decimal codes count as NUMERIC, and date,
     * time and timestamp codes, with or without zone, count as DATETIME. Any other code, such as
     * VARCHAR or BLOB, falls to STRING.
     */
    private static DBPDataKind dataKind(int typeID) {
        return switch (typeID) {
            case Types.BOOLEAN, Types.BIT -> DBPDataKind.BOOLEAN;
            case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.FLOAT, Types.REAL, Types.DOUBLE,
                    Types.NUMERIC, Types.DECIMAL -> DBPDataKind.NUMERIC;
            case Types.DATE, Types.TIME, Types.TIME_WITH_TIMEZONE, Types.TIMESTAMP,
                    Types.TIMESTAMP_WITH_TIMEZONE -> DBPDataKind.DATETIME;
            default -> DBPDataKind.STRING;
        };
    }
}
