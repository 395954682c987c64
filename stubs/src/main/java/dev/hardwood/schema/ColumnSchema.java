// Replaces the Hardwood writer API, which is not published: hardwood-core is a reader only.
package dev.hardwood.schema;

import dev.hardwood.metadata.LogicalType;
import dev.hardwood.metadata.PhysicalType;
import dev.hardwood.metadata.RepetitionType;

/**
 * One column of a file schema; logicalType is null for a plain physical type.
 */
public record ColumnSchema(String name, PhysicalType type, RepetitionType repetition, LogicalType logicalType) {
}
