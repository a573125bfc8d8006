/*
 * Keeps the meeting-room module's local greenDAO store. A single instance opens the database and
 * the DAOs once, while the static user_id and group_id are refreshed from CompanyIdEngine on every
 * getInstance call and filter the reads. Network responses enter through the insert methods, which
 * copy each model onto a matching stored row or a new one and write the batch in one transaction.
 * The getLastUpdateTime methods report the newest stored update time per table. The remaining
 * getters serve rooms by capacity and lock, booked days, the booked-meeting list, and the list
 * index of the first meeting on or after a given day.
 */
package universal.meeting.meetingroom.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import universal.meeting.meetingroom.dao.db.DaoMaster;
import universal.meeting.meetingroom.dao.db.DaoSession;
import universal.meeting.meetingroom.dao.db.MeetingRoom;
import universal.meeting.meetingroom.dao.db.MeetingRoomDao;
import universal.meeting.meetingroom.dao.db.MyBookedDate;
import universal.meeting.meetingroom.dao.db.MyBookedDateDao;
import universal.meeting.meetingroom.dao.db.MyBookedMeeting;
import universal.meeting.meetingroom.dao.db.MyBookedMeetingDao;
import universal.meeting.meetingroom.engine.CompanyIdEngine;
import universal.meeting.meetingroom.model.MeetingRoomResponseModel;
import universal.meeting.meetingroom.model.MyBookedDateResponseModel;
import universal.meeting.meetingroom.model.MyBookedMeetingResponseModel;
import universal.meeting.util.MyLogger;

public class MeetingRoomDBManager {
    private final static MyLogger sLogger = MyLogger.getLogger("MeetingRoomDBManager");

    /**
     * Static and shared by every caller. Reads use whichever user and group the latest getInstance
     * call saw, and an empty string before the first call.
     */
    private static String user_id = "";//用户ID
    private static String group_id = "";//单位ID 根据group_id 来区分数据库信息

    private Context context;
    private static MeetingRoomDBManager meetingRoomDBManager;

    public DaoMaster.OpenHelper helper;
    public SQLiteDatabase db;
    public DaoMaster daoMaster;
    public DaoSession daoSession;
    public MeetingRoomDao meetingRoomDao;
    public MyBookedDateDao myBookedDateDao;
    public MyBookedMeetingDao myBookedMeetingDao;

    /**
     * Order matters: the writable database must exist before DaoMaster wraps it, and the session
     * must exist before its DAOs are taken.
     */
    private MeetingRoomDBManager(Context context) {
        this.context = context;
        helper = getOpenHelper();
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        meetingRoomDao = daoSession.getMeetingRoomDao();
        myBookedDateDao = daoSession.getMyBookedDateDao();
        myBookedMeetingDao = daoSession.getMyBookedMeetingDao();
    }

    /**
     * Only the first caller's context builds the instance; later contexts are ignored.
     * CompanyIdEngine.userInfo must be set before any call, since both ids are read from it every
     * time.
     */
    public static synchronized MeetingRoomDBManager getInstance(Context context) {
        if (meetingRoomDBManager == null) {
            meetingRoomDBManager = new MeetingRoomDBManager(context);
        }
        // 根据当前用户获取用户ID以及公司ID，用于查询数据库信息
        user_id = CompanyIdEngine.userInfo.user_Id;
        group_id = CompanyIdEngine.userInfo.group_Id;
        return meetingRoomDBManager;
    }

    /**
     * 获取数据库会议室信息更新时间
     */
    public String getLastUpdateTimeMeetingRoom() {
        sLogger.i("MeetingRoomDBManager getLastUpdateTimeMeetingRoom");
        String update_time = "";
        // Finds the newest row by Update_time for the current group; offset 0 and limit 1 keep
        // unique() to a single result. The method returns an empty string when the group has no
        // stored rooms.
        MeetingRoom meetingRoom = meetingRoomDao.queryBuilder()
                .where(MeetingRoomDao.Properties.Group_id.eq(group_id))
                .orderDesc(MeetingRoomDao.Properties.Update_time)
                .offset(0).limit(1).build().unique();
        if(meetingRoom != null) {
            update_time = meetingRoom.getUpdate_time();
        }
        sLogger.i("meetingRoom update time " +update_time);
        return update_time;

    }

