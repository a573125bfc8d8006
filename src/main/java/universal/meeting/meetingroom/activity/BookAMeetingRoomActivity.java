/*
 * Runs the form for booking a meeting room on one day. Room names are loaded from the local
 * database into the room wheel, and the day and any preset start time or room arrive as intent
 * extras. Tapping the time or room fields opens a wheel panel, and the panel's OK button writes
 * the chosen value and its wheel index into fields. The submit button runs checkInfo, which
 * validates the form and compares the time indexes. It then posts the booking through
 * SubmitMeetingRoomTask, whose result either shows a confirmation dialog that closes the page or
 * shows the server's error message.
 */
package universal.meeting.meetingroom.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpPostTask;
import universal.meeting.meetingroom.dao.MeetingRoomDBManager;
import universal.meeting.meetingroom.dao.db.MeetingRoom;
import universal.meeting.meetingroom.engine.CompanyIdEngine;
import universal.meeting.meetingroom.tool.RemindDialog;
import universal.meeting.meetingroom.wheelview.ArrayWheelAdapter;
import universal.meeting.meetingroom.wheelview.WheelView;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;

/**
 * 预订会议室的页面
 */
public class BookAMeetingRoomActivity extends AnayzerActivity implements View.OnClickListener {
    private EditText et_meeting_name, et_booked_start_time, et_booked_end_time, meeting_room, meeting_details;

    private Button btn_ok;

    private WheelView wheelViewTime;

    private WheelView wheelViewRoom;

    private LinearLayout book_meeting_room_show_ll;

    private LinearLayout ll_time;

    private LinearLayout ll_room;

    private TextView todaytime;

    private TextView room_ok;

    private MeetingRoomDBManager dbManger;

    /**
     * Kept in the same order as rooms, so one wheel position indexes both the shown name and the
     * room record whose id is sent.
     */
    private List<MeetingRoom> meetingRoomList;

    /**
     * Indexes into times for the chosen start and end slots, set when the time wheel's OK is
     * pressed; checkInfo compares them to reject bookings whose end is not after the start.
     */
    private int startTimeFlag, endTimeFlag;

    private String[] rooms;

    private int roomFlag; // OK确认的会议室位置

    private String roomName;

    private String title;

    private ProgressDialog proDialog;

    private TextView time_ok;

    /**
     * Intent extras: the day text shown at the top, a preset start time, a preset room name and
     * id, and the year, month and day joined into the request's date.
     */
    private String date, startTimeIntent, room_name, room_id;

    private String startTime, endTime, description, year, month, day;

    InputMethodManager imm;

    /**
     * Half-hour slots from 8:00 to 20:00 in rising order, so comparing two indexes gives the same
     * result as comparing the times.
     */
    String[] times = new String[]{"8:00", "8:30", "9:00", "9:30", "10:00", "10:30", "11:00", "11:30", "12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00",
            "17:30", "18:00", "18:30", "19:00", "19:30", "20:00"};

    /**
     * flag判断时间选择框的结果填入开始时间(0)还是结束时间(1)
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_meeting_room);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 返回按钮监听
        setBackButton(findViewById(R.id.nav_back_btn));

        // Must run before init, because init hands the rooms array to the room wheel's adapter.
        listToString();

        // 事件初始化
        init();
        startTimeIntent = getIntent().getStringExtra("book_meeting_room_start_time");
        room_name = getIntent().getStringExtra("meeting_book_name");
        room_id = getIntent().getStringExtra("meeting_room_id");
        date = getIntent().getStringExtra("date");
        year = getIntent().getStringExtra("intent_year");
        month = getIntent().getStringExtra("intent_month");
        day = getIntent().getStringExtra("intent_day");
        todaytime.setText(date);
        // A start time passed in is filled in and locked, so the user can only pick the end time.
        if (!TextUtils.isEmpty(startTimeIntent)) {
            et_booked_start_time.setText(startTimeIntent);
            et_booked_start_time.setEnabled(false);
        }
        // A preset room is locked too, and submitMeetingRoomBook then sends room_id from the
        // intent instead of a wheel position.
        if (!TextUtils.isEmpty(room_name)) {
            meeting_room.setText(room_name);
            meeting_room.setEnabled(false);
        }
    }

    /**
     * get MeetingRoom listToString
     */
    private void listToString() {
        dbManger = MeetingRoomDBManager.getInstance(this);
        meetingRoomList = dbManger.getMeetingRoomsListFromDB(0);
        // The array is sized from the same list query and filled in list order, one name per room.
        rooms = new String[dbManger.getMeetingRoomsListFromDB(0).size()];
        for (int i = 0; i < dbManger.getMeetingRoomsListFromDB(0).size(); i++) {
            rooms[i] = dbManger.getMeetingRoomsListFromDB(0).get(i).getRoom_name(); // 房间
        }
    }

