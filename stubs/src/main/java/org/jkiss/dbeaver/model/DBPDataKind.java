// Stand-in for the host's data-transfer API, which no registry serves.
package org.jkiss.dbeaver.model;

/**
 * DBeaver's enum also has BINARY, UNKNOWN and other kinds.
 */
public enum DBPDataKind {
    BOOLEAN, NUMERIC, STRING, DATETIME
}
