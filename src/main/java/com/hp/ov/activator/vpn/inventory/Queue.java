package com.hp.ov.activator.vpn.inventory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the Queue table: a named queue of a type, in a state.
 */
public class Queue implements Serializable {

	protected String Name;
	protected String Type;
	protected String State;

	public Queue() {
	}

	public String getName() {
		return Name;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		this.State = state;
	}

	/**
	 * Writes this queue's type and state to the row with its name.
	 * @param con Connection object
	 */
	public void update(Connection con) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			// An unknown name changes no row and raises no error; the row count is not checked.
			pstmt = con.prepareStatement("update Queue set type = ?, state = ? where name = ?");
			pstmt.setString(1, Type);
			pstmt.setString(2, State);
			pstmt.setString(3, Name);
			pstmt.executeUpdate();
		} finally {
			if ( pstmt != null ) {
				pstmt.close();
			}
		}
	}

	/**
	 * @return Every queue of the given type, an empty array when there is none.
	 */
	public static Queue[] findByType(Connection con, String type) throws SQLException {
		return find(con, "type", type).toArray(new Queue[0]);
	}

	/**
	 * @return The queue of the given name, or null.
	 */
	public static Queue findByPrimaryKey(Connection con, String name) throws SQLException {
		List<Queue> queues = find(con, "name", name);
		// Only the first row is kept if several rows share the name.
		return queues.isEmpty() ? null : queues.get(0);
	}

	public static Queue findByName(Connection con, String name) throws SQLException {
		return findByPrimaryKey(con, name);
	}

	private static List<Queue> find(Connection con, String column, String value) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Queue> queues = new ArrayList<Queue>();
		try {
			// The column name is spliced into the SQL text, so callers pass only the fixed names
			// "type" or "name"; the value itself is bound as a parameter.
			pstmt = con.prepareStatement("select name, type, state from Queue where " + column + " = ?");
			pstmt.setString(1, value);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				Queue queue = new Queue();
				queue.Name = rset.getString(1);
				queue.Type = rset.getString(2);
				queue.State = rset.getString(3);
				queues.add(queue);
			}
			return queues;
		} finally {
			// The result set is closed before the statement that produced it.
			if ( rset != null ) {
				rset.close();
			}
			if ( pstmt != null ) {
				pstmt.close();
			}
		}
	}
}
