/*
 * Holds one DAO for each of the three meeting-room entity types, built from a shared map of
 * DaoConfig templates. The constructor copies each template, gives the copy an identity scope of
 * the requested type, wraps it in its DAO and registers that DAO under its entity class, so
 * generic session calls can find it. clear() empties those per-session identity scopes while the
 * DAOs and their configs stay in place.
 */
package universal.meeting.meetingroom.dao.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Knows all DAOs of the meeting room schema.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig meetingRoomDaoConfig;
    private final DaoConfig myBookedMeetingDaoConfig;
    private final DaoConfig myBookedDateDaoConfig;

    private final MeetingRoomDao meetingRoomDao;
    private final MyBookedMeetingDao myBookedMeetingDao;
    private final MyBookedDateDao myBookedDateDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the three DAO classes, or get returns null and
        // the clone call throws; cloning means initIdentityScope changes this session's copy, not
        // the config shared in the map.
        meetingRoomDaoConfig = daoConfigMap.get(MeetingRoomDao.class).clone();
        meetingRoomDaoConfig.initIdentityScope(type);

        myBookedMeetingDaoConfig = daoConfigMap.get(MyBookedMeetingDao.class).clone();
        myBookedMeetingDaoConfig.initIdentityScope(type);

        myBookedDateDaoConfig = daoConfigMap.get(MyBookedDateDao.class).clone();
        myBookedDateDaoConfig.initIdentityScope(type);

        meetingRoomDao = new MeetingRoomDao(meetingRoomDaoConfig, this);
        myBookedMeetingDao = new MyBookedMeetingDao(myBookedMeetingDaoConfig, this);
        myBookedDateDao = new MyBookedDateDao(myBookedDateDaoConfig, this);

        registerDao(MeetingRoom.class, meetingRoomDao);
        registerDao(MyBookedMeeting.class, myBookedMeetingDao);
        registerDao(MyBookedDate.class, myBookedDateDao);
    }
    
    public void clear() {
        meetingRoomDaoConfig.getIdentityScope().clear();
        myBookedMeetingDaoConfig.getIdentityScope().clear();
        myBookedDateDaoConfig.getIdentityScope().clear();
    }

    public MeetingRoomDao getMeetingRoomDao() {
        return meetingRoomDao;
    }

    public MyBookedMeetingDao getMyBookedMeetingDao() {
        return myBookedMeetingDao;
    }

    public MyBookedDateDao getMyBookedDateDao() {
        return myBookedDateDao;
    }

}
