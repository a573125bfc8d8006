/*
 * Carries one booking as an immutable value: all twelve fields are set by the constructor, and no
 * method changes them afterwards. Only ten of the fields have getters; status and update_time are
 * stored but cannot be read through this class.
 */
package universal.meeting.meetingroom.model;

import java.io.Serializable;

/**
 * One booking of the day grid (meetingbookinglist); it travels to the details screen as a
 * Serializable extra. Times are HH:mm, bookingpeopleTel is the booker's phone.
 */
public class MeetingRoomBookedInfo implements Serializable {

	private String id;
	private String roomid;
	private String roomname;
	private String title;
	private String dateday;
	private String start_time;
	private String end_time;
	private String description;
	private String status;
	private String bookingpeople;
	private String update_time;
	private String bookingpeopleTel;

	/**
	 * The order differs from MyBookedMeeting: here update_time comes before bookingpeopleTel,
	 * while there phone comes before update_time. All arguments are Strings, so a swap compiles
	 * without error.
	 */
	public MeetingRoomBookedInfo(String id, String roomid, String roomname, String title, String dateday, String start_time, String end_time, String description, String status, String bookingpeople, String update_time, String bookingpeopleTel) {
		this.id = id;
		this.roomid = roomid;
		this.roomname = roomname;
		this.title = title;
		this.dateday = dateday;
		this.start_time = start_time;
		this.end_time = end_time;
		this.description = description;
		this.status = status;
		this.bookingpeople = bookingpeople;
		this.update_time = update_time;
		this.bookingpeopleTel = bookingpeopleTel;
	}

	public String getId() {
		return id;
	}

	public String getRoomid() {
		return roomid;
	}

	public String getRoomname() {
		return roomname;
	}

	public String getTitle() {
		return title;
	}

	public String getDateday() {
		return dateday;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getDescription() {
		return description;
	}

	public String getBookingpeople() {
		return bookingpeople;
	}

	/**
	 * Returns the eleventh-position value, not the last constructor argument's neighbour. Any of
	 * these getters may return null if the caller passed null.
	 */
	public String getBookingpeopleTel() {
		return bookingpeopleTel;
	}
}
