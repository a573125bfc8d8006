/*
 * Shows the current meeting's organizations in a popup list and marks the row whose tag equals the
 * "current_tag" extra. Tapping a row returns that organization's tag under "organ_tag" with
 * RESULT_OK. Touching the surrounding view, or having no organizations, closes the popup without
 * setting a result. The activity opens its cursor in onCreate and closes it in onDestroy.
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
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import universal.meeting.R;
import universal.meeting.auth.ConfManager;
import universal.meeting.util.AnayzerActivity;

public class EnterpriseChildOrganListActivity extends AnayzerActivity implements AdapterView.OnItemClickListener
{

	Cursor mCursor;
	ListView mListView;
	OrganListAdapter mAdapter;
	/**
	 * Tag of the organization already chosen; bindView compares each row's tag against it.
	 */
	String mCurrentTag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.contact_enterprise_organization_child_list);
	    
	    Intent intent = getIntent();
	    String tag = intent.getStringExtra("organ_tag");
	   
	    if(tag != null && tag.length() == 0)
	    {
	    }
	    
	    mCurrentTag = intent.getStringExtra("current_tag");
	    
	    mListView = (ListView)findViewById(R.id.organ_list);
	    
	    String meetingid = ConfManager.getInstance(this).getCurrConf().mCID;
	    
	    // The meeting id is escaped and written into the clause as a quoted literal, for example
	    // id 5 gives "( meeting_id='5')". A null projection returns every column.
	    mCursor = this.getContentResolver().query(Uri.parse("content://universal.meeting.contact/organizations"),
	    		null,
	    		"( meeting_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(meetingid)) + ")", null, null);
	    mAdapter =new OrganListAdapter(this,
				R.layout.public_popup_listview_item, mCursor);
		mListView.setAdapter(mAdapter);
		
		View allview = findViewById(R.id.all_view);
		// Any touch on the outer view finishes the popup; no result is set, so the caller gets
		// RESULT_CANCELED.
		allview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return false;
			}
		});
	
		mListView.setOnItemClickListener(this);
		
		// The popup closes at once when the query gives no cursor or no rows.
		if(mCursor == null ||mCursor.getCount() == 0)
		{		
			finish();
		}
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		
		if(mCursor != null)
		{
			mCursor.close();
		}
		
		super.onDestroy();
	}





	protected class OrganListAdapter extends ResourceCursorAdapter{

		public OrganListAdapter(Context context, int layout, Cursor c,
				boolean autoRequery) {
			super(context, layout, c, autoRequery);
		}

		public OrganListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) 
		{
			TextView nameView = (TextView) view.findViewById(R.id.name);
			
			String namestr = cursor.getString(cursor.getColumnIndex("organiztion_name"));
			String organtag = cursor.getString(cursor.getColumnIndex("organiztion_tag"));
			
			// Marking the row as selected lets its selected-state styling show the current
			// organization.
			if(organtag.contentEquals(mCurrentTag))
				nameView.setSelected(true);
			else
				nameView.setSelected(false);
			
			nameView.setText(namestr);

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



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
		// The cursor is moved to the tapped row before its tag is read.
		Cursor c = (Cursor) mAdapter.getItem(arg2);
		String organtag = c.getString(c.getColumnIndex("organiztion_tag"));
		
	    Intent data = new Intent();
	    
	    // The tag goes back under the same "organ_tag" key used for input.
	    data.putExtra("organ_tag", organtag);
	    
	    setResult(RESULT_OK, data);
	    
	    finish();
		
	}

}
