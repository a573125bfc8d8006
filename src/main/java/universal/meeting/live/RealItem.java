/*
 * Holds one item parsed from a JSON object. spid and time are copied directly, text becomes desc
 * and pic becomes pic_url, and each is left null when its key is absent. get_pic_error starts
 * false.
 */
package universal.meeting.live;

import org.json.JSONException;
import org.json.JSONObject;

public class RealItem {
	public String spid;
	public String time;
	public String desc;
	public String pic_url;
	public boolean get_pic_error;
	
	public RealItem()
	{
		get_pic_error = false;
	}

	public static RealItem getFromJSON(JSONObject object) {
		RealItem result = new RealItem();
		try {
			if (object.has("spid"))
				result.spid = object.getString("spid");
			if (object.has("time"))
				result.time = object.getString("time");
			if (object.has("text"))
				result.desc = object.getString("text");
			if (object.has("pic"))
				result.pic_url = object.getString("pic");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		return result;
	}

}
