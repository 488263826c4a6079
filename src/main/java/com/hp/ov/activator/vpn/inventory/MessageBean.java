package com.hp.ov.activator.vpn.inventory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

	public class MessageBean extends Queue_Message implements Serializable{
		
		protected String queue_type;
		protected String action;
		
		public MessageBean()
		{
		}
		
		public MessageBean(String messageid,String destination, String queue_type,String fileName, String action, String clob) {
			this.MessageId =  messageid;
			this.Destination = destination;
			this.queue_type = queue_type;
			this.MessageName = fileName;
			this.action = action;
			// A message built with this constructor starts as "Pending", as enQueue and storeClob store it.
			this.MessageState = "Pending";
			this.Message = clob;
		}		
		
		public MessageBean(String msgid, String action) {
			this.MessageId = msgid;
			this.action = action;
		}

		/**
		 * @param queue_type The queue_type to set.
		 */
		public void setQueue_type(String queue_type) {
			this.queue_type = queue_type;
		}
		
		/**
		 * @return Returns the queue_type.
		 */
		public String getQueue_type() {
			return queue_type;
		}
		
		/**
		 * @param action The action to set.
		 */
		public void setAction(String action) {
			this.action = action;
		}
		
		/**
		 * @return Returns the action.
		 */
		public String getAction() {
			return action;
		}


		public int hashCode() {
			// The hash depends on MessageId only, and a null MessageId throws
			// NullPointerException.
			return this.MessageId.hashCode();
		}
		
		/**
		 * This method decides the way to handle a message based on action type.
		 * @param con Connection object
		 * @return  Dequeued message, or null
		 */
		public Queue_Message messageAction(Connection con) throws Exception{
			Queue_Message msgObj = null;
			// The action is matched case-insensitively. Any other value does nothing and returns
			// null, and a null action throws NullPointerException.
			if (action.equalsIgnoreCase("enQueue")){
				enQueue(con);
			}
			else if (action.equalsIgnoreCase("deQueue")){
				msgObj = deQueue(con);
			}
			
			return msgObj;
		}
		
		/**
		 * This method queue's up an incoming message.
		 * 	1. Identify the target queue based on the queue type.
		 * 	2. Set the message state to pending
		 *  3. store the message
		 * @param con Connection object
		 */
		public void enQueue(Connection con) throws Exception{
			Queue queueObj;
			String queueName = null;
			String queueState = null;
			
			// identify the target queue.
			Queue[] queArray=Queue.findByType(con, queue_type);
			// Only the first queue returned for the type is used. No matching queue is an error,
			// not a silent skip.
			if (queArray != null && queArray.length > 0){
				queueObj = queArray[0];
				queueName = queueObj.getName();
				queueState = queueObj.getState();
				System.out.println("queue name retrieved from findByType: " + queueName + ". State= "+ queueState);
				this.setQueuename(queueName);
				// Messages are stored only for active or suspended queues, compared
				// case-insensitively. For any other state the message is logged and dropped
				// without an exception.
				if (queueState.equalsIgnoreCase("active") || queueState.equalsIgnoreCase("suspended") ){
					this.MessageState="Pending";
					this.store(con);
				} else {
					System.out.println("Not queueing message. Queue is in disabled state. Message Details: " + toString());
				}
			} else {
				throw new SQLException("Unable to fetch Queue Object for type "+queue_type);
			}
		}
		
		/**
		 * Fetches the pending or failed message with the lowest message id whose queue is active.
		 * 1. Fetch the message
		 * 2. Fetch the associated queue
		 * 3. If queue is active
		 * 		then return message
		 * 
		 * @param con Connection object
		 * @return Queue_Message
		 * @throws SQLException
		 */	
		public Queue_Message deQueue(Connection con)throws SQLException{
			PreparedStatement pstmt=null;
			ResultSet rset=null;
			Queue queueObj;
			String queueState = null;			
			Queue_Message queue_MsgObj=null;
			
			// Rows are read in messageId order until one whose queue is active, so the messages
			// of a queue that is not active wait without holding back those of other queues.
			String query="select * from Queue_Message where MessageState = 'Pending' or MessageState = 'Failure' order by messageId asc";
			try {
				pstmt=con.prepareStatement(query);
				rset=pstmt.executeQuery();
				while ((queueState == null || !queueState.equalsIgnoreCase("active")) && rset.next()){
					// Columns are read by position, so this assumes Queue_Message columns are
					// ordered messageId, queueName, MessageState, destination, messageName,
					// message.
					this.MessageId=rset.getString(1);
					this.QueueName=rset.getString(2);
					this.MessageState=rset.getString(3);
					this.Destination=rset.getString(4);
					this.MessageName = rset.getString(5);
					queue_MsgObj = new Queue_Message(rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5), rset.getString(6));
					queueObj = Queue.findByPrimaryKey(con, this.QueueName);
					queueState = queueObj.getState();
				}
				// A null is returned when no pending or failed message has an active queue. A
				// suspended queue therefore accepts messages in enQueue but yields none here.
				if (queueState != null && queueState.equalsIgnoreCase("active")){
					return queue_MsgObj;
				} else {
					return null;
				}				
			} finally {
				if ( rset != null ) {
					rset.close();
				}
				if ( pstmt != null ) {
					pstmt.close();
				}
			}	
		}
		
		/**
		 * Inserts this message into Queue_Message with state Pending.
		 * @param con Connection object
		 * @throws Exception
		 */
		public void storeClob(Connection con) throws Exception {
			    this.validate( con );
				CallableStatement pstmt=null;
				
				try {
					
					con.getAutoCommit();
					pstmt=con.prepareCall("insert into Queue_Message "+
							" ( messageId, queueName, MessageState, destination, messageName, message ) "+
							" values "+
							" (?, ?, ?, ?, ?, ? )"
					);
					
					pstmt.setString( 1,this.MessageId );
					pstmt.setString(2,this.QueueName);
					// The row is always inserted as Pending, whatever MessageState holds on this
					// bean.
					pstmt.setString(3,"Pending");
					
					// A null destination or message body is bound as a typed SQL NULL instead of
					// passing null to setString.
					if (Destination==null) 	{ 
						pstmt.setNull( 4, Types.VARCHAR );
					} else {
						pstmt.setString(4,Destination);
					}
					
					pstmt.setString(5,this.MessageName);
					if (Message == null) 	{ 
						pstmt.setNull( 6, Types.VARCHAR );
					} else {
						pstmt.setString(6,Message);
					}
					
					pstmt.executeUpdate();
				}catch (SQLException sql) {

					System.out.println("SQLException" + sql);
					throw sql;
				}catch (Exception e) {
					System.out.println("Exception" + e);
					throw e;
				}finally {
					try {
						if ( pstmt != null ) {
							pstmt.close();
						}
					}catch (SQLException sq) {
						System.out.println("sq" + sq);
						throw sq;}
				}
		}

		/**		
		 * Utility method to read contents of file into a String.
		 */
		private String readFile(String fileName) throws  java.io.FileNotFoundException, java.io.IOException{
			BufferedReader br = new BufferedReader(new java.io.FileReader(fileName));
			String nextLine = "";
			StringBuffer sb = new StringBuffer();
			// readLine strips line terminators and none are added back, so a file holding "a",
			// newline, "b" becomes "ab".
			while ((nextLine = br.readLine()) != null) {
			    sb.append(nextLine);
			}
			return sb.toString();
		}
		
		public void updateMessageState(Connection con, String newState)throws SQLException{
			Queue_Message queue_MsgObj=null;
			queue_MsgObj = Queue_Message.findByMessageid(con, MessageId);
			// A message id that is not found leaves the database unchanged and raises no error.
			if (queue_MsgObj != null){
				queue_MsgObj.setMessagestate(newState);
				queue_MsgObj.update(con);
			}
		}

		public void updateQueueState(Connection con, String newState)throws SQLException{
			Queue queueObj = null;
			queueObj = Queue.findByName(con, QueueName);	
			// An unknown queue name leaves the database unchanged and raises no error.
			if (queueObj != null){	
				queueObj.setState(newState);
				queueObj.update(con);
			}
		}

		/**
		 * The message body is left out, so logging this stays short.
		 */
		public String toString(){
			StringBuffer str = new StringBuffer();
			str.append("MessageId = "+this.MessageId);
			str.append(", ");
			str.append("QueueName = "+this.QueueName);
			str.append(", ");
			str.append("State = "+this.MessageState);
			str.append(", ");
			str.append("Destination = "+this.Destination);
			str.append(", ");
			str.append("File name = "+this.MessageName);
			return str.toString();
		}
		
		/**
		 * @param con Connection
		 * @param messageId
		 * @return InputStream
		 * @throws java.sql.SQLException
		 */
		public static InputStream getClob(Connection con,String messageId) throws java.sql.SQLException {
		    PreparedStatement pstmt=null;
		    ResultSet rset=null;
			try {
				StringBuffer sql = new StringBuffer(
						"select "
							+" Queue_Message.message from Queue_Message where Queue_Message.messageId=?"
				);
				pstmt = con.prepareStatement(sql.toString());
				pstmt.setString(1, messageId);
				rset = pstmt.executeQuery();
				// A null is returned when no message has the given id.
				if ( rset.next()) {
						InputStream stream = rset.getAsciiStream(1);
						if (stream == null) {
							return null;
						}
						// The body is copied into memory, as closing rset below ends the stream.
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						try {
							for (int n; (n = stream.read(buffer)) != -1; ){
								body.write(buffer, 0, n);
							}
						} catch (IOException e) {
							throw new SQLException(e);
						}
						return new ByteArrayInputStream(body.toByteArray());
				} else {
					return null;
				}
				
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
