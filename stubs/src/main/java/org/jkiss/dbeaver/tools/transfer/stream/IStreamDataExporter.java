// Stand-in for the host's data-transfer API, which no registry serves.
package org.jkiss.dbeaver.tools.transfer.stream;

import java.io.IOException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * The host calls init, exportHeader, exportRow for each row, exportFooter and dispose, in that order.
 */
public interface IStreamDataExporter {
    void init(IStreamDataExporterSite site) throws DBException;

    void exportHeader(DBCSession session);

    void exportRow(DBCSession session, DBCResultSet resultSet, Object[] row);

    void exportFooter(DBRProgressMonitor monitor);

    void dispose() throws IOException;
}
