/*
 * Base for the schema factories, holding the column bindings, the schema name and the first
 * exported row as a type sample.
 */
package com.renritor.data.transfer.parquet.schema;

import dev.hardwood.metadata.LogicalType;
import dev.hardwood.metadata.PhysicalType;
import dev.hardwood.metadata.RepetitionType;
import dev.hardwood.schema.FileSchema;

import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

//Some common things for a general schema factory
public abstract class AbstractParquetExportSchemaFactory implements ParquetExportSchemaFactory {
    protected final DBDAttributeBinding[] attributeBindings;
    protected final String dataContainerName;
    /**
     * Only the cell at each column's index is read, as a sample.
     */
    protected final Object[] row;

    public AbstractParquetExportSchemaFactory(DBDAttributeBinding[] attributeBindings, String dataContainerName,
            Object[] row){
        this.attributeBindings = attributeBindings;
        this.dataContainerName = dataContainerName;
        this.row = row;
    }

    /**
     * Lets a datetime column whose first value came as text become a string column; on true the
     * column is already added and the caller must add nothing more for index i. A null or
     * non-String sample returns false and leaves the typed column to the caller.
     */
    public boolean addStringTypeColumnIfDatetimeWithoutType(int i, FileSchema.Builder builder){
        var sample = row[i];
        if (sample instanceof String){
            builder.addColumn(
                    attributeBindings[i].getName(),
                    PhysicalType.BYTE_ARRAY,
                    RepetitionType.OPTIONAL,
                    new LogicalType.StringType()
            );
            return true;
        }
        return false;
    }

}
