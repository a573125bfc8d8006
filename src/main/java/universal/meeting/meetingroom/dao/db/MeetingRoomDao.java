/*
 * Maps MeetingRoom objects to rows of the MEETING_ROOM SQLite table. greenDAO's AbstractDao runs
 * insert, update, load and query through the hooks overridden here. Column order is fixed in three
 * places that must agree: the Properties ordinals, the CREATE TABLE statement, and the bind and
 * read methods. Binding uses 1-based statement indexes (ordinal + 1), while reading uses the
 * cursor offset plus the ordinal. Every column except the INTEGER key _id is TEXT, so capacity and
 * the is_ flags are stored as strings. A null id lets SQLite pick the rowid on insert, and
 * updateKeyAfterInsert then copies it back.
 */
package universal.meeting.meetingroom.dao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MEETING_ROOM.
*/
public class MeetingRoomDao extends AbstractDao<MeetingRoom, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable; rename all three together.
     */
    public static final String TABLENAME = "MEETING_ROOM";

    /**
     * Properties of entity MeetingRoom.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name.
         * Id is the only key and uses the "_id" column name that Android cursor adapters look for.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Meetingroom_id = new Property(1, String.class, "meetingroom_id", false, "MEETINGROOM_ID");
        public final static Property Group_id = new Property(2, String.class, "group_id", false, "GROUP_ID");
        public final static Property Room_name = new Property(3, String.class, "room_name", false, "ROOM_NAME");
        public final static Property Capacity = new Property(4, String.class, "capacity", false, "CAPACITY");
        public final static Property Is_projector = new Property(5, String.class, "is_projector", false, "IS_PROJECTOR");
        public final static Property Is_microphone = new Property(6, String.class, "is_microphone", false, "IS_MICROPHONE");
        public final static Property Location = new Property(7, String.class, "location", false, "LOCATION");
        public final static Property Description = new Property(8, String.class, "description", false, "DESCRIPTION");
        public final static Property Is_lock = new Property(9, String.class, "is_lock", false, "IS_LOCK");
        public final static Property Lock_reason = new Property(10, String.class, "lock_reason", false, "LOCK_REASON");
        public final static Property Lock_uid = new Property(11, String.class, "lock_uid", false, "LOCK_UID");
        /**
         * Ordinals must stay contiguous from 0 to 12, because readEntity reads each field at
         * offset + ordinal and bindValues binds it at ordinal + 1.
         */
        public final static Property Update_time = new Property(12, String.class, "update_time", false, "UPDATE_TIME");
    };

    /**
     * The config supplies the table and prepared-statement setup that AbstractDao uses; the
     * session is passed up unchanged.
     */
    public MeetingRoomDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating the schema again on an existing database is a no-op.
        // With false, a second call fails in execSQL because the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because '_id' is declared INTEGER PRIMARY KEY, it is SQLite's rowid, so a row inserted
        // without an id gets the next free rowid.
        db.execSQL("CREATE TABLE " + constraint + "'MEETING_ROOM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MEETINGROOM_ID' TEXT ," + // 1: meetingroom_id
                "'GROUP_ID' TEXT ," + // 2: group_id
                "'ROOM_NAME' TEXT ," + // 3: room_name
                "'CAPACITY' TEXT ," + // 4: capacity
                "'IS_PROJECTOR' TEXT ," + // 5: is_projector
                "'IS_MICROPHONE' TEXT ," + // 6: is_microphone
                "'LOCATION' TEXT ," + // 7: location
                "'DESCRIPTION' TEXT ," + // 8: description
                "'IS_LOCK' TEXT ," + // 9: is_lock
                "'LOCK_REASON' TEXT ," + // 10: lock_reason
                "'LOCK_UID' TEXT ," + // 11: lock_uid
                "'UPDATE_TIME' TEXT );"); // 12: update_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEETING_ROOM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MeetingRoom entity) {
        // The statement is reused across entities and null fields are skipped rather than bound.
        // Without this clear, a null field would insert the previous entity's value instead of
        // NULL.
        stmt.clearBindings();
 
        // A null id stays unbound, so it is NULL and SQLite assigns a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Parameter index is ordinal + 1, so meetingroom_id (ordinal 1) binds at 2.
        String meetingroom_id = entity.getMeetingroom_id();
        if (meetingroom_id != null) {
            stmt.bindString(2, meetingroom_id);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(3, group_id);
        }
 
        String room_name = entity.getRoom_name();
        if (room_name != null) {
            stmt.bindString(4, room_name);
        }
 
        String capacity = entity.getCapacity();
        if (capacity != null) {
            stmt.bindString(5, capacity);
        }
 
        String is_projector = entity.getIs_projector();
        if (is_projector != null) {
            stmt.bindString(6, is_projector);
        }
 
        String is_microphone = entity.getIs_microphone();
        if (is_microphone != null) {
            stmt.bindString(7, is_microphone);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
 
        String is_lock = entity.getIs_lock();
        if (is_lock != null) {
            stmt.bindString(10, is_lock);
        }
 
        String lock_reason = entity.getLock_reason();
        if (lock_reason != null) {
            stmt.bindString(11, lock_reason);
        }
 
        String lock_uid = entity.getLock_uid();
        if (lock_uid != null) {
            stmt.bindString(12, lock_uid);
        }
 
        String update_time = entity.getUpdate_time();
        if (update_time != null) {
            // update_time has ordinal 12, so it is the 13th and last parameter.
            stmt.bindString(13, update_time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this read a row whose MEETING_ROOM columns do not start at column 0, for
        // example in a joined query; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MeetingRoom readEntity(Cursor cursor, int offset) {
        // Constructor arguments are passed in column order 0 to 12. A column added to the table
        // must be added here at the same position.
        MeetingRoom entity = new MeetingRoom( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // meetingroom_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // group_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // room_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // capacity
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // is_projector
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // is_microphone
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // location
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // description
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // is_lock
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lock_reason
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // lock_uid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // update_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MeetingRoom entity, int offset) {
        // Overwrites every field of an existing instance in place, including setting a field to
        // null when its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMeetingroom_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroup_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRoom_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCapacity(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIs_projector(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIs_microphone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIs_lock(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLock_reason(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLock_uid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUpdate_time(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MeetingRoom entity, long rowId) {
        // Stores the rowid that SQLite returned. For example, inserting into an empty table with a
        // null id yields rowId 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MeetingRoom entity) {
        // A null entity gives a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that the entity's fields may be written back, as
        // updateKeyAfterInsert does with the id.
        return true;
    }
    
}
