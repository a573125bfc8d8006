/*
 * Sends an empty dpush IQ and gathers the IQ packets that answer it. getIQs waits for the reply
 * and throws XMPPException if no reply arrives or the reply is an error. It then keeps draining
 * matching packets until one wait times out, so each call lasts at least one reply timeout.
 */
package net.quavora.qapush.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;

public class IQPushManager {

	private Connection connection;

	private PacketFilter packetFilter;

	public IQPushManager(Connection connection) {
		this.connection = connection;
	}
	/**
	 * 获取推送消息
	 * @return
	 * @throws XMPPException
	 */
	public Iterator<IQ> getIQs() throws XMPPException {
		List<IQ> pushedMsgs = new ArrayList<IQ>();
		IQPushRequest request = new IQPushRequest();
		PacketFilter responseFilter = new PacketIDFilter(request.getPacketID());
		PacketCollector response = connection.createPacketCollector(responseFilter);
		// This collector matches the same packet ID and exists before the send, so the reply
		// itself is queued here too and becomes the first element returned.
		packetFilter = new AndFilter(new PacketTypeFilter(IQ.class), new PacketIDFilter(request.getPacketID()));
		PacketCollector messageCollector = connection.createPacketCollector(packetFilter);
		connection.sendPacket(request);
		IQ answer = (IQ) response.nextResult(SmackConfiguration.getPacketReplyTimeout());
		response.cancel();
		if (answer == null) {
			throw new XMPPException("No response from server.");
		} else if (answer.getError() != null) {
			throw new XMPPException(answer.getError());
		}
		IQ message = (IQ) messageCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// Each nextResult waits up to the reply timeout, and the loop ends only when a wait yields
		// null.
		while (message != null) {
			pushedMsgs.add(message);
			message = (IQ) messageCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		}
		messageCollector.cancel();
		return pushedMsgs.iterator();
	}
}
