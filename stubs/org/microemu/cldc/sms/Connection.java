/*
 * NOT A REAL OPERATOR. This is the project's stand-in for the operator's SMS billing, so that
 * the purchase screen (unnamed.GameState) can run: it sends nothing anywhere and answers every
 * order UNPAID, that is send() always fails with an IOException. Only a test's own call may set
 * paid to true; nothing in the program does, and no start option, setting, file or date can.
 *
 * MicroEmulator opens "sms://..." with the class org.microemu.cldc.sms.Connection and calls its
 * openConnection. microemu-jsr-120 has a class of that name whose open() returns null, so this
 * one must come first on the classpath (the compiled classes come before the jars).
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	/** Set only by tests. Off: every order is refused. */
	public static boolean paid = false;

	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return new Text(address);
	}

	public void send(Message message) throws IOException {
		if (!paid) {
			throw new IOException("SMS billing stand-in: order not paid");
		}
	}

	public void close() {
	}

	// Not called by the game.

	public Message newMessage(String type, String address) {
		return new Text(address);
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("SMS billing stand-in: nothing to receive");
	}

	public void setMessageListener(MessageListener listener) {
	}

	private static final class Text implements TextMessage {
		private String address;
		private String text;

		Text(String address) {
			this.address = address;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}

		// Not called by the game.

		public String getPayloadText() {
			return text;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}
	}
}
