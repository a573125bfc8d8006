/*
 * Keeps one shared XMPPConnection in a static field. getConnection builds and connects a new one
 * when the field is null or the old connection has dropped. closeConnection disconnects it and
 * clears the field, so the next call starts over. Both methods lock the class, so two threads
 * never build connections at the same time.
 */
package net.quavora.qapush.utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * The one XMPP connection of the push client, to the Openfire server of XmppContacts: plain
 * socket (no TLS), SASL login. Host and port come from the system properties qapush.xmpp.host and
 * qapush.xmpp.port when set.
 */
public class XmppConnection {

	public static XMPPConnection conn = null;

	/**
	 * Connects when there is no connection or it has dropped. A failed connect is logged; the
	 * returned connection is then not connected.
	 */
	public static synchronized XMPPConnection getConnection() {
		if (conn == null || !conn.isConnected()) {
			String host = System.getProperty("qapush.xmpp.host", XmppContacts.XMPP_HOST);
			// Integer.getInteger falls back to XmppContacts.XMPP_PORT when the property is missing
			// or is not a number.
			int port = Integer.getInteger("qapush.xmpp.port", XmppContacts.XMPP_PORT);
			ConnectionConfiguration config = new ConnectionConfiguration(host, port, XmppContacts.XMPP_NAME);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setSASLAuthenticationEnabled(true);
			conn = new XMPPConnection(config);
			try {
				conn.connect();
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
		return conn;
	}

	public static synchronized void closeConnection() {
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}
}
