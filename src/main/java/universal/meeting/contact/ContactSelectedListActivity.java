/*
 * Shows the contacts chosen for the current meeting, lets the user tick or untick them, add more
 * through ContactSelectTotalActivity, and return the ticked ones to the caller. All screens share
 * mSelectedMap, which maps each uid to a ticked flag. It is filled from the launching intent,
 * replaced by the add screen's result, and read by updateSelectedList to query the contact
 * provider. Only uids whose flag is true are queried or returned. In pick mode the result holds
 * ContactInfo objects; otherwise it holds plain uid strings.
 */
package universal.meeting.contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import universal.meeting.R;
import universal.meeting.auth.ConfManager;
import universal.meeting.contact.data.ContactInfo;
import universal.meeting.contact.utility.ContactUtility;
import universal.meeting.util.AnayzerActivity;

public class ContactSelectedListActivity extends AnayzerActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Extra key for the starting uids when not in pick mode; addMoreContact also sends the current
	 * uids to the add screen under this key.
	 */
	public static final String REQUEST_SELECTED_UIDS = "request_selected_uids";
	/**
	 * Extra key for a uid list, both the one this screen returns in non-pick mode and the one read
	 * back from the add screen.
	 */
	public static final String RESULT_SELECTED_UIDS = "result_selected_uids";
	
	/**
	 * Unticked rows stay here as false, so they remain listed until the list is queried again;
	 * getSelectedUidArray filters them out.
	 */
	private HashMap<String, Boolean> mSelectedMap = new HashMap<String, Boolean>();
	
	SelectedListAdapter mSelectListAdapter;
	/**
	 * Cursor the adapter shows; each updateSelectedList replaces it and onDestroy closes it.
	 */
	Cursor mSelectCursor;
	
	private static final int REQUEST_ADD_CONTACT_CODE = 300;
	
	ListView mListView;
	View mOKBtn;
	View mAddBtn;
	View mBlankView;
	ImageView mOKBtnIcon;
	ImageView mAddBtnIcon;
	
	/**
	 * bindView and onItemClick read these columns; CursorAdapter needs "_id".
	 */
	private String[] mLookupProjection = {
			"_id",
			"name",
			"uid",
			"organization",
			"telephonenum",
		};
	
	/**
	 * Set from the intent action; it picks which extra key holds the starting uids and whether the
	 * result carries ContactInfo objects or uids.
	 */
	boolean mPickAction = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_enterprise_user_select_list_2);
		
		mListView = (ListView)findViewById(R.id.select_list);
		mBlankView = findViewById(R.id.blank_text);
		
		mOKBtn = findViewById(R.id.ok_tab_btn);
		mAddBtn = findViewById(R.id.add_tab_btn);
		mOKBtnIcon = (ImageView)findViewById(R.id.tab_icon_ok);
		mAddBtnIcon = (ImageView)findViewById(R.id.tab_icon_add);
		
		mOKBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				configSelectedResult();
				
			}
		});
		
		// Shows the pressed icon on down and the normal one on up; returning false lets the click
		// listener still run.
		mOKBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
					mOKBtnIcon.setImageResource(R.drawable.contact_selected_list_ok_icon_pressed);
				else if(event.getAction() == MotionEvent.ACTION_UP)
					mOKBtnIcon.setImageResource(R.drawable.contact_selected_list_ok_icon);
				return false;
			}
		});
		
		mAddBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
					mAddBtnIcon.setImageResource(R.drawable.contact_selected_list_addmore_icon_pressed);
				else if(event.getAction() == MotionEvent.ACTION_UP)
					mAddBtnIcon.setImageResource(R.drawable.contact_selected_list_addmore_icon);
				return false;
			}
		});
		
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addMoreContact();
				
			}
		});

		
		mListView.setOnItemClickListener(this);
		
		Intent intent = getIntent();
		
		if(intent != null)
		{
			String action = intent.getAction();
			if(action != null && action.contentEquals("com.creative.hotpot.action.Pick_Enterprise_Contact_With_Uids"))
				mPickAction = true;
			else
				mPickAction = false;
			
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				ArrayList<String> mselecteds = null;
				
				if(mPickAction)
					mselecteds = bundle.getStringArrayList(ContactInfo.KEY_CHECKED_CONTACTES_IDS);
				else
					mselecteds = bundle.getStringArrayList(REQUEST_SELECTED_UIDS);
				
				if(mselecteds != null)
				{
					int size = mselecteds.size();
					
					for (int i = 0; i < size; ++i) 
					{
						// A uid listed twice becomes one key.
						mSelectedMap.put(mselecteds.get(i), true);
					}
				}
			}
		}
		
		updateSelectedList();
			
		initThemeLayout();
		

	}
	
	private void initThemeLayout()
	{
	}
	

	@Override
	protected void onDestroy() {
		
		if(mSelectCursor != null)
			mSelectCursor.close();
		
		super.onDestroy();
	}
	
	/**
	 * Returns the ticked uids in HashMap order, not insertion order. For example, {a=true,
	 * b=false} gives [a], and an empty map gives an empty list.
	 */
	private ArrayList<String>  getSelectedUidArray()
	{
		int size = mSelectedMap.keySet().size();
		String[] uids = new String[size];
		mSelectedMap.keySet().toArray(uids);	
		ArrayList<String> uidarray = new ArrayList<String>();  
		
		for (int i = 0; i < size; i++) {
			
			if(mSelectedMap.get(uids[i]))
			{
				uidarray.add(uids[i]);
		
			}
		}
		
		return uidarray;
	}
	
	private void configSelectedResult()
	{

		Intent data = new Intent();
		
		if(mPickAction)
		{
			// ContactUtility turns the ticked uids into full contact records for pick callers.
			data.putParcelableArrayListExtra(ContactInfo.KEY_SELECTED_CONTACTES, ContactUtility.getContactInfoArray(this, getSelectedUidArray()));
		}
		else
		{	
			data.putStringArrayListExtra(RESULT_SELECTED_UIDS, getSelectedUidArray());
		}
		
		// The result must be set before finish so the caller receives it.
		setResult(RESULT_OK, data);
		
		finish();
	}
	
	private void addMoreContact()
	{
		
		Intent intent = new Intent(this, ContactSelectTotalActivity.class);
		// The add screen starts with the current ticks already set.
		intent.putStringArrayListExtra(REQUEST_SELECTED_UIDS, getSelectedUidArray());
		
		startActivityForResult(intent, REQUEST_ADD_CONTACT_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A cancel or missing data leaves the selection unchanged.
		if(requestCode == REQUEST_ADD_CONTACT_CODE && resultCode == RESULT_OK )
		{
			
			if(data!= null)
			{
				ArrayList<String> uidarray = data.getStringArrayListExtra(RESULT_SELECTED_UIDS);
				if(uidarray != null)
				{
					int size = uidarray.size();
					// The returned list replaces the whole selection, so false entries and uids
					// unticked in the add screen are dropped.
					mSelectedMap.clear();
					
					for (int i = 0; i < size; i++) 
					{
						
							mSelectedMap.put(uidarray.get(i), true);		
					}
					
					updateSelectedList();
				}
			}
			
		}
	}


	private void updateSelectedList()
	{
		ArrayList<String> uidarray = getSelectedUidArray();
		
		// The list is never empty here, because an empty IN () clause would be invalid SQL.
		if(uidarray != null && uidarray.size() > 0)
		{
			mBlankView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			// uids are quoted and escaped as SQL string literals
			StringBuffer uidsb = new StringBuffer();
			int size = uidarray.size();
			for (int i = 0; i < size; ++i)
			{
				if(i > 0)
					uidsb.append(",");
				uidsb.append(DatabaseUtils.sqlEscapeString(String.valueOf(uidarray.get(i))));
			}
			
			StringBuffer whereClause = new StringBuffer();
			// For example, checked uids 7 and 12 give uid in ('7','12') AND meeting_id=?, the current meeting.
			whereClause.append("uid in ("+uidsb.toString()+") AND meeting_id=?");
			
			// The old cursor is closed before a new query replaces it.
			if(mSelectCursor != null)
			{
				mSelectCursor.close();
			}
			
			// The current meeting id is bound as the one argument, and rows are sorted by name
			// with localized collation.
			mSelectCursor = 
				this.getContentResolver().query(Uri.parse("content://universal.meeting.contact/contact"), mLookupProjection,
					whereClause.toString(),
					new String[] { ConfManager.getInstance(this).getCurrConf().mCID }, "name COLLATE LOCALIZED" );
			
			// The adapter is created on the first run; later runs only swap its cursor.
			if(mSelectListAdapter == null)
			{
				mSelectListAdapter = new SelectedListAdapter(this,
						R.layout.contact_enterprise_user_select_list_item, mSelectCursor);
				
				mListView.setAdapter(mSelectListAdapter);		
			}
			else
			{
				mSelectListAdapter.changeCursor(mSelectCursor);
				mSelectListAdapter.notifyDataSetChanged();
			}

		}
		else
		{
			// With no ticked uids, the blank view is shown instead of the list.
			mBlankView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Each row shows the contact name, hides the number, and sets the tick icon from the uid's
	 * flag in mSelectedMap.
	 */
	protected class SelectedListAdapter extends ResourceCursorAdapter{

		public SelectedListAdapter(Context context, int layout, Cursor c,
				boolean autoRequery) {
			super(context, layout, c, autoRequery);
		}

		public SelectedListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) 
		{
			TextView numberView  = (TextView) view.findViewById(R.id.number);
			TextView nameView = (TextView) view.findViewById(R.id.name);
			ImageView checkView = (ImageView) view.findViewById(R.id.check_btn);
			String namestr = cursor.getString(cursor.getColumnIndex("name"));
			cursor.getString(cursor.getColumnIndex("telephonenum"));
			numberView.setVisibility(View.GONE);
			nameView.setText(namestr);
			
			String userid = cursor.getString(cursor.getColumnIndex("uid"));
			
			 if(mSelectedMap.get(userid))
			 {
				 checkView.setImageResource(R.drawable.contact_select_list_icon_selected);	 	 
			 }
			 else
			 {
				 checkView.setImageResource(R.drawable.contact_select_list_icon_unselected);
			 }
			 
			
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public Object getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}	
		
	}

	/**
	 * Flips the tapped uid's flag without querying again, so the row stays listed;
	 * notifyDataSetChanged rebinds the rows and redraws its icon.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{		
		// For a cursor adapter, getItem returns the cursor moved to that row.
		Cursor c = (Cursor) mSelectListAdapter.getItem(arg2);
		String userid = c.getString(c.getColumnIndex("uid"));
		
	    if(mSelectedMap.get(userid))
		{
			mSelectedMap.put(userid, false);

		}
		else
		{
			mSelectedMap.put(userid, true);
		}
	  
	    mSelectListAdapter.notifyDataSetChanged();
	}

}
