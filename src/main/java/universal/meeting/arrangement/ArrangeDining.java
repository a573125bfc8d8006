/*
 * Turns a JSON array of meal entries into DiningItem objects and draws them as rows in a shared
 * section view. getFromJSONArray builds one DiningItem per array element, parsing timestamps with
 * SDF. renderUI then clears frame_table, inflates one row per item and formats the times with the
 * display formats. The member names are fitted into the space that remains beside their label.
 * When there are no items, the section is hidden and a single "no content" hint row is added
 * instead.
 */
package universal.meeting.arrangement;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.util.Utility;

public class ArrangeDining extends ArrangeObj{
	public final static String J_NAME         = "meals";
	
	/**
	 * One meal entry. The three Date fields stay null when their key is missing or empty, or when
	 * parsing stops early. The text fields are never null because each is read with a "" default.
	 */
	public static class DiningItem{
		public Integer mType;
		public Date mDate;
		public Date mSTime;
		public Date mETime;
		public String mTable;
		public String mLoc;
		public String mMemebers;
		
		public static DiningItem getFromJSONObject(JSONObject jObj){
			DiningItem result = new DiningItem();
			// optInt yields 0 when "type" is missing; getTypeStrID maps 0, like any value other
			// than 1 or 2, to the dinner string.
			result.mType   =jObj.optInt("type");
			// One try covers all three parses, so a malformed "date" throws before "stime" and
			// "etime" are tried, and both stay null. The text fields below are still filled
			// because they sit after the catch.
			try{
				String timeStr= jObj.optString("date");
				if(!TextUtils.isEmpty(timeStr)){
					result.mDate = SDF.parse(timeStr);
				}
				timeStr= jObj.optString("stime");
				if(!TextUtils.isEmpty(timeStr)){
					result.mSTime = SDF.parse(timeStr);
				}
				timeStr= jObj.optString("etime");
				if(!TextUtils.isEmpty(timeStr)){
					result.mETime = SDF.parse(timeStr);
				}
			}catch (ParseException e) {
				e.printStackTrace();
			}
			// The "" defaults let renderUI call split on mMemebers without a null check.
			result.mTable  = jObj.optString("table", "");
			result.mLoc    = jObj.optString("address", "");
			result.mMemebers = jObj.optString("members", "");
			return result;
		}
	}
	
	/**
	 * Input format for all three timestamps (year/month/day, a hyphen, then 24-hour time with
	 * seconds); the three formats below are for display only.
	 */
	public final static SimpleDateFormat SDF         = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
	public final static SimpleDateFormat TIME_SHOW_FROM         = new SimpleDateFormat("HH:mm");
	/**
	 * The leading hyphen is part of the pattern, so a start of 18:00 and an end of 20:00 render as
	 * "18:00" and "-20:00", which read as one range side by side.
	 */
	public final static SimpleDateFormat TIME_SHOW_END         = new SimpleDateFormat("-HH:mm");
	public final static SimpleDateFormat TIME_SHOW_DATE  = new SimpleDateFormat("MM/dd");
	
	public ArrayList<DiningItem> mDiningList;
	
	/**
	 * A null array returns an object whose mDiningList is still null; renderUI treats that the
	 * same as an empty list.
	 */
	public static ArrangeDining getFromJSONArray(JSONArray jArray){
		ArrangeDining result = new ArrangeDining();
		if(jArray!=null){
			result.mDiningList = new ArrayList<ArrangeDining.DiningItem>(jArray.length());
			for(int i =0; i<jArray.length(); i++){
				DiningItem di = DiningItem.getFromJSONObject(jArray.optJSONObject(i));
				result.mDiningList.add(di);
			}
			return result;
		}else{
			return result;
		}
	}
	
