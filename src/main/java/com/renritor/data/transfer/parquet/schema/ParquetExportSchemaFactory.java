/*
 * Builds the Parquet schema that the exporter writes rows against.
 */
package com.renritor.data.transfer.parquet.schema;

import dev.hardwood.schema.FileSchema;

import org.jkiss.dbeaver.model.exec.DBCException;

public interface ParquetExportSchemaFactory {
    FileSchema getParquetSchema() throws DBCException;
}
