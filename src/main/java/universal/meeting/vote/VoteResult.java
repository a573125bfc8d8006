/*
 * Parses a vote result response into the submit flag and a list of OpinionItems built by
 * OpinionItem.getFromJSON. A JSONException stops parsing, and whatever was filled so far is
 * returned.
 */
package universal.meeting.vote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteResult {
	
	public ArrayList<OpinionItem> opinion_List=new ArrayList<OpinionItem>();
	/*是否已经投票*/
	public boolean submit;
	public static VoteResult getFromJSON(JSONObject result) {
		VoteResult vi=new VoteResult();
		try {
			vi.submit=result.getBoolean("submit");
			
			JSONArray opins=result.getJSONArray("records");
			int opinsL=opins.length();
			for(int i=0;i<opinsL;i++){
				OpinionItem oi=OpinionItem.getFromJSON((JSONObject)opins.get(i));
				vi.opinion_List.add(oi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vi;
	}
}
