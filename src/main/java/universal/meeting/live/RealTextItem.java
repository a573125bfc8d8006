/*
 * Wraps one live text entry parsed from JSON: getFromJSON copies the spid, time, text, pic and
 * thumbnail keys into the public fields, and any key that is absent leaves its field null.
 */
package universal.meeting.live;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTextItem {

    public String desc;

    public String spid;

    public String time;

    public String pic_url;
    
    public String thumbPicUrl;
    
    public boolean get_pic_error = false;

    public static RealTextItem getFromJSON(JSONObject json)
    {
        RealTextItem item = new RealTextItem();
        try {
            if(json.has("spid"))
            {
                item.spid = json.getString("spid");
            }
            if(json.has("time"))
            {
                item.time = json.getString("time");
            }
            if(json.has("text"))
            {
                item.desc = json.getString("text");
            }
            if(json.has("pic"))
            {
                item.pic_url = json.getString("pic");
            }
            if(json.has("thumbnail"))
            {
                item.thumbPicUrl = json.getString("thumbnail");
            }
        } catch (JSONException e) {
            // If a read throws, the fields set before it are kept and the partly filled item is
            // still returned, so the method never returns null.
            e.printStackTrace();
        }
        return item;
    }

}
