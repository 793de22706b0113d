// Stand-in for jsqlite (Spatialite's Java binding, not served): a prepared statement over sqlite-jdbc.
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class Stmt {

	private final PreparedStatement statement;
	private ResultSet rows;

	Stmt(PreparedStatement statement) {
		this.statement = statement;
	}

	/** Binds SQL NULL. */
	public void bind(int pos) throws Exception {
		try {
			statement.setNull(pos, Types.NULL);
		} catch (SQLException e) {
			throw Database.wrap(e);
		}
	}

	public void bind(int pos, int value) throws Exception {
		bind(pos, (long) value);
	}

	public void bind(int pos, long value) throws Exception {
		try {
			statement.setLong(pos, value);
		} catch (SQLException e) {
			throw Database.wrap(e);
		}
	}

	public void bind(int pos, double value) throws Exception {
		try {
			statement.setDouble(pos, value);
		} catch (SQLException e) {
			throw Database.wrap(e);
		}
	}

	public void bind(int pos, String value) throws Exception {
		try {
			statement.setString(pos, value);
		} catch (SQLException e) {
			throw Database.wrap(e);
		}
	}

	/**
	 * Runs the statement on the first call; true while a result row is at hand.
	 */
	public boolean step() throws Exception {
		try {
			if (rows == null) {
				if (!statement.execute()) {
					return false;
				}
				rows = statement.getResultSet();
			}
			return rows.next();
		} catch (SQLException e) {
			throw Database.wrap(e);
		}
	}

	/** The text of a column of the current row (0-based), null for SQL NULL. */
	public String column_string(int col) throws Exception {
		try {
			return rows.getString(col + 1);
		} catch (SQLException e) {
			throw Database.wrap(e);
		}
	}

	/** Readies the statement to run again; bindings stay. */
	public void reset() throws Exception {
		try {
			if (rows != null) {
				rows.close();
				rows = null;
			}
		} catch (SQLException e) {
			throw Database.wrap(e);
		}
	}

	public void close() throws Exception {
		try {
			statement.close();
		} catch (SQLException e) {
			throw Database.wrap(e);
		}
	}
}
