/*
 * Lets the user pick contacts of the current meeting from a list and returns the picks to the
 * caller. The selection lives in one uid-keyed map that the row checkmarks, the count button, the
 * selected-contacts overlay, the search hand-off and the final result all read. onCreate seeds the
 * map from the launching intent unless the action is the no-uids pick action. After that, row
 * taps, the select-all button and search results change the map, and each change is followed by an
 * adapter refresh and a count update. The OK button turns the map's keys into either a uid list or
 * a list of ContactInfo parcelables and finishes.
 */
package universal.meeting.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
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

/**
 * Registered as the item-click listener of both the main list and the selected-contacts overlay,
 * so onItemClick tells them apart by the parent it receives; it is also the main list's scroll
 * listener.
 */
public class ContactSelectTotalActivity extends AnayzerActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * A caller passes preselected uids as a String ArrayList under this key; onCreate reads the
	 * same literal, and only when the action is not the no-uids pick action.
	 */
	public static final String REQUEST_SELECTED_UIDS = "request_selected_uids";
	/**
	 * The result uid list is put under this key only in the non-pick case; the pick action returns
	 * ContactInfo parcelables instead.
	 */
	public static final String RESULT_SELECTED_UIDS = "result_selected_uids";

	/**
	 * Lets onActivityResult pick out the result coming back from the search activity.
	 */
	private static final int REQUEST_CODE_SEARCH = 100;

	ListView mListView;
	ListView mSelectedListView;

	/**
	 * Also walked directly by doSelectAllAction, which moves its position while the adapter is
	 * bound to it; closed in onDestroy.
	 */
	Cursor mQueryCursor;
	/**
	 * Replaced by a fresh query on every updateSelectedCursor call; only the latest one is closed
	 * in onDestroy.
	 */
	Cursor mSelectedCursor;
	View mSelectBtn;
	ImageView mSelectBtnIcon;
	View mOKBtn;
	ImageView mOKBtnIcon;
	View mShowSelectedListBtn;
	SelectListAdapter mSelectListAdapter;
	SelectedListAdapter mSelectedListAdapter;
	TextView mShowSelectedListBtnTV;
	ImageView mShowSelectedListBtnImage;

	/**
	 * These four views form a floating copy of a tapped row, animated toward the count button
	 * after a selection.
	 */
	View mAnimationItemOffView;
	View mAnimationItemView;
	TextView mAnimationItemNameTV;
	View mAnimationItemViewContainer;

	View mSearchLayoutView;
	View mSearchTouchView;

	boolean mQueryFlag = false;
	/**
	 * Keys are uids; values are the row _id when known, or 0 for uids that came from the intent or
	 * the search. Only the keys are ever read, so the 0 placeholder does not matter.
	 */
	private HashMap<String, Long> mSelectedMap = new HashMap<String, Long>();

	/**
	 * True for the no-uids pick action; then no preselection is read and the result carries
	 * ContactInfo objects.
	 */
	boolean mPickAction = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_enterprise_user_select_list_3);

		mSearchLayoutView = findViewById(R.id.touch_keypad_txt_bar);
		mSearchTouchView = findViewById(R.id.search_bar_touch_view);
		mSearchTouchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchContactList();
			}
		});

		mListView = (ListView) findViewById(R.id.select_list);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		// True means the next press of the select button selects everything.
		selectAllFlag = true;
		mOKBtn = findViewById(R.id.ok_tab_btn);
		mSelectBtn = findViewById(R.id.select_tab_btn);
		mOKBtnIcon = (ImageView) findViewById(R.id.tab_icon_ok);
		mSelectBtnIcon = (ImageView) findViewById(R.id.tab_icon_select);
		// Returning false leaves the event unconsumed, so the click listener below still fires
		// after the icon swap.
		mOKBtn.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					mOKBtnIcon.setImageResource(R.drawable.contact_selected_list_ok_icon_pressed);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					mOKBtnIcon.setImageResource(R.drawable.contact_selected_list_ok_icon);
				return false;
			}
		});
		mOKBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				configSelectResult();
			}
		});

		mSelectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSelectAllAction();
			}
		});

		mAnimationItemView = findViewById(R.id.animation_item_layout);
		mAnimationItemNameTV = (TextView) findViewById(R.id.animation_item_name);
		mAnimationItemViewContainer = findViewById(R.id.animation_item_container);
		mAnimationItemOffView = findViewById(R.id.animation_item_off_layout);

		mSelectedListView = (ListView) findViewById(R.id.selected_list_view);
		mShowSelectedListBtn = findViewById(R.id.selected_list_btn);
		mShowSelectedListBtnTV = (TextView) findViewById(R.id.selected_list_btn_tv);
		mShowSelectedListBtnImage = (ImageView) findViewById(R.id.selected_list_btn_img);
		mShowSelectedListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exchangeSelectListViewState();
			}
		});

		Intent intent = this.getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.contentEquals("com.creative.hotpot.action.Pick_Enterprise_Contact_No_Uids"))
				mPickAction = true;
			else
				mPickAction = false;
			if (!mPickAction) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					ArrayList<String> selecteds = bundle.getStringArrayList("request_selected_uids");
					if (selecteds != null) {
						int size = selecteds.size();
						for (int i = 0; i < size; i++)
							mSelectedMap.put(selecteds.get(i), 0l);
					}
				}
			}
		}
	
		String whereClause = "meeting_id=?";
		Uri URI = Uri.parse("content://universal.meeting.contact/contact");
		// The current meeting's contacts in sort_key order, backing the main list for the whole
		// lifetime of the activity.
		mQueryCursor = this.getContentResolver().query(URI, null, whereClause,
				new String[] { ConfManager.getInstance(this).getCurrConf().mCID }, "sort_key");
		mSelectListAdapter = new SelectListAdapter(this, R.layout.contact_enterprise_user_select_list_item, mQueryCursor);
		mListView.setAdapter(mSelectListAdapter);
		mListView.setOnItemClickListener(this);
		// Shows the count of preselected uids, or hides the count button when there are none.
		updateSelectedNumber();

		initThemeLayout();
	}
	private void initThemeLayout() {
	}

	@Override
	protected void onDestroy() {
		// Both cursors may still be bound to adapters here; the selected cursor is null if the
		// overlay was never opened.
		if (mQueryCursor != null)
			mQueryCursor.close();
		if (mSelectedCursor != null)
			mSelectedCursor.close();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The search bar is hidden while paused and shown again on resume; the item animation
		// reads its position and size.
		mSearchLayoutView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSearchLayoutView.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the overlay, then sends the current uids under "selected_uids". The search activity
	 * hands back a full replacement list under the same key.
	 */
	private void showSearchContactList() {
		closeSelectedListView();
		ArrayList<String> mSelectedUids = new ArrayList<String>();
		if (mSelectedMap.size() > 0) {
			String[] selecteduid = new String[mSelectedMap.size()];
			mSelectedMap.keySet().toArray(selecteduid);
			for (int i = 0; i < selecteduid.length; i++)
				mSelectedUids.add(selecteduid[i]);
		}
		Intent intent = new Intent(this, EnterpriseSelectActionSearchActivity.class);
		intent.putStringArrayListExtra("selected_uids", mSelectedUids);
		startActivityForResult(intent, REQUEST_CODE_SEARCH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only an OK result with data changes the selection, and the returned list replaces it
		// instead of merging; a cancel keeps it as it was.
		if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK && intent != null) {
			mSelectedMap.clear();
			ArrayList<String> selected = intent.getStringArrayListExtra("selected_uids");
			if (selected != null) {
				int size = selected.size();
				for (int i = 0; i < size; i++)
					mSelectedMap.put(selected.get(i), 0l);
				mSelectListAdapter.notifyDataSetChanged();
				updateSelectedNumber();
			}
		}
	}

	/**
	 * The uid order follows HashMap iteration, so it is not the list's display order. The result
	 * is always RESULT_OK, followed by finish().
	 */
	private void configSelectResult() {
		ArrayList<String> mSelectedUids = new ArrayList<String>();
		if (mSelectedMap.size() > 0) {
			String[] selecteduid = new String[mSelectedMap.size()];
			mSelectedMap.keySet().toArray(selecteduid);
			for (int i = 0; i < selecteduid.length; i++)
				mSelectedUids.add(selecteduid[i]);
		}
		Intent result = new Intent();
		if (mPickAction) {
			result.putParcelableArrayListExtra(ContactInfo.KEY_SELECTED_CONTACTES,
					ContactUtility.getContactInfoArray(this, mSelectedUids));
		} else
			result.putStringArrayListExtra(RESULT_SELECTED_UIDS, mSelectedUids);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	boolean selectAllFlag = true;

	/**
	 * Toggles between selecting every row of the main cursor and clearing the map. Example: with 3
	 * rows the first press puts 3 uids and shows "3", and the second press empties the map, which
	 * hides the count button.
	 */
	private void doSelectAllAction() {
		if (selectAllFlag) {
			mQueryCursor.moveToFirst();
			while(!mQueryCursor.isAfterLast()) {
				// A uid that appears on two rows is stored once, with the _id of the later row.
				String userid = mQueryCursor.getString(mQueryCursor.getColumnIndex("uid"));
				long dbid = mQueryCursor.getLong(mQueryCursor.getColumnIndex("_id"));
				mSelectedMap.put(userid, dbid);
				mQueryCursor.moveToNext();
			}
			selectAllFlag =false;
			mSelectBtnIcon.setImageResource(R.drawable.contact_select_action_cancelall_icon);
		} else {
			// Clears every selection, including uids that came from the intent or the search, not
			// only those added by select all.
			mSelectedMap.clear();
			selectAllFlag =true;
			mSelectBtnIcon.setImageResource(R.drawable.contact_select_action_selectall_icon);
		}
		mSelectListAdapter.notifyDataSetChanged();
		updateSelectedNumber();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mListView) {
			// Hides the overlay so that it does not cover the list the user is working in.
			closeSelectedListView();
			Cursor c = (Cursor) mSelectListAdapter.getItem(position);
			String userid = c.getString(c.getColumnIndex("uid"));
			String username = c.getString(c.getColumnIndex("name"));
			long dbid = c.getLong(c.getColumnIndex("_id"));
			if (mSelectedMap.containsKey(userid)) {
				mSelectedMap.remove(userid);
				updateSelectedNumber();
			} else {
				mSelectedMap.put(userid, dbid);
				startItemCheckedAnimation(view, username);
			}
			mSelectListAdapter.notifyDataSetChanged();
		} else if (parent == mSelectedListView) {
			Cursor c = (Cursor) mSelectedListAdapter.getItem(position);
			String userid = c.getString(c.getColumnIndex("uid"));
			long dbid = c.getLong(c.getColumnIndex("_id"));
			if (mSelectedMap.containsKey(userid))
				mSelectedMap.remove(userid);
			else
				mSelectedMap.put(userid, dbid);
			mSelectListAdapter.notifyDataSetChanged();
			updateSelectedCursor();
			// When the last uid is removed this hides both the overlay and the count button.
			updateSelectedNumber();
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

	private void exchangeSelectListViewState() {
		if (mSelectedListView.getVisibility() == View.VISIBLE)
			closeSelectedListView();
		else
			showSelectedList();
	}

	private void showSelectedList() {
		// With nothing selected the count button is hidden as well, so there is nothing to open.
		if (mSelectedMap.size() == 0)
			return;
		mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon_pressed);
		mSelectedListView.setVisibility(View.VISIBLE);
		updateSelectedCursor();
	}

	/**
	 * Queries the selected contacts of the current meeting, sorted by localized name. Example: two
	 * uids give "uid in (?,?) AND meeting_id=?" with args {u1, u2, cid}.
	 */
	private void updateSelectedCursor() {
		String[] selecteduid = new String[mSelectedMap.size()];
		mSelectedMap.keySet().toArray(selecteduid);
		// one bound placeholder per selected uid
		StringBuffer uidbuf = new StringBuffer();
		for (int i = 0; i < selecteduid.length; i++) {
			if (i > 0)
				uidbuf.append(',');
			uidbuf.append('?');
		}

		StringBuffer whereClause = new StringBuffer();
		whereClause.append("uid in (" + uidbuf.toString() + ") AND meeting_id=?");
		// The copy has one extra slot, left null and then filled with the meeting id that matches
		// the last placeholder.
		String[] args = java.util.Arrays.copyOf(selecteduid, selecteduid.length + 1);
		args[selecteduid.length] = ConfManager.getInstance(this).getCurrConf().mCID;

		Uri URI = Uri.parse("content://universal.meeting.contact/contact");
		mSelectedCursor = this.getContentResolver().query(URI, null, whereClause.toString(), args, "name COLLATE LOCALIZED");
		// The adapter is created on first use. Later calls swap in the new cursor with
		// changeCursor, which closes the previous cursor.
		if (mSelectedListAdapter == null) {
			mSelectedListAdapter = new SelectedListAdapter(this, R.layout.contact_enterprise_user_selected_list_item, mSelectedCursor);
			mSelectedListView.setAdapter(mSelectedListAdapter);
			mSelectedListView.setOnItemClickListener(this);
		} else {
			mSelectedListAdapter.changeCursor(mSelectedCursor);
			mSelectedListAdapter.notifyDataSetChanged();
		}
	}

	private void closeSelectedListView() {
		if (mSelectedListView.getVisibility() == View.VISIBLE) {
			mSelectedListView.setVisibility(View.GONE);
			mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon);
		}
	}

	/**
	 * Keeps the count label, the count button's visibility and its pressed icon in step with the
	 * map size and with whether the overlay is shown.
	 */
	private void updateSelectedNumber() {
		mShowSelectedListBtnTV.setText("" + mSelectedMap.size());
		if (mSelectedMap.size() == 0) {
			mShowSelectedListBtn.setVisibility(View.GONE);
			mSelectedListView.setVisibility(View.GONE);
		} else 
			mShowSelectedListBtn.setVisibility(View.VISIBLE);
		if (mSelectedListView.getVisibility() == View.VISIBLE)
			mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon_pressed);
		else
			mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon);
	}

	/**
	 * onAnimationStart shows the count button so the fly target is visible even on the first pick.
	 * onAnimationEnd hides the floating copy and only then updates the count.
	 */
	class MyAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			mAnimationItemViewContainer.clearAnimation();
			mAnimationItemViewContainer.setVisibility(View.GONE);
			updateSelectedNumber();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			mShowSelectedListBtn.setVisibility(View.VISIBLE);
			mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon);
		}
	}

	/**
	 * Places the floating copy over the tapped row by setting the row's top plus the search bar's
	 * height as top padding. The animation is posted so that it starts after the copy has been
	 * laid out in that position.
	 */
	private void startItemCheckedAnimation(final View itemview, final String name) {
		mAnimationItemViewContainer.clearAnimation();
		mAnimationItemNameTV.setText(name);
		mAnimationItemOffView.setPadding(0, itemview.getTop() + mSearchLayoutView.getHeight(), 0, 0);
		mAnimationItemViewContainer.setVisibility(View.VISIBLE);
		mAnimationItemViewContainer.requestLayout();
		mAnimationItemView.post(new Runnable() {
			public void run() {
				final int targetX = mSearchLayoutView.getRight() - 100;
				int btncenterY = mSearchLayoutView.getTop() + mSearchLayoutView.getHeight() / 2;
				final int targetY = -(mAnimationItemView.getTop() - btncenterY);

				AnimationSet animation = new AnimationSet(true);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
				// The copy shrinks to nothing around a pivot at 90% of its width and 30 px down,
				// while fading to 30% opacity over 600 ms.
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.9f, Animation.ABSOLUTE, 30.0f);
				animation.addAnimation(alphaAnimation);
				animation.addAnimation(scaleAnimation);
				animation.setDuration(600);
				animation.setAnimationListener(new MyAnimationListener());
				mAnimationItemViewContainer.startAnimation(animation);
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any change in scroll state hides the overlay.
		closeSelectedListView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// While the overlay is open, Back closes it and consumes the key instead of leaving the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSelectedListView.getVisibility() == View.VISIBLE) {
			closeSelectedListView();
			res = true;
		} else
			res = super.onKeyDown(keyCode, event);
		return res;
	}

	/**
	 * Binds each main-list row to its name and to a check icon chosen by membership in the
	 * selection map, with the number view always hidden. This is why every map change is followed
	 * by notifyDataSetChanged.
	 */
	protected class SelectListAdapter extends ResourceCursorAdapter {
		public SelectListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
			super(context, layout, c, autoRequery);
		}

		public SelectListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView numberView = (TextView) view.findViewById(R.id.number);
			TextView nameView = (TextView) view.findViewById(R.id.name);
			ImageView selectView = (ImageView) view.findViewById(R.id.check_btn);

			String namestr = cursor.getString(cursor.getColumnIndex("name"));
			String numberstr = cursor.getString(cursor.getColumnIndex("telephonenum"));
			numberView.setVisibility(View.GONE);
			nameView.setText(namestr);
			String userid = cursor.getString(cursor.getColumnIndex("uid"));
			if (mSelectedMap.containsKey(userid))
				selectView.setImageResource(R.drawable.contact_select_list_icon_selected);
			else 
				selectView.setImageResource(R.drawable.contact_select_list_icon_unselected);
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
	 * Overlay rows show only the contact's name; a row's presence means its uid is currently
	 * selected.
	 */
	protected class SelectedListAdapter extends ResourceCursorAdapter {
		public SelectedListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
			super(context, layout, c, autoRequery);
		}

		public SelectedListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView nameView = (TextView) view.findViewById(R.id.name);
			String namestr = cursor.getString(cursor.getColumnIndex("name"));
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
}
