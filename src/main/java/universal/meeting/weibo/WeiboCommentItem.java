/*
 * Builds a comment record from one JSON object, storing the weid key in wcid; the first missing or
 * mistyped key stops parsing, leaving the later fields at their defaults.
 */
package universal.meeting.weibo;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboCommentItem {
    public String time;
    public int wid;
    public int wcid;
    public String name;
    public String content;
    public String uid;
    
    public WeiboCommentItem(JSONObject jobj) {
        try {
            wid = jobj.getInt("wid");
            wcid = jobj.getInt("weid");
            name = jobj.getString("name");
            content = jobj.getString("content");
            time = jobj.getString("time");
            uid = jobj.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }   
}
