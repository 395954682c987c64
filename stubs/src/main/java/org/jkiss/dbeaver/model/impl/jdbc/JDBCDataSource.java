// Stand-in for the host's data-transfer API, which no registry serves.
package org.jkiss.dbeaver.model.impl.jdbc;

import org.jkiss.dbeaver.model.DBPDataSource;

/**
 * The data source of a JDBC connection.
 */
public class JDBCDataSource implements DBPDataSource {
}
