/*
 * Seeds an in-memory H2 database, built from a classpath schema script, with one queue named
 * orders. It passes each command-line argument to MessageBean with action enQueue, then calls
 * deQueue until it returns null, printing each body's first line.
 */
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.hp.ov.activator.vpn.inventory.MessageBean;
import com.hp.ov.activator.vpn.inventory.Queue_Message;

/**
 * Enqueues each argument as a message body, then dequeues the messages and prints them.
 */
public class QueueExample {

	public static void main(String[] args) throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:example;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
		Statement stmt = con.createStatement();
		stmt.executeUpdate("insert into Queue (name, type, state) values ('orders', 'order', 'active')");
		stmt.close();
		for (int i = 0; i < args.length; i++) {
			// For two arguments, the ids are "1" and "2" and the names are "message1" and
			// "message2".
			new MessageBean(String.valueOf(i + 1), null, "order", "message" + (i + 1), "enQueue", args[i]).messageAction(con);
		}
		MessageBean reader = new MessageBean(null, "deQueue");
		Queue_Message message;
		while ((message = reader.messageAction(con)) != null) {
			BufferedReader body = new BufferedReader(new InputStreamReader(MessageBean.getClob(con, message.getMessageid())));
			System.out.println("message " + message.getMessageid() + ": " + body.readLine());
			// Each message read is set to Done before the next call.
			reader.updateMessageState(con, "Done");
		}
		con.close();
	}
}
