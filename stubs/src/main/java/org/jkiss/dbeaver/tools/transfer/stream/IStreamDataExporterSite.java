// Stand-in for the host's data-transfer API, which no registry serves.
package org.jkiss.dbeaver.tools.transfer.stream;

import java.io.OutputStream;

import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

/**
 * What the host hands an exporter: the exported columns, their source and the stream to write to.
 */
public interface IStreamDataExporterSite {
    DBDAttributeBinding[] getAttributes();

    DBPNamedObject getSource();

    OutputStream getOutputStream();
}
