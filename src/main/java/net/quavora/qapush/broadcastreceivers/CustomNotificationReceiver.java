/*
 * Handles a broadcast whose "contacts" extra holds one pushed message as JSON. The JSON is parsed
 * into the iq field, a row for the message's extend field is written to a local SQLite table, and
 * a status-bar notification opening MeetingStartActivity is posted. Two background threads then
 * report the message to the push server, one as opened and one as received. abortBroadcast keeps
 * an ordered broadcast from reaching lower-priority receivers.
 */
package net.quavora.qapush.broadcastreceivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import net.quavora.qapush.entity.IQPushedMsg;
import net.quavora.qapush.entity.ResultBean;
import net.quavora.qapush.main.OpenfirePushReceive;
import net.quavora.qapush.utils.Utils;
import net.quavora.qapush.utils.XmppUtils;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.desktop.MeetingStartActivity;
import universal.meeting.message.util.MessageConstants;

public class CustomNotificationReceiver extends BroadcastReceiver {

    /**
     * Reused for every broadcast; each parse overwrites it, and a failed parse leaves earlier
     * values in place for the notification.
     */
    private IQPushedMsg iq = new IQPushedMsg();
    /**
     * Static, so it holds the raw JSON of the latest message for code outside this receiver.
     */
    public static String message;
    public static boolean show = false;
    private String notifyMeetingId;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 可对intent中的数据提取，在这里统一处理
        message = intent.getExtras().getString("contacts");
        // Must run before createNotification, which reads the title, content, id and extend field
        // from iq.
        iq.createFromJson(message);
        createNotification();
        System.out.println("hyTEST(" + OpenfirePushReceive.username + ")：" + message);
        abortBroadcast();
        //告知服务器已收到该条消息
        new Thread(new Runnable() {
            public void run() {
                // Receipt uses the account name and message id stored in shared preferences, not
                // the id parsed from this message.
                OpenfirePushReceive.pushMsgUtil.msgReceive(Utils.getSpValue(OpenfirePushReceive.context, "openfireUser"), OpenfirePushReceive.appKey, Utils.getSpValue(OpenfirePushReceive.context, "pushMsgId")); //pushMsgId为收到消息后返回的Id
            }
        }).start();
        abortBroadcast();
    }

    // 在状态栏生成通知，并告知服务器该消息已打开
    public void createNotification() {
        NotificationManager noMang = (NotificationManager) OpenfirePushReceive.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder bulider = new Notification.Builder(OpenfirePushReceive.context);
        bulider.setContentTitle(iq.getTitle());
        bulider.setContentText(iq.getContent());
        bulider.setSmallIcon(R.drawable.ic_launcher);
        bulider.setLargeIcon(BitmapFactory.decodeResource(OpenfirePushReceive.context.getResources(), R.drawable.ic_launcher));
        bulider.setAutoCancel(true);
        bulider.setDefaults(Notification.DEFAULT_SOUND);
        // The database row is written before the notification is posted.
        insertMessageIntoTable();
        Intent detailIntent = new Intent(OpenfirePushReceive.context, MeetingStartActivity.class);
        PendingIntent toDetail = PendingIntent.getActivity(OpenfirePushReceive.context, 0, detailIntent, 0);
        bulider.setContentIntent(toDetail);
        // Id 0 each time, so a new message replaces the previous notification and only the latest
        // one is shown.
        noMang.notify(0, bulider.build());
        //获取用户名，告知服务器该消息已读
        final String openedMsgId = iq.getMsgId();
        new Thread(new Runnable() {
            public void run() {
                // The account name is fetched again from the server here instead of read from
                // preferences.
                String getUserResult = OpenfirePushReceive.pushMsgUtil.getUser(OpenfirePushReceive.username, OpenfirePushReceive.appKey);
                ResultBean getUserResultBean = XmppUtils.json2Object(getUserResult);
                OpenfirePushReceive.pushMsgUtil.msgOpen(XmppUtils.obtainGetUserResult(getUserResultBean), OpenfirePushReceive.appKey, openedMsgId);
            }
        }).start();
    }

    public void insertMessageIntoTable() {
        // Opened on each call and closed at the end of this method.
        SQLiteDatabase database = OpenfirePushReceive.context.openOrCreateDatabase(MessageConstants.NEW_MEETING_MESSAGE_RECORD_DB, Context.MODE_PRIVATE, null);

        // 检查是否存在该表
        boolean isExisted = false;
        try {

            // A count above zero in sqlite_master means the table exists; if the query throws,
            // isExisted stays false and creation is attempted.
            String sqlString = "select count(*) as c from sqlite_master where type ='table' and name ='" + MessageConstants.NEW_MEETING_MESSAGE_RECORD_TABLE + "' ";
            Cursor cursor = database.rawQuery(sqlString, null);
            if (cursor.moveToNext()) { // 查询
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExisted = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isExisted) {
            // 创建表
            String CREATE_TABLE = "create table " + MessageConstants.NEW_MEETING_MESSAGE_RECORD_TABLE + "(uid integer ,meetingId integer ,isNew integer )";
            database.execSQL(CREATE_TABLE);
        }
        // 插入数据
        ContentValues cv = new ContentValues();
        cv.put("uid", AuthManager_new.getInstance(OpenfirePushReceive.context).getLoginUser().mUID);
        // The extend field string is stored as the meeting id in an integer column.
        cv.put("meetingId", iq.getExtendField());
        System.out.println("zhaoliu " + iq.getExtendField());
        // Marks the row as new so it can be shown as unread.
        cv.put("isNew", MessageConstants.NEW_MEETING_MESSAGE_RECORD_ISNEW_YES);
        database.insert(MessageConstants.NEW_MEETING_MESSAGE_RECORD_TABLE, null, cv);
        database.close();
    }


}
