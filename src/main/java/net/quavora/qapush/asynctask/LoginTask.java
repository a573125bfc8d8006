/*
 * Runs one login attempt to the push server off the UI thread, sharing state through the static
 * fields of OpenfirePushReceive. doInBackground bumps the shared attempt counter, asks the push
 * server for the account name tied to the current username and app key, saves it in shared
 * preferences and logs in over XMPP. On success onPostExecute starts two threads: one listens for
 * pushed IQ messages, and one asks for messages sent after the last stored push time. On failure
 * it schedules a LoginTimerTask one minute later while the counter is below 11.
 */
package net.quavora.qapush.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Timer;

import net.quavora.qapush.entity.ResultBean;
import net.quavora.qapush.main.OpenfirePushReceive;
import net.quavora.qapush.timers.LoginTimerTask;
import net.quavora.qapush.utils.Utils;
import net.quavora.qapush.utils.XmppUtils;

import org.jivesoftware.smack.XMPPException;

public class LoginTask extends AsyncTask<Void, Void, Boolean>{
    Context mContext;
    /**
     * Set in doInBackground and read by the threads started in onPostExecute, which AsyncTask runs
     * after doInBackground finishes.
     */
    String openfireUser;

    public LoginTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Counted before the lookup, so every attempt counts, failed or not.
        OpenfirePushReceive.loginCount++;
        //登录时，获取对应的openfire用户账户
        String getUserResult = OpenfirePushReceive.pushMsgUtil.getUser(OpenfirePushReceive.username, OpenfirePushReceive.appKey);
        ResultBean getUserResultBean = XmppUtils.json2Object(getUserResult);
        System.out.println("获取用户名结果（logintask）："+getUserResultBean.toString());
        //为在openfire上注册的用户名
        openfireUser = XmppUtils.obtainGetUserResult(getUserResultBean);
        //当openfireUser为null的时候，登录失败，需要调用登录重试的定时任务
        if (openfireUser == null) {
            // A false result sends onPostExecute into the retry branch.
            return false;
        } else {
            System.out.println("获取到的用户名："+openfireUser);
            //将Openfire上的用户名保存到SharePreference中
            Utils.setSpValue(mContext, "openfireUser", openfireUser);
            // The saved "openfireUser" value is what the broadcast receivers later send with each
            // receipt report.
            return XmppUtils.userLogin(openfireUser, "<openfire-password>");
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        //login success
        if (result) {
            System.out.println("启动推送消息监听服务:"+openfireUser);
            //启动新线程，准备接收推送消息
            new Thread(new Runnable() {
                public void run() {
                    try {
                        //开启监听
                        XmppUtils.receiveIQMsg(mContext);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            //向服务器请求最后一条推送消息之后的离线消息
            new Thread(new Runnable() {
                public void run() {
                    // "000000" is only a marker meaning no push time has been saved yet; in that
                    // case the current time is used, so the offline request starts from now.
                    final String pushLastTime = "pushLastTime";
                    String defaultTime = "000000";
                    String lastTime = Utils.getSpValue(mContext, pushLastTime,defaultTime);
                    if (defaultTime.equals(lastTime)){
                        lastTime = XmppUtils.getCurrentTime();
                    }
                    Log.i("pushStatus","向Openfire服务器发送收到的最后一条推送消息的时间:"+Utils.getSpValue(mContext, pushLastTime,lastTime));
                    System.out.println("向Openfire服务器发送收到的最后一条推送消息的时间:"+Utils.getSpValue(mContext, pushLastTime,lastTime));
                    OpenfirePushReceive.pushMsgUtil.offlineMessage(OpenfirePushReceive.appKey, openfireUser, lastTime, "android", "");
                }
            }).start();

        } else {
            // Example: attempts 1 to 10 that fail each schedule another attempt, and the 11th
            // failure leaves loginCount at 11 and stops retrying.
            if (OpenfirePushReceive.loginCount < 11) {
                //每隔一分钟进行一次登录
                //开启获取用户名任务定时器
                Timer timer = new Timer();
                // One-shot delay of 1*60*1000 = 60000 ms.
                timer.schedule(new LoginTimerTask(), 1*60*1000);
                Log.i("pushStatus","重复登陆"+OpenfirePushReceive.loginCount+"次");
            } else {
                Log.i("pushStatus", "当前网络故障或服务器烦忙，重复登陆失败");
            }
        }
    }
}
