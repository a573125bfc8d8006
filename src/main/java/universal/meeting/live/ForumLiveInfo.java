/*
 * Holds one live forum entry parsed from a JSON object and turns its status into display text.
 * getFromJSON copies the optional string fields and maps the situation value to the enum.
 * getLiveStatus maps the enum back to a string resource.
 */
package universal.meeting.live;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;

public class ForumLiveInfo {
	public String tid;
	public String fname;
	public String sdate;
	public String edate;
	/**
	 * Entries default to NOT_HAPPEN, so an object without a situation key shows the not-happened
	 * status text.
	 */
	public LIVE_STATUES live_status = LIVE_STATUES.NOT_HAPPEN;
	public String getLiveStatus(Context tContext)
	{
		if(live_status == LIVE_STATUES.FINISHED)
			return tContext.getResources().getString(R.string.live_status_finished);
		else if(live_status == LIVE_STATUES.GOING)
			return tContext.getResources().getString(R.string.live_status_going);
		else if(live_status == LIVE_STATUES.NOT_HAPPEN)
			return tContext.getResources().getString(R.string.live_status_not_happend); 		
		else
			return tContext.getResources().getString(R.string.live_status_not_happend);
	}
	/**
	 * Missing keys leave their fields null. situation maps "coming" to NOT_HAPPEN, "close" to
	 * FINISHED and "open" to GOING, and any other value also becomes NOT_HAPPEN. On a
	 * JSONException the fields read so far are kept and the object is still returned.
	 */
	public static ForumLiveInfo getFromJSON(JSONObject object) {
		ForumLiveInfo result = new ForumLiveInfo();
		try {
			if (object.has("tid"))
				result.tid = object.getString("tid");
			if (object.has("title"))
				result.fname =object.getString("title");
			
			if (object.has("sdate"))
				result.sdate = object.getString("sdate");
			if (object.has("edate"))
				result.edate = object.getString("edate");
			if (object.has("situation"))
				{
				String tLiveStatus = object.getString("situation");
				if(TextUtils.equals(tLiveStatus, "coming"))
					result.live_status = LIVE_STATUES.NOT_HAPPEN;
				else if(TextUtils.equals(tLiveStatus, "close"))
					result.live_status = LIVE_STATUES.FINISHED;
				else if(TextUtils.equals(tLiveStatus, "open"))
					result.live_status = LIVE_STATUES.GOING;
				else
					result.live_status = LIVE_STATUES.NOT_HAPPEN;
				}	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	enum LIVE_STATUES { FINISHED, GOING, NOT_HAPPEN }
}
