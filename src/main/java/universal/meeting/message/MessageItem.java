/*
 * One notification, holding its module code, timestamp text, message text and extra data; it is
 * read from server or stored JSON and written back by toJson.
 */
package universal.meeting.message;

import org.json.JSONObject;

public class MessageItem {
	public int module;
	public String timestamp;
	public String message;
	public String additional;
	
	/**
	 * Fields are read in order and getString throws on a missing key, so a missing key leaves that
	 * field and every later one at its default; a null object leaves all defaults.
	 */
	public MessageItem(JSONObject jobj) {
		if (jobj != null) {
			try {
				timestamp = jobj.getString("timestamp");
				message = jobj.getString("message");
				module = jobj.getInt("module");
				additional = jobj.getString("additional");
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Builds the object by hand, with module written as a bare number; each string goes through
	 * escape so that quotes and control characters stay valid JSON.
	 */
	public String toJson() {
		StringBuffer sb = new StringBuffer();
		sb.append("{\"");
		sb.append("timestamp\":\"");
		sb.append(escape(timestamp));
		sb.append("\",\"");
		sb.append("message\":\"");
		sb.append(escape(message));
		sb.append("\",\"");
		sb.append("additional\":\"");
		sb.append(escape(additional));
		sb.append("\",\"");
		sb.append("module\":");
		sb.append(module);
		sb.append("}");
		
		return sb.toString();
	}

	// Escapes a value for use inside a JSON string literal
	private static String escape(String value) {
		// JSONObject.quote wraps the escaped text in double quotes, which are cut off here because
		// toJson adds its own.
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}
}
