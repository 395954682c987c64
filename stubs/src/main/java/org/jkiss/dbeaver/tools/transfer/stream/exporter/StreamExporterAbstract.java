// Stand-in for the host's data-transfer API, which no registry serves.
package org.jkiss.dbeaver.tools.transfer.stream.exporter;

import java.io.OutputStream;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.tools.transfer.stream.IStreamDataExporter;
import org.jkiss.dbeaver.tools.transfer.stream.IStreamDataExporterSite;

public abstract class StreamExporterAbstract implements IStreamDataExporter {

    private IStreamDataExporterSite site;

    @Override
    public void init(IStreamDataExporterSite site) throws DBException {
        this.site = site;
    }

    protected IStreamDataExporterSite getSite() {
        return site;
    }

    protected OutputStream getOutputStream() {
        return site.getOutputStream();
    }
}
