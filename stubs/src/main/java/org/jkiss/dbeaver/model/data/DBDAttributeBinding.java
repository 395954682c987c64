// Stand-in for the host's data-transfer API, which no registry serves.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;

/**
 * One exported column: its source, name, java.sql.Types code, data kind and scale (null when unknown).
 */
public class DBDAttributeBinding {

    private final DBPDataSource dataSource;
    private final String name;
    private final int typeID;
    private final DBPDataKind dataKind;
    private final Integer scale;

    /**
     * DBeaver's class is abstract. This stub is concrete and set from its constructor.
     */
    public DBDAttributeBinding(DBPDataSource dataSource, String name, int typeID, DBPDataKind dataKind, Integer scale) {
        this.dataSource = dataSource;
        this.name = name;
        this.typeID = typeID;
        this.dataKind = dataKind;
        this.scale = scale;
    }

    public DBPDataSource getDataSource() {
        return dataSource;
    }

    public String getName() {
        return name;
    }

    public int getTypeID() {
        return typeID;
    }

    public DBPDataKind getDataKind() {
        return dataKind;
    }

    public Integer getScale() {
        return scale;
    }
}