    /**
     * 获取本地数据库我预定的信息的更新时间
     * @return
     */
    public String getLastUpdateTimeMyBookedDate() {
        sLogger.i("MeetingRoomDBManager getLastUpdateTimeMyBookedDate");
        String update_time = "";
        // Same newest-row lookup, but filtered by the current user as booking person instead of by
        // group.
        MyBookedDate myBookedDate = myBookedDateDao.queryBuilder().
                where(MyBookedDateDao.Properties.Bookingpeople.eq(user_id))
                .orderDesc(MyBookedDateDao.Properties.Update_time)
                .offset(0).limit(1).build().unique();
        if(myBookedDate != null) {
            update_time = myBookedDate.getUpdate_time();
        }
        return update_time;
    }

    /**
     * 获取本地数据库我预定的会议的更新时间
     * @return
     */
    public String getLastUpdateTimeMyBookedMeeting() {
        sLogger.i("MeetingRoomDBManager getLastUpdateTimeMyBookedMeeting");
        String update_time = "";
        MyBookedMeeting myBookedMeeting = myBookedMeetingDao.queryBuilder().
                where(MyBookedMeetingDao.Properties.Bookingpeople.eq(user_id))
                .orderDesc(MyBookedMeetingDao.Properties.Update_time)
                .offset(0).limit(1).build().unique();
        if(myBookedMeeting != null) {
            update_time = myBookedMeeting.getUpdate_time();
        }
        return update_time;
    }

    /**
     * 用所有会议室信息替换数据库中的会议室
     * @param meetingRoomModelList
     */
    public void insertMeetingRoomsListToDB(List<MeetingRoomResponseModel.MeetingRoomModel> meetingRoomModelList) {
        sLogger.i("MeetingRoomDBManager insertMeetingRoomsListToDB");
        List<MeetingRoom> meetingRoomDBList = new ArrayList<MeetingRoom>();
        QueryBuilder<MeetingRoom> queryBuilder = meetingRoomDao.queryBuilder();
        // 判断数据库中有数据但是没有更新的情况
        for (MeetingRoomResponseModel.MeetingRoomModel meetingRoomModel : meetingRoomModelList) {
            MeetingRoom meetingRoomDB = queryBuilder.where(MeetingRoomDao.Properties.Meetingroom_id.eq(meetingRoomModel.getId())).build().unique();
            if(meetingRoomDB == null) {
                meetingRoomDB = new MeetingRoom();
            }
            meetingRoomDB.setMeetingroom_id(meetingRoomModel.getId());
            meetingRoomDB.setGroup_id(meetingRoomModel.getGroup_id());
            meetingRoomDB.setRoom_name(meetingRoomModel.getRoom_name());
            meetingRoomDB.setCapacity(meetingRoomModel.getCapacity());
            meetingRoomDB.setIs_projector(meetingRoomModel.getIs_projector());
            meetingRoomDB.setIs_microphone(meetingRoomModel.getIs_microphone());
            meetingRoomDB.setLocation(meetingRoomModel.getLocation());
            meetingRoomDB.setDescription(meetingRoomModel.getDescription());
            meetingRoomDB.setIs_lock(meetingRoomModel.getIs_lock());
            meetingRoomDB.setLock_reason(meetingRoomModel.getLock_reason());
            meetingRoomDB.setLock_uid(meetingRoomModel.getLock_uid());
            meetingRoomDB.setUpdate_time(meetingRoomModel.getUpdate_time());
            meetingRoomDBList.add(meetingRoomDB);
        }
        // deleteAll runs only after every lookup and empties the whole table, including rooms of
        // every group. After this call the table holds exactly the given list, written in one
        // transaction.
        meetingRoomDao.deleteAll();
        meetingRoomDao.insertOrReplaceInTx(meetingRoomDBList);
    }

