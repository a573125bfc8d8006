/*
 * Composes an SMS to contacts chosen by uid. The starting uids come from the REQUEST_SMS_UIDS
 * extra, and ContactSelectedListActivity or ContactSelectTotalActivity can change them and return
 * a new list in "result_selected_uids". After each change, updateSelectedContactsInfo requeries
 * the contact provider for those uids in the current meeting, keeps the cursor and shows up to 8
 * names. Sending reads phone numbers from that cursor, passes them with the typed text to the
 * system SMS app and finishes.
 */
package universal.meeting.contact;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import universal.meeting.R;
import universal.meeting.auth.ConfManager;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.view.CustomerDialog;

/**
 * 输入短信  从多选列表传过来的uids是已经选中过的
 */
public class ContactSMSInputActivity extends AnayzerActivity {

	EditText mEditTest;
	View mSelectedBtn;
	View mAddBtn;
	View mSendBtn;
	TextView mSelectedTv;
	/**
	 * Uids of the chosen recipients; replaced wholesale by the list returned from either picker
	 * activity.
	 */
	ArrayList<String> mSelectedUids = new ArrayList<String>();
	/**
	 * Result of the last recipient lookup. It is kept open because sendSMSbyMobile reads phone
	 * numbers from it, and it is closed before each requery and in onDestroy.
	 */
	Cursor mSelectCursor;

	/**
	 * Caps how many names the summary text shows; the cursor may hold more rows.
	 */
	private static final int SHOW_NAME_MAX_NUM = 8;

