/*
 * Registers the user and tags with the push server on a background thread, and on success marks
 * registration done and starts LoginTask. A null reply, or a reply that
 * XmppUtils.getRegisterResult rejects, gives false, and then nothing further is done.
 */
package net.quavora.qapush.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import net.quavora.qapush.entity.ResultBean;
import net.quavora.qapush.main.OpenfirePushReceive;
import net.quavora.qapush.utils.XmppUtils;

public class RegisterTags extends AsyncTask<String,Void,Boolean> {
    Context mContext;
    String username;
    String platform;
    String appKey;
    String device;

    public RegisterTags(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params must hold at least four values in this order: username, platform, app key,
        // device.
        username = params[0];
        platform = params[1];
        appKey = params[2];
        device = params[3];

        //注册
        String registerResult = OpenfirePushReceive.pushMsgUtil.register(username, platform,OpenfirePushReceive.tags, appKey, device);
        if (registerResult == null) {
            return false;
        } else {
            ResultBean registerResultBean = XmppUtils.json2Object(registerResult);
            if (XmppUtils.getRegisterResult(registerResultBean)) {
                System.out.println("注册返回结果："+registerResultBean.toString());
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // LoginTask is started with the shared OpenfirePushReceive context, not mContext.
            OpenfirePushReceive.regiterStatus = true;
            //login
            LoginTask loginTask = new LoginTask(OpenfirePushReceive.context);
            loginTask.execute();
        }
    }
}
