/*
 * Models the dpush IQ: as an outgoing request it serialises its list of IQPushedMsg entries, and
 * its Provider parses incoming dpush IQs. For each parse, the provider builds one IQPushedMsg and
 * records its ID and time in shared preferences. It then acknowledges the message through
 * OpenfirePushReceive.pushMsgUtil and broadcasts it inside the app.
 */
package net.quavora.qapush.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.quavora.qapush.entity.IQPushedMsg;
import net.quavora.qapush.main.OpenfirePushReceive;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class IQPushRequest extends IQ {

	public static final String ELEMENT = "dpush";

	public static final String NAME_SPACE = "openfire:iq:dpush";

	private String domain;

	/**
	 * Additions and copies take a lock on this list itself.
	 */
	private List<IQPushedMsg> pushedIQs = new ArrayList<IQPushedMsg>();

	public IQPushRequest() {

	}

	public IQPushRequest(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public Iterator<IQPushedMsg> getPushIQs() {
		synchronized (pushedIQs) {
			// Returns an iterator over a copy, so later additions never affect a caller that is
			// still iterating.
			List<IQPushedMsg> iqs = new ArrayList<IQPushedMsg>(pushedIQs);
			return Collections.unmodifiableList(iqs).iterator();
		}
	}

	public void addPushIQ(IQPushedMsg iqPushed) {
		synchronized (pushedIQs) {
			pushedIQs.add(iqPushed);
		}
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<dpush xmlns=\"openfire:iq:dpush\">");
		// With no entries, the output is just the empty dpush wrapper plus any extensions.
		if (pushedIQs.size() != 0) {
			synchronized (pushedIQs) {
				for (int i = 0; i < pushedIQs.size(); i++) {
					IQPushedMsg iqPushed = pushedIQs.get(i);
					buf.append(iqPushed.toXML());
				}
			}
		}
		buf.append(this.getExtensionsXML());
		buf.append("</dpush>");
		return buf.toString();
	}

	public static class Provider implements IQProvider {

		/**
		 * These fields are static, so all Provider instances share one request and one context,
		 * and constructing a Provider replaces the context for all of them.
		 */
		static IQPushRequest request;
		
		static Context context;
		
		Provider(Context context){
			Provider.context = context;
		}
		
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			request = new IQPushRequest();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					IQPushedMsg iq = new IQPushedMsg();
					// Children are expected back to back in this order: nextText ends on the end
					// tag and next steps to the following element. Any other arrangement leaves
					// the remaining fields unset.
					if ("msgid".equals(parser.getName())) {
						String mId = (String) parser.nextText(); // 消息ID
						iq.setMsgId(mId);
						parser.next();
					}
					if ("title".equals(parser.getName())) {
						String mTitle = (String) parser.nextText(); // 消息标题
						iq.setTitle(mTitle);
						parser.next();
					}
					if ("content".equals(parser.getName())) {
						String mContent = (String) parser.nextText(); //消息内容
						iq.setContent(mContent);
						parser.next();
					}
					if ("createtime".equals(parser.getName())) {
						String mCreateTime = (String) parser.nextText();//创建时间
						iq.setCreateTime(mCreateTime);
						parser.next();
					}
					if ("extendfield".equals(parser.getName())) {
						String mExtendField = (String) parser.nextText(); //附加字段
						iq.setExtendField(mExtendField);
					}
					// Only the first start tag reached is handled. The method stores it, saves
					// state, acknowledges it and returns, so one parse yields at most one message.
					request.addPushIQ(iq);
					
					
					/**
					 * 设置消息标识
					 */
					Utils.setSpValue(context, "pushMsgId", iq.getMsgId());
					// Each parse overwrites these, so only the latest message's ID and creation
					// time are kept.
					Utils.setSpValue(context, "pushLastTime", iq.getCreateTime());

					Log.i("pushStatus", "收到来自Openfire服务器的推送消息： " + request.toXML());
					System.out.println("收到来自Openfire服务器的推送消息： " + request.toXML());
					/**
					 *  通知服务器消息已接收
					 */
					OpenfirePushReceive.pushMsgUtil.msgReceive(Utils.getSpValue(OpenfirePushReceive.context,"openfireUser"),
							OpenfirePushReceive.appKey, iq.getMsgId());
					Log.e("content", iq.getMsgId()+";/"+iq.getTitle()+";/"+iq.getContent()+";/"+iq.getCreateTime()+";"+iq.getExtendField());
					XmppUtils.sendBroascast(context, iq.toString());
					return request;
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals("dpush")) {
						done = true;
					}
				}
			}

			return request;
		}
		
	}

}