    /**
     * 将网络返回的所有预定日期存到数据库中
     * @param myBookedDateModelList
     */
    public void insertMyBookedDateListToDB(List<MyBookedDateResponseModel.MyBookingDateModel> myBookedDateModelList) {
        sLogger.i("MeetingRoomDBManager insertMyBookedDateListToDB");
        List<MyBookedDate> myBookedDateDBList = new ArrayList<MyBookedDate>();
        for (MyBookedDateResponseModel.MyBookingDateModel myBookingDateModel : myBookedDateModelList) {
            // Dates are matched by bookingdate and bookingpeople, as every read filters by the
            // booking person. Dates missing from the list stay stored, because nothing is deleted here.
            MyBookedDate bookedDateDB = myBookedDateDao.queryBuilder()
                    .where(MyBookedDateDao.Properties.Bookingdate.eq(myBookingDateModel.getBookingdate()),
                            MyBookedDateDao.Properties.Bookingpeople.eq(myBookingDateModel.getBookingpeople())).build().unique();
            // A new entity has no key, so insertOrReplace inserts it; a found entity keeps its key
            // and is overwritten in place.
            if(bookedDateDB == null) {
                bookedDateDB = new MyBookedDate();
            }
           bookedDateDB.setBookingdate(myBookingDateModel.getBookingdate());
           bookedDateDB.setBookingcounts(myBookingDateModel.getBookingcounts());
           bookedDateDB.setBookingpeople(myBookingDateModel.getBookingpeople());
           bookedDateDB.setUpdate_time(myBookingDateModel.getUpdate_time());
            myBookedDateDBList.add(bookedDateDB);
        }
        myBookedDateDao.insertOrReplaceInTx(myBookedDateDBList);
    }

    /**
     * 插入或更新所有已经预定的会议
     * @param myBookedMeetingList
     */
    public void insertMyBookedMeetingListToDB(List<MyBookedMeetingResponseModel.MyBookedMeetingModel> myBookedMeetingList) {
        sLogger.i("MeetingRoomDBManager insertMyBookedMeetingListToDB");

        List<MyBookedMeeting> myBookedMeetingDBsList = new ArrayList<MyBookedMeeting>();
        for (MyBookedMeetingResponseModel.MyBookedMeetingModel myBookedMeetingModel : myBookedMeetingList) {
            // Rows are matched on Bookid alone, so a booking returned again updates its stored
            // row, status included, instead of adding a copy. Nothing is deleted here, so bookings
            // absent from the list stay stored.
            MyBookedMeeting myBookedMeetingDB = myBookedMeetingDao.queryBuilder()
                    .where(MyBookedMeetingDao.Properties.Bookid.eq(myBookedMeetingModel.getId())).build().unique();
            if(myBookedMeetingDB == null) {
                myBookedMeetingDB = new MyBookedMeeting();
            }
            myBookedMeetingDB.setBookid(myBookedMeetingModel.getId());
            myBookedMeetingDB.setBookingpeople(myBookedMeetingModel.getBookingpeople());
            myBookedMeetingDB.setDateday(myBookedMeetingModel.getDateday());
            myBookedMeetingDB.setDescription(myBookedMeetingModel.getDescription());
            myBookedMeetingDB.setEnd_time(myBookedMeetingModel.getEnd_time());
            myBookedMeetingDB.setPhone(myBookedMeetingModel.getPhone());
            myBookedMeetingDB.setRoomid(myBookedMeetingModel.getRoomid());
            myBookedMeetingDB.setRoomname(myBookedMeetingModel.getRoomname());
            myBookedMeetingDB.setStart_time(myBookedMeetingModel.getStart_time());
            myBookedMeetingDB.setStatus(myBookedMeetingModel.getStatus());
            myBookedMeetingDB.setTitle(myBookedMeetingModel.getTitle());
            myBookedMeetingDB.setUpdate_time(myBookedMeetingModel.getUpdate_time());

            myBookedMeetingDBsList.add(myBookedMeetingDB);
        }
        myBookedMeetingDao.insertOrReplaceInTx(myBookedMeetingDBsList);
    }

    /**
     * 根据会议日期,在数据库中找到最接近日期的 Index 位置
     * */
    public int getMyBookedMeetingPositionWithDate(Calendar calendar) {
        sLogger.i("MeetingRoomDBManager getMyBookedMeetingPositionWithDate");
        // Dateday is compared as text against the yyyy-MM-dd form of the given day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateTimeStr = sdf.format(calendar.getTime());
        // Counts this user's status "1" meetings dated strictly before the given day.
        int position = (int) myBookedMeetingDao.queryBuilder().where(MyBookedMeetingDao.Properties.Dateday.lt(dateTimeStr),
                MyBookedMeetingDao.Properties.Bookingpeople.eq(user_id),
                MyBookedMeetingDao.Properties.Status.eq("1")).buildCount().count();  // FIXME status是否需要1 会议未开始的状况下
        // Total of the same user's status "1" meetings, used only for the bounds checks below.
        int total = (int) myBookedMeetingDao.queryBuilder().
                where(MyBookedMeetingDao.Properties.Bookingpeople.eq(user_id),
                        MyBookedMeetingDao.Properties.Status.eq("1")).buildCount().count();
        // Returns -1 when no status "1" meeting exists. The count is at most total; the caller
        // subtracts one, so total (all meetings earlier) selects the last row.
        if (total < 1) {
            position = -1;
        } else if (position > total) {
            position =  total - 1;
        }
        return position;
    }

