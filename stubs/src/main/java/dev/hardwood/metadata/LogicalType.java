// Replaces the Hardwood writer API, which is not published: hardwood-core is a reader only.
package dev.hardwood.metadata;

public interface LogicalType {

    enum TimeUnit {
        MILLIS
    }

    record StringType() implements LogicalType {
    }

    record DateType() implements LogicalType {
    }

    record TimeType(boolean isAdjustedToUTC, TimeUnit unit) implements LogicalType {
    }

    record TimestampType(boolean isAdjustedToUTC, TimeUnit unit) implements LogicalType {
    }
}
