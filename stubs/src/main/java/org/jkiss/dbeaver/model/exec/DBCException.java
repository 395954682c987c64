// Stand-in for the host's data-transfer API, which no registry serves.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;

public class DBCException extends DBException {
}
