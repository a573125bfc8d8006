/*
 * Maps MyBookedDate objects to the five-column MY_BOOKED_DATE table for greenDAO's AbstractDao. It
 * uses the same layout rules as the other DAOs. Property ordinals 0 to 4 give the cursor position
 * (offset + ordinal) and the bind index (ordinal + 1). Only _id is an INTEGER rowid key;
 * bookingdate, bookingcounts, update_time and bookingpeople are all TEXT. Inserting with a null id
 * lets SQLite choose the key, which is then written back into the entity.
 */
package universal.meeting.meetingroom.dao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MY_BOOKED_DATE.
*/
public class MyBookedDateDao extends AbstractDao<MyBookedDate, Long> {

    /**
     * Must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "MY_BOOKED_DATE";

    /**
     * Properties of entity MyBookedDate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Bookingdate = new Property(1, String.class, "bookingdate", false, "BOOKINGDATE");
        /**
         * bookingcounts is a String stored as TEXT, so ordering on it in a query is string order.
         * For example, "10" sorts before "9".
         */
        public final static Property Bookingcounts = new Property(2, String.class, "bookingcounts", false, "BOOKINGCOUNTS");
        public final static Property Update_time = new Property(3, String.class, "update_time", false, "UPDATE_TIME");
        /**
         * Ordinal 4 puts bookingpeople after update_time. The bind and read code below depend on
         * that position, not on the order the fields are declared in MyBookedDate.
         */
        public final static Property Bookingpeople = new Property(4, String.class, "bookingpeople", false, "BOOKINGPEOPLE");
    };

    public MyBookedDateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY is SQLite's rowid; the other four columns accept any text or
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "'MY_BOOKED_DATE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'BOOKINGDATE' TEXT ," + // 1: bookingdate
                "'BOOKINGCOUNTS' TEXT ," + // 2: bookingcounts
                "'UPDATE_TIME' TEXT ," + // 3: update_time
                "'BOOKINGPEOPLE' TEXT );"); // 4: bookingpeople
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_BOOKED_DATE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyBookedDate entity) {
        // Clearing first matters because null fields are skipped. Otherwise the reused statement
        // would keep the last entity's value at that index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bookingdate = entity.getBookingdate();
        if (bookingdate != null) {
            stmt.bindString(2, bookingdate);
        }
 
        String bookingcounts = entity.getBookingcounts();
        if (bookingcounts != null) {
            stmt.bindString(3, bookingcounts);
        }
 
        String update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindString(4, update_time);
        }
 
        // bookingpeople binds at 5, its ordinal 4 plus one.
        String bookingpeople = entity.getBookingpeople();
        if (bookingpeople != null) {
            stmt.bindString(5, bookingpeople);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this table's columns, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyBookedDate readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: id, bookingdate, bookingcounts, update_time,
        // bookingpeople.
        MyBookedDate entity = new MyBookedDate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookingdate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bookingcounts
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // update_time
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // bookingpeople
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyBookedDate entity, int offset) {
        // Refreshes an existing instance; NULL columns set the matching field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookingdate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookingcounts(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdate_time(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookingpeople(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyBookedDate entity, long rowId) {
        // Copies the new rowid into the entity so that later updates and deletes find the same
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyBookedDate entity) {
        // Returns null both for a null entity and for one not yet inserted (null id).
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
