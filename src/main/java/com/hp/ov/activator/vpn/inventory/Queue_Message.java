/*
 * Maps one Queue_Message row to a serializable object with six string fields, and reads and writes
 * it through JDBC prepared statements. store inserts a row and update rewrites the row with the
 * same message id, and both share one private helper that binds the fields in a fixed order. Their
 * SQL strings must therefore list placeholders in that order, with the id last. validate checks
 * that the queue name matches a Queue row, and findByMessageid rebuilds an object from one row.
 */
package com.hp.ov.activator.vpn.inventory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of the Queue_Message table: a message held in a queue.
 */
public class Queue_Message implements Serializable {

	protected String MessageId;
	protected String QueueName;
	protected String MessageState;
	protected String Destination;
	protected String MessageName;
	protected String Message;

	public Queue_Message() {
	}

	public Queue_Message(String messageId, String queueName, String messageState, String destination, String messageName, String message) {
		this.MessageId = messageId;
		this.QueueName = queueName;
		this.MessageState = messageState;
		this.Destination = destination;
		this.MessageName = messageName;
		this.Message = message;
	}

	public String getMessageid() {
		return MessageId;
	}

	public String getQueuename() {
		return QueueName;
	}

	public void setQueuename(String queueName) {
		this.QueueName = queueName;
	}

	public String getMessagestate() {
		return MessageState;
	}

	public void setMessagestate(String messageState) {
		this.MessageState = messageState;
	}

	public String getDestination() {
		return Destination;
	}

	public String getMessagename() {
		return MessageName;
	}

	public String getMessage() {
		return Message;
	}

	/**
	 * @param con Connection object
	 * @throws SQLException when no queue has the name QueueName
	 */
	public void validate(Connection con) throws SQLException {
		// findByPrimaryKey returns null when no row matches. A null QueueName binds as SQL NULL,
		// which no equality matches, so it throws too.
		if (Queue.findByPrimaryKey(con, QueueName) == null) {
			throw new SQLException("No queue named " + QueueName);
		}
	}

	/**
	 * Inserts this message as a row of Queue_Message.
	 * @param con Connection object
	 */
	public void store(Connection con) throws SQLException {
		// The column list puts messageId sixth because execute binds the id as parameter 6.
		execute(con, "insert into Queue_Message (queueName, MessageState, destination, messageName, message, messageId) values (?, ?, ?, ?, ?, ?)");
	}

	/**
	 * Writes this message's fields to the row with its MessageId.
	 * @param con Connection object
	 */
	public void update(Connection con) throws SQLException {
		// An id with no row updates zero rows without error, since the count from executeUpdate is
		// ignored.
		execute(con, "update Queue_Message set queueName = ?, MessageState = ?, destination = ?, messageName = ?, message = ? where messageId = ?");
	}

	/**
	 * The SQL must have exactly six placeholders, in the order queueName, MessageState,
	 * destination, messageName, message, messageId.
	 */
	private void execute(Connection con, String sql) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, QueueName);
			pstmt.setString(2, MessageState);
			pstmt.setString(3, Destination);
			pstmt.setString(4, MessageName);
			pstmt.setString(5, Message);
			pstmt.setString(6, MessageId);
			pstmt.executeUpdate();
		} finally {
			// The null check covers a failed prepareStatement, and closing in finally frees the
			// statement even when execution throws.
			if ( pstmt != null ) {
				pstmt.close();
			}
		}
	}

	/**
	 * @return The message with the given id, or null.
	 */
	public static Queue_Message findByMessageid(Connection con, String messageId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			pstmt = con.prepareStatement("select messageId, queueName, MessageState, destination, messageName, message from Queue_Message where messageId = ?");
			pstmt.setString(1, messageId);
			rset = pstmt.executeQuery();
			// Only the first matching row is read. The select lists its columns in the
			// constructor's argument order.
			if (rset.next()) {
				return new Queue_Message(rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), rset.getString(6));
			}
			return null;
		} finally {
			if ( rset != null ) {
				rset.close();
			}
			if ( pstmt != null ) {
				pstmt.close();
			}
		}
	}
}