    /**
     * 从数据库获取容量不小于会议人数且未锁定的会议室列表
     * @param roomPeopleCount
     * @return
     */
    public List<MeetingRoom> getMeetingRoomsListFromDB(int roomPeopleCount) {
        sLogger.i("MeetingRoomDBManager getMeetingRoomsListFromDB");
        List<MeetingRoom> meetingRoomListTmp = new ArrayList<MeetingRoom>();
        // Selects the current group's rooms whose Is_lock is anything other than "1", sorted by
        // Meetingroom_id. The filter below keeps that order.
        List<MeetingRoom> meetingRoomList = meetingRoomDao.queryBuilder().
                orderAsc(MeetingRoomDao.Properties.Meetingroom_id)
                .where(MeetingRoomDao.Properties.Is_lock.notEq("1"), MeetingRoomDao.Properties.Group_id.eq(group_id))
                .build().list();
        for (MeetingRoom meetingRoom : meetingRoomList) {
            // Keeps rooms whose capacity is at least the head count. For 8 people, capacity 10
            // gives -2 and the room stays; capacity 6 gives 2 and the room is dropped. A capacity
            // that is not an integer throws NumberFormatException.
            if(roomPeopleCount - Integer.valueOf(meetingRoom.getCapacity()) <= 0) {
                meetingRoomListTmp.add(meetingRoom);
            }
        }
        return meetingRoomListTmp;
    }

    /**
     * 根据会议室的ID 将会议室信息返回
     * @param roomId
     * @return
     */
    public MeetingRoom getMeetingRoomByRoomId(String roomId) {
        sLogger.i("MeetingRoomDBManager getMeetingRoomByRoomId");
        // unique() yields null when no room has this id. The lookup is not limited to the current
        // group.
        MeetingRoom  meetingRoom = meetingRoomDao.queryBuilder().
                where(MeetingRoomDao.Properties.Meetingroom_id.eq(roomId)).build().unique();
        return meetingRoom;
    }

    /**
     * 获取我预定的所有日子
     */
    public HashSet<String> getMybookedDate(){
        sLogger.i("MeetingRoomDBManager getMybookedDate");
        HashSet<String> dateSet = new HashSet<String>();
        // 从本地数据库中获取信息
        List<MyBookedDate> myBookedDateList = myBookedDateDao.queryBuilder().
                where(MyBookedDateDao.Properties.Bookingpeople.eq(user_id),
                        MyBookedDateDao.Properties.Bookingcounts.gt("0")).build().list();
        for (MyBookedDate myBookedDate : myBookedDateList) {
            // A bookingdate containing a space, such as yyyy-MM-dd HH:mm:ss, contributes its day
            // part here. The line after the if/else also adds the full value, so such dates appear
            // in both forms, while a date without a space collapses into a single set entry.
            if(myBookedDate.getBookingdate().indexOf(" ") != -1) {
                dateSet.add(myBookedDate.getBookingdate().substring(0,myBookedDate.getBookingdate().indexOf(" ")));
            } else
                dateSet.add(myBookedDate.getBookingdate());
            dateSet.add(myBookedDate.getBookingdate());
        }
        return dateSet;
    }

    /**
     * 获取我预定的所有会议室列表
     * @return
     */
    public List<MyBookedMeeting> getMyBookedRoomListFromDB() {
        sLogger.i("MeetingRoomDBManager getMyBookedRoomListFromDB");
        // Uses the same user and status "1" filters as getMyBookedMeetingPositionWithDate and
        // sorts by Dateday ascending, so that method's count is an index into this list. Ties on
        // Dateday have no further ordering.
        List<MyBookedMeeting> meetingRoomList = myBookedMeetingDao.queryBuilder().
                where(MyBookedMeetingDao.Properties.Bookingpeople.eq(user_id),
                        MyBookedMeetingDao.Properties.Status.eq("1"))
                .orderAsc(MyBookedMeetingDao.Properties.Dateday)
                .build().list();
        return meetingRoomList;
    }

    /**
     * DevOpenHelper is greenDAO's helper that drops and recreates all tables when the schema
     * version rises.
     */
    private DaoMaster.OpenHelper getOpenHelper() {
        return new DaoMaster.DevOpenHelper(context, "meeting_room.db", null);
    }
}
