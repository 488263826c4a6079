package com.hp.ov.activator.vpn.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MessageBeanTest {

	private static int databases;
	private Connection con;

	@Before
	public void open() throws SQLException {
		// The counter gives each test its own in-memory database, so no rows carry over between
		// tests. The schema is loaded from schema.sql on connect.
		con = DriverManager.getConnection("jdbc:h2:mem:test" + (++databases) + ";INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
		// Every test starts with one active queue, 'orders', of type 'order'.
		execute("insert into Queue values ('orders', 'order', 'active')");
	}

	@After
	public void close() throws SQLException {
		con.close();
	}

	private void execute(String sql) throws SQLException {
		Statement stmt = con.createStatement();
		stmt.executeUpdate(sql);
		stmt.close();
	}

	private String value(String sql) throws SQLException {
		Statement stmt = con.createStatement();
		ResultSet rset = stmt.executeQuery(sql);
		// Returns the first column of the first row, or null when there is no row.
		String value = rset.next() ? rset.getString(1) : null;
		stmt.close();
		return value;
	}

	private Queue_Message act(String id, String type, String action) throws Exception {
		// The body is "body " plus the id, so tests can match a message to its body.
		return new MessageBean(id, "dest", type, "file", action, "body " + id).messageAction(con);
	}

	@Test
	public void enQueueStoresPendingInQueueOfItsType() throws Exception {
		// A second active queue of another type checks that enQueue picks the queue by type.
		execute("insert into Queue values ('other', 'other', 'active')");
		act("1", "order", "enQueue");
		assertEquals("orders Pending", value("select queueName || ' ' || MessageState from Queue_Message where messageId = '1'"));
	}

	@Test
	public void enQueueIntoDisabledQueueStoresNothing() throws Exception {
		execute("update Queue set state = 'disabled'");
		act("1", "order", "enQueue");
		assertNull(value("select messageId from Queue_Message"));
	}

	@Test(expected = SQLException.class)
	public void enQueueWithoutQueueOfItsTypeThrows() throws Exception {
		act("1", "none", "enQueue");
	}

	@Test
	public void deQueueReturnsEnqueuedMessage() throws Exception {
		act("1", "order", "enQueue");
		Queue_Message message = act(null, null, "deQueue");
		assertEquals("1", message.getMessageid());
		assertEquals("body 1", message.getMessage());
	}

	@Test
	public void deQueueServesLowestPendingOrFailureIdFirst() throws Exception {
		// Three messages are inserted out of id order. Message '1' is Done, so it must never be
		// served. '2' is Failure and '3' is Pending.
		execute("insert into Queue_Message values ('3', 'orders', 'Pending', null, 'c', 'c'), ('2', 'orders', 'Failure', null, 'b', 'b'), ('1', 'orders', 'Done', null, 'a', 'a')");
		MessageBean bean = new MessageBean(null, "deQueue");
		assertEquals("2", bean.deQueue(con).getMessageid());
		// The next deQueue only moves on to '3' once '2' is no longer Failure.
		bean.updateMessageState(con, "Done");
		assertEquals("3", bean.deQueue(con).getMessageid());
	}

	@Test
	public void deQueueSkipsMessagesOfSuspendedQueue() throws Exception {
		execute("update Queue set state = 'suspended'");
		act("1", "order", "enQueue");
		// Unlike a disabled queue, a suspended queue still stores the message as Pending.
		assertEquals("Pending", value("select MessageState from Queue_Message where messageId = '1'"));
		assertNull(act(null, null, "deQueue"));
		execute("insert into Queue values ('other', 'other', 'active')");
		act("2", "other", "enQueue");
		assertEquals("2", act(null, null, "deQueue").getMessageid());
	}

	@Test
	public void storeClobStoresPendingAndKeepsNullDestination() throws Exception {
		MessageBean bean = new MessageBean("1", null, null, "file", null, "body");
		bean.setQueuename("orders");
		// This state is overridden, because the message is expected to be stored as Pending.
		bean.setMessagestate("Done");
		bean.storeClob(con);
		assertEquals("Pending", value("select MessageState from Queue_Message where messageId = '1'"));
		assertNull(value("select destination from Queue_Message where messageId = '1'"));
	}

	@Test(expected = SQLException.class)
	public void storeClobRefusesUnknownQueue() throws Exception {
		MessageBean bean = new MessageBean("1", "dest", null, "file", null, "body");
		bean.setQueuename("none");
		bean.storeClob(con);
	}

	@Test
	public void updateMessageStateChangesOnlyAKnownMessage() throws Exception {
		act("1", "order", "enQueue");
		new MessageBean("1", null).updateMessageState(con, "Done");
		// An unknown id is ignored without error.
		new MessageBean("2", null).updateMessageState(con, "Failure");
		assertEquals("1 Done", value("select listagg(messageId || ' ' || MessageState) from Queue_Message"));
	}

	@Test
	public void updateQueueStateChangesOnlyAKnownQueue() throws Exception {
		MessageBean bean = new MessageBean();
		bean.setQueuename("orders");
		bean.updateQueueState(con, "suspended");
		bean.setQueuename("none");
		// An unknown queue name is ignored without error.
		bean.updateQueueState(con, "disabled");
		assertEquals("orders suspended", value("select listagg(name || ' ' || state) from Queue"));
	}

	@Test
	public void getClobReadsBodyBack() throws Exception {
		act("1", "order", "enQueue");
		assertEquals("body 1", new BufferedReader(new InputStreamReader(MessageBean.getClob(con, "1"))).readLine());
		// An unknown id gives null rather than a stream.
		assertNull(MessageBean.getClob(con, "2"));
	}

	@Test
	public void messageActionWithOtherActionDoesNothing() throws Exception {
		// An action other than enQueue or deQueue returns null and stores nothing.
		assertNull(act("1", "order", "store"));
		assertNull(value("select messageId from Queue_Message"));
	}
}
