/*
 * Downloads the current user's booked-date records over HTTP, stores them in the local
 * meeting-room database, and then reports the outcome to a registered listener. downLoadDataToDB
 * reads the last stored update time, builds a request URL that carries it and the user id, and
 * starts a MyBookingDateIncrementHttpTask. When that task completes, it checks the response code
 * and wraps the body so it parses as MyBookedDateResponseModel. It then inserts the parsed list,
 * clears the engine's task reference and calls the listener with an error message or null. The
 * listener must be set before the task finishes, because it is read only at that moment.
 */
package universal.meeting.meetingroom.engine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;

import universal.meeting.http.HttpGetTask;
import universal.meeting.meetingroom.dao.MeetingRoomDBManager;
import universal.meeting.meetingroom.model.MyBookedDateResponseModel;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

/**
 * 该类实现了“我的会议信息”模块中显示有预约的日期的功能.
 * <p>
 * 用法说明：
 * 1.首先调用{@link MyBookingDateEngine#downLoadDataToDB}下载数据到数据库
 * 2.数据下载完成后，实现{@link MyBookingDateEngine.OnCompleteListener}接口，并
 * 完成{@link MyBookingDateEngine.OnCompleteListener#onComplete(java.lang.String)}方法。
 * <p>
 */
public class MyBookingDateEngine {

    private static final MyLogger sLogger = MyLogger.getLogger("MyBookingDateEngine");

    private Context context;

    private MeetingRoomDBManager meetingRoomDBManager;

    /**
     * 进行我的预约会议的Http请求任务
     */
    public MyBookingDateIncrementHttpTask myBookingDateIncrementHttpTask;

    private OnCompleteListener completeListener;
    /**
     * One mapper per engine, shared by every task the engine starts.
     */
    private ObjectMapper mapper;

    private View mLoadingView;
    private View mLoadingFailedView;

    public interface OnCompleteListener {
        void onComplete(String errorMsg);
    }

    public MyBookingDateEngine(Context context) {
        sLogger.i("MyBookingDateEngine enter");
        this.context = context;
        this.mapper = new ObjectMapper();
        meetingRoomDBManager = MeetingRoomDBManager.getInstance(context);
    }

    /**
     * 从网络端下载“我的预约会议”，并存放到数据库中.
     * 进行相关异常处理.
     *
     * @return MyBookingDateIncrementHttpTask 下载任务
     */
    public MyBookingDateIncrementHttpTask downLoadDataToDB() {
        myBookingDateIncrementHttpTask = new MyBookingDateIncrementHttpTask();
        String update_time = meetingRoomDBManager.getLastUpdateTimeMyBookedDate();
        // A null or empty stored time becomes an empty string, so the update_time parameter is
        // still passed with no value, as on a first download.
        if (TextUtils.isEmpty(update_time)) {
            update_time = "";
        }
        // The user id comes from CompanyIdEngine's static user info, which must already be filled
        // in when this runs.
        String targetURL = URLHandler.getReqeust("mymeetingbooking", "update_time", update_time, "uid", CompanyIdEngine.userInfo.user_Id);
        myBookingDateIncrementHttpTask.execute(targetURL);
        sLogger.i("downLoadDataToDB " + targetURL);
        return myBookingDateIncrementHttpTask;
    }

    /**
     * Non-static inner class, so each task uses the owning engine's mapper, database manager and
     * listener.
     */
    public class MyBookingDateIncrementHttpTask extends HttpGetTask {
        private MyBookedDateResponseModel myBookingDateResponseModel;

        public MyBookingDateIncrementHttpTask() {
            super();
            setTaskName("MyBookingDateIncrementHttpTask");
            sLogger.i("MyBookingDateIncrementHttpTask create");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String errorMsg = null;
            // A cancelled task skips the checks and the parsing, but the listener is still called,
            // with a null message.
            if (!isCancelled()) {
                errorMsg = ErrorCodec.checkAndHandleRequestError(null,
                        "27",
                        "mymeetingbooking",
                        null,
                        getResponseCode());
                if (!TextUtils.isEmpty(errorMsg)) {
                    sLogger.i("Error Happened:" + errorMsg);
                } else {
                    try {
                        // Wraps the body under a list key so it binds to
                        // MyBookedDateResponseModel: a body [{...}] becomes {"list":[{...}]}. A
                        // null result becomes {"list":null}, which parses with a null list, so
                        // nothing is inserted; an empty body gives invalid JSON and lands in the
                        // catch.
                        result = "{\"list\":" + result + "}";
                        myBookingDateResponseModel = mapper.readValue(result, MyBookedDateResponseModel.class);
                        if (myBookingDateResponseModel != null && myBookingDateResponseModel.getMyBookingDateModelList() != null) {
                            meetingRoomDBManager.insertMyBookedDateListToDB(myBookingDateResponseModel.getMyBookingDateModelList());
                        }
                    } catch (Exception e) {
                        // Any parse or insert failure is reported through ErrorCodec with "002" in
                        // place of the null used by the first check.
                        errorMsg = ErrorCodec.checkAndHandleRequestError(null,
                                "27",
                                "mymeetingbooking",
                                "002",
                                getResponseCode());
                        sLogger.i("Error Happened:" + errorMsg);
                    }
                }
            }
            // Runs on every path (success, error or cancel) before the listener is told.
            myBookingDateIncrementHttpTask = null;
            if (completeListener != null) {
                completeListener.onComplete(errorMsg);
            }
        }
    }

    public OnCompleteListener getCompleteListener() {
        return completeListener;
    }

    public void setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public View getmLoadingView() {
        return mLoadingView;
    }

    public void setmLoadingView(View mLoadingView) {
        this.mLoadingView = mLoadingView;
    }

    public View getmLoadingFailedView() {
        return mLoadingFailedView;
    }

    public void setmLoadingFailedView(View mLoadingFailedView) {
        this.mLoadingFailedView = mLoadingFailedView;
    }
}
