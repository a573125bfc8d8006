/*
 * Shows a searchable list of meeting groups passed in by the launching intent, filtered by member
 * names as the user types. onCreate reads the full list, binds an adapter to a separate result
 * list and registers the activity as the edit text's TextWatcher. afterTextChanged calls
 * searchMember, which refills that shared result list and notifies the adapter. The adapter's
 * getView draws each group row, groups rows under date headers, and builds a wrapped member line
 * through buildMemberString, which highlights the typed text. Tapping the background closes the
 * screen, and a row's seat button opens a map screen with the group's seat picture URL.
 */
package universal.meeting.meetinggroup;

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
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import universal.meeting.R;
import universal.meeting.map.SubjectMapActivity;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;

public class MeetingGroupSearchActivity extends AnayzerActivity implements
        TextWatcher {
    /**
     * Intent extra key under which the caller must put the ArrayList of MeetingGroupInfo to
     * search; onCreate reads it once and searchMember walks it on every non-empty edit.
     */
    public static final String TAG_LIST = "meeting_group_list";
    private static final MyLogger sLogger = MyLogger
            .getLogger("MeetingGroupSearchActivity");

    private View mBackGroupView;
    private ListView mGroupListView;
    private EditText mEditText;
    private GroupListAdapter mGroupListAdapter;

    /**
     * Parses each group's mTime; getView reformats the result with mDateFormat for the date header
     * and with mShowFormat for the HH:mm start time.
     */
    private SimpleDateFormat mParseFormat = new SimpleDateFormat(
            "yyyy/MM/dd-HH:mm:ss", Locale.US);
    private SimpleDateFormat mShowFormat = new SimpleDateFormat("HH:mm",
            Locale.US);
    /**
     * Built in onCreate because its pattern comes from a string resource, so it exists only after
     * onCreate and must be set before any row is drawn.
     */
    private SimpleDateFormat mDateFormat = null;
    private ArrayList<MeetingGroupInfo> mFullList = null;
    /**
     * Also the adapter's backing list: searchMember clears and refills this same instance rather
     * than replacing it, so the adapter shows the new results once notifyDataSetChanged runs.
     */
    private ArrayList<MeetingGroupInfo> mSearchedList = null;
    private TextView mEmptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meetinggroup_search_activity);
        mDateFormat = new SimpleDateFormat(
                getString(R.string.meeting_group_date_format), Locale.US);

        mFullList = getIntent().getParcelableArrayListExtra(TAG_LIST);

        mSearchedList = new ArrayList<MeetingGroupInfo>();
        mGroupListView = (ListView) findViewById(R.id.meetinggroup_list);
        mGroupListAdapter = new GroupListAdapter(this, mSearchedList);
        mGroupListView.setAdapter(mGroupListAdapter);

        mBackGroupView = findViewById(R.id.background_view);
        // Tapping outside the search content closes the activity.
        mBackGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEditText = (EditText) findViewById(R.id.keypad_key_txt);
        // Each edit ends in afterTextChanged, which drives the filter.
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
     * Builds the member line for a row: the member label, then each name followed by a space, with
     * a newline inserted whenever the next name would push the current line past the usable width.
     * The first occurrence of the typed key inside each name is colored and bolded. Returns null
     * for a null or empty list.
     */
    private SpannableString buildMemberString(List<String> members, TextPaint tp, float textViewWidth){
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sLogger.e("Density: " + dm.density);
        // Width kept free at the end of each line, 15 dp; on a density-2 screen this is 30 pixels.
        float BUFFFER_WIDTH  = 15 * dm.density;
        
        if(members == null || members.isEmpty()){
            return null;
        }
        
        ArrayList<Integer> offsetStartList = new ArrayList<Integer>();
        ArrayList<Integer> offsetEndList = new ArrayList<Integer>();
        // The key is read from the edit text when the row is built, so rows drawn after a new
        // keystroke highlight the new key.
        final String KEY = mEditText.getEditableText().toString();
        
        String key = KEY;
        if(key != null){
            key = key.toLowerCase();
        }
        
        StringBuilder sb = new StringBuilder();
        StringBuilder currentLineString = new StringBuilder();
        CharSequence newLine = getText(R.string.meeting_group_member);
        sb.append(newLine);
        // currentLineString holds only the text of the line being filled, starting with the label,
        // so its measured width decides where to wrap.
        currentLineString.append(newLine);
        int num = members.size();
        for(int i = 0 ; i < num; i++){
            
            String member = members.get(i);
            // The lowercased copy is used only for matching; the original name is what gets
            // appended.
            if(member != null){
                member = member.toLowerCase();
            }
            
            currentLineString.append(members.get(i));
            currentLineString.append(" ");
            
            // Wrap before this name if the current line would overflow the view
            float textWidth = Layout.getDesiredWidth(currentLineString.toString(), tp);
            // The name that overflowed starts the new line alone, so a single name wider than the
            // view still gets its own line. With a view width of 0, as before layout, every name
            // wraps.
            if( textWidth > (textViewWidth - BUFFFER_WIDTH) ){
                sb.append("\n");
                currentLineString.setLength(0);
                currentLineString.append(members.get(i));
                currentLineString.append(" ");
            }
            
            if(member != null && member.contains(key)){
                // Offsets are taken after any newline was appended, so they index the final
                // string. Example: sb length 20, name "alice", key "li" gives the span 21 to 23.
                int offsetStart = sb.length() + member.indexOf(key);
                int offsetEnd  = offsetStart + key.length();
                offsetStartList.add(offsetStart);
                offsetEndList.add(offsetEnd);
            }
            sb.append(members.get(i));
            sb.append(" ");
        }
        
        
        SpannableString ss = new SpannableString(sb.toString());
        for(int i = 0 ; i < offsetStartList.size(); i++){
            // Each recorded match gets both the stress color and the bold style over the same
            // range.
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_c_text_stress)), offsetStartList.get(i), offsetEndList.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), offsetStartList.get(i), offsetEndList.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
        }
        return ss;
    }

    /**
     * Renders one meeting group per row from the list it was built with, which here is
     * mSearchedList.
     */
    private class GroupListAdapter extends ArrayAdapter<MeetingGroupInfo> {
        private Context mContext = null;
        private List<MeetingGroupInfo> mAllItems = null;

        public GroupListAdapter(Context context, List<MeetingGroupInfo> objects) {
            super(context, 0, objects);
            mContext = context;
            mAllItems = objects;
        }

        public void setData(List<MeetingGroupInfo> list) {
            mAllItems = list;
        }

        /**
         * Rows are not selectable; the seat button inside a row keeps its own click handling.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            
            final MeetingGroupInfo info = mAllItems.get(position);
            // Member wrapping uses the list's measured width, which is 0 if the list has not been
            // laid out yet.
            final float listviewWidth = mGroupListView.getWidth();
            
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(
                        R.layout.meetinggroup_list_item_layout, parent, false);
            }

            // A ParseException on this row's or a neighbour's mTime skips the date header, divider
            // and start time for the row, so a recycled view keeps what it showed before; the
            // remaining fields are still bound.
            try {
                Date time = mParseFormat.parse(info.mTime);
                String dateStr = mDateFormat.format(time);
                TextView dateView = (TextView) convertView
                        .findViewById(R.id.date);
                // The date header appears on the first row and wherever a row's formatted date
                // differs from the previous row's, so adjacent rows of one date share a single
                // header.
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
                // A divider is drawn only between two rows of the same date; the last row overall
                // and the last row of each date get none.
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

                TextView timeView = (TextView) convertView
                        .findViewById(R.id.start_time);
                String timeStr = mShowFormat.format(time);
                timeView.setText(timeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            TextView titleView = (TextView) convertView
                    .findViewById(R.id.group_title);

            if (TextUtils.isEmpty(info.mTitle)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(info.mTitle);
            }

            TextView hostTitleView = (TextView) convertView
                    .findViewById(R.id.group_host_title);
            TextView hostView = (TextView) convertView
                    .findViewById(R.id.group_host);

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

            TextView addresTitleView = (TextView) convertView
                    .findViewById(R.id.group_address_title);
            TextView addresView = (TextView) convertView
                    .findViewById(R.id.group_address);

            View address_layout = convertView
                    .findViewById(R.id.group_info_address);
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

            TextView desView = (TextView) convertView
                    .findViewById(R.id.group_description);
            View des_layout = convertView.findViewById(R.id.group_info_des);

            if (TextUtils.isEmpty(info.mContent)) {
                des_layout.setVisibility(View.GONE);
                desView.setVisibility(View.GONE);
            } else {
                des_layout.setVisibility(View.VISIBLE);
                desView.setVisibility(View.VISIBLE);
                desView.setText(info.mContent);
            }

            TextView memberView = (TextView) convertView
                    .findViewById(R.id.group_member);
            View member_layout = convertView
                    .findViewById(R.id.group_info_member);
            TextView seatTextView = (TextView) convertView
                    .findViewById(R.id.seat_btn);

            View content_view = convertView.findViewById(R.id.content);

            // The member text gets the list width minus the content container's left and right
            // padding.
            float memberTvWidth = listviewWidth
                    - content_view.getPaddingLeft()
                    - content_view.getPaddingRight();
            
            sLogger.e("memberTvWidth: " + memberTvWidth);

            // No members hides the member section and the seat button; the seat URL check below
            // then sets the seat button's final visibility.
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
            } else {
                seatTextView.setVisibility(View.VISIBLE);
                // A new listener is attached each time a recycled row is bound, so the click
                // always uses this row's info.
                seatTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sLogger.v("onClick(), seat url: " + info.mSeatUrl);
                        Intent i = new Intent(MeetingGroupSearchActivity.this,
                                SubjectMapActivity.class);
                        // SubjectMapActivity receives the seat picture URL under the "pic_url"
                        // extra.
                        i.putExtra("pic_url", info.mSeatUrl);
                        startActivity(i);

                    }
                });

            }
            return convertView;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    /**
     * Filters mFullList into mSearchedList by a case-insensitive substring match on each group's
     * mMemberString; groups with a null mMemberString never match. An empty result hides the list
     * and shows the blank text; otherwise the list is shown and refreshed.
     */
    private void searchMember(String key) {
        if (key != null) {
            key = key.toLowerCase();
        }
        String dst;
        mSearchedList.clear();
        for (int i = 0; i < mFullList.size(); i++) {
            MeetingGroupInfo info = mFullList.get(i);
            dst = info.mMemberString;
            if (dst != null) {
                dst = dst.toLowerCase();
            }

            if (dst != null && dst.contains(key)) {
                mSearchedList.add(info);
            }
        }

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
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text hides both the list and the blank message instead of listing every group.
        String key = s.toString();

        if (TextUtils.isEmpty(key)) {
            mGroupListView.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.GONE);
        } else {
            searchMember(key);
        }

    }

}
