/*
 * Shows a search screen over the meal schedule passed in the launching intent and filters it as
 * the user types. Each edit to the search box runs searchMember. It rebuilds the shared result
 * list from copies of each MealInfo that keep only the groups whose member text contains the
 * query, ignoring case. GroupListAdapter renders that same list. It shows a date header only when
 * the date changes and builds wrapped member text with the query highlighted.
 */
package universal.meeting.meal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import universal.meeting.R;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;
import universal.meeting.util.Utility;

public class MealSearchActivity extends AnayzerActivity implements TextWatcher {
	
	private static final MyLogger sLogger = MyLogger.getLogger("MealSearchActivity");
	
	/**
	 * Intent extra key the launching screen must fill with a parcelable MealInfo list; onCreate
	 * reads the full list from it.
	 */
	public static final String TAG_LIST ="meal_group_list";
    
    private ListView mGroupListView;
    private GroupListAdapter mGroupListAdapter;
    private View mBackGroupView;
    
    private EditText mEditText;
    private TextView mEmptyText;
    
    /**
     * The date parse and output patterns match, so parsing and formatting again turns each raw
     * date into one canonical string that neighbouring rows can compare.
     */
    private SimpleDateFormat mDateParseFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US); 
    /**
     * Start and end times arrive as date-plus-time strings, but only hours and minutes are
     * displayed through mTimeFormat.
     */
    private SimpleDateFormat mTimeParseFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US); 
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private ArrayList<MealInfo> mFullList = null;
    /**
     * The adapter holds this same list object, so searchMember clears and refills it in place
     * rather than replacing it.
     */
    private ArrayList<MealInfo> mSearchedList = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meal_search_activity);
		
		Intent intent = getIntent();
		mFullList = intent.getParcelableArrayListExtra(TAG_LIST);
		mSearchedList = new ArrayList<MealInfo>();
		mGroupListView = (ListView) findViewById(R.id.mealgroup_list);
		
		mGroupListAdapter = new GroupListAdapter(this, mSearchedList);
		mGroupListView.setAdapter(mGroupListAdapter);
		
		mBackGroupView = findViewById(R.id.background_view);
		// Tapping the background area outside the panel closes the screen.
		mBackGroupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mEditText = (EditText) findViewById(R.id.keypad_key_txt);
		mEditText.addTextChangedListener(this);
		
		mEmptyText = (TextView) findViewById(R.id.blank_text);
	}

    @Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the member names as one space-separated string, inserting "\n" before a name whose
	 * line would overflow maxWidth, and marks each case-insensitive match of the current query
	 * with a bold stress-colour span. Returns null for a null or empty list.
	 */
	private SpannableString buildMemberString(List<String> list, TextPaint paint, float maxWidth) {
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
    	// Keeps a 15dp margin below the available width; at density 2 with maxWidth 400 a line
    	// wraps once its measured width passes 400 - 30 = 370 px.
    	final float BUFFFER_WIDTH = 15 * dm.density; 
    	if (list !=null && !list.isEmpty()) {
    		
    		ArrayList<Integer> offsetStartList = new ArrayList<Integer>();
    		ArrayList<Integer> offsetEndList = new ArrayList<Integer>();
    		// The query is read from the edit box itself rather than passed in, so highlighting
    		// reflects whatever text is in the box when the row is drawn.
    		String key = mEditText.getEditableText().toString();
    		
    		if (key != null) {
    			key = key.toLowerCase();
    		}
    		
    		StringBuilder sb = new StringBuilder();
    		StringBuilder line = new StringBuilder();
    		
    		int length = list.size();
    		for (int i = 0; i < length; i++) {
    			String name = list.get(i);
    			
    			if (name != null) {
    				name = name.toLowerCase();
    			}
    			line.append(list.get(i));
    			line.append(" ");

				// wrap to a new line once the current line no longer fits
				if (Layout.getDesiredWidth(line.toString(), paint) > maxWidth - BUFFFER_WIDTH) {
	    			// The newline is appended before the offset is computed, so a match in a
	    			// wrapped name is shifted by that extra character, and the new line restarts
	    			// with just this name.
	    			sb.append("\n");
	    			line.setLength(0);
	    			line.append(name);
	    			line.append(" ");
				}
    			// Offsets index into sb as it will be after this name is appended. For example,
    			// with sb "ann " and name "bob" matching "o", the span covers 5..6.
    			if (name!=null && name.contains(key)) {
    				int offsetStart = sb.length() + name.indexOf(key);
    				int offsetEnd = offsetStart + key.length();
    				offsetStartList.add(offsetStart);
    				offsetEndList.add(offsetEnd);
    			}
       			sb.append(list.get(i));
    			sb.append(" ");
    		}
    		
    		SpannableString ss = new SpannableString(sb.toString());
    		for (int i = 0; i < offsetStartList.size(); i++) {
    			ss.setSpan( new ForegroundColorSpan(getResources().getColor(R.color.public_c_text_stress)), offsetStartList.get(i), offsetEndList.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			ss.setSpan(new StyleSpan(Typeface.BOLD), offsetStartList.get(i), offsetEndList.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		
    		return ss;
    	}
    	
    	return null;
    }
	
	/**
	 * Matching uses lower-cased copies of the query and of each group's mMemberString. A meal is
	 * listed only if at least one of its groups matches, and it then carries only the matching
	 * groups.
	 */
	private void searchMember(String key) {
		
		if (key != null) {
			key = key.toLowerCase();
		}
		
		mSearchedList.clear();
		for (int i = 0; i < mFullList.size(); i ++) {
			MealInfo info = mFullList.get(i);
			// The clone's groups are emptied and refilled from the original's groups, so the
			// entries in mFullList keep all their groups.
			MealInfo copy = info.clone();	
			copy.mGroups.clear();
			
			boolean shouldAdded = false;

			for (int k = 0; k<info.mGroups.size(); k++) {
				MealGroupInfo groupInfo = info.mGroups.get(k);
				
				String names = groupInfo.mMemberString;
				if (names != null) {
					names = names.toLowerCase();
				}
				
				if (names !=null && names.contains(key)) {
					shouldAdded = true;
					copy.mGroups.add(groupInfo);
				}
			}
			
			if (shouldAdded) {
				mSearchedList.add(copy);
			}
		}

		// An empty result hides the list and shows the blank-result text instead.
		if (mSearchedList.isEmpty()) {
			mGroupListView.setVisibility(View.GONE);
			mEmptyText.setVisibility(View.VISIBLE);
		} else {
			mGroupListView.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.GONE);
			mGroupListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		String key = s.toString();
		// An empty query hides both the list and the blank-result text rather than showing all
		// meals.
		if (TextUtils.isEmpty(key)) {
			mGroupListView.setVisibility(View.GONE);
			mEmptyText.setVisibility(View.GONE);
		} else {
			searchMember(key);
		}
	}

	/**
	 * Renders one meal per row: a date header, a time range, the meal type, an optional address
	 * and one inflated sub-view per group.
	 */
	private class GroupListAdapter extends ArrayAdapter<MealInfo> {
		private Context mContext;
		private List<MealInfo> mAllItems;
		
		public GroupListAdapter(Context context, List<MealInfo> infoList) {
			super(context, 0, infoList);
			mContext = context;
			mAllItems = infoList;
		}
		
		public void setData(List<MealInfo> infoList) {
			mAllItems = infoList;
		}
		
		/**
		 * Rows are display-only: they cannot be selected or clicked.
		 */
		@Override
		public boolean isEnabled(int position) {
	        return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			MealInfo info = mAllItems.get(position);  
			LayoutInflater inflater = LayoutInflater.from(mContext);

			// The list's current pixel width is the basis for the member text's wrap width below.
			float listviewWidth = mGroupListView.getWidth();
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.meal_list_item_layout, parent, false);
			}
			
			Date time;
			try {
				time = mDateParseFormat.parse(info.mDate);
				String dateStr = mDateFormat.format(time);
				
				TextView dateView = (TextView) convertView.findViewById(R.id.date);
				
				// A date header is shown on the first row and on any row whose date differs from
				// the previous row's date, so consecutive meals on one day share a single header.
				if (position == 0) {
					dateView.setText(dateStr);
					dateView.setVisibility(View.VISIBLE);
				} else if (position>0) {
					MealInfo preInfo = mAllItems.get(position-1);
					Date preTime = mDateParseFormat.parse(preInfo.mDate);
					String preDateStr = mDateFormat.format(preTime);
					
					if (preDateStr.equalsIgnoreCase(dateStr)) {
						dateView.setVisibility(View.GONE);
					} else {
						dateView.setText(dateStr);
						dateView.setVisibility(View.VISIBLE);
					}
				}
			
				View divider = convertView.findViewById(R.id.divider);
				// The divider is shown only when the next row has the same date; it is hidden on
				// the last row and before a new date header.
				if (position == mAllItems.size() - 1) {
					divider.setVisibility(View.GONE);
				} else if (position < mAllItems.size() - 1) {
					MealInfo nextInfo = mAllItems.get(position+1);
					Date nextTime = mDateParseFormat.parse(nextInfo.mDate);
					String nextDateStr = mDateFormat.format(nextTime);
					if (nextDateStr.equalsIgnoreCase(dateStr)) {
						divider.setVisibility(View.VISIBLE);
					} else {
						divider.setVisibility(View.GONE);
					}
				}
				
				Date sTime = mTimeParseFormat.parse(info.mStartTime);
				Date eTime = mTimeParseFormat.parse(info.mEndTime);
				TextView timeView = (TextView) convertView.findViewById(R.id.time);
				// Formats the range as "HH:mm -- HH:mm", for example "08:30 -- 09:00".
				String timeStr = new StringBuilder(mTimeFormat.format(sTime)).append(" -- ").append(mTimeFormat.format(eTime)).toString();
				timeView.setText(timeStr);
				
			} catch (ParseException e) {
				// A parse failure skips the remaining date, divider and time updates for this row,
				// but the meal type, address and groups are still filled in.
				e.printStackTrace();
			}
			
			TextView mealTypeView = (TextView) convertView.findViewById(R.id.meal_type);
			CharSequence meal = "";
			// Types 1, 2 and 3 map to breakfast, lunch and dinner; any other value shows an empty
			// label.
			switch (info.mMealType) {
				case 1:
					meal = getText(R.string.breakfast);
					break;
				case 2:
					meal = getText(R.string.lunch);
					break;
				case 3:
					meal = getText(R.string.dinner);
					break;
			}
			
			mealTypeView.setText(meal);
			
			TextView addresTitleView = (TextView) convertView.findViewById(R.id.address_title);
			TextView addresView = (TextView) convertView.findViewById(R.id.address);
			
			if (TextUtils.isEmpty(info.mAddress)) {			
				addresTitleView.setVisibility(View.GONE);
				addresView.setVisibility(View.GONE);
			} else {
				addresTitleView.setVisibility(View.VISIBLE);
				addresView.setVisibility(View.VISIBLE);
				addresView.setText(info.mAddress);
			}
			
			LinearLayout groupLayout = (LinearLayout) convertView.findViewById(R.id.group_line);
			// Recycled row views still hold the previous item's group views, so they are cleared
			// before adding this item's groups.
			groupLayout.removeAllViews();
			
			if ( info.mGroups != null && !info.mGroups.isEmpty()) {
				int length = info.mGroups.size();
				
				for(int i =0; i<length; i++) {
					MealGroupInfo groupInfo = info.mGroups.get(i);
					final View groupView = inflater.inflate(R.layout.meal_group_view_layout, null, false);
				
					TextView groupAddressView = (TextView) groupView.findViewById(R.id.group_address);
					groupAddressView.setText(groupInfo.mAddress);
					
					View content_view = convertView.findViewById(R.id.content);
					// Member text may span the row's content area, which is the list width minus
					// that area's left and right padding.
					float memberTvWidth = listviewWidth - content_view.getPaddingLeft() - content_view.getPaddingRight();
					
					TextView groupMemberView = (TextView) groupView.findViewById(R.id.group_member);
					TextPaint paint = groupMemberView.getPaint();
					groupMemberView.setText(buildMemberString(groupInfo.mMembers, paint, memberTvWidth));
					
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				               LinearLayout.LayoutParams.WRAP_CONTENT);
					// Each group view sits 16dp below the previous one.
					layoutParams.setMargins(0, Utility.dip2px(mContext, 16), 0, 0);
					
					groupLayout.addView(groupView, layoutParams);
				}
			
				return convertView;
			}

			return convertView;
		}
	}
}
