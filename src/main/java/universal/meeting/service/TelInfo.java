/*
 * Holds one named phone number from a JSON object; an absent "name" or "tele" leaves that field
 * null, and a read failure returns null.
 */
package universal.meeting.service;

import org.json.JSONException;
import org.json.JSONObject;

public class TelInfo {

	public String mDesc;
	
	public String mTelNum;
	
	public static TelInfo getFromJSONObject(JSONObject jObj) {
		TelInfo result = new TelInfo();
		try {
			if (jObj.has("name")) {
				result.mDesc = jObj.getString("name");
			}
			if (jObj.has("tele")) {
				result.mTelNum = jObj.getString("tele");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
