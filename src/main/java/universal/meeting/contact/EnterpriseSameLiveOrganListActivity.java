/*
 * Lets the user switch to a sibling organization. It lists every child of the current
 * organization's parent, including the current one, and returns the tapped row's tag. The
 * "organ_tag" extra is required: the activity finishes at once when the extra is empty or no
 * organization has that tag. Tapping a row sets RESULT_OK with "organ_tag" and finishes. A touch
 * on the surrounding view finishes without setting a result.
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
import universal.meeting.contact.data.ContactOrganization;
import universal.meeting.contact.utility.ContactUtility;
import universal.meeting.util.AnayzerActivity;

public class EnterpriseSameLiveOrganListActivity extends AnayzerActivity implements AdapterView.OnItemClickListener {
	
	ContactOrganization mCurrentOrgan;
	ContactOrganization mParentOrgan;
	ListView mListView;
	OrganListAdapter mAdapter;
	Cursor mCursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_enterprise_organization_child_list);
		
		Intent intent = getIntent();
		String tag = intent.getStringExtra("organ_tag");
		// finish() only schedules the close, so the else branches are what keep the setup from
		// running in these cases.
		if (tag == null || tag.length() == 0) {
			finish();
		} else {
			mCurrentOrgan = ContactUtility.getOrganizationByTag(this, tag);
			if (mCurrentOrgan == null) {
				finish();
			} else {
				mParentOrgan = ContactUtility.getOrganizationByTag(this, mCurrentOrgan.getParentTag());
				
				mListView = (ListView)findViewById(R.id.organ_list);
				// Querying the children of the parent tag gives the siblings, so the current
				// organization also appears in the list.
				mCursor = ContactUtility.getOrganizationChildListCursor(this, mCurrentOrgan.getParentTag());
				mAdapter = new OrganListAdapter(this, R.layout.contact_enterprise_organizations_root_list_item, mCursor);
				mListView.setAdapter(mAdapter);
				
				View allview = findViewById(R.id.all_view);
				// Any touch on the background closes the list. Returning false leaves the event
				// unconsumed.
				allview.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						finish();
						return false;
					}
				});
				
				mListView.setOnItemClickListener(this);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// mCursor stays null when onCreate finished early, so it is checked before closing.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The adapter's getItem returns its cursor moved to the tapped row, so the tag is read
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
    		String tag = cursor.getString(cursor.getColumnIndex("organiztion_tag"));
    		// Unlike the root list, only an exact tag match is highlighted. Every other row has
    		// its background cleared, because row views are recycled.
    		if (tag.contentEquals(mCurrentOrgan.getTag())) {
    			view.setBackgroundResource(R.drawable.contact_organ_list_item_background_pressed);
    		} else {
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
