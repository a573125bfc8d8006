/*
 * Shows one booking received as a serialized intent extra, and turns its single action button into
 * either cancel or call, depending on the isOwnOrder extra. When the viewer made the booking, a
 * confirmation dialog sends a cancel request with the booking id through CancelBookTask. When the
 * request succeeds, a dialog is shown and the page closes once the user dismisses it. Otherwise
 * the button opens the phone dialer with the booker's number.
 */
package universal.meeting.meetingroom.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpPostTask;
import universal.meeting.meetingroom.model.MeetingRoomBookedInfo;
import universal.meeting.meetingroom.tool.RemindDialog;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;

/**
 * 预约会议室后的详情页面 用来给对方提供电话，取消
 */
public class BookMeetingDetailsActivity extends Activity {

    private TextView meeting_name, book_people, book_people_tel, meeting_details; // 会议名称,预订人信息,预订人电话,预订内容

    private TextView book_meeting_ok;

    private MeetingRoomBookedInfo meetingRoomInfo;

    /**
     * The value "0" means the viewer owns the booking; init and show both branch on it, so it must
     * not be null.
     */
    private String isOwnOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_meeting_details);
        Intent in = getIntent();
        /** 接收点击时传过来的值 **/
        meetingRoomInfo = (MeetingRoomBookedInfo) in.getSerializableExtra("book_meeting_room_order_detail");
        isOwnOrder = in.getStringExtra("isOwnOrder");

        // init wires the button before show sets its label, and both use the same isOwnOrder test.
        init();
        show();
    }

    /**
     * 事件初始化
     *
     * @Titile: init
     * @return void
     */
    private void init() {
        meeting_name = (TextView) findViewById(R.id.meeting_name);

        book_people = (TextView) findViewById(R.id.book_people);
        book_people_tel = (TextView) findViewById(R.id.book_people_tel);

        meeting_details = (TextView) findViewById(R.id.meeting_details);

        book_meeting_ok = (TextView) findViewById(R.id.book_meeting_ok);

        book_meeting_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isOwnOrder 为0操作者为订单人可取消预订
                if (isOwnOrder.equals("0")) {
                    // The confirmation names the date, the time range and the room, so the user
                    // can check which booking is being cancelled.
                    new RemindDialog.Builder(BookMeetingDetailsActivity.this)
                            .setMessage(getResources().getString(R.string.meetingroom_cancel_confirm) + meetingRoomInfo.getDateday() + meetingRoomInfo.getStart_time() + "-"
                                    + meetingRoomInfo.getEnd_time() + meetingRoomInfo.getRoomname()).setNegativeButton(R.string.btn_dialog_back, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }

                            }).setPositiveButton(R.string.btn_dialog_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The cancel request is built and sent only when the user
                                    // confirms; the back button just closes the dialog.
                                    CancelBookTask cancelBookTask = new CancelBookTask();
                                    cancelBookTask.addNameValuePair("id", meetingRoomInfo.getId());
                                    Log.e("id", meetingRoomInfo.getId() + "/////");
                                    String url = URLHandler.getReqeust("canclemeetingbooking");
                                    cancelBookTask.execute(url);

                                    dialog.dismiss();
                                }

                            }).create().show();
                }
                // 否则操作者为非订单人，可拨打预订人电话
                else {
                    // ACTION_DIAL opens the dialer with the number already filled in and leaves
                    // placing the call to the user.
                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + meetingRoomInfo.getBookingpeopleTel()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * 显示数据到页面上
     *
     * @Titile: show
     * @return void
     */
    private void show() {
        meeting_name.setText(meetingRoomInfo.getTitle());
        book_people.setText(getResources().getString(R.string.book_people_str) + meetingRoomInfo.getBookingpeople());
        book_people_tel.setText(meetingRoomInfo.getBookingpeopleTel());
        meeting_details.setText(meetingRoomInfo.getDescription());
        // Sets the button label to match the action init wired to it.
        if (isOwnOrder.equals("0")) {
            book_meeting_ok.setText(R.string.cancel_reservation);
        } else {
            book_meeting_ok.setText(R.string.contact_book_people);
        }
    }

    class CancelBookTask extends HttpPostTask {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("CancelBookTask+result", result + "/////");
            // A null result only shows the failure toast; the page stays open.
            if (result == null) {
                ToastManager.getInstance().show(BookMeetingDetailsActivity.this, R.string.meeting_room_cancel_fail, Toast.LENGTH_SHORT);
            } else {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean status = object.getBoolean("status");
                    String message = object.getString("message");
                    // Success shows a dialog whose OK closes the page; on failure the server's
                    // message is shown as a toast.
                    if (status) {
                        new RemindDialog.Builder(BookMeetingDetailsActivity.this)
                                .setTitle(R.string.meeting_room_cancel_success)
                                .setMessage(getResources().getString(R.string.already_cancel_meeting_room) + meetingRoomInfo.getDateday() + meetingRoomInfo.getStart_time() + "-"
                                        + meetingRoomInfo.getEnd_time() + meetingRoomInfo.getRoomname()).setPositiveButton(R.string.btn_dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // 取消成功后回到上一页
                                        BookMeetingDetailsActivity.this.finish();
                                    }

                                }).create().show();
                    } else if (!status) {
                        ToastManager.getInstance().show(BookMeetingDetailsActivity.this, message, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    // A reply that lacks status or message ends up here, so the user sees nothing.
                    e.printStackTrace();
                }
            }
        }
    }
}
