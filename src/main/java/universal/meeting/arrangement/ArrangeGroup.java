/*
 * Builds GroupItem entries from a JSON array of group sessions and renders each as an inflated row
 * under a shared section title. getFromJSONArray parses each element, turning "time" into a Date
 * through SDF. renderUI clears frame_table, adds one row per item, hides the divider on the last
 * row, and hides the date, location or host sub-rows when that value is absent. An empty or null
 * list hides the whole section and adds no placeholder.
 */
package universal.meeting.arrangement;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import universal.meeting.R;

public class ArrangeGroup extends ArrangeObj {
    public final static String J_NAME = "groups";

    /**
     * One group session. mTime is null when "time" is missing, empty or unparseable; the other
     * fields default to "".
     */
    public static class GroupItem {
        public String mForumName;
        public Date   mTime;
        public String mLoc;
        public String mHost;

        public static GroupItem getFromJSONObject(JSONObject jObj) {
            GroupItem result = new GroupItem();
            result.mForumName = jObj.optString("title", "");
            result.mLoc = jObj.optString("place", "");
            result.mHost = jObj.optString("host", "");
            try {
                // A parse failure is only printed, so the item is still returned with mTime null
                // and its date row hidden in renderUI.
                String timeStr= jObj.optString("time");

                if (!TextUtils.isEmpty(timeStr)) {
                    result.mTime = SDF.parse(timeStr);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * SDF reads the incoming "yyyy/MM/dd-HH:mm:ss" text, and SHOW_TIME prints it back without
     * seconds and with a space instead of the hyphen.
     */
    public final static SimpleDateFormat SDF       = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
    public final static SimpleDateFormat SHOW_TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public ArrayList<GroupItem> mGroupList;

    /**
     * A null array leaves mGroupList null, which renderUI treats like an empty list.
     */
    public static ArrangeGroup getFromJSONArray(JSONArray jArray) {
        ArrangeGroup result = new ArrangeGroup();
        if (jArray != null) {
            result.mGroupList = new ArrayList<ArrangeGroup.GroupItem>(jArray.length());
            for (int i=0; i<jArray.length(); i++) {
                GroupItem gi = GroupItem.getFromJSONObject(jArray.optJSONObject(i));
                result.mGroupList.add(gi);
            }
            return result;
        } else {
            return result;
        }
    }

    @Override
    public void renderUI(Context context, View vRes) {
        // set title string
        TextView tv_title = (TextView)vRes.findViewById(R.id.tv_title);
        LinearLayout frame_table = (LinearLayout)vRes.findViewById(R.id.frame_table);
        Button bt_action = (Button)vRes.findViewById(R.id.bt_action);

        bt_action.setVisibility(View.GONE);
        tv_title.setText(R.string.arrage_title_group);
        // remove all views
        frame_table.removeAllViews();
        if (mGroupList != null && mGroupList.size() > 0) {
            vRes.setVisibility(View.VISIBLE);
            LayoutInflater lf = LayoutInflater.from(context);
            for (int i=0; i<mGroupList.size(); i++) {
                GroupItem gi = mGroupList.get(i);
                View vLodging = lf.inflate(R.layout.arrange_item_iner_group, null);
                // Only the last row drops its divider, so a list of three shows dividers after
                // rows 0 and 1 but not after row 2.
                if(i == mGroupList.size()-1)
                    vLodging.findViewById(R.id.last_divider).setVisibility(View.GONE);
                else 
                    vLodging.findViewById(R.id.last_divider).setVisibility(View.VISIBLE);
                TextView tv_title_inner = (TextView)vLodging.findViewById(R.id.tv_title_inner);
                tv_title_inner.setText(gi.mForumName);
                TextView tv_date = (TextView)vLodging.findViewById(R.id.tv_date);
                // The date sub-row is shown only for items whose time parsed successfully.
                if (gi.mTime != null) {
                    tv_date.setText(SHOW_TIME.format(gi.mTime));
                    vLodging.findViewById(R.id.group_date_layout).setVisibility(View.VISIBLE);
                }else {
                	vLodging.findViewById(R.id.group_date_layout).setVisibility(View.GONE);
                }
                // The location and host sub-rows are only hidden, never set visible explicitly.
                // This relies on each row being freshly inflated on every render.
                if(TextUtils.isEmpty(gi.mLoc)) {
                	
                	vLodging.findViewById(R.id.location_layout).setVisibility(View.GONE);
                }else{                
                	TextView tv_loc = (TextView)vLodging.findViewById(R.id.tv_loc);
                	tv_loc.setText(gi.mLoc);
                }
                if(TextUtils.isEmpty(gi.mHost)) {
                	
                	vLodging.findViewById(R.id.host_layout).setVisibility(View.GONE);
                }else{
                	TextView tv_host = (TextView)vLodging.findViewById(R.id.tv_host);
                	tv_host.setText(gi.mHost);
                }
                frame_table.addView(vLodging);
            }
        }else{
            // Unlike the dining section, no "no content" hint is added, so nothing of this section
            // is shown.
            vRes.setVisibility(View.GONE);
        }
    }
}
