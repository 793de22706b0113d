// Stand-in for jsqlite (Spatialite's Java binding, not served): an SQLite database over sqlite-jdbc
// with Debian's mod_spatialite loaded, so the Spatialite SQL functions work.
package jsqlite;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteOpenMode;

/**
 * Wraps one sqlite-jdbc connection set by open, which also loads mod_spatialite; each failure
 * surfaces as a jsqlite Exception with the SQLException as its cause, and exec, prepare and close
 * throw "database not open" while no connection is set.
 */
public class Database {

	private Connection connection;

	/**
	 * mode holds SQLite's open flags: 2 read-write (else read-only), 4 create when missing.
	 */
	public void open(String filename, int mode) throws Exception {
		SQLiteConfig config = new SQLiteConfig();
		config.enableLoadExtension(true);
		config.setReadOnly((mode & 2) == 0);
		if ((mode & 4) == 0) {
			config.resetOpenMode(SQLiteOpenMode.CREATE);
		}
		try {
			connection = config.createConnection("jdbc:sqlite:" + filename);
			Statement statement = connection.createStatement();
			statement.execute("SELECT load_extension('mod_spatialite')");
			statement.close();
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	/**
	 * Runs one statement; the rows of a query go to the callback, when there is one.
	 */
	public void exec(String sql, Callback callback) throws Exception {
		try {
			Statement statement = connection().createStatement();
			try {
				if (statement.execute(sql) && callback != null) {
					rows(statement.getResultSet(), callback);
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	private static void rows(ResultSet rs, Callback callback) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		String[] names = new String[meta.getColumnCount()];
		String[] types = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = meta.getColumnName(i + 1);
			types[i] = meta.getColumnTypeName(i + 1);
		}
		callback.columns(names);
		callback.types(types);
		boolean stop = false;
		while (!stop && rs.next()) {
			String[] values = new String[names.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = rs.getString(i + 1);
			}
			stop = callback.newrow(values);
		}
	}

	public Stmt prepare(String sql) throws Exception {
		try {
			return new Stmt(connection().prepareStatement(sql));
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	public void close() throws Exception {
		try {
			connection().close();
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	private Connection connection() throws Exception {
		if (connection == null) {
			throw new Exception("database not open");
		}
		return connection;
	}

	static Exception wrap(SQLException e) {
		Exception wrapped = new Exception(e.getMessage());
		wrapped.initCause(e);
		return wrapped;
	}
}
