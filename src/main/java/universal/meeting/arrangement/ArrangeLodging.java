/*
 * Holds lodging details (hotel, room, comment) read from a JSON object and renders them into a
 * section view. renderUI reuses a single inflated detail view across calls, stored in mViewRes. It
 * detaches that view from any previous parent before adding it to frame_table again. Each empty
 * field shows a shared "no data" string, and the section is always made visible.
 */
package universal.meeting.arrangement;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.util.MyLogger;

public class ArrangeLodging extends ArrangeObj {
    public final static String J_NAME       = "lodgement";
    private static final MyLogger sLogger = MyLogger.getLogger("ArrangeLodging");
    public String mHotelName;
    public String mHotelRoom;
    public String mComm;

    /**
     * The detail view is inflated on the first renderUI call and reused after that, so repeated
     * renders update the same view.
     */
    private View   mViewRes    = null;
    
    /**
     * Each field defaults to "", so renderUI only has to handle empty strings, not null.
     */
    public static ArrangeLodging getFromJSONObject(JSONObject jObj) {
        ArrangeLodging result = new ArrangeLodging();
        result.mHotelName = jObj.optString("hotel", "");
        result.mHotelRoom = jObj.optString("room", "");
        result.mComm = jObj.optString("comment", "");
        return result;
    }

    @Override
    public void renderUI(Context context, View vRes) {
    	sLogger.i("ArrangeLodging.renderUI was invoked");
        // set title string
        TextView    tv_title    = (TextView)vRes.findViewById(R.id.tv_title);
        LinearLayout frame_table  = (LinearLayout)vRes.findViewById(R.id.frame_table);
        Button      bt_action   = (Button)vRes.findViewById(R.id.bt_action);

        bt_action.setVisibility(View.GONE);
        tv_title.setText(R.string.arrage_title_lodging);
        // remove all views
        frame_table.removeAllViews();
        View vItem = mViewRes;
        if(vItem==null){
            vItem = LayoutInflater.from(context).inflate(R.layout.arrange_item_iner_lodging, null);
            mViewRes=vItem;
        }else{
        	sLogger.e("=== need remove parent ===");
        	// A View can have only one parent, and addView throws if the child is still attached.
        	// The cached view may still sit in another container from an earlier render, so it is
        	// removed from that container first.
        	if(vItem.getParent()!=null){
        		((ViewGroup)vItem.getParent()).removeView(vItem);
        	}
        }
        
        TextView tv_hotel = (TextView)vItem.findViewById(R.id.tv_hotel);
        // An empty value shows lodge_no_data instead of leaving the field blank; the same rule
        // applies to room and comment below.
        if(TextUtils.isEmpty(mHotelName)){
        	tv_hotel.setText(R.string.lodge_no_data);
        }else{
        	tv_hotel.setText(mHotelName);
        }
        TextView tv_room = (TextView)vItem.findViewById(R.id.tv_room);
        if(TextUtils.isEmpty(mHotelRoom)){
        	tv_room.setText(R.string.lodge_no_data);
        }else{
        	tv_room.setText(mHotelRoom);
        }
        TextView tv_comment = (TextView)vItem.findViewById(R.id.tv_comment);
        if(TextUtils.isEmpty(mComm)){
        	tv_comment.setText(R.string.lodge_no_data);
        }else{
        	tv_comment.setText(mComm);
        }

        frame_table.addView(vItem);
        // The section is shown even when all three fields are empty, because each then shows the
        // placeholder.
        vRes.setVisibility(View.VISIBLE);
    }
}
