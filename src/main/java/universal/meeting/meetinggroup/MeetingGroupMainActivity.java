/*
 * Shows the meeting-group list that MeetingGroupModel loads, switching among a loading view, a
 * failure view with a retry button and the list itself. The model reports the start, success or
 * failure of a load through its Callbacks methods. onResume either reuses data that is already
 * loaded or starts a new load. The adapter reads the model's own list object, which is also handed
 * to the search screen. Each row parses its group's time to decide whether to show a date header
 * and a divider, and wraps the member names to the list width, highlighting the logged-in user.
 */
package universal.meeting.meetinggroup;

import android.content.Context;
import android.content.Intent;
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
import universal.meeting.map.SubjectMapActivity;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;

public class MeetingGroupMainActivity extends AnayzerActivity implements MeetingGroupModel.Callbacks {
    
    /** logger. */
    private static final MyLogger sLogger = MyLogger.getLogger("MeetingGroupMainActivity");

    private MeetingGroupModel mModel;
    private ListView mGroupListView;
    private GroupListAdapter mGroupListAdapter;
    private View mLoadingView;
    private View mLoadingFailedView;
    private View mSearchBar;
    private View mSearchView;
    /**
     * Parses the time strings of the groups. The two formats below turn the parsed time into the
     * shown time of day and into the calendar date that neighbouring rows are compared by.
     */
    private SimpleDateFormat mParseFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
    private SimpleDateFormat mShowFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meetinggroup_main_activity_layout);
        setBackButton(findViewById(R.id.nav_back_btn));
        resetModuleTitle();
        
        // The model keeps this activity only as a weak reference, and drops it in clear().
        mModel = new MeetingGroupModel(this);
        mGroupListView = (ListView) findViewById(R.id.meetinggroup_list);
        
        // The adapter gets the model's own list object, and the model refills that object in
        // place. New data therefore needs only notifyDataSetChanged to redraw, not a new adapter.
        mGroupListAdapter = new GroupListAdapter(this, mModel.getGroupList());
        mGroupListView.setAdapter(mGroupListAdapter);
        
        mLoadingView = findViewById(R.id.include_layout_loading);
        mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
        View retry_button = findViewById(R.id.public_btn_loading_failed_retry);
        retry_button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Restarts the request and goes back to the loading state. The outcome arrives
                // later through loadDataCompleted or loadDataFailed.
                mModel.startLoadData();
                mLoadingFailedView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mGroupListView.setVisibility(View.GONE);
            }
        });
        
        mSearchView = findViewById(R.id.touch_keypad_txt_bar);
        mSearchBar = findViewById(R.id.search_bar_touch_view);
        mSearchBar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingGroupMainActivity.this, MeetingGroupSearchActivity.class);
                // Hands over whatever the model holds at this moment, which is an empty list if no
                // load has completed yet.
                intent.putExtra("meeting_group_list", mModel.getGroupList());
                startActivity(intent);
            }
        });
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data from an earlier successful load is shown again without a new request. Otherwise
        // every resume while data is not ready starts another request.
        if (mModel.isDataReady()) {
            mLoadingView.setVisibility(View.GONE);
            mLoadingFailedView.setVisibility(View.GONE);
            mGroupListView.setVisibility(View.VISIBLE);
            mGroupListAdapter.setData(mModel.getGroupList());
            mGroupListAdapter.notifyDataSetChanged();
        } else {
            mModel.startLoadData();
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingFailedView.setVisibility(View.GONE);
            mGroupListView.setVisibility(View.GONE);
        }
        // The search bar is visible only while the activity is in the foreground. onPause hides it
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
        // Empties the model's list and drops its callback, so a response that arrives later does
        // not reach this activity.
        mModel.clear();

        super.onDestroy();
    }

    /**
     * Binds each MeetingGroupInfo to one list row. A field that is empty hides its label and
     * container.
     */
    private class GroupListAdapter extends ArrayAdapter<MeetingGroupInfo>  {

        private List<MeetingGroupInfo> mAllItems;
        private Context mContext;

        public GroupListAdapter(Context context, List<MeetingGroupInfo> meetingList) {
            super(context, 0, meetingList);
            mContext = context;
            mAllItems = meetingList;
        }
        
        /**
         * Only mAllItems changes here, while getCount still uses the list given to super. Every
         * caller passes mModel.getGroupList(), which is always the same object, so the two stay in
         * step.
         */
        public void setData(List<MeetingGroupInfo> meetingList) {
            mAllItems = meetingList;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not clickable or selectable. Only the seat button inside a row reacts to
            // touches.
            return false;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MeetingGroupInfo info = mAllItems.get(position);
            // This width bounds how long a line of the member text may be.
            float listviewWidth = mGroupListView.getWidth();
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.meetinggroup_list_item_layout, parent, false);
            }
            
            // The date header shows on the first row of each day, and the divider shows only when
            // the next row is on the same day. For rows 0 and 1 on one day and row 2 on the next:
            // headers show on rows 0 and 2, and only row 0 gets a divider, because row 1's
            // neighbour is on a different day and row 2 is last.
            try {
                Date time = mParseFormat.parse(info.mTime);
                String dateStr = mDateFormat.format(time);
                TextView dateView = (TextView)convertView.findViewById(R.id.date);
                if (position == 0) {
                    dateView.setText(dateStr);
                    dateView.setVisibility(View.VISIBLE);
                } else if (position > 0) {
                    MeetingGroupInfo preInfo = mAllItems.get(position - 1);
                    Date preTime = mParseFormat.parse(preInfo.mTime);
                    String preDateStr = mDateFormat.format(preTime);
                    if (preDateStr.equalsIgnoreCase(dateStr)) {
                        dateView.setVisibility(View.GONE);
                    } else {
                        dateView.setText(dateStr);
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
                
                View divider = convertView.findViewById(R.id.divider);
                if (position == mAllItems.size() - 1) {
                    divider.setVisibility(View.GONE);
                } else if (position < mAllItems.size() - 1) {
                    MeetingGroupInfo nextInfo = mAllItems.get(position + 1);
                    Date nextTime = mParseFormat.parse(nextInfo.mTime);
                    String nextDateStr = mDateFormat.format(nextTime);
                    if (nextDateStr.equalsIgnoreCase(dateStr)) {
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.GONE);
                    }
                }
                
                TextView timeView = (TextView)convertView.findViewById(R.id.start_time);
                String timeStr = mShowFormat.format(time);
                timeView.setText(timeStr);
                
            } catch (ParseException e) {
                e.printStackTrace();
            }
            
            TextView titleView = (TextView)convertView.findViewById(R.id.group_title);
            // Visibility is set in both branches because a recycled row may still carry GONE or
            // VISIBLE from the group it showed before.
            if (TextUtils.isEmpty(info.mTitle)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(info.mTitle);
            }
            
            TextView hostTitleView = (TextView)convertView.findViewById(R.id.group_host_title);
            TextView hostView = (TextView)convertView.findViewById(R.id.group_host);
            View host_layout = convertView.findViewById(R.id.group_info_host);
            if (TextUtils.isEmpty(info.mHost)) {
                host_layout.setVisibility(View.GONE);
                hostTitleView.setVisibility(View.GONE);
                hostView.setVisibility(View.GONE);
            } else {
                host_layout.setVisibility(View.VISIBLE);
                hostTitleView.setVisibility(View.VISIBLE);
                hostView.setVisibility(View.VISIBLE);
                hostView.setText(info.mHost);
            }
            
            TextView addresTitleView = (TextView)convertView.findViewById(R.id.group_address_title);
            TextView addresView = (TextView)convertView.findViewById(R.id.group_address);
            View address_layout = convertView.findViewById(R.id.group_info_address);
            if (TextUtils.isEmpty(info.mPlace)) {
                address_layout.setVisibility(View.GONE);
                addresTitleView.setVisibility(View.GONE);
                addresView.setVisibility(View.GONE);
            } else {
                address_layout.setVisibility(View.VISIBLE);
                addresTitleView.setVisibility(View.VISIBLE);
                addresView.setVisibility(View.VISIBLE);
                addresView.setText(info.mPlace);
            }
            
            TextView desView = (TextView)convertView.findViewById(R.id.group_description);
            View des_layout = convertView.findViewById(R.id.group_info_des);
            if (TextUtils.isEmpty(info.mContent)) {
                des_layout.setVisibility(View.GONE);
                desView.setVisibility(View.GONE);
            } else {
                des_layout.setVisibility(View.VISIBLE);
                desView.setVisibility(View.VISIBLE);
                desView.setText(info.mContent);
            }
            
            final TextView memberView = (TextView)convertView.findViewById(R.id.group_member);
            View member_layout = convertView.findViewById(R.id.group_info_member);
            TextView seatTextView = (TextView)convertView.findViewById(R.id.seat_btn);
            View content_view = convertView.findViewById(R.id.content);
            
            // The member text may use the list width minus the horizontal padding of the row's
            // content view.
            float memberTvWidth =  listviewWidth - content_view.getPaddingLeft() - content_view.getPaddingRight();
            sLogger.e("memberTvWidth: " + memberTvWidth);
            // With no members the seat button is hidden here too. The seat URL check below then
            // decides its visibility again, so the button can still show.
            if (info.mMembers == null || info.mMembers.isEmpty()) {
                member_layout.setVisibility(View.GONE);
                memberView.setVisibility(View.GONE);
                seatTextView.setVisibility(View.GONE);
            } else {
                member_layout.setVisibility(View.VISIBLE);
                memberView.setVisibility(View.VISIBLE);
                seatTextView.setVisibility(View.VISIBLE);
                TextPaint paint = memberView.getPaint();
                memberView.setText(buildMemberString(info.mMembers, paint, memberTvWidth));
            }
            
            if (TextUtils.isEmpty(info.mSeatUrl)) {
                seatTextView.setVisibility(View.GONE);
            } else  {
                seatTextView.setVisibility(View.VISIBLE);
                
                // The listener is set on every bind, so that a recycled row opens the seat picture
                // of the group it shows now.
                seatTextView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        sLogger.v("onClick(), seat url: " + info.mSeatUrl);
                        Intent i = new Intent(MeetingGroupMainActivity.this, SubjectMapActivity.class);
                        i.putExtra("pic_url", info.mSeatUrl);
                        startActivity(i);
                    }
                });
                
            }
            
            return convertView;
        }
    }
    
    /** Builds the member text, wrapping lines to fit the width and highlighting the logged-in user. */
    private SpannableString buildMemberString(List<String> members, TextPaint paint, float width) {
        // Screen density is read here to scale the wrapping margin.
        DisplayMetrics dm = new DisplayMetrics();
        
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        sLogger.e("Density: " + dm.density);
        // A margin of 15 density-independent pixels, in pixels, so that a line wraps before it
        // reaches the edge. At density 2.0 this is 30 px.
        float BUFFFER_WIDTH = dm.density * 15;
        if (members == null || members.isEmpty()) {
            // getView calls this only with a non-empty list, so this branch is not reached from
            // there.
            return null;
        }
        
        int user_start = -1;
        int user_end = -1;
        UserInfo user = AuthManager_new.getInstance(this).getLoginUser();
        // With no user logged in the name stays empty. The model drops empty member names, so then
        // nothing is highlighted.
        String userName = "";
        if (user != null) {
            userName = user.mName;
        }
        
        // sb collects the whole text, while sb_temp holds only the current line so that its width
        // can be measured. The prefix counts toward the first line.
        StringBuilder sb = new StringBuilder();
        StringBuilder sb_temp = new StringBuilder();
        CharSequence pref_str = getText(R.string.meeting_group_member);
        sb.append(pref_str);
        sb_temp.append(pref_str);
        int len = members.size();

        for (int i = 0; i < len; i++) {
            String name = members.get(i);
            sb_temp.append(name);
            sb_temp.append(" ");
            float desireWidth = Layout.getDesiredWidth(sb_temp.toString(), paint);
            // With width 300 and a 30 px margin, a line measuring 290 after adding a name is over
            // 270. A newline then goes before that name, and the measured line restarts with just
            // that name.
            if (desireWidth > width - BUFFFER_WIDTH) {
                sb.append("\n");
                sb_temp.setLength(0);
                sb_temp.append(name);
                sb_temp.append(" ");
            }
            // The position is recorded after any newline, so the span covers only the name. The
            // match ignores case, and when the name appears more than once the last match wins.
            if (userName.equalsIgnoreCase(name)) {
                user_start = sb.length();
                user_end = user_start + name.length();
            }
            sb.append(name);
            sb.append(" ");
        }
        SpannableString ss = new SpannableString(sb.toString());
        // Styling applies only when the logged-in user's name was found among the members.
        if (user_start != -1 && user_end > user_start) {
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_c_text_stress)),
                    user_start, user_end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), user_start,
                    user_end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }



    /**
     * Nothing to do here, since onResume and the retry button already show the loading view.
     */
    @Override
    public void loadDataStarted() {
    }

    @Override
    public void loadDataCompleted() {
        mLoadingView.setVisibility(View.GONE);
        mLoadingFailedView.setVisibility(View.GONE);
        mGroupListView.setVisibility(View.VISIBLE);
        
        List<MeetingGroupInfo> list = mModel.getGroupList();
        // A load that succeeds but returns no groups is shown as the failure view, prepared by
        // ErrorCodec.handleNothingError, instead of an empty list.
        if (list == null || list.isEmpty()) {
            ErrorCodec.handleNothingError(mLoadingFailedView);
            
            mLoadingView.setVisibility(View.GONE);
            mLoadingFailedView.setVisibility(View.VISIBLE);
            mGroupListView.setVisibility(View.GONE);
        } else {
            mGroupListAdapter.setData(mModel.getGroupList());
            mGroupListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadDataFailed(int errCode) {
        mLoadingView.setVisibility(View.GONE);
        mLoadingFailedView.setVisibility(View.VISIBLE);
        mGroupListView.setVisibility(View.GONE);
        
        // errCode is either the HTTP task's response code or 2 when the model could not parse the
        // response.
        ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "07", "grouplist", errCode);
    }
}
