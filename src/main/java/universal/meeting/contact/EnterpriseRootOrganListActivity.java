/*
 * Lets the user pick one organization from the children of a fixed root tag and returns its tag to
 * the caller. The incoming "organ_tag" extra decides which rows are highlighted. Tapping a row
 * sets RESULT_OK with that row's "organ_tag" and finishes. A touch on the surrounding view
 * finishes without setting a result. The cursor is queried once in onCreate and closed in
 * onDestroy.
 */
package universal.meeting.contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import universal.meeting.R;
import universal.meeting.contact.utility.ContactUtility;
import universal.meeting.util.AnayzerActivity;

public class EnterpriseRootOrganListActivity extends AnayzerActivity implements AdapterView.OnItemClickListener {
	
	String mCurrentOrganTag;
	ListView mListView;
	OrganListAdapter mAdapter;
	Cursor mCursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_enterprise_organization_root_list);
		
		Intent intent = getIntent();
		if (intent != null) {
			// mCurrentOrganTag stays null when no tag is passed, and then no row is highlighted.
			mCurrentOrganTag = intent.getStringExtra("organ_tag");
		}
		
		mListView = (ListView)findViewById(R.id.organ_list);
		mCursor = ContactUtility.getOrganizationChildListCursor(this, "CMCC");
		mAdapter = new OrganListAdapter(this, R.layout.contact_enterprise_organizations_root_list_item, mCursor);
		mListView.setAdapter(mAdapter);
		
		View allview = findViewById(R.id.all_view);
		// Any touch on this view closes the picker. Returning false leaves the event unconsumed.
		allview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return false;
			}
		});
		
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// This activity queried the cursor, so it closes it here.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Walks the cursor from the first row and returns the position of the first row whose tag is
	 * contained in mCurrentOrganTag. It returns 0 when no row matches or the cursor is null. The
	 * cursor is left at the matching row or past the last one.
	 */
	private int getSelectionIndex() {
		int selectionindex = 0;
		if (mCursor != null) {
			mCursor.moveToFirst();
			while(!mCursor.isAfterLast()) {
				String tagstr = mCursor.getString(mCursor.getColumnIndex("organiztion_tag"));
				if (mCurrentOrganTag != null && mCurrentOrganTag.contains(tagstr)) {
					selectionindex = mCursor.getPosition();
					break;
				}
				mCursor.moveToNext();
			}
		}
		return selectionindex;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// getItem returns the adapter's cursor moved to the tapped position, so the tag is read
		// from that row.
		Cursor c = (Cursor)mAdapter.getItem(arg2);
		String organtag = c.getString(c.getColumnIndex("organiztion_tag"));
		Intent data = new Intent();
		data.putExtra("organ_tag", organtag);
		setResult(RESULT_OK, data);
		finish();
	}
	
	//==============================================================================
	//ORGANIZATION LIST ADAPTER
	//==============================================================================
	protected class OrganListAdapter extends ResourceCursorAdapter
    {
    	public OrganListAdapter(Context context, int layout, Cursor c,
                boolean autoRequery) {
    		super(context, layout, c, autoRequery);
    	}
    	
    	public OrganListAdapter(Context context, int layout, Cursor c)
    	{
    		super(context, layout, c);
    	}
    	
    	@Override
        public void bindView(View view, Context context, Cursor cursor) {
    		TextView nameView = (TextView)view.findViewById(R.id.name);
    		String namestr = cursor.getString(cursor.getColumnIndex("organiztion_name"));
    		String tagstr = cursor.getString(cursor.getColumnIndex("organiztion_tag"));
    		// Matching is by substring. With a current tag "0102", a row tagged "01" is
    		// highlighted as well as one tagged "0102".
    		if (mCurrentOrganTag != null && mCurrentOrganTag.contains(tagstr)) {
    			view.setBackgroundResource(R.drawable.contact_organ_list_item_background_pressed);
    		} else {
    			// Recycled row views can still carry the highlight from an earlier row, so it is
    			// cleared explicitly.
    			view.setBackgroundDrawable(null);
    		}
    		nameView.setText(namestr);
    	}
    	
    	@Override
    	public int getCount()
    	{
    		return super.getCount();
    	}
    	
    	@Override
    	public Object getItem(int position)
    	{
    		return super.getItem(position);
    	}
    	
    	@Override
    	public long getItemId(int position)
    	{
    		return super.getItemId(position);
    	}
	}
}
