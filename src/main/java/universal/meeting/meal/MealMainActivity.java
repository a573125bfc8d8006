/*
 * Shows the meal schedule as a list of meals grouped under date headers, each with its time range,
 * meal type, address and the member names of each table group. A MealGroupModel loads the data and
 * reports back through the Callbacks methods, which switch between the loading, failed and list
 * views. onResume either shows data the model already holds or starts a new load. The inner
 * adapter draws each row, and buildMemberString word-wraps member names to the list width and
 * highlights the logged-in user.
 */
package universal.meeting.meal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.UserInfo;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.Utility;

public class MealMainActivity extends AnayzerActivity implements MealGroupModel.Callbacks{
    private static final MyLogger sLogger = MyLogger.getLogger("MealMainActivity");

    private ListView mGroupListView;
    private GroupListAdapter mGroupListAdapter;
    private MealGroupModel mModel;
    /**
     * The parse formats read the raw date and start/end strings from MealInfo, and the display
     * formats rewrite them for the row.
     */
    private SimpleDateFormat mDateParseFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    private SimpleDateFormat mTimeParseFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
	private View mSearchBar;
    private View mLoadingView;
    private View mLoadingFailedView;
	private View mSearchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meal_main_activity_layout);

        setBackButton(findViewById(R.id.nav_back_btn));

		mModel = new MealGroupModel(getApplicationContext(), this);

		mGroupListView = (ListView)findViewById(R.id.mealgroup_list);
		mGroupListAdapter = new GroupListAdapter(this, mModel.getGroupList());
		mGroupListView.setAdapter(mGroupListAdapter);

        mLoadingView = findViewById(R.id.include_layout_loading);
        mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
        findViewById(R.id.public_btn_loading_failed_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts a new load and shows the spinner again; loadDataCompleted or
                // loadDataFailed later swaps the views back.
                mModel.startLoadData();
                mLoadingFailedView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
				mGroupListView.setVisibility(View.GONE);
            }
        });

		mSearchView = findViewById(R.id.touch_keypad_txt_bar);

		mSearchBar =  findViewById(R.id.search_bar_touch_view);
		mSearchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MealMainActivity.this, MealSearchActivity.class);
				// The whole current group list goes to the search screen as an extra, so the
				// search screen gets the data without loading it again.
				intent.putExtra("meal_group_list", mModel.getGroupList());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Data kept by the model from an earlier load is shown at once. Otherwise a load starts
        // here, so each return to the screen without data tries again.
        if (mModel.isDataReady()) {
            mLoadingView.setVisibility(View.GONE);
            mLoadingFailedView.setVisibility(View.GONE);
            mGroupListView.setVisibility(View.VISIBLE);
            mGroupListAdapter.setData(mModel.getGroupList());
            mGroupListAdapter.notifyDataSetChanged();
        }
        else {
            mModel.startLoadData();

            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingFailedView.setVisibility(View.GONE);
            mGroupListView.setVisibility(View.GONE);
        }
		// The search view is shown only while the activity is in the foreground; onPause hides it
		// again.
		mSearchView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSearchView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// The model is cleared before super.onDestroy so it drops its data while the activity is
		// still valid.
		mModel.clear();
		super.onDestroy();
	}

    @Override
	public void loadDataStarted() {

	}

	@Override
	public void loadDataCompleted() {
        mLoadingView.setVisibility(View.GONE);
        mLoadingFailedView.setVisibility(View.GONE);
        mGroupListView.setVisibility(View.VISIBLE);
        List<MealInfo> list = mModel.getGroupList();
        // A successful load that returns no meals is treated as a failure, and the failed view
        // shows the nothing-found message in place of an empty list.
        if (list == null || list.isEmpty()) {
            ErrorCodec.handleNothingError(mLoadingFailedView);

            mLoadingView.setVisibility(View.GONE);
            mLoadingFailedView.setVisibility(View.VISIBLE);
            mGroupListView.setVisibility(View.GONE);
        }
        else {
            mGroupListAdapter.setData(mModel.getGroupList());
            mGroupListAdapter.notifyDataSetChanged();
        }
	}

	@Override
	public void loadDataFailed(int errorCode) {
        mLoadingView.setVisibility(View.GONE);
        mLoadingFailedView.setVisibility(View.VISIBLE);
        mGroupListView.setVisibility(View.GONE);

        ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "18",
                "grouplist", errorCode);
	}

	/**
	 * The adapter reads rows from mAllItems, which setData replaces; callers call
	 * notifyDataSetChanged afterwards to redraw.
	 */
	private class GroupListAdapter extends ArrayAdapter<MealInfo> {
		private Context mContext;
		private List<MealInfo> mAllItems;
		public GroupListAdapter(Context context, List<MealInfo> list) {
			super(context, 0, list);
			mContext = context;
			mAllItems = list;
		}

		public void setData(List<MealInfo> list) {
			mAllItems = list;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row returns false, so rows can't be clicked or selected; the list only
			// displays.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MealInfo info = mAllItems.get(position);
			final LayoutInflater inflater = LayoutInflater.from(mContext);

			final float listviewWidth = mGroupListView.getWidth();

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.meal_list_item_layout, parent, false);
			}
			try {
				Date time = mDateParseFormat.parse(info.mDate);
				String dateStr = mDateFormat.format(time);
				final TextView dateView = (TextView)convertView.findViewById(R.id.date);
				// A date header appears only on the first row of each date. If rows 0 and 1 share
				// a date and row 2 has a new one, row 0 shows its date, row 1 hides it, and row 2
				// shows its own date.
				if (position == 0) {
					dateView.setText(dateStr);
					dateView.setVisibility(View.VISIBLE);
				} else if (position > 0){
					MealInfo preInfo = mAllItems.get(position - 1);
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
				// The divider is shown only when the next row has the same date, so no divider
				// sits above a date header or after the last row.
				if (position == mAllItems.size() - 1) {
					divider.setVisibility(View.GONE);
				} else if (position < mAllItems.size() - 1) {
					MealInfo nextInfo = mAllItems.get(position + 1);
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
				TextView timeView = (TextView)convertView.findViewById(R.id.time);
				// A start of 08:30:00 and an end of 09:15:00 become "08:30 -- 09:15".
				String timeStr = new StringBuilder(
				        mTimeFormat.format(sTime)).append(" -- ")
						.append(mTimeFormat.format(eTime)).toString();
				timeView.setText(timeStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			TextView mealTypeView  = (TextView)convertView.findViewById(R.id.meal_type);
			CharSequence meal = "";
			// Meal types 1, 2 and 3 map to breakfast, lunch and dinner; any other value leaves the
			// label empty.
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
			default:
				break;
			}
			mealTypeView.setText(meal);

			TextView addresTitleView = (TextView) convertView.findViewById(R.id.address_title);
			TextView addresView = (TextView)convertView.findViewById(R.id.address);
			// Without an address both the address label and its title are hidden, so the row has
			// no empty heading.
			if (TextUtils.isEmpty(info.mAddress)) {
				addresTitleView.setVisibility(View.GONE);
				addresView.setVisibility(View.GONE);
			}
			else {
				addresTitleView.setVisibility(View.VISIBLE);
				addresView.setVisibility(View.VISIBLE);
				addresView.setText(info.mAddress);
			}

			LinearLayout groupLayout = (LinearLayout)convertView.findViewById(R.id.group_line);
			// A recycled row still holds the group views of the row it showed before, so they are
			// removed before this row's groups are added.
			groupLayout.removeAllViews();
			if (info.mGroups == null || info.mGroups.isEmpty()) {
				return convertView;
			}

			final int length = info.mGroups.size();
			for (int i = 0; i < length; ++i) {
				MealGroupInfo groupInfo = info.mGroups.get(i);
				View groupView = inflater.inflate(R.layout.meal_group_view_layout, null, false);
				TextView groupAddressView = (TextView)groupView.findViewById(R.id.group_address);
				groupAddressView.setText(groupInfo.mAddress);

                View content_view = convertView.findViewById(R.id.content);
				// Members are wrapped to the list view width minus the content padding, which is
				// taken as the width of the member text.
				final float memberTvWidth = listviewWidth - content_view.getPaddingLeft() - content_view.getPaddingRight();
				TextView groupMemberView = (TextView) groupView.findViewById(R.id.group_member);
				TextPaint paint = groupMemberView.getPaint();
				groupMemberView.setText(buildMemberString(groupInfo.mMembers, paint, memberTvWidth));

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each group block gets a top margin of 16dp, converted to pixels for this screen.
				layoutParams.setMargins(0, Utility.dip2px(mContext, 16.0F), 0, 0);
				groupLayout.addView(groupView, layoutParams);
			}

			return convertView;
		}
	}

    /**
     * Builds the member text by greedy word wrapping: names go in order, each followed by a space,
     * and a newline goes in before any name that would make the current line wider than the
     * available width less a 15dp buffer. It returns null for a null or empty list.
     */
    private SpannableString buildMemberString(List<String> names, TextPaint paint, float memberTvWidth) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float BUFFFER_WIDTH = metrics.density * 15;

        if (names == null || names.isEmpty()) {
            return null;
        }
        int spaceIndent = -1;
        int indexForMe = -1;
        UserInfo me = AuthManager_new.getInstance(this).getLoginUser();
        String myName = "";
        if (me != null) {
            myName = me.mName;
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder line = new StringBuilder();
        float lineWidth = 0;
        final int length = names.size();
        for(int i = 0; i < length; ++i) {
            String name = names.get(i);
            line.append(name);
            line.append(" ");
            lineWidth = Layout.getDesiredWidth(line.toString(), paint);
            // wrap before this name when the current line would be too wide
            if (lineWidth > (memberTvWidth - BUFFFER_WIDTH)) {
                sb.append("\n");
                line.setLength(0);
                line.append(name);
                line.append(" ");
            }

            if (myName.equalsIgnoreCase(name)) {
                // The highlight runs from the name's start in the final text to its end, leaving
                // out the trailing space. Only the last name that matches the user, case ignored,
                // is kept.
                indexForMe = sb.length();
                spaceIndent = indexForMe + name.length();
            }
            sb.append(name);
            sb.append(" ");
            
        }

        SpannableString ss = new SpannableString(sb.toString());
        // With no logged-in user myName stays empty, so a name matches only if it is itself empty,
        // and then spaceIndent equals indexForMe and no span is set.
        if (indexForMe != -1 && spaceIndent > indexForMe) {
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_c_text_stress)), indexForMe, spaceIndent, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), indexForMe, spaceIndent, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

}
