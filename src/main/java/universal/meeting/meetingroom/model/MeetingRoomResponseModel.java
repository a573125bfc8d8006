/*
 * Jackson binding model for a meeting-room list response: a JSON object whose list array holds one
 * MeetingRoomModel per room. Each JSON key is bound to a private field through @JsonProperty. Both
 * classes ignore keys they do not declare, so extra server fields do not make parsing fail. All
 * room attributes, including capacity, the is_ flags and update_time, are kept as strings.
 */
package universal.meeting.meetingroom.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingRoomResponseModel {

    /**
     * Stays null when the list key is absent from the JSON; an empty array gives an empty list.
     */
    @JsonProperty("list")
    private List<MeetingRoomModel> meetingRoomModelList;

    public List<MeetingRoomModel> getMeetingRoomModelList() {
        return meetingRoomModelList;
    }

    public void setMeetingRoomModelList(List<MeetingRoomModel> meetingRoomModelList) {
        this.meetingRoomModelList = meetingRoomModelList;
    }

    /**
     * Static nested class, so Jackson can create it through its default constructor without an
     * enclosing instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MeetingRoomModel {

        @JsonProperty("id")
        private String id;

        @JsonProperty("group_id")
        private String group_id;

        @JsonProperty("room_name")
        private String room_name;

        /**
         * Held as a String; a JSON number here is read as its text, so callers must parse it
         * before doing arithmetic.
         */
        @JsonProperty("capacity")
        private String capacity;

        /**
         * Flag values are kept as the raw strings the server sends; this class does not interpret
         * them.
         */
        @JsonProperty("is_projector")
        private String is_projector;

        @JsonProperty("is_microphone")
        private String is_microphone;

        @JsonProperty("location")
        private String location;

        @JsonProperty("description")
        private String description;

        /**
         * Lock state, lock_reason and lock_uid arrive as separate string fields, with no check
         * here that they agree.
         */
        @JsonProperty("is_lock")
        private String is_lock;

        @JsonProperty("lock_reason")
        private String lock_reason;

        @JsonProperty("lock_uid")
        private String lock_uid;

        /**
         * Raw update timestamp string, stored without any format check or parsing.
         */
        @JsonProperty("update_time")
        private String update_time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getRoom_name() {
            return room_name;
        }

        public void setRoom_name(String room_name) {
            this.room_name = room_name;
        }

        public String getCapacity() {
            return capacity;
        }

        public void setCapacity(String capacity) {
            this.capacity = capacity;
        }

        public String getIs_projector() {
            return is_projector;
        }

        public void setIs_projector(String is_projector) {
            this.is_projector = is_projector;
        }

        public String getIs_microphone() {
            return is_microphone;
        }

        public void setIs_microphone(String is_microphone) {
            this.is_microphone = is_microphone;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getIs_lock() {
            return is_lock;
        }

        public void setIs_lock(String is_lock) {
            this.is_lock = is_lock;
        }

        public String getLock_reason() {
            return lock_reason;
        }

        public void setLock_reason(String lock_reason) {
            this.lock_reason = lock_reason;
        }

        public String getLock_uid() {
            return lock_uid;
        }

        public void setLock_uid(String lock_uid) {
            this.lock_uid = lock_uid;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }
    }


}
