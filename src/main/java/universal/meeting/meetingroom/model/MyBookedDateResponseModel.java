/*
 * Jackson binding model for the booked-date download: a list of MyBookingDateModel entries. Each
 * entry holds an id, a booking date, a count, the booking people and an update time, all as
 * strings. Unknown JSON keys are ignored at both levels.
 */
package universal.meeting.meetingroom.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyBookedDateResponseModel {

    /**
     * The server body is a bare array; MyBookingDateEngine wraps it under this list key before
     * parsing.
     */
    @JsonProperty("list")
    private List<MyBookingDateModel> myBookingDateModelList;

    public List<MyBookingDateModel> getMyBookingDateModelList() {
        return myBookingDateModelList;
    }

    public void setMyBookingDateModelList(List<MyBookingDateModel> myBookingDateModelList) {
        this.myBookingDateModelList = myBookingDateModelList;
    }

    /**
     * Static nested class so Jackson can build each list element without an outer instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MyBookingDateModel {
        @JsonProperty("id")
        private String id;
        @JsonProperty("bookingdate")
        private String bookingdate;
        /**
         * The JSON key is bookingcount without the s, while the field and its accessors use
         * bookingcounts.
         */
        @JsonProperty("bookingcount")
        private String bookingcounts;
        @JsonProperty("update_time")
        private String update_time;
        @JsonProperty("bookingpeople")
        private String bookingpeople;

        public String getId() {
            return id;
        }

        public void setId(String id) {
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
}
