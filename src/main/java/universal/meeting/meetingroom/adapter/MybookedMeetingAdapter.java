/*
 * Backs the list of the current user's booked meetings. loadData pulls the rows from
 * MeetingRoomDBManager, and getView binds each one into a recycled row. In every row, the
 * room-name label and the remove button share one click listener. That listener reads the row
 * position from the clicked view's tag, then either shows the room's details dialog or asks the
 * user to confirm the cancellation. A confirmed delete is handed to the MyBookedMeetingEngine
 * given through setMyBookedMeetingEngine.
 */
package universal.meeting.meetingroom.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import universal.meeting.R;
import universal.meeting.meetingroom.dao.MeetingRoomDBManager;
import universal.meeting.meetingroom.dao.db.MeetingRoom;
import universal.meeting.meetingroom.dao.db.MyBookedMeeting;
import universal.meeting.meetingroom.engine.MyBookedMeetingEngine;
import universal.meeting.meetingroom.tool.MeetingRoomDetailsDialog;
import universal.meeting.meetingroom.tool.RemindDialog;

/**
 * @Description 已预定会议室
 *              adapter
 * 
 */
public class MybookedMeetingAdapter extends BaseAdapter {
	/**
	 * Null until loadData runs; getCount reports 0 meanwhile, so no row is requested before the
	 * list exists.
	 */
	private List<MyBookedMeeting> myBookedMeetingList = null;
	/**
	 * Scratch state reused by every getView call; it only holds the row currently being bound.
	 */
	private MyBookedMeeting bookedMeeting;
	private Context context;
	private MeetingRoom meetingRoom;
	private MeetingRoomDBManager meetingRoomDBManager;
	private OnViewClickListener onViewClickListener;
	private MyBookedMeetingEngine myBookedMeetingEngine;
	private Holder holder;
	private RemindDialog remindDialog;
	private Dialog dialog;

	public MybookedMeetingAdapter(Context context) {
		this.context = context;
		meetingRoomDBManager = MeetingRoomDBManager.getInstance(context);
		// One listener instance serves every row and tells rows apart by the position tag set in
		// getView.
		onViewClickListener = new OnViewClickListener();
	}

	@Override
	public int getCount() {
		return myBookedMeetingList != null ? myBookedMeetingList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return myBookedMeetingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		bookedMeeting = (MyBookedMeeting) getItem(position);
		// A new row is inflated and its views are looked up once. A recycled row reuses the Holder
		// stored as its tag, and its listeners are already attached.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.meetingroom_mybooked_list_item, null);
			holder = new Holder();
			holder.meetingroom_mybookedroom_tv_date = (TextView) convertView
					.findViewById(R.id.meetingroom_mybookedroom_tv_date);
			holder.meetingroom_mybookedroom_tv_title = (TextView) convertView
					.findViewById(R.id.meetingroom_mybookedroom_tv_title);
			holder.meetingroom_mybookedroom_tv_time = (TextView) convertView
					.findViewById(R.id.meetingroom_mybookedroom_tv_time);
			holder.meetingroom_mybookedroom_tv_room_name = (TextView) convertView
					.findViewById(R.id.meetingroom_mybookedroom_tv_room_name);
			holder.meetingroom_mybookedroom_tv_description = (TextView) convertView
					.findViewById(R.id.meetingroom_mybookedroom_tv_description);
			holder.remove = (Button) convertView.findViewById(R.id.remove);
			holder.meetingroom_mybookedroom_tv_room_name
					.setOnClickListener(onViewClickListener);
			holder.remove.setOnClickListener(onViewClickListener);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// dateday is read as yyyy-MM-dd, so characters 5-7 and 8-10 give MM.dd. A shorter string
		// throws StringIndexOutOfBoundsException.
		holder.meetingroom_mybookedroom_tv_date.setText(bookedMeeting
				.getDateday().subSequence(5, 7)
				+ "."
				+ bookedMeeting.getDateday().subSequence(8, 10));
		holder.meetingroom_mybookedroom_tv_title.setText(bookedMeeting
				.getTitle());
		// Both times are cut to their first five characters, so HH:mm:ss values show as
		// HH:mm~HH:mm.
		holder.meetingroom_mybookedroom_tv_time.setText(bookedMeeting
				.getStart_time().subSequence(0, 5)
				+ "~"
				+ bookedMeeting.getEnd_time().subSequence(0, 5));
		holder.meetingroom_mybookedroom_tv_room_name.setText(bookedMeeting
				.getRoomname());
		holder.meetingroom_mybookedroom_tv_description.setText(bookedMeeting
				.getDescription());
		// Tags are rewritten on every bind, so a click on a recycled row resolves to the position
		// it shows now, not the one it was created for.
		holder.meetingroom_mybookedroom_tv_room_name.setTag(position);
		holder.remove.setTag(position);
		return convertView;
	}

