/*
 * Dialog that shows one meeting room's name, capacity, and projector and microphone availability,
 * all filled in from a MeetingRoom during onCreate.
 */
package universal.meeting.meetingroom.tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import universal.meeting.R;
import universal.meeting.meetingroom.dao.db.MeetingRoom;

/**
 * 此类为会议室的基本设施的对话框（设备信息）
 */

public class MeetingRoomDetailsDialog extends Dialog {

    private Context context;
    private TextView meetingRoomName;
    private TextView peopleNum;
    private TextView device;

    private MeetingRoom meetingRoom;
    private StringBuffer deviceStr;

    public MeetingRoomDetailsDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor sets the room that onCreate reads.
     */
    public MeetingRoomDetailsDialog(Context context, MeetingRoom meetingRoom, int theme) {
        super(context, theme);
        this.context = context;
        this.meetingRoom = meetingRoom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_room_details_dialog);
        // A new buffer is built on every onCreate, so earlier device text is never carried over.
        deviceStr = new StringBuffer();
        meetingRoomName = (TextView) findViewById(R.id.meeting_room_name);
        peopleNum = (TextView) findViewById(R.id.people_num);
        device = (TextView) findViewById(R.id.device);

        // Only the exact string "1" counts as present; any other value shows the absent wording.
        // With is_projector "1" and is_microphone "0", the device line reads 设备：有投影、无语音. Both
        // flags must be non-null, since equals is called on them.
        if (meetingRoom.getIs_projector().equals("1")) {
            deviceStr.append("有投影");
        } else {
            deviceStr.append("无投影");
        }
        if (meetingRoom.getIs_microphone().equals("1")) {
            deviceStr.append("、有语音");
        } else {
            deviceStr.append("、无语音");
        }

        meetingRoomName.setText(meetingRoom.getRoom_name());
        peopleNum.setText("可容纳人数：" + meetingRoom.getCapacity());
        device.setText("设备：" + deviceStr);
    }
}
