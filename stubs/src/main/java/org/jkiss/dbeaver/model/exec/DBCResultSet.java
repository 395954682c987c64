// Stand-in for the host's data-transfer API, which no registry serves.
package org.jkiss.dbeaver.model.exec;

public interface DBCResultSet {
    DBCSession getSession();
}
