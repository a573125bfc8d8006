/*
 * Fetches the group list from the "grouplist" request URL with an HttpGetTask, parses the "groups"
 * array of the JSON response into MeetingGroupInfo items, and reports start, completion or failure
 * to one Callbacks listener. The listener is held weakly and clear() drops it, so a later response
 * is still parsed but notifies no one. A single ArrayList is created in the constructor and
 * refilled in place, so anyone holding the result of getGroupList sees each new load.
 */
package universal.meeting.meetinggroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.http.HttpGetTask;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class MeetingGroupModel {
    
    private static final MyLogger sLogger = MyLogger.getLogger("MeetingGroupModel");
    /**
     * The weak reference keeps the model from holding the listener alive. clear() sets it to null.
     */
    private WeakReference<Callbacks> mCallbacks = null;
    
    private boolean mIsDataReady = false;
    private ArrayList<MeetingGroupInfo> mDataList = null;
    
    public MeetingGroupModel(Callbacks callbacks) {
        mDataList = new ArrayList<MeetingGroupInfo>();
        mIsDataReady = false;
        mCallbacks = new WeakReference<MeetingGroupModel.Callbacks>(callbacks);
    }

    public void clear() {
        mDataList.clear();
        mIsDataReady = false;
        mCallbacks = null;
    }
    
    public boolean isDataReady() {
        return mIsDataReady;
    }
    
    public ArrayList<MeetingGroupInfo> getGroupList() {
        return mDataList;
    }
    
    public void startLoadData() {
        
        // The task is started before loadDataStarted is called.
        String url = URLHandler.getReqeust("grouplist");
        LoaderTask task = new LoaderTask();
        task.setTaskName("MeetingGroup LoaderTask");
        task.execute(url);
        sLogger.d("execute LoaderTask : " + url);
        Callbacks callBack = getCallBack();
        if (callBack != null) {
            callBack.loadDataStarted();
        }
    }

    /**
     * Returns null after clear(), or once the listener has been garbage-collected.
     */
    private Callbacks getCallBack() {
        if (null != mCallbacks) {
            Callbacks callback = mCallbacks.get();
            if (null != callback) {
                return callback;
            }
        }
        return null;
    }
    
    private class LoaderTask extends HttpGetTask {
        @Override
        protected void onPostExecute(String result) {
            sLogger.v("MeetingGroupModel Loader onPostExecute() ---> Enter");
            sLogger.d("result: " + result);
            // A null result means the request failed, and the task's response code goes to the
            // listener.
            if (null == result) {
                Callbacks callBack = getCallBack();
                if (callBack != null) {
                    int responseCode = getResponseCode();
                    callBack.loadDataFailed(responseCode);
                }
            } else {
                onGetMeetingGroupListResponse(result);
            }
            sLogger.v("MeetingGroupModel Loader onPostExecute() ---> Exit");
        }
    }
    
    private void onGetMeetingGroupListResponse(String result) {
        sLogger.v("onGetMeetingGroupListResponse() ---> Enter");
        try {
            // The list is cleared before parsing, so a JSON error partway through leaves only the
            // items parsed so far.
            mDataList.clear();
            JSONObject json = new JSONObject(result);
            JSONArray groupArry = json.getJSONArray("groups");
            int groupLen = groupArry.length();
            for (int i = 0 ; i < groupLen; i ++) {
                JSONObject topicJson = (JSONObject) groupArry.get(i);
                MeetingGroupInfo item = MeetingGroupInfo.getFromJSON(topicJson);
                // Splits the comma-separated member names and skips empty pieces. For example
                // "a,,b" gives the members a and b.
                if (item.mMemberString != null) {
                    String[] members = item.mMemberString.split(",");
                    item.mMembers.clear();
                    for (int j = 0; j < members.length; j ++) {
                        if (!"".equalsIgnoreCase(members[j])) {
                            item.mMembers.add(members[j]);
                        }
                    }
                }
                mDataList.add(item);
            }
            // The ready flag is set only after every item has parsed.
            mIsDataReady = true;
            Callbacks callBack = getCallBack();
            if (callBack != null) {
                callBack.loadDataCompleted();
            }
        } catch (JSONException e) {
            sLogger.e("Parse Topic list JSON response error", e);
            Callbacks callBack = getCallBack();
            if (callBack != null) {
                // 2 is the error code this model reports for a response that cannot be parsed.
                callBack.loadDataFailed(2);
            }
            return;
        }
        sLogger.v("onGetMeetingGroupListResponse() ---> Exit");
    }
    
    public interface Callbacks {
        void loadDataStarted();
        void loadDataCompleted();
        void loadDataFailed(int errCode);
    }
    
}
