/*
 * Logs the pushed JSON from the "contacts" extra and, on a background thread, reports receipt to
 * the push server using the account name and message id saved in shared preferences. It posts no
 * notification and leaves the broadcast running.
 */
package net.quavora.qapush.broadcastreceivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.quavora.qapush.main.OpenfirePushReceive;
import net.quavora.qapush.utils.Utils;

public class NotificationReceiver extends BroadcastReceiver {

    NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 可对intent中的数据提取，在这里统一处理
        String msg = intent.getExtras().getString("contacts");
        Log.i("广播接收器打印信息", "收到的广播：" + msg);
        //告知服务器已收到该条消息
        new Thread(new Runnable() {
            public void run() {
                OpenfirePushReceive.pushMsgUtil.msgReceive(Utils.getSpValue(OpenfirePushReceive.context, "openfireUser"), OpenfirePushReceive.appKey, Utils.getSpValue(OpenfirePushReceive.context, "pushMsgId")); //pushMsgId为收到消息后返回的Id
            }
        }).start();
        Log.i("pushStatus","收到的广播："+msg);
    }
}
