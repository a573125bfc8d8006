/*
 * Holds one comment from a comment-list reply. getDataFromJson fills it from a JSONObject and
 * reformats the timestamp for display.
 */
package universal.meeting.ppt;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PPTCommentListItem {
    
    /**
     * 评论内容
     */
    public String content;
    
    /**
     * 评论id
     */
    public int commentid;
    
    /**
     * 时间
     */
    public String time;
    
    /**
     * 是否公开
     */
    public boolean ispublic;
    
    /**
     * 名字
     */
    public String uname;
    
    /**
     * 是否自己的评论
     */
    public boolean ismine;
    
    /**
     * Each missing key falls back to an empty string, 0 or false instead of throwing.
     */
    public void getDataFromJson( JSONObject obj ){
        content = obj.optString("content", "");
        commentid = obj.optInt("commentid", 0);
        time = obj.optString("time", "");
        ispublic = obj.optBoolean("ispublic", false);
        uname = obj.optString("uname", "");
        ismine = obj.optBoolean("ismine", false);
        
        try {
            if( !TextUtils.isEmpty( time ) ){
                
                // A time in the form yyyy/MM/dd-HH:mm:ss is rewritten as yyyy/MM/dd HH:mm,
                // dropping the seconds. Text that does not parse stays as received, and Locale.US
                // keeps the digits ASCII on any device locale.
                SimpleDateFormat parser = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
                Date date = parser.parse(time);
                SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm" , Locale.US);
                time = sf.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }   
    
    @Override
    public String toString() {
        return "content:" + content + "; commentid:" + commentid + "; time:" + time + "; ispublic: " + ispublic + "; uname:" + uname + "; ismine:" + ismine +";";
    }
}