	@Override
	public void renderUI(Context context, View vRes) {
		//set title string
		TextView    tv_title    = (TextView)vRes.findViewById(R.id.tv_title);
		LinearLayout frame_table  = (LinearLayout)vRes.findViewById(R.id.frame_table);
		Button      bt_action   = (Button)vRes.findViewById(R.id.bt_action);

		bt_action.setVisibility(View.GONE);
		tv_title.setText(R.string.arrage_title_dining);
		//remove all views
		frame_table.removeAllViews();
		LayoutInflater lf = null;
		// Stays true until at least one item row has been added; it decides whether the hint row
		// is appended after the loop.
		boolean bHasNoDate=true;
		if(mDiningList!=null && mDiningList.size()>0){
			vRes.setVisibility(View.VISIBLE);
			lf = LayoutInflater.from(context);
			for(int i=0;i<mDiningList.size();i++){
				DiningItem di = mDiningList.get(i);
				View vItem = lf.inflate(R.layout.arrange_item_iner_dining, null);
				TextView tv_title_inner  = (TextView)vItem.findViewById(R.id.tv_title_inner);
				if(di.mDate!=null){
					tv_title_inner.setVisibility(View.VISIBLE);
					// The inner title is month/day followed by the meal name, and it is shown only
					// when the entry has a date.
					tv_title_inner.setText(TIME_SHOW_DATE.format(di.mDate)+" "+getTypeStrID(context,di.mType));
				}else{
					tv_title_inner.setVisibility(View.GONE);
				}
				TextView    tv_date_from  = (TextView)vItem.findViewById(R.id.tv_date_from);
				// Both the start check and the end check set dining_date_layout. The end check
				// runs second, so its result wins: the row is visible only when mETime is
				// non-null, whatever mSTime holds.
				if(di.mSTime!=null){
					vItem.findViewById(R.id.dining_date_layout).setVisibility(View.VISIBLE);
					tv_date_from.setText(TIME_SHOW_FROM.format(di.mSTime));
				}else{
					vItem.findViewById(R.id.dining_date_layout).setVisibility(View.GONE);
				}
				TextView    tv_date_to  = (TextView)vItem.findViewById(R.id.tv_date_to);
				if(di.mETime!=null){
					vItem.findViewById(R.id.dining_date_layout).setVisibility(View.VISIBLE);
					tv_date_to.setText(TIME_SHOW_END.format(di.mETime));
				}else{
					vItem.findViewById(R.id.dining_date_layout).setVisibility(View.GONE);
				}
				TextView    tv_loc  = (TextView)vItem.findViewById(R.id.tv_loc);
				tv_loc.setText(di.mLoc);
				TextView    tv_table  = (TextView)vItem.findViewById(R.id.tv_table);
				tv_table.setText(di.mTable);
				
				TextView    tv_members                            = (TextView)vItem.findViewById(R.id.tv_members);
				TextView    member_label                          = (TextView)vItem.findViewById(R.id.meal_member_label);
				// An empty members string splits into a list holding one empty string, not an
				// empty list.
				List<String> namelist 								= Arrays.asList(di.mMemebers.split(","));
				
				WindowManager wm                                  = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				float screen_width                                = wm.getDefaultDisplay().getWidth();
				float padding                                     = context.getResources().getDimension(R.dimen.public_content_padding);
				TextPaint paint                                   = member_label.getPaint();
				float member_label_width 						  = Layout.getDesiredWidth(member_label.getText(),paint);
				// The label width and two paddings on each side are subtracted from the screen
				// width. For example, 720 px wide with 16 px padding and an 80 px label gives 720
				// - 32 - 32 - 80 = 576 px for names.
				float maxWidth                                    = screen_width - padding * 2  - padding * 2 - member_label_width;
				// fit the member names into the remaining width
				String content      							  = Utility.getNameFormattedString(namelist,tv_members.getPaint(),maxWidth);
				tv_members.setText(content);
				
				frame_table.addView(vItem);
				bHasNoDate=false;
			}
		}else{
			// The whole section is hidden, yet bHasNoDate is still true here, so the hint row is
			// added to frame_table below anyway.
			vRes.setVisibility(View.GONE);
		}
		if(bHasNoDate){
			// lf is only created inside the item loop, so it is still null here whenever the list
			// was null or empty.
			if(lf==null){
				lf = LayoutInflater.from(context);
			}
			View vTel = lf.inflate(R.layout.arrange_item_iner_single_text, null);
			TextView tv_value  = (TextView)vTel.findViewById(R.id.tv_value);
			tv_value.setText(R.string.hint_no_content);
			frame_table.addView(vTel);
		}
	}
	/**
	 * Returns the breakfast string for 1 and the lunch string for 2; every other value, including
	 * the 0 default, gives dinner.
	 */
	public String getTypeStrID(Context context, Integer iType){
		return iType==1?context.getResources().getString(R.string.breakfast):(iType==2?context.getResources().getString(R.string.lunch):context.getResources().getString(R.string.dinner));
	}
}
