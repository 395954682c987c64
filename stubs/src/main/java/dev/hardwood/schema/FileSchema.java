// Replaces the Hardwood writer API, which is not published: hardwood-core is a reader only.
package dev.hardwood.schema;

import dev.hardwood.metadata.LogicalType;
import dev.hardwood.metadata.PhysicalType;
import dev.hardwood.metadata.RepetitionType;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat schema: the root's name and its columns, in order.
 */
public class FileSchema {

    private final String name;
    private final List<ColumnSchema> columns;

    private FileSchema(String name, List<ColumnSchema> columns) {
        this.name = name;
        this.columns = List.copyOf(columns);
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public String getName() {
        return name;
    }

    public List<ColumnSchema> getColumns() {
        return columns;
    }

    public static class Builder {

        private final String name;
        private final List<ColumnSchema> columns = new ArrayList<>();

        private Builder(String name) {
            this.name = name;
        }

        public Builder addColumn(String name, PhysicalType type, RepetitionType repetition) {
            return addColumn(name, type, repetition, null);
        }

        public Builder addColumn(String name, PhysicalType type, RepetitionType repetition, LogicalType logicalType) {
            columns.add(new ColumnSchema(name, type, repetition, logicalType));
            return this;
        }

        public FileSchema build() {
            return new FileSchema(name, columns);
        }
    }
}
