/*
 * Jackson binds the booking-list JSON into these two classes. The outer object exposes only the
 * list under "list", and each element becomes a MyBookedMeetingModel. Fields are filled directly
 * through their @JsonProperty annotations, since neither class has setters. With ignoreUnknown,
 * extra server fields are dropped instead of failing the parse. Every value, including id and
 * status, is kept as the raw string sent.
 */
package universal.meeting.meetingroom.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The user's bookings as the server sends them (mymeetingbookinglist). Unknown JSON fields are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyBookedMeetingResponseModel {

    /**
     * MyBookedMeetingEngine wraps the raw response array under this "list" key before parsing.
     */
    @JsonProperty("list")
    private List<MyBookedMeetingModel> myBookedMeetingModelList;

    /**
     * Returns null when the JSON has no "list" key, and an empty list when the key holds an empty
     * array.
     */
    public List<MyBookedMeetingModel> getMyBookedMeetingModelList() {
        return myBookedMeetingModelList;
    }

    /**
     * One booking. The room is sent as room_id and room_name, as in meetingbookinglist; dateday is
     * yyyy-MM-dd and the times HH:mm:ss.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MyBookedMeetingModel {

        /**
         * This is the server's id for the booking, kept as a String even if the JSON sends a
         * number.
         */
        @JsonProperty("id")
        private String id;
        /**
         * The JSON key room_id is mapped to the field roomid, so the Java names here do not match
         * the wire names.
         */
        @JsonProperty("room_id")
        private String roomid;
        @JsonProperty("room_name")
        private String roomname;
        @JsonProperty("title")
        private String title;
        @JsonProperty("dateday")
        private String dateday;
        @JsonProperty("start_time")
        private String start_time;
        @JsonProperty("end_time")
        private String end_time;
        @JsonProperty("description")
        private String description;
        /**
         * Kept as the raw string; this class does not interpret it.
         */
        @JsonProperty("status")
        private String status;
        @JsonProperty("bookingpeople")
        private String bookingpeople;
        /**
         * JSON key phone; the day-grid model carries the same kind of value as bookingpeopleTel.
         */
        @JsonProperty("phone")
        private String phone;
        /**
         * A field missing from the JSON leaves its getter returning null.
         */
        @JsonProperty("update_time")
        private String update_time;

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

        public String getStatus() {
            return status;
        }

        public String getBookingpeople() {
            return bookingpeople;
        }

        public String getPhone() {
            return phone;
        }

        public String getUpdate_time() {
            return update_time;
        }
    }
}
