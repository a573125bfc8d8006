/*
 * Fixed connection settings for the Openfire server and the push API.
 */
package net.quavora.qapush.utils;

public class XmppContacts {
	/**
	 * the xmpp server ip
	 */
	public static final String XMPP_HOST = "203.0.113.20";
	/**
	 * the xmpp server port(Client to Server Port)
	 */
	public static final int XMPP_PORT = 8088;

	public static final String URL_APPLY_API = "http://203.0.113.20:8070/shinstarinterface";

	/**
	 * This matches the port written into URL_APPLY_API. That URL does not read this constant, so
	 * both must change together.
	 */
	public static final int XMPP_PORT_MANAGER = 8070;
	
	public static final boolean XMPP_DEBUG_MODEL = true;

	/**
	 * the host name of the Openfire Server
	 */
	public static final String XMPP_NAME = "openfire-server.example";
	/**
	 * not use now
	 */
	private static final String XMPP_CLIENT_RESOURCE = "Smack";
}
