/*
 * Holds the default Parquet schema name, used when exportHeader resolves no table name.
 */
package com.renritor.data.transfer.parquet;

public class DataExportParquetConstant {

    public static final String PARQUET_EXPORT_TABLE_NAME = "parquet-export-table";
}
