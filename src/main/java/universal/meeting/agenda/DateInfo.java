/*
 * Holds one agenda date parsed from JSON: "date" becomes the request id, "tag" the shown label and
 * "now" the default flag.
 */
package universal.meeting.agenda;

import java.io.Serializable;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DateInfo implements Serializable {
	@SuppressWarnings("unused")
	private static final long serialVersionUID = -8095675135513074806L;
	public String mRequestID; 
	public String mShowTag; 
	public Boolean mIsDefault;

	public static Random rdm = new Random();

	public DateInfo() {
		mRequestID = "unkonwn";
		mShowTag = "unkonwn";
		mIsDefault = false;
	}

	/**
	 * Missing keys keep the constructor defaults ("unkonwn", false). On a JSONException, such as a
	 * non-boolean "now", fields set before it are kept and the object is still returned.
	 */
	public static DateInfo getFromJSONObject(JSONObject jObj) {
		DateInfo result = new DateInfo();
		try {
			if (jObj.has("date")) {
				result.mRequestID = jObj.getString("date");
			}
			if (jObj.has("tag")) {
				result.mShowTag = jObj.getString("tag");
			}

			if (jObj.has("now")) {
				result.mIsDefault = jObj.getBoolean("now");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
