/*
 * Holds the pick-up and send-off driver names and phone numbers, and renders them as two fixed
 * rows with an action button. renderUI always adds the pick-up row first and the send-off row
 * second. Each row shows either the driver's details or a "no data" text with the number and call
 * icon hidden. The object is the click listener for both the action button and the call icons.
 * onClick tells them apart by view id and reads the number to dial from the icon's tag, which
 * renderUI set.
 */
package universal.meeting.arrangement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import universal.meeting.R;

public class ArrangeStation extends ArrangeObj implements View.OnClickListener{
	public final static String J_NAME         = "driver";
	
	public String mPickName = null;
	public String mPickTel = null;
	
	public String mSendName = null;
	public String mSendTel = null;

	/**
	 * All four fields stay null, so renderUI shows "no data" in both rows.
	 */
	public static ArrangeStation getEmptyObject(){
		ArrangeStation result = new ArrangeStation();
		return result;
	}

	/**
	 * Missing keys become "", which renderUI treats the same as null through TextUtils.isEmpty.
	 */
	public static ArrangeStation getFromJSONObject(JSONObject jObj){
		ArrangeStation result = new ArrangeStation();
		result.mPickName = jObj.optString("drivername", "");
		result.mPickTel = jObj.optString("drivertele", "");
		result.mSendName = jObj.optString("senddrivername", "");
		result.mSendTel = jObj.optString("senddrivertele", "");
		return result;
	}
	
	@Override
	public void renderUI(Context context, View vRes) {
		//set title string
		TextView    tv_title    = (TextView)vRes.findViewById(R.id.tv_title);
		LinearLayout frame_table  = (LinearLayout)vRes.findViewById(R.id.frame_table);
		Button      bt_action   = (Button)vRes.findViewById(R.id.bt_action);
		
		bt_action.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.arrage_title_station);
		// The action button, unlike the other sections' buttons, stays visible here and is routed
		// to onClick.
		bt_action.setOnClickListener(this);
		//remove all views
		frame_table.removeAllViews();
		LayoutInflater lf = null;
		// A row counts as present when the name is non-empty; the phone number is shown even if it
		// is empty.
		if(!TextUtils.isEmpty(mPickName)){
			if(lf==null){
				lf = LayoutInflater.from(context);
			}
			View vTel = lf.inflate(R.layout.arrange_item_iner_tel, null);
			TextView    tv_type  = (TextView)vTel.findViewById(R.id.tv_driver_type);
			tv_type.setText(R.string.arrage_inner_driver_pick);
			TextView    tv_tel_desc  = (TextView)vTel.findViewById(R.id.tv_tel_desc);
			tv_tel_desc.setText(mPickName);
			TextView    tv_tel_num  = (TextView)vTel.findViewById(R.id.tv_tel_num);
			tv_tel_num.setText(mPickTel);
			ImageView bt_tel  = (ImageView)vTel.findViewById(R.id.bt_tel);
			// The tag carries the number for onClick, so one listener serves both call icons.
			bt_tel.setTag(mPickTel);
			bt_tel.setOnClickListener(this);
			frame_table.addView(vTel);
		}else{
			if(lf==null){
				lf = LayoutInflater.from(context);
			}
			View vTel = lf.inflate(R.layout.arrange_item_iner_tel, null);
			TextView    tv_type  = (TextView)vTel.findViewById(R.id.tv_driver_type);
			tv_type.setText(R.string.arrage_inner_driver_pick);
			TextView    tv_tel_desc  = (TextView)vTel.findViewById(R.id.tv_tel_desc);
			tv_tel_desc.setText(R.string.public_str_no_data);
			TextView    tv_tel_num  = (TextView)vTel.findViewById(R.id.tv_tel_num);
			tv_tel_num.setVisibility(View.GONE);
			ImageView bt_tel  = (ImageView)vTel.findViewById(R.id.bt_tel);
			bt_tel.setVisibility(View.GONE);
			frame_table.addView(vTel);
		}
		
		if(!TextUtils.isEmpty(mSendName)){
			// lf is always non-null here because both branches of the pick-up block create it.
			View vTel = lf.inflate(R.layout.arrange_item_iner_tel, null);
			// The second row hides its divider because it is the last row in the table.
			vTel.findViewById(R.id.iner_tel_divider).setVisibility(View.GONE);
			TextView    tv_type  = (TextView)vTel.findViewById(R.id.tv_driver_type);
			tv_type.setText(R.string.arrage_inner_driver_send);
			TextView    tv_tel_desc  = (TextView)vTel.findViewById(R.id.tv_tel_desc);
			tv_tel_desc.setText(mSendName);
			TextView    tv_tel_num  = (TextView)vTel.findViewById(R.id.tv_tel_num);
			tv_tel_num.setText(mSendTel);
			ImageView bt_tel  = (ImageView)vTel.findViewById(R.id.bt_tel);
			bt_tel.setTag(mSendTel);
			bt_tel.setOnClickListener(this);
			frame_table.addView(vTel);
		}else{
			View vTel = lf.inflate(R.layout.arrange_item_iner_tel, null);
			vTel.findViewById(R.id.iner_tel_divider).setVisibility(View.GONE);
			TextView    tv_type  = (TextView)vTel.findViewById(R.id.tv_driver_type);
			tv_type.setText(R.string.arrage_inner_driver_send);
			TextView    tv_tel_desc  = (TextView)vTel.findViewById(R.id.tv_tel_desc);
			tv_tel_desc.setText(R.string.public_str_no_data);
			TextView    tv_tel_num  = (TextView)vTel.findViewById(R.id.tv_tel_num);
			tv_tel_num.setVisibility(View.GONE);
			ImageView bt_tel  = (ImageView)vTel.findViewById(R.id.bt_tel);
			bt_tel.setVisibility(View.GONE);
			frame_table.addView(vTel);
		}
		
		vRes.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The button id selects the action path; every other view reaching this listener is a call
		// icon, whose tag holds the number.
		if(v.getId()==R.id.bt_action){
			Intent intent = new Intent(v.getContext().getApplicationContext(), EditReceipt.class);
			// The activity is started from the application context, not an Activity, so
			// FLAG_ACTIVITY_NEW_TASK is needed.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getContext().getApplicationContext().startActivity(intent);
		}else{
			String tel =(String) v.getTag();
			// An empty or null tag, for example a driver with a name but no number, makes the tap
			// do nothing.
			if(!TextUtils.isEmpty(tel)){
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));
				v.getContext().startActivity(intent);
			}
		}
	}
}
