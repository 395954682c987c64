// Stand-in for the host's data-transfer API, which no registry serves.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;

public interface DBCSession {
    DBPDataSource getDataSource();
}
