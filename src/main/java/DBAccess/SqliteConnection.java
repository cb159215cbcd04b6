/*
 * Opens a JDBC connection to an SQLite file given by path, registering the driver on each call and
 * printing, then rethrowing, any failure.
 */
package DBAccess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.sqlite.JDBC;

public class SqliteConnection {
 
  public static Connection connectSqlite(String database_file_path) throws SQLException {
    Connection connection = null;

    try {
      DriverManager.registerDriver(new JDBC());

      String url = "jdbc:sqlite:" + database_file_path;

      connection = DriverManager.getConnection(url);

      if (connection.isClosed()) {
        System.out.println ("Connection to SQLite doesn`t been established, it is closed.");
      }
    } catch (SQLException ex) {
      System.out.println("Mercado. Error connecting database.");
      System.out.println(ex.getMessage());

      // Rethrown after printing so callers still see the failure; the caller owns and must close
      // the returned connection.
      throw ex;
    } catch (Exception ex) {
      System.out.println("Mercado. Error connecting database.");
      System.out.println(ex.getMessage());

      // Rethrowing a caught Exception compiles here because the only checked exception the try can
      // raise is SQLException.
      throw ex;
    }

    return connection;
  }
}
