/*
 * Holds one cached row of the MY_BOOKED_MEETING table, which MyBookedMeetingDao reads and writes.
 * Its thirteen fields follow that table's column order. id is the local SQLite key and stays null
 * until the row is inserted. The other twelve fields hold server data as plain strings, with no
 * parsing or checking here.
 */
package universal.meeting.meetingroom.dao.db;

import java.io.Serializable;

/**
 * Entity row for one of the user's bookings. bookid is the server's booking id; status "1" is an
 * active booking. Every column after id is a String.
 */
public class MyBookedMeeting implements Serializable {

    /**
     * Local rowid, kept apart from bookid; the DAO's getKey and updateKeyAfterInsert use only this
     * field.
     */
    private Long id;
    private String bookid;
    private String roomid;
    private String roomname;
    private String title;
    private String dateday;
    private String start_time;
    private String end_time;
    private String description;
    private String status;
    private String bookingpeople;
    private String phone;
    private String update_time;

    /**
     * Leaves every field null; the DAO only calls the full constructor or the setters.
     */
    public MyBookedMeeting() {
    }

    /**
     * Argument order matches MyBookedMeetingDao.readEntity. Because phone comes before
     * update_time, swapping two String arguments here would compile without error and store data
     * in the wrong fields.
     */
    public MyBookedMeeting(Long id, String bookid, String roomid, String roomname, String title, String dateday, String start_time, String end_time, String description, String status, String bookingpeople, String phone, String update_time) {
        this.id = id;
        this.bookid = bookid;
        this.roomid = roomid;
        this.roomname = roomname;
        this.title = title;
        this.dateday = dateday;
        this.start_time = start_time;
        this.end_time = end_time;
        this.description = description;
        this.status = status;
        this.bookingpeople = bookingpeople;
        this.phone = phone;
        this.update_time = update_time;
    }

    public Long getId() {
        return id;
    }

    /**
     * Also called by MyBookedMeetingDao after an insert to store the assigned rowid.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateday() {
        return dateday;
    }

    public void setDateday(String dateday) {
        this.dateday = dateday;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Takes any string; no set of allowed values is enforced here.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getBookingpeople() {
        return bookingpeople;
    }

    public void setBookingpeople(String bookingpeople) {
        this.bookingpeople = bookingpeople;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

}
