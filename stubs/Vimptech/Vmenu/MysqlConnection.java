/*
 * Stand-in for MysqlConnection of the maker's Vimptech.Vmenu utility library, which no registry
 * serves. Each list holds index 0 host, 1 port, 2 database, 3 user and 4 password.
 */
package Vimptech.Vmenu;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

public class MysqlConnection {

    public Connection ServerDbConn(List<String> dbinfo) {
        return connect(dbinfo, dbinfo.get(2));
    }

    public Connection ServerConnWithoutDb(List<String> dbinfo) {
        return connect(dbinfo, "");
    }

    public Connection ClientConnWithOutDb(List<String> dbinfo) {
        return connect(dbinfo, "");
    }

    // null when the database cannot be reached
    private Connection connect(List<String> dbinfo, String database) {
        try {
            return DriverManager.getConnection("jdbc:mysql://" + dbinfo.get(0) + ":" + dbinfo.get(1) + "/" + database, dbinfo.get(3), dbinfo.get(4));
        } catch (SQLException ex) {
            System.out.println(ex.getMessage());
            return null;
        }
    }
}