	private String[] mLookupProjection = new String[] {
			"_id",
			"name",
			"uid",
			"organization",
			"telephonenum", };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_enterprise_sms_input);
		mEditTest = (EditText) findViewById(R.id.et_sms);
		mSelectedTv = (TextView) findViewById(R.id.selected_text);
		mSelectedBtn =  findViewById(R.id.selected_btn);
		mAddBtn = findViewById(R.id.add_btn);
		mSendBtn = findViewById(R.id.btn_publish);
		mSendIcon = (ImageView) findViewById(R.id.btn_publish_icon);

		mSelectedBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectedList();
			}
		});
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addContact();
			}
		});
		
		mSendBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					mSendIcon.setImageResource(R.drawable.contact_sms_input_send_bar_icon_pressed);					
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					mSendIcon.setImageResource(R.drawable.contact_sms_input_send_bar_icon);
				}
				// Returning false lets the click listener still receive the tap after the icon
				// swap.
				return false;
			}
		});
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendAction();
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Uids handed in by the caller become the initial selection; a missing extra
				// leaves it empty.
				String[] requestuids = (String[]) bundle
						.getStringArray(REQUEST_SMS_UIDS);
				if (requestuids != null) {
					for (int i = 0; i < requestuids.length; i++) {
						mSelectedUids.add(requestuids[i]);
					}
				}
				
			}
		}
		updateSelectedContactsInfo();
		initThemeLayout();
	}
	
	ImageView mSendIcon;
	private void initThemeLayout(){
	   
	}
	
	
	public static final String REQUEST_SMS_UIDS = "request_sms_uids";

	private static final int REQUEST_EDIT_CONTACT_LIST = 100;
	private static final int REQUEST_ADD_NEW_CONTACT = 200;


	private void updateSelectedContactsInfo() {

		if (mSelectedUids != null && mSelectedUids.size() > 0) {
			mSelectedBtn.setClickable(true);
			// Builds one placeholder per uid plus a final slot for the meeting id. For uids a and
			// b the clause is "uid in (?,?) AND meeting_id=?" with args {a, b, current meeting
			// CID}.
			StringBuffer uidsb = new StringBuffer();
			int size = mSelectedUids.size();
			// uid 以参数绑定方式传入查询
			String[] uidArgs = new String[size + 1];
			for(int i = 0; i < size; i++){
				if (i > 0) {
					uidsb.append(",");
				}
				uidsb.append("?");
				uidArgs[i] = mSelectedUids.get(i);
			}
			StringBuffer whereClause = new StringBuffer();
			uidArgs[size] = ConfManager.getInstance(this).getCurrConf().mCID;
			whereClause.append("uid in ("+uidsb.toString()+") AND meeting_id=?");
			// The previous cursor is closed before it is replaced, so repeated updates do not
			// leave earlier cursors open.
			if(mSelectCursor != null){
				mSelectCursor.close();
			}
			mSelectCursor = getContentResolver().query(Uri.parse("content://universal.meeting.contact/contact"), mLookupProjection, whereClause.toString(), uidArgs, null);
			mSelectCursor.moveToFirst();
			StringBuffer namebuf = new StringBuffer();
			int i = 0;
			// Joins at most 8 names with commas, taken in the provider's default row order rather
			// than the order of mSelectedUids.
			while(!mSelectCursor.isAfterLast() && i < SHOW_NAME_MAX_NUM){
				String namestr = mSelectCursor.getString(mSelectCursor.getColumnIndex("name"));
				i++;
				mSelectCursor.moveToNext();
				if(namebuf.length() > 0){
					namebuf.append(",");
				}
				namebuf.append(namestr);
			}
			mSelectedTv.setText(namebuf.toString());
			return;
		}
		// With an empty or null selection, shows the hint and makes the selected button
		// unclickable.
		mSelectedTv.setText(R.string.contact_sms_input_nouser_hint);
		mSelectedBtn.setClickable(false);
	}

	private void showSelectedList() {
		// 获取返回的 重新显示
		if (mSelectedUids != null && mSelectedUids.size() > 0) {
			Intent intent = new Intent(this, ContactSelectedListActivity.class);
			intent.putStringArrayListExtra("request_selected_uids",
					mSelectedUids);
			startActivityForResult(intent, REQUEST_EDIT_CONTACT_LIST);
		}

	}

	private void addContact() {
		// 跳转通讯录界面
		// 获取返回的 重新显示
		Intent intent = new Intent(this, ContactSelectTotalActivity.class);
		// The picker receives the current selection only when it is non-empty; its result replaces
		// the selection in onActivityResult.
		if(mSelectedUids != null && mSelectedUids.size() > 0){
			intent.putStringArrayListExtra("request_selected_uids", mSelectedUids);
		}
			startActivityForResult(intent, REQUEST_ADD_NEW_CONTACT);
	}

	private void sendAction() {
		// Needs at least one recipient; otherwise a long toast reports that nothing is selected.
		if(mSelectedUids.size() > 0){
			sendSMSbyMobile();
		}else{
			Toast.makeText(this, getResources().getString(R.string.contact_no_selected_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a menu position to a send path: 0 goes to sendSMSbyClient and 1 to sendSMSbyMobile;
	 * other positions do nothing.
	 */
	private void clickContextMenuItem(int position) {
		if (position == 0) {
			sendSMSbyClient();
		} else if (position == 1) {
			sendSMSbyMobile();
		}
	}

	private void sendSMSbyClient() {

	}

	private void sendSMSbyMobile() {
		// 获取编辑框的内容 发送给多选的类型 传递过去
		String msgtxt = mEditTest.getText().toString();
		// Rewinds the cursor because the summary loop left it at its ninth row or past the end.
		if(mSelectCursor != null){
			mSelectCursor.moveToFirst();
		}
		StringBuffer telbuf = new StringBuffer();
		// Joins every row's telephonenum with commas, adding the separator before each row except
		// the first; rows 123 and 456 give "smsto:123,456".
		while(!mSelectCursor.isAfterLast()){
			String tel = mSelectCursor.getString(mSelectCursor.getColumnIndex("telephonenum"));
			if(!mSelectCursor.isFirst()){
				telbuf.append(",");
			}
			telbuf.append(tel);
			mSelectCursor.moveToNext();
		}
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + telbuf.toString()));
		smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		smsIntent.putExtra("sms_body", msgtxt);
		// finish runs only after the SMS app has started; if startActivity throws, the error is
		// logged and the screen stays open with its text.
		try {
			startActivity(smsIntent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	CustomerDialog mSendDialog;

	class MenuClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			mSendDialog.dismiss();
			// The clicked view's tag carries the menu position as an Integer.
			clickContextMenuItem((Integer) v.getTag());
		}
	}

	@Override
	protected void onDestroy() {
		if(mSelectCursor != null){
			mSelectCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_EDIT_CONTACT_LIST) {
			if (resultCode == RESULT_OK && data != null) {
				// Both results replace the selection with the returned "result_selected_uids" list
				// and rebuild the summary, which requeries the cursor.
				mSelectedUids = data
						.getStringArrayListExtra("result_selected_uids");
				updateSelectedContactsInfo();
			}
		} else if (requestCode == REQUEST_ADD_NEW_CONTACT) {
			if (resultCode == RESULT_OK && data != null) {
				mSelectedUids = data
						.getStringArrayListExtra("result_selected_uids");
				updateSelectedContactsInfo();
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String msgtxt = mEditTest.getText().toString();
		outState.putString("sms_buffer", msgtxt);
		// Saves the draft text and the selection so recreation can restore both.
		String[] uids = new String[mSelectedUids.size()];
		outState.putStringArray("uid_buffer", mSelectedUids.toArray(uids));
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mEditTest.setText(savedInstanceState.getString("sms_buffer"));
		String[] uids = savedInstanceState.getStringArray("uid_buffer");
		// Clears the list first so the restored uids replace, rather than add to, those read from
		// the launch intent in onCreate.
		mSelectedUids.clear();
		for (int i = 0; i < uids.length; i++) {
			mSelectedUids.add(uids[i]);
		}
		updateSelectedContactsInfo();
	}
	
}
