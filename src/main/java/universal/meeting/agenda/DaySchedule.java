/*
 * Turns a JSON array of forum objects into the list of forums scheduled for one date.
 */
package universal.meeting.agenda;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有一个日期的会场安排
 */
public class DaySchedule implements Serializable {
	private static final long serialVersionUID = 3046559211159980059L;
	public ArrayList<ForumItem> mForumList = new ArrayList<ForumItem>();

	/**
	 * Forums that fail to parse (null) are skipped. A JSONException stops the loop but keeps the
	 * forums already added, so the result is never null.
	 */
	public static DaySchedule getFromJSONArray(JSONArray jArray) {
		DaySchedule result = new DaySchedule();
		try {
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObj = (JSONObject) jArray.get(i);
				ForumItem fi = ForumItem.getFromJSONObject(jObj);
				if (fi != null) {
					result.mForumList.add(fi);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