    /**
     * 事件初始化
     */
    private void init() {
        ll_time = (LinearLayout) findViewById(R.id.book_meeting_room_choose_time);
        ll_room = (LinearLayout) findViewById(R.id.book_meeting_room_choose_room);

        todaytime = (TextView) findViewById(R.id.book_meeting_room_tv_todaytime); // 时间栏

        // 各个内容姓名栏
        et_meeting_name = (EditText) findViewById(R.id.book_meeting_room_conference_name_et); // 会议名称
        et_booked_start_time = (EditText) findViewById(R.id.book_meeting_room_starttime_et); // 开始时间
        et_booked_end_time = (EditText) findViewById(R.id.book_meeting_room_endtime_et); // 结束时间
        meeting_room = (EditText) findViewById(R.id.book_meeting_room_et); // 会议室
        meeting_details = (EditText) findViewById(R.id.book_meeting_room_details_et); // 会议内容

        // 按钮
        btn_ok = (Button) findViewById(R.id.book_meeting_room_ok_btn);
        time_ok = (TextView) findViewById(R.id.book_meeting_room_time_ok);
        room_ok = (TextView) findViewById(R.id.book_meeting_room_room_ok);

        book_meeting_room_show_ll = (LinearLayout) findViewById(R.id.book_meeting_room_show_ll);
        wheelViewTime = (WheelView) findViewById(R.id.wheelview_time); // 时间弹出框
        wheelViewRoom = (WheelView) findViewById(R.id.wheelview_room); // 会议弹出框

        book_meeting_room_show_ll.setOnClickListener(this);
        et_booked_start_time.setOnClickListener(this);
        et_booked_end_time.setOnClickListener(this);
        meeting_room.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        time_ok.setOnClickListener(this);
        room_ok.setOnClickListener(this);

        wheelViewTime.setAdapter(new ArrayWheelAdapter(times));

        // Preselects index 2, which is "9:00", so the wheel does not open at the first slot.
        wheelViewTime.setCurrentItem(2);

        wheelViewRoom.setAdapter(new ArrayWheelAdapter(rooms));
        wheelViewRoom.setCurrentItem(2);
    }

    /**
     * 预订会议室的请求接口
     */
    private void submitMeetingRoomBook() {
        // Blocks the page until the request returns; SubmitMeetingRoomTask.onPostExecute cancels
        // it.
        proDialog = ProgressDialog.show(this, null, "正在加载数据，请稍后...", true);
        SubmitMeetingRoomTask submit = new SubmitMeetingRoomTask();
        if (!TextUtils.isEmpty(room_name)) {
            submit.addNameValuePair("room_id", room_id);
        } else {
            // The position confirmed with OK indexes meetingRoomList, the same position whose name
            // was shown from rooms.
            submit.addNameValuePair("room_id", meetingRoomList.get(roomFlag).getMeetingroom_id());
        }
        submit.addNameValuePair("title", title);
        // Builds the day as year-month-day from the three intent extras, for example "2" "5" "9"
        // gives "2-5-9", with no zero padding.
        submit.addNameValuePair("dateday", year + "-" + month + "-" + day);
        submit.addNameValuePair("start_time", startTime);
        submit.addNameValuePair("end_time", endTime);
        submit.addNameValuePair("description", description);
        submit.addNameValuePair("uid", CompanyIdEngine.userInfo.user_Id);

        String url = URLHandler.getReqeust("meetingbooking");
        submit.execute(url);
    }

