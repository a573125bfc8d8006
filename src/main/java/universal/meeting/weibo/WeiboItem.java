/*
 * Holds one post parsed from JSON and can be passed between Android components as a Parcelable. A
 * wid of -1 marks an entry that carries only a reason; any other wid reads the content fields and
 * clears reason. The parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so the two must change together.
 */
package universal.meeting.weibo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboItem implements Parcelable {
    public String content;
    public String uid;
    public String name;
    /**
     * Stays -1 when the JSON has no integer wid, so the object then looks like a reason-only
     * entry.
     */
    public int wid = -1;
    public int count;
    public boolean top;
    public String time;
    public String picUrl;
    public String thumbPicUrl;
    public String reason;
    
    public WeiboItem(JSONObject jobj) {
        try {
            wid = jobj.getInt("wid");
            if (wid == -1) {
                reason = jobj.getString("reason");
            } else {
                content = jobj.getString("content");
                picUrl = jobj.getString("picture");
                uid = jobj.getString("uid");
                name= jobj.getString("name");
                count = jobj.getInt("eva_count");
                top = jobj.getBoolean("top");
                time = jobj.getString("time");
                thumbPicUrl = jobj.getString("thumbnail");
                reason = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    } 
    
    public static final Creator<WeiboItem> CREATOR = new Creator<WeiboItem>() {

        @Override
        public WeiboItem createFromParcel(Parcel source) {
            return new WeiboItem(source);
        }

        @Override
        public WeiboItem[] newArray(int size) {            
            return new WeiboItem[size];
        }        
    };
    
    /**
     * reason is never parcelled, so it is always null on an item rebuilt here.
     */
    private WeiboItem(Parcel in) {
        wid = in.readInt();
        content = in.readString();
        picUrl = in.readString();
        uid = in.readString();
        name = in.readString();
        count = in.readInt();
        // Only 1 maps back to true; writeToParcel writes -1 for false.
        top = in.readInt() == 1;
        time = in.readString();
        thumbPicUrl = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(wid);
        dest.writeString(content);
        dest.writeString(picUrl);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeInt(top?1:-1);
        dest.writeString(time);
        dest.writeString(thumbPicUrl);
    }
}
