/*
 * Renders a grid of meeting rooms against half-hour time columns for one day, and turns taps on
 * the grid into booking or booking-detail screens. getView inflates or reuses a row, links its
 * horizontal scroll view with the header's, clears every time cell to a free state, then paints
 * each booking from data onto the row whose room id matches. Each cell carries its state, room,
 * row and column as view tags. AddListener maps a tapped view to its cell, and clickAction reads
 * those tags to open details, move the selection, or start a booking. The xFlag/yFlag selection is
 * shared between the click path and the next redraw. setShowMRData and setData must both be called
 * with non-null lists before the list first draws.
 */
package universal.meeting.meetingroom.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import universal.meeting.R;
import universal.meeting.auth.AuthManager;
import universal.meeting.meetingroom.activity.BookAMeetingRoomActivity;
import universal.meeting.meetingroom.activity.BookMeetingDetailsActivity;
import universal.meeting.meetingroom.dao.db.MeetingRoom;
import universal.meeting.meetingroom.model.MeetingRoomBookedInfo;
import universal.meeting.meetingroom.tool.MeetingRoomDetailsDialog;
import universal.meeting.meetingroom.tool.MyScrollView;
import universal.meeting.util.ToastManager;

public class HListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Row position of the selected free cell, or -1 when nothing is selected; it is compared
	 * against each cell's tag_xFlay during getView.
	 */
	private int xFlag = -1;
	/**
	 * Column index (1..25) of the selected free cell, or -1 when nothing is selected.
	 */
	private int yFlag = -1;
	/**
	 * Gets one holder for each row view this adapter inflates; reused rows are not added again.
	 */
	public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();
	LayoutInflater mInflater;
	/**
	 * When false, a second tap on a selected free cell shows a message instead of opening the
	 * booking screen.
	 */
	private boolean isOrder = false;
	/**
	 * Bookings to paint; each one is matched to a row by room id and to columns by exact string
	 * match of its start and end times against the time array.
	 */
	private List<MeetingRoomBookedInfo> data;
	/**
	 * Rooms shown, one per row; this list sets the row count.
	 */
	private List<MeetingRoom> showMRData;
	int id_row_layout;

	/**
	 * Header layout; it must contain a MyScrollView with id myscrollview so row scrolling can be
	 * linked to it.
	 */
	RelativeLayout mHead;

	private String year;
	private String month;
	private String day;
	/**
	 * Half-hour boundaries, 25 entries; grid column j (1..25) begins at time[j-1], so column 1 is
	 * the 08:00 slot and column 25 begins at 20:00.
	 */
	private String[] time = { "08:00", "08:30", "09:00", "09:30", "10:00",
			"10:30", "11:00", "11:30", "12:00", "12:30", "13:00", "13:30",
			"14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00",
			"17:30", "18:00", "18:30", "19:00", "19:30", "20:00" };

	public HListViewAdapter(Context context, int id_row_layout,
			RelativeLayout mHead, String year, String month, String day,
			boolean isOrder) {
		this.id_row_layout = id_row_layout;
		this.context = context;
		this.mHead = mHead;
		mInflater = LayoutInflater.from(context);
		this.year = year;
		this.month = month;
		this.day = day;
		this.isOrder = isOrder;

	}

	@Override
	public int getCount() {
		// Throws if setShowMRData has not been called yet.
		return showMRData.size();
	}

	@Override
	public Object getItem(int position) {
		return showMRData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {

		Log.i("shuai", "" + (convertView == null));
		ViewHolder holder = null;
		// On the first use of a row view, look up all 26 cells once, keep them in a holder, and
		// link the scroll views; reused views skip this and take the holder from the tag.
		if (convertView == null) {
			// Holds the context's monitor while the new row is built.
			synchronized (context) {
				convertView = mInflater.inflate(id_row_layout, null);
				holder = new ViewHolder();

				MyScrollView scrollView1 = (MyScrollView) convertView
						.findViewById(R.id.myscrollview);

				holder.scrollView = scrollView1;

				this.initTextView(holder, convertView);

				MyScrollView headSrcrollView = (MyScrollView) mHead
						.findViewById(R.id.myscrollview);

				// Two-way link: scrolling the header moves this row, and scrolling this row moves
				// the header, so the new row's time columns stay aligned with the header.
				headSrcrollView
						.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
								scrollView1));
				scrollView1
						.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
								headSrcrollView));
				convertView.setTag(holder);
				this.mHolderList.add(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Resets every cell of this row, because a reused view may still show the bookings of the
		// room it displayed before.
		holder.tv[0].setText(showMRData.get(position).getRoom_name());
		holder.tv[0].setBackgroundResource(R.drawable.meeting_room_name_bg);
		for (int j = 1; j < holder.tv.length; j++) {
			holder.tv[j].setTextColor(Color.TRANSPARENT);
			if (j % 2 == 0) {
				holder.tv[j].setBackgroundResource(R.drawable.table_light);
			} else {
				holder.tv[j].setBackgroundResource(R.drawable.table_dark);
			}

			// State 2 marks a free cell. clickAction reads this tag, so every cell must have it
			// before any tap happens.
			holder.tv[j].setTag(R.id.tag_isorder, 2);
			holder.tv[j].setTag(R.id.tag_meeting_room_name,
					showMRData.get(position).getRoom_name());
			holder.tv[j].setTag(R.id.tag_meeting_room_id,
					showMRData.get(position).getMeetingroom_id());
			holder.tv[j].setTag(R.id.tag_xFlay, position);
			holder.tv[j].setTag(R.id.tag_yFlay, j);

			// Re-highlights the selected cell when its row is redrawn. For example, xFlag 3 and
			// yFlag 5 mark column 5 of row 3 only.
			if (xFlag == (Integer) holder.tv[j].getTag(R.id.tag_xFlay)
					&& yFlag == (Integer) holder.tv[j].getTag(R.id.tag_yFlay)) {
				holder.tv[j].setBackgroundResource(R.drawable.add_selected);
			}

		}

		// Scans every booking for every row, so the cost grows with rows times bookings; rooms
		// with no matching booking keep the free state set above.
		for (int i = 0; i < data.size(); i++) {
			if (showMRData.get(position).getMeetingroom_id()
					.equals(data.get(i).getRoomid())) {
				String startTime = data.get(i).getStart_time();
				String endTime = data.get(i).getEnd_time();

				int tagStart = 0;
				int tagEnd = 0;
				// Turns the time strings into indexes; a time that matches no entry leaves its
				// index at 0.
				for (int j = 0; j < time.length; j++) {
					if (time[j].equals(startTime)) {
						tagStart = j;
					}
					if (time[j].equals(endTime)) {
						tagEnd = j;

					}
				}

				// Converts the start index to a column, because column j begins at time[j-1]. The
				// end index is used as is, so its column is the last half hour before the end
				// time. Example: a booking from "09:00" to "10:00" gives start index 2 and end
				// index 4, so it paints columns 3 and 4.
				tagStart = tagStart + 1;

				// Visits every column of the row, not only the booked range, so cells outside the
				// range also get text size 15 and tag_hit 0.
				for (int j = 1; j < holder.tv.length; j++) {
					holder.tv[j].setTextSize(15);
					// A cell that has never been marked as the start or end of a booking keeps its
					// text hidden.
					if (holder.tv[j].getTag(R.id.tag_show_tv) == null) {
						holder.tv[j].setTextColor(Color.TRANSPARENT);
					}
					if (j >= tagStart && j <= tagEnd) {

						// A one-slot booking shows both times in the same cell. For example,
						// "09:00" to "09:30" gives start 3 and end 3.
						if (j == tagStart && j == tagEnd) {
							holder.tv[j].setTag(R.id.tag_show_tv, 1);
							holder.tv[j].setTag(R.id.tag_time_show_one,
									startTime + "\n" + endTime);
						} else {
							if (j == tagStart) {
								holder.tv[j].setTag(R.id.tag_show_tv, 0);
								holder.tv[j].setTag(R.id.tag_start_time, startTime
										+ "\n");
							}

							if (j == tagEnd) {
								holder.tv[j].setTag(R.id.tag_show_tv, 0);
								holder.tv[j].setTag(R.id.tag_end_time, "\n"
										+ endTime);
							}
						}
						// Compares the booking's phone field with the signed-in account's user
						// name to pick the own-booking (blue) or other-booking (gray) style.
						if (data.get(i).getBookingpeopleTel()
								.equals(AuthManager.getInstance().getAccount()
										.getUserName())) {

							// Only the start, end, or single cell gets text; middle cells get only
							// a background.
							if (j == tagStart && j == tagEnd) {
								holder.tv[j]
										.setText(""
												+ holder.tv[j]
														.getTag(R.id.tag_time_show_one));
								holder.tv[j]
										.setBackgroundResource(R.drawable.table_blue_line_bottom);
								holder.tv[j].setTextColor(Color.WHITE);
							} else if (j == tagEnd) {

								holder.tv[j].setTextColor(Color.WHITE);
								holder.tv[j]
										.setBackgroundResource(R.drawable.table_blue_line_bottom);

								holder.tv[j].setText(""
										+ holder.tv[j].getTag(R.id.tag_end_time));

							} else if (j == tagStart) {
								holder.tv[j].setTextColor(Color.WHITE);

								holder.tv[j]
										.setText(""
												+ holder.tv[j]
														.getTag(R.id.tag_start_time));

								holder.tv[j]
										.setBackgroundResource(R.drawable.table_blue);

							} else {

								holder.tv[j]
										.setBackgroundResource(R.drawable.table_blue);
							}

							// The booking object travels with the cell so clickAction can pass it
							// to the detail screen.
							holder.tv[j].setTag(R.id.tag_book_meeting_one_detail, data.get(i));

							// State 0 means the cell belongs to the current user's own booking.
							holder.tv[j].setTag(R.id.tag_isorder, 0);

						} else {
							if (j == tagStart && j == tagEnd) {
								holder.tv[j]
										.setTextColor(context.getResources()
												.getColor(
														R.color.time_tv_lightgray));
								holder.tv[j]
										.setText(""
												+ holder.tv[j]
														.getTag(R.id.tag_time_show_one));
								holder.tv[j]
										.setBackgroundResource(R.drawable.table_gray_line_bottom);

							} else if (j == tagEnd) {

								holder.tv[j]
										.setTextColor(context.getResources()
												.getColor(
														R.color.time_tv_lightgray));
								holder.tv[j]
										.setBackgroundResource(R.drawable.table_gray_line_bottom);

								holder.tv[j].setText(""
										+ holder.tv[j].getTag(R.id.tag_end_time));

							} else if (j == tagStart) {
								holder.tv[j]
										.setTextColor(context.getResources()
												.getColor(
														R.color.time_tv_lightgray));
								holder.tv[j]
										.setText(""
												+ holder.tv[j]
														.getTag(R.id.tag_start_time));

								holder.tv[j]
										.setBackgroundResource(R.drawable.table_gray);

							} else {

								holder.tv[j]
										.setBackgroundResource(R.drawable.table_gray);
							}

							// State 1 means the cell belongs to another person's booking; the
							// detail screen gets isOwnOrder "1".
							holder.tv[j].setTag(R.id.tag_isorder, 1);

							holder.tv[j].setTag(R.id.tag_book_meeting_one_detail, data.get(i));

						}
					}
					// tag_hit is reset to 0 on every redraw; clickAction sets it to 1 when it
					// starts a booking.
					holder.tv[j].setTag(R.id.tag_hit, 0);

				}
			}
		}

		// Listeners are replaced on every bind, because a reused view can now show a different
		// position and each listener records the position it was created for.
		clickListener(holder, position);

		return convertView;
	}

	public List<MeetingRoomBookedInfo> getData() {
		return data;
	}

	public void setData(List<MeetingRoomBookedInfo> data) {
		this.data = data;
	}

	public List<MeetingRoom> getShowMRData() {
		return showMRData;
	}

	public void setShowMRData(List<MeetingRoom> showMRData) {
		this.showMRData = showMRData;
	}

	/**
	 * Cache for one row: tv[0] is the room-name cell, and tv[1..25] are the time columns in the
	 * same order as the time array.
	 */
	class ViewHolder {
		MyScrollView scrollView;
		private TextView[] tv = new TextView[26];
	}

	/**
	 * Copies a scroll position onto another scroll view with smoothScrollTo; one instance is
	 * registered in each direction between a row and the header.
	 */
	class OnScrollChangedListenerImp implements MyScrollView.OnScrollChangedListener {
		ScrollView mScrollViewArg;

		public OnScrollChangedListenerImp(ScrollView scrollViewar) {
			mScrollViewArg = scrollViewar;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			mScrollViewArg.smoothScrollTo(l, t);
		}

	}

	/**
	 * Created for each cell on each bind; it keeps the row position and holder so a tap can be
	 * resolved to the room and to the cell that holds the tags.
	 */
	class AddListener implements View.OnClickListener {
		private int position;
		private ViewHolder holder;
		public AddListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The room-name cell opens a details dialog for the room at this row. View ids
			// tv18..tv42 map in order to columns 1..25.
			switch (v.getId()) {
				case R.id.tv1 :

					Dialog dialog = new MeetingRoomDetailsDialog(context,
							HListViewAdapter.this.showMRData.get(position),
							R.style.MeetingRoomDialog);
					dialog.show();

					break;
				case R.id.tv18 :
					clickAction(holder.tv[1]);
					break;
				case R.id.tv19 :
					clickAction(holder.tv[2]);
					break;
				case R.id.tv20 :
					clickAction(holder.tv[3]);
					break;
				case R.id.tv21 :
					clickAction(holder.tv[4]);
					break;
				case R.id.tv22 :
					clickAction(holder.tv[5]);
					break;
				case R.id.tv23 :
					clickAction(holder.tv[6]);
					break;
				case R.id.tv24 :
					clickAction(holder.tv[7]);
					break;
				case R.id.tv25 :
					clickAction(holder.tv[8]);
					break;
				case R.id.tv26 :
					clickAction(holder.tv[9]);
					break;
				case R.id.tv27 :
					clickAction(holder.tv[10]);
					break;
				case R.id.tv28 :
					clickAction(holder.tv[11]);
					break;
				case R.id.tv29 :
					clickAction(holder.tv[12]);
					break;
				case R.id.tv30 :
					clickAction(holder.tv[13]);
					break;
				case R.id.tv31 :
					clickAction(holder.tv[14]);
					break;
				case R.id.tv32 :
					clickAction(holder.tv[15]);
					break;
				case R.id.tv33 :
					clickAction(holder.tv[16]);
					break;
				case R.id.tv34 :
					clickAction(holder.tv[17]);
					break;
				case R.id.tv35 :
					clickAction(holder.tv[18]);
					break;
				case R.id.tv36 :
					clickAction(holder.tv[19]);
					break;
				case R.id.tv37 :
					clickAction(holder.tv[20]);
					break;
				case R.id.tv38 :
					clickAction(holder.tv[21]);
					break;
				case R.id.tv39 :
					clickAction(holder.tv[22]);
					break;
				case R.id.tv40 :
					clickAction(holder.tv[23]);
					break;
				case R.id.tv41 :
					clickAction(holder.tv[24]);
					break;
				case R.id.tv42 :
					clickAction(holder.tv[25]);
					break;

				default :
					break;
			}

		}
	}

	/**
	 * Dispatches a tap on a time cell based on its tag_isorder state: 0 or 1 opens booking
	 * details, and 2 selects the cell or books it.
	 */
	private void clickAction(TextView v) {
		// Unboxing needs the tag to be set, which getView does for every time cell before
		// listeners are attached.
		int state = (Integer) v.getTag(R.id.tag_isorder);

		if (state == 0) {
			Intent meDetails = new Intent(context,
					BookMeetingDetailsActivity.class);
			meDetails.putExtra("book_meeting_room_order_detail",
					(MeetingRoomBookedInfo) v
							.getTag(R.id.tag_book_meeting_one_detail));
			meDetails.putExtra("isOwnOrder", "0");
			context.startActivity(meDetails);

		} else if (state == 1) {
			Intent otherDetails = new Intent(context,
					BookMeetingDetailsActivity.class);
			otherDetails.putExtra("book_meeting_room_order_detail",
					(MeetingRoomBookedInfo) v
							.getTag(R.id.tag_book_meeting_one_detail));
			otherDetails.putExtra("isOwnOrder", "1");
			context.startActivity(otherDetails);

		} else if (state == 2) {

			// The first tap on a free cell selects it. Redrawing moves the highlight; the redraw
			// takes place in a later layout pass, which reads the flags set right after.
			if (!(xFlag == (Integer) v.getTag(R.id.tag_xFlay) && yFlag == (Integer) v
					.getTag(R.id.tag_yFlay))) {
				notifyDataSetChanged();
				xFlag = (Integer) v.getTag(R.id.tag_xFlay);
				yFlag = (Integer) v.getTag(R.id.tag_yFlay);
			} else {
				// A second tap on the already selected cell tries to book it.
				if (!isOrder) {
					ToastManager.getInstance().show(context,
							R.string.action_book_meeting_over_time,
							Toast.LENGTH_SHORT);
				} else {
					Intent bookRoomIntent = new Intent(context,
							BookAMeetingRoomActivity.class);

					// Start time is the column's slot start with one leading zero removed. For
					// example, column 3 gives time[2] "09:00", which is sent as "9:00".
					bookRoomIntent.putExtra("book_meeting_room_start_time",
							time[(Integer) v.getTag(R.id.tag_yFlay) - 1].replaceFirst("^0", ""));
					// The date is sent joined with dots, and also as separate year, month and day
					// extras.
					bookRoomIntent.putExtra("date", year + "." + month + "." + day);
					bookRoomIntent.putExtra("meeting_book_name", v
							.getTag(R.id.tag_meeting_room_name).toString());
					bookRoomIntent.putExtra("meeting_room_id", v
							.getTag(R.id.tag_meeting_room_id).toString());
					bookRoomIntent.putExtra("intent_year", year);
					bookRoomIntent.putExtra("intent_month", month);
					bookRoomIntent.putExtra("intent_day", day);

					v.setTag(R.id.tag_hit, 1);
					context.startActivity(bookRoomIntent);
					// Clears the selection after a booking is started, so no cell is highlighted
					// on the next redraw.
					xFlag = -1;
					yFlag = -1;
				}

			}

		}

	}

	/**
	 * Fixed mapping from the layout's view ids to holder slots: tv1 is the name cell, and
	 * tv18..tv42 are columns 1..25. AddListener uses the same order.
	 */
	private void initTextView(ViewHolder holder, View convertView) {
		holder.tv[0] = (TextView) convertView.findViewById(R.id.tv1);
		holder.tv[1] = (TextView) convertView.findViewById(R.id.tv18);
		holder.tv[2] = (TextView) convertView.findViewById(R.id.tv19);
		holder.tv[3] = (TextView) convertView.findViewById(R.id.tv20);
		holder.tv[4] = (TextView) convertView.findViewById(R.id.tv21);
		holder.tv[5] = (TextView) convertView.findViewById(R.id.tv22);
		holder.tv[6] = (TextView) convertView.findViewById(R.id.tv23);
		holder.tv[7] = (TextView) convertView.findViewById(R.id.tv24);
		holder.tv[8] = (TextView) convertView.findViewById(R.id.tv25);
		holder.tv[9] = (TextView) convertView.findViewById(R.id.tv26);
		holder.tv[10] = (TextView) convertView.findViewById(R.id.tv27);
		holder.tv[11] = (TextView) convertView.findViewById(R.id.tv28);
		holder.tv[12] = (TextView) convertView.findViewById(R.id.tv29);
		holder.tv[13] = (TextView) convertView.findViewById(R.id.tv30);
		holder.tv[14] = (TextView) convertView.findViewById(R.id.tv31);
		holder.tv[15] = (TextView) convertView.findViewById(R.id.tv32);
		holder.tv[16] = (TextView) convertView.findViewById(R.id.tv33);
		holder.tv[17] = (TextView) convertView.findViewById(R.id.tv34);
		holder.tv[18] = (TextView) convertView.findViewById(R.id.tv35);
		holder.tv[19] = (TextView) convertView.findViewById(R.id.tv36);
		holder.tv[20] = (TextView) convertView.findViewById(R.id.tv37);
		holder.tv[21] = (TextView) convertView.findViewById(R.id.tv38);
		holder.tv[22] = (TextView) convertView.findViewById(R.id.tv39);
		holder.tv[23] = (TextView) convertView.findViewById(R.id.tv40);
		holder.tv[24] = (TextView) convertView.findViewById(R.id.tv41);
		holder.tv[25] = (TextView) convertView.findViewById(R.id.tv42);

	}

	private void clickListener(ViewHolder holder, int position) {
		holder.tv[0].setOnClickListener(new AddListener(position, holder));
		holder.tv[1].setOnClickListener(new AddListener(position, holder));
		holder.tv[2].setOnClickListener(new AddListener(position, holder));
		holder.tv[3].setOnClickListener(new AddListener(position, holder));
		holder.tv[4].setOnClickListener(new AddListener(position, holder));
		holder.tv[5].setOnClickListener(new AddListener(position, holder));
		holder.tv[6].setOnClickListener(new AddListener(position, holder));
		holder.tv[7].setOnClickListener(new AddListener(position, holder));
		holder.tv[8].setOnClickListener(new AddListener(position, holder));
		holder.tv[9].setOnClickListener(new AddListener(position, holder));
		holder.tv[10].setOnClickListener(new AddListener(position, holder));
		holder.tv[11].setOnClickListener(new AddListener(position, holder));
		holder.tv[12].setOnClickListener(new AddListener(position, holder));
		holder.tv[13].setOnClickListener(new AddListener(position, holder));
		holder.tv[14].setOnClickListener(new AddListener(position, holder));
		holder.tv[15].setOnClickListener(new AddListener(position, holder));
		holder.tv[16].setOnClickListener(new AddListener(position, holder));
		holder.tv[17].setOnClickListener(new AddListener(position, holder));
		holder.tv[18].setOnClickListener(new AddListener(position, holder));
		holder.tv[19].setOnClickListener(new AddListener(position, holder));
		holder.tv[20].setOnClickListener(new AddListener(position, holder));
		holder.tv[21].setOnClickListener(new AddListener(position, holder));
		holder.tv[22].setOnClickListener(new AddListener(position, holder));
		holder.tv[23].setOnClickListener(new AddListener(position, holder));
		holder.tv[24].setOnClickListener(new AddListener(position, holder));
		holder.tv[25].setOnClickListener(new AddListener(position, holder));
	}

}