	/**
	 * 删除会议室
	 */
	public void deleteBookedMeetingRoom(final MyBookedMeeting myBookedMeeting) {
		RemindDialog.Builder builder = new RemindDialog.Builder(context);
		builder.setMessage(context.getResources().getString(
				R.string.meetingroom_cancel_confirm)
				+ getDateFormatInfo(myBookedMeeting));
		builder.setTitle("");
		builder.setNegativeButton(R.string.meetingroom_back,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.meetingroom_sure,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// If no engine has been set, confirming only closes the dialog and nothing
						// is deleted.
						if (myBookedMeetingEngine != null)
							myBookedMeetingEngine
									.deleteBookedMeetingRoom(myBookedMeeting);
					}
				});
		builder.create().show();
	}

	/**
	 * 显示删除会议室的结果
	 */
	public void deleteBookedMeetingRoomResultShowDialog(
			final MyBookedMeeting myBookedMeeting, String title, String content) {
		RemindDialog.Builder builder = new RemindDialog.Builder(context);
		// The caller's content comes first, followed by the same date, time and room text used in
		// the confirmation dialog.
		builder.setMessage(content + getDateFormatInfo(myBookedMeeting));
		builder.setTitle(title);
		builder.setPositiveButton(R.string.meetingroom_sure,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 展示会议室详情
	 */
	public void showBookedMeetingRoom(final MyBookedMeeting myBookedMeeting) {
		// Room details come from the local room table by the booking's room id, not from the
		// booking row itself.
		meetingRoom = meetingRoomDBManager
				.getMeetingRoomByRoomId(myBookedMeeting.getRoomid());
		dialog = new MeetingRoomDetailsDialog(context, meetingRoom,
				R.style.MeetingRoomDialog);
		dialog.show();
	}

	public MyBookedMeetingEngine getMyBookedMeetingEngine() {
		return myBookedMeetingEngine;
	}

	public void setMyBookedMeetingEngine(
			MyBookedMeetingEngine myBookedMeetingEngine) {
		this.myBookedMeetingEngine = myBookedMeetingEngine;
	}

	public void loadData() {
		myBookedMeetingList = meetingRoomDBManager.getMyBookedRoomListFromDB();
		notifyDataSetChanged();
	}

	/**
	 * The manager's count of earlier meetings works as an index into the list loadData shows,
	 * because both use the same user and status filters and the list is sorted by Dateday.
	 * Subtracting one selects the last earlier meeting. Example: 3 earlier meetings gives index 2,
	 * and none gives -1. When the manager returns -1 for no meetings, or when an exception occurs,
	 * the result is -2.
	 */
	public int getNearestDatePosition(Calendar calendar) {
		int currentPosition = 0;
		try {
			currentPosition = meetingRoomDBManager
					.getMyBookedMeetingPositionWithDate(calendar);
		} catch (Exception e) {
			e.printStackTrace();
			currentPosition = -1;
		}

		return currentPosition - 1;
	}

	public class OnViewClickListener implements View.OnClickListener {
		MyBookedMeeting myBookedMeeting;
		int position;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.remove:
				// The position comes from the tag set in getView, and the item is re-read from the
				// current list.
				position = (Integer) v.getTag();
				myBookedMeeting = (MyBookedMeeting) getItem(position);
				deleteBookedMeetingRoom(myBookedMeeting);
				break;
			case R.id.meetingroom_mybookedroom_tv_room_name:
				position = (Integer) v.getTag();
				myBookedMeeting = (MyBookedMeeting) getItem(position);
				showBookedMeetingRoom(myBookedMeeting);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Builds text of the form yyyy<year>MM<month>dd<day> <am/pm> HH:mm-HH:mm followed directly by
	 * the room name, with the labels taken from string resources. The booking's room id must exist
	 * in the local room table, since the room name is read from that lookup's result.
	 */
	public String getDateFormatInfo(MyBookedMeeting myBookedMeeting) {
		StringBuilder info = new StringBuilder();
		meetingRoom = meetingRoomDBManager
				.getMeetingRoomByRoomId(myBookedMeeting.getRoomid());
		// 拼装消息
		info.append(myBookedMeeting.getDateday().substring(0, 4)
				+ context.getResources().getString(
						R.string.meetingroom_cancel_year)
				+ myBookedMeeting.getDateday().substring(5, 7)
				+ context.getResources().getString(
						R.string.meetingroom_cancel_month)
				+ myBookedMeeting.getDateday().substring(8)
				+ context.getResources().getString(
						R.string.meetingroom_cancel_day)
				+ " ");
		// The hour's first two characters are compared as text. 09 sorts below 12 and picks the
		// morning label; 12 and later pick the afternoon label.
		if (myBookedMeeting.getStart_time().substring(0, 2).compareTo("12") < 0) {
			info.append(context.getResources().getString(
					R.string.meetingroom_cancel_am)
					+ " ");
		} else {
			info.append(context.getResources().getString(
					R.string.meetingroom_cancel_pm)
					+ " ");
		}
		// 添加时间
		info.append(myBookedMeeting.getStart_time().substring(0, 5) + "-"
				+ myBookedMeeting.getEnd_time().substring(0, 5));
		// 添加预定的会议室名称
		info.append(meetingRoom.getRoom_name());
		return info.toString();
	}

	/**
	 * Caches a row's views so that recycled rows skip findViewById.
	 */
	private class Holder {
		TextView meetingroom_mybookedroom_tv_date;
		TextView meetingroom_mybookedroom_tv_title;
		TextView meetingroom_mybookedroom_tv_time;
		TextView meetingroom_mybookedroom_tv_room_name;
		TextView meetingroom_mybookedroom_tv_description;
		Button remove;
	}

}
