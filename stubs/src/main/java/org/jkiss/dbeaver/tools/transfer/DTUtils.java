// Stand-in for the host's data-transfer API, which no registry serves.
package org.jkiss.dbeaver.tools.transfer;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPNamedObject;

public class DTUtils {

    /**
     * The source's name; with shortName only the part after its last '.', so "public.orders" gives "orders".
     */
    public static String getTableName(DBPDataSource dataSource, DBPNamedObject source, boolean shortName) {
        String name = source.getName();
        return shortName ? name.substring(name.lastIndexOf('.') + 1) : name;
    }
}
