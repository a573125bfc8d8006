/*
 * Maps MyBookedMeeting objects to the thirteen-column MY_BOOKED_MEETING table for greenDAO's
 * AbstractDao. AbstractDao calls bindValues to write a row, and calls readKey and readEntity to
 * turn cursor rows back into objects. Ordinals in Properties tie the three views together: the
 * cursor reads at offset + ordinal and the statement binds at ordinal + 1. Only _id is an INTEGER
 * rowid key; bookid, roomid and the date, time and status fields are all TEXT. A null id on insert
 * lets SQLite assign the key, which updateKeyAfterInsert copies back.
 */
package universal.meeting.meetingroom.dao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MY_BOOKED_MEETING.
*/
public class MyBookedMeetingDao extends AbstractDao<MyBookedMeeting, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MY_BOOKED_MEETING";

    /**
     * Properties of entity MyBookedMeeting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * bookid is a separate TEXT column. Nothing in this table makes it unique, so the same
         * bookid can be stored in more than one row.
         */
        public final static Property Bookid = new Property(1, String.class, "bookid", false, "BOOKID");
        public final static Property Roomid = new Property(2, String.class, "roomid", false, "ROOMID");
        public final static Property Roomname = new Property(3, String.class, "roomname", false, "ROOMNAME");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        /**
         * dateday, start_time and end_time are TEXT, so range queries on them compare strings.
         * This orders correctly only when every value uses the same zero-padded format.
         */
        public final static Property Dateday = new Property(5, String.class, "dateday", false, "DATEDAY");
        public final static Property Start_time = new Property(6, String.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(7, String.class, "end_time", false, "END_TIME");
        public final static Property Description = new Property(8, String.class, "description", false, "DESCRIPTION");
        public final static Property Status = new Property(9, String.class, "status", false, "STATUS");
        public final static Property Bookingpeople = new Property(10, String.class, "bookingpeople", false, "BOOKINGPEOPLE");
        public final static Property Phone = new Property(11, String.class, "phone", false, "PHONE");
        /**
         * Ordinals must stay 0 to 12 without gaps, because the read and bind code use them as
         * fixed positions.
         */
        public final static Property Update_time = new Property(12, String.class, "update_time", false, "UPDATE_TIME");
    };

    public MyBookedMeetingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes repeated schema creation harmless; false makes it fail once the
        // table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, because cursors from queries over
        // this table are read by position.
        db.execSQL("CREATE TABLE " + constraint + "'MY_BOOKED_MEETING' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'BOOKID' TEXT ," + // 1: bookid
                "'ROOMID' TEXT ," + // 2: roomid
                "'ROOMNAME' TEXT ," + // 3: roomname
                "'TITLE' TEXT ," + // 4: title
                "'DATEDAY' TEXT ," + // 5: dateday
                "'START_TIME' TEXT ," + // 6: start_time
                "'END_TIME' TEXT ," + // 7: end_time
                "'DESCRIPTION' TEXT ," + // 8: description
                "'STATUS' TEXT ," + // 9: status
                "'BOOKINGPEOPLE' TEXT ," + // 10: bookingpeople
                "'PHONE' TEXT ," + // 11: phone
                "'UPDATE_TIME' TEXT );"); // 12: update_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_BOOKED_MEETING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyBookedMeeting entity) {
        // Null fields are skipped, not bound as NULL. Clearing the reused statement first is what
        // makes them NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // Leaving a null id unbound lets SQLite assign the next rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bookid = entity.getBookid();
        if (bookid != null) {
            stmt.bindString(2, bookid);
        }
 
        String roomid = entity.getRoomid();
        if (roomid != null) {
            stmt.bindString(3, roomid);
        }
 
        String roomname = entity.getRoomname();
        if (roomname != null) {
            stmt.bindString(4, roomname);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String dateday = entity.getDateday();
        if (dateday != null) {
            stmt.bindString(6, dateday);
        }
 
        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(7, start_time);
        }
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(8, end_time);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
 
        // status (ordinal 9) binds at index 10.
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }
 
        String bookingpeople = entity.getBookingpeople();
        if (bookingpeople != null) {
            stmt.bindString(11, bookingpeople);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(12, phone);
        }
 
        // update_time (ordinal 12) is the 13th and last parameter.
        String update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindString(13, update_time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyBookedMeeting readEntity(Cursor cursor, int offset) {
        // Passes the thirteen columns in order to the full constructor. Each NULL column becomes a
        // null field, never an empty string.
        MyBookedMeeting entity = new MyBookedMeeting( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // roomid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // roomname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dateday
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // start_time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // end_time
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // description
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // status
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // bookingpeople
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // phone
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // update_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyBookedMeeting entity, int offset) {
        // Refreshes an existing object in place; every field is overwritten, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRoomid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRoomname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDateday(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStart_time(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEnd_time(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBookingpeople(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPhone(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUpdate_time(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyBookedMeeting entity, long rowId) {
        // Writes the rowid back. For example, if the table's largest rowid is 7, an insert with a
        // null id returns 8, and the entity's id becomes 8.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyBookedMeeting entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets AbstractDao write values such as the new id back into the entity.
        return true;
    }
    
}
