/*
 * Serializable record of one booking date, the entity type that DaoSession registers with
 * MyBookedDateDao; it holds a nullable Long id and four String fields that are stored and returned
 * exactly as given.
 */
package universal.meeting.meetingroom.dao.db;

import java.io.Serializable;

public class MyBookedDate implements Serializable {

    private Long id;
    private String bookingdate;
    /**
     * Counts are held as text like the other fields, so a caller needing a number must parse it.
     */
    private String bookingcounts;
    private String update_time;
    private String bookingpeople;

    public MyBookedDate() {
    }

    public MyBookedDate(Long id) {
        this.id = id;
    }

    /**
     * Positional String arguments in declaration order; passing update_time and bookingpeople the
     * wrong way round still compiles.
     */
    public MyBookedDate(Long id, String bookingdate, String bookingcounts, String update_time, String bookingpeople) {
        this.id = id;
        this.bookingdate = bookingdate;
        this.bookingcounts = bookingcounts;
        this.update_time = update_time;
        this.bookingpeople = bookingpeople;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookingdate() {
        return bookingdate;
    }

    public void setBookingdate(String bookingdate) {
        this.bookingdate = bookingdate;
    }

    public String getBookingcounts() {
        return bookingcounts;
    }

    public void setBookingcounts(String bookingcounts) {
        this.bookingcounts = bookingcounts;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getBookingpeople() {
        return bookingpeople;
    }

    public void setBookingpeople(String bookingpeople) {
        this.bookingpeople = bookingpeople;
    }

}
