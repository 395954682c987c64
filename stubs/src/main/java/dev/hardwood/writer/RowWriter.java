// Replaces the Hardwood writer API, which is not published: hardwood-core is a reader only.
package dev.hardwood.writer;

import java.util.function.Consumer;

public interface RowWriter {
    void writeRow(Consumer<StructBuilder> row);
}
