/*
 * Plain serializable record for one meeting room, the entity type that DaoSession registers with
 * MeetingRoomDao. It only stores values: every field except the Long id is a String, set through
 * the full constructor or the setters and read back unchanged, with no parsing or validation.
 */
package universal.meeting.meetingroom.dao.db;

import java.io.Serializable;

public class MeetingRoom implements Serializable {

    /**
     * Boxed Long, so a record can exist with no id at all; only the two constructors that take an
     * id and setId ever assign it.
     */
    private Long id;
    private String meetingroom_id;
    private String group_id;
    private String room_name;
    /**
     * Capacity and the is_ flags below are kept as text, so a caller that needs a number or a
     * boolean has to convert them itself; nothing here checks their format.
     */
    private String capacity;
    private String is_projector;
    private String is_microphone;
    private String location;
    private String description;
    private String is_lock;
    private String lock_reason;
    private String lock_uid;
    private String update_time;

    /**
     * Leaves every field null; values then arrive through the setters.
     */
    public MeetingRoom() {
    }

    /**
     * Sets only the id; every other field stays null.
     */
    public MeetingRoom(Long id) {
        this.id = id;
    }

    /**
     * Arguments are positional and all but the first are Strings, so two swapped values still
     * compile and land in the wrong fields; their order matches the field declarations above.
     */
    public MeetingRoom(Long id, String meetingroom_id, String group_id, String room_name, String capacity, String is_projector, String is_microphone, String location, String description, String is_lock, String lock_reason, String lock_uid, String update_time) {
        this.id = id;
        this.meetingroom_id = meetingroom_id;
        this.group_id = group_id;
        this.room_name = room_name;
        this.capacity = capacity;
        this.is_projector = is_projector;
        this.is_microphone = is_microphone;
        this.location = location;
        this.description = description;
        this.is_lock = is_lock;
        this.lock_reason = lock_reason;
        this.lock_uid = lock_uid;
        this.update_time = update_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMeetingroom_id() {
        return meetingroom_id;
    }

    public void setMeetingroom_id(String meetingroom_id) {
        this.meetingroom_id = meetingroom_id;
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
