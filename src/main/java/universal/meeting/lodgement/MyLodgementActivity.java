/*
 * Shows lodging details (hotel, room and notes) fetched with the "mylodgement" request. onCreate
 * binds the views and calls getLodgeData, which starts a GetLodgeInfoTask. The task's
 * onPostExecute runs the response code through ErrorCodec, parseLodge fills the three string
 * fields, and refreshUI copies them into the text views. The retry button in the failure view
 * calls getLodgeData again, so the same path repeats. The progress view is shown before each
 * request and hidden when the task ends or is cancelled.
 */
package universal.meeting.lodgement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class MyLodgementActivity extends AnayzerActivity {

    private static final MyLogger sLogger = MyLogger.getLogger("MyLodgementActivity");

    private View mGetInfoProgress;

    private View mLoadingFailedView;

    private TextView mHotelName = null;// 酒店名称

    private TextView mHotelRoom = null;// 房间号

    private TextView mHotelComment = null;// 酒店所需注意中心

    /**
     * The three parsed fields are overwritten together, and only when parseLodge succeeds; a
     * failed parse leaves the previous values in place.
     */
    private String mHotel = "";

    private String mRoom = "";

    private String mComment = "";

    private String mUserName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lodgement_activity_layout);
        setBackButton(findViewById(R.id.nav_back_btn));
        resetModuleTitle();

        initView();
        getLodgeData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        mLoadingFailedView = (View) findViewById(R.id.include_layout_loading_failed);
        mGetInfoProgress = findViewById(R.id.include_layout_loading);
        View v = mGetInfoProgress.findViewById(R.id.hint_text);
        ((TextView) v).setText(R.string.lodge_progress_hint_get_info);
        mHotelName = (TextView) findViewById(R.id.lodge_tv_hotel_name_content);// 酒店名称
        mHotelRoom = (TextView) findViewById(R.id.lodge_tv_hotel_room_num_content);// 房间号
        mHotelComment = (TextView) findViewById(R.id.lodge_tv_hotel_comment_content);// 酒店所需注意中心

        View retryBtn = mLoadingFailedView.findViewById(R.id.public_btn_loading_failed_retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLodgeData();
            }
        });
    }

    public void getLodgeData() {
        mGetInfoProgress.setVisibility(View.VISIBLE);
        GetLodgeInfoTask task = new GetLodgeInfoTask();
        task.setTaskName("GetLodgeInfoTask");
        String targetURL = URLHandler.getReqeust("mylodgement");
        task.execute(targetURL);
    }

    private class GetLodgeInfoTask extends HttpGetTask {

        @Override
        protected void onPreExecute() {
            mGetInfoProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            mGetInfoProgress.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String result) {
            // A response that arrives after the activity has begun finishing is dropped without
            // touching any view.
            if (isFinishing()) {
                sLogger.d("get lodgement info activity isn't finished and come back!!!!!!!!!!!!!!!!");
                return;
            }
            sLogger.d("--------------------------------------------");
            sLogger.d("Get Lodgement Info Code:" + getResponseCode() + " Response:" + result);
            sLogger.d("--------------------------------------------");
            // Both the progress view and the failure view are hidden first, so each branch below
            // starts from a cleared screen whatever the previous attempt showed.
            mGetInfoProgress.setVisibility(View.GONE);
            mLoadingFailedView.setVisibility(View.GONE);
            // A non-empty string from this response-code check ends the handling with only a log
            // line; the body is parsed only when the check returns empty or null.
            String error = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "06",
                    "mylodgement", null, getResponseCode());
            if (!TextUtils.isEmpty(error)) {
                sLogger.i("Error Happened:" + error);
            } else if (!parseLodge(result)) {
                error = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "06",
                        "mylodgement", "002", getResponseCode());
                sLogger.i("Error Happened:" + error);
            } else if (mHotel.equals("") && mComment.equals("") && mRoom.equals("")) {
                ErrorCodec.handleNothingError(mLoadingFailedView);
                sLogger.i("Error Happened:---no data");
            } else {
                refreshUI();
            }
        }
    }

    /**
     * Returns false for a null or empty body and for text that is not a JSON object. Otherwise
     * each field takes its key's string, or "" when the key is absent, so {"room":"1203"} leaves
     * hotel and comment empty.
     */
    private boolean parseLodge(String result) {
        boolean ret = false;
        if (TextUtils.isEmpty(result)) {
            return ret;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(result);
            mHotel = obj.optString("hotel", "");
            mComment = obj.optString("comment", "");
            mRoom = obj.optString("room", "");
            // Reached only after all three fields are read, so true means every field comes from
            // this response.
            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void refreshUI() {
        mHotelName.setText(mHotel);
        mHotelRoom.setText(mRoom);
        mHotelComment.setText(mComment);

    }

}