    /**
     * 预订内容信息验证
     */
    private void checkInfo() {
        // Each value is trimmed, so a field holding only spaces counts as empty.
        title = et_meeting_name.getText().toString().trim();
        startTime = et_booked_start_time.getText().toString().trim();
        endTime = et_booked_end_time.getText().toString().trim();
        roomName = meeting_room.getText().toString().trim();
        description = meeting_details.getText().toString().trim();

        // Checks run in the order name, start, end, room; only the first empty one shows a toast,
        // and no request is sent.
        if (TextUtils.isEmpty(title)) {
            ToastManager.getInstance().show(BookAMeetingRoomActivity.this, R.string.action_meeting_name_not_empty, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(startTime)) {
            ToastManager.getInstance().show(BookAMeetingRoomActivity.this, R.string.action_meeting_start_time_not_empty, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(endTime)) {
            ToastManager.getInstance().show(BookAMeetingRoomActivity.this, R.string.action_meeting_end_time_not_empty, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(roomName)) {
            ToastManager.getInstance().show(BookAMeetingRoomActivity.this, R.string.action_meeting_room_name_not_empty, Toast.LENGTH_SHORT);
        } else {
            if (TextUtils.isEmpty(description)) {
                description = "";
            }

            // With a preset start time the wheel never set startTimeFlag, so its index is found by
            // matching the text against times.
            if (!TextUtils.isEmpty(startTimeIntent)) {
                for (int i = 0; i < times.length; i++) {
                    if (startTime.equals(times[i])) {
                        startTimeFlag = i;
                    }
                }
            }
            // For example, start "9:00" is index 2 and end "10:00" is index 4, so 2 < 4 and the
            // booking is submitted; equal indexes or an earlier end show the time warning instead.
            if (startTimeFlag >= endTimeFlag) {
                ToastManager.getInstance().show(BookAMeetingRoomActivity.this, R.string.action_book_meeting_time_judge, Toast.LENGTH_SHORT);
            } else {
                submitMeetingRoomBook();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_meeting_room_show_ll:// 显示点击消失
                // Tapping the page background hides whichever wheel panel is open.
                if (ll_time.getVisibility() == View.VISIBLE || ll_room.getVisibility() == View.VISIBLE) {
                    ll_time.setVisibility(View.GONE);
                    ll_room.setVisibility(View.GONE);
                }
                break;
            case R.id.book_meeting_room_conference_name_et:
                if (ll_time.getVisibility() == View.VISIBLE || ll_room.getVisibility() == View.VISIBLE) {
                    ll_time.setVisibility(View.GONE);
                    ll_room.setVisibility(View.GONE);
                }
                break;

            case R.id.book_meeting_room_starttime_et:
                // Hides the keyboard opened from either free-text field so it does not cover the
                // wheel panel.
                imm.hideSoftInputFromWindow(et_meeting_name.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(meeting_details.getWindowToken(), 0);

                // Marks the coming time OK press as filling the start time; only one wheel panel
                // is visible at a time.
                flag = 0;
                ll_time.setVisibility(View.VISIBLE);
                ll_room.setVisibility(View.GONE);
                // Takes focus off the name field so its keyboard does not come back, while touch
                // can still focus it again.
                if (et_meeting_name.hasFocus()) {
                    et_meeting_name.setFocusable(false);
                    et_meeting_name.setFocusableInTouchMode(true);
                }
                break;
            case R.id.book_meeting_room_endtime_et:
                imm.hideSoftInputFromWindow(et_meeting_name.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(meeting_details.getWindowToken(), 0);
                flag = 1;
                ll_time.setVisibility(View.VISIBLE);
                ll_room.setVisibility(View.GONE);

                break;
            case R.id.book_meeting_room_et:
                imm.hideSoftInputFromWindow(et_meeting_name.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(meeting_details.getWindowToken(), 0);
                ll_time.setVisibility(View.GONE);
                ll_room.setVisibility(View.VISIBLE);

                break;
            case R.id.book_meeting_room_details_et:
                ll_time.setVisibility(View.GONE);
                ll_room.setVisibility(View.GONE);
                break;
            case R.id.book_meeting_room_ok_btn:
                checkInfo();

                break;
            case R.id.book_meeting_room_time_ok:
                // The flag set when the panel was opened decides whether the picked slot goes to
                // the start or the end field, and its index is stored alongside.
                if (flag == 0) {
                    et_booked_start_time.setText(times[wheelViewTime.getCurrentItem()]);
                    startTimeFlag = wheelViewTime.getCurrentItem();
                } else if (flag == 1) {
                    et_booked_end_time.setText(times[wheelViewTime.getCurrentItem()]);
                    endTimeFlag = wheelViewTime.getCurrentItem();
                }
                ll_time.setVisibility(View.GONE);

                break;
            case R.id.book_meeting_room_room_ok:
                ll_time.setVisibility(View.GONE);
                ll_room.setVisibility(View.GONE);
                // The displayed name and the position that submitMeetingRoomBook sends are both
                // taken here, as time_ok keeps its own.
                meeting_room.setText(rooms[wheelViewRoom.getCurrentItem()]);
                roomFlag = wheelViewRoom.getCurrentItem();
                ll_room.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back first closes an open time or room panel and consumes the key; only with no panel
        // open does it close the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ll_time.getVisibility() == View.VISIBLE) {
                ll_time.setVisibility(View.GONE);
                return result;
            } else if (ll_room.getVisibility() == View.VISIBLE) {
                ll_room.setVisibility(View.GONE);
                return result;
            }
            this.finish();
        }
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * 预约会议室
     */
    class SubmitMeetingRoomTask extends HttpPostTask {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null result shows the failure toast and no dialog.
            if (result == null) {
                ToastManager.getInstance().show(BookAMeetingRoomActivity.this, R.string.booked_meeting_room_fail, Toast.LENGTH_SHORT);
            } else {
                try {
                    JSONObject object = new JSONObject(result);
                    // A reply missing status or message throws JSONException; it is caught, so no
                    // dialog is shown.
                    boolean status = object.getBoolean("status");
                    String message = object.getString("message");
                    if (status) {
                        // Success dialog repeats the date, the time range, the title and the room
                        // name typed in the form.
                        new RemindDialog.Builder(BookAMeetingRoomActivity.this)
                                .setTitle(R.string.success_meeting_room)
                                .setMessage(getResources().getString(R.string.already_meeting_room) + year + getResources().getString(R.string.meetingroom_cancel_year) + month
                                        + getResources().getString(R.string.meetingroom_cancel_month) + day + getResources().getString(R.string.meetingroom_cancel_day) + startTime + "-"
                                        + endTime + title + roomName)
                                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Closing the page only after the user confirms keeps the
                                        // confirmation visible.
                                        BookAMeetingRoomActivity.this.finish();

                                    }

                                }).create().show();
                    } else if (!status) {
                        // On failure the server's message is shown and the form stays open, so the
                        // user can change it and submit again.
                        new RemindDialog.Builder(BookAMeetingRoomActivity.this).setTitle(R.string.fail_meeting_room).setMessage(message)
                                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                }).create().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs after every outcome, including a parse failure, so the progress dialog from
            // submitMeetingRoomBook always goes away.
            if (proDialog.isShowing()) {
                proDialog.cancel();
            }
        }
    }
}
