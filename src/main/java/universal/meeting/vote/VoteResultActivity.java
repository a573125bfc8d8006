/*
 * Shows the results of one vote. It either renders the opinions already held by the VoteItem that
 * it takes from VoteMainActivity, or first submits the chosen option to the server and renders the
 * returned results. onCreate reads the vopid and action extras, builds the header from that
 * VoteItem and then picks a branch. On submit, onPostExecute parses a VoteResult, marks the item
 * voted and reuses showResultList. setResultList inflates one row per opinion, then fills in the
 * percentages after a 100 ms delay, matching rows through pvList.
 */
package universal.meeting.vote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.http.HttpPostTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;

public class VoteResultActivity extends AnayzerActivity {

    private static final MyLogger sLogger = MyLogger
            .getLogger("VoteResultActivity");
    private View mLoadingView, mLoadFailView;
    private View mHintView, mSubjectLayout;
    private LinearLayout mResultLayout;
    /**
     * Starts empty and is replaced by the VoteResult parsed from a successful submit response.
     */
    private VoteResult mVoteResult = new VoteResult();
    /**
     * The same object VoteMainActivity holds, so the isVoted and opinion_List changes made here
     * are seen by that activity too.
     */
    private VoteItem vi;
    private String vopid;
    private String action;
    /**
     * One ProgressView per opinion, in list order, so index n in the delayed runnable pairs with
     * the nth opinion.
     */
    ArrayList<ProgressView> pvList = new ArrayList<ProgressView>();
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.vote_activity_result);
        Intent intent = getIntent();
        if (intent != null) {
            vopid = intent.getStringExtra("vote_vopid");
            action = intent.getStringExtra("vote_action");
        }
        // Without the main activity there is no VoteItem, and initView would dereference a null
        // vi, so the screen closes first.
        if(VoteMainActivity.getMainActivity()==null) {
            finish();
            return;
        }
        vi = VoteMainActivity.getMainActivity().vi;
        initView();
        // Any other or missing action runs neither branch, so no result list is built.
        if ("vote_action_view".equals(action)) {
            showResultList(vi.opinion_List);
        } else if ("vote_action_get".equals(action)) {
            submitVote();
        }
    }

    /**
     * The retry button also calls this, resending the same vid, uid and vopid after a failure.
     */
    private void submitVote() {
        showLoadingView();
        ActionGetResultItemListTask();
    }

    private void initView() {
        mLoadingView = findViewById(R.id.layout_result_loading);
        mLoadFailView = findViewById(R.id.layout_result_loading_failed);
        // The retry button may be absent from the failure layout, so the listener is only attached
        // when it is found.
        View vRetry = mLoadFailView.findViewById(R.id.public_btn_loading_failed_retry);
        if (null != vRetry) {
        	vRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitVote();
                }
            });
        }
        
        mHintView = findViewById(R.id.hint_layout);
        
        mSubjectLayout = findViewById(R.id.subject_layout);
        TextView mTitle = (TextView) mSubjectLayout
                .findViewById(R.id.vote_title);
        mTitle.setText(vi.subject);
        TextView mStatus = (TextView) mSubjectLayout
                .findViewById(R.id.vote_status);
        mStatus.setText(getString(getStatusId(vi)));
        mStatus.setTextColor(getColorInt(vi));
        TextView mNum = (TextView) mSubjectLayout
                .findViewById(R.id.vote_num);
        // The count is prefixed to the localized suffix; with vi.num 12 the text is 12 followed by
        // the vote_num string.
        mNum.setText(vi.num+
        		getString(R.string.vote_num));
        
        mResultLayout = (LinearLayout) this.findViewById(R.id.result_list);
        
        Button navbackbtn = (Button) this.findViewById(R.id.nav_back_btn);
        setBackButton(navbackbtn);
    }

    private int getStatusId(VoteItem vi) {
        return vi.isVoted ? R.string.vote_isvoted_str
                : R.string.vote_unvoted_str;
    }

    private int getColorInt(VoteItem vi) {
        return vi.isVoted ? getResources().getColor(
                R.color.public_c_text_sub1_list) : getResources().getColor(
                R.color.public_c_text_sub2_list);
    }

    private GetResultItemListTask mGetResultItemListTask;

    /**
     * Posts vid, uid and the chosen vopid to the votesubmit URL; the response is handled in
     * GetResultItemListTask.onPostExecute.
     */
    private void ActionGetResultItemListTask() {
        sLogger.v("ActionGetResultItemListTask ---> Enter");
        String url = URLHandler.getReqeust("votesubmit");
        mGetResultItemListTask = new GetResultItemListTask();
        mGetResultItemListTask.setTaskName("GetResultItemListTask");
        mGetResultItemListTask.addNameValuePair("vid", vi.id);
        mGetResultItemListTask.addNameValuePair("uid", AuthManager_new
                .getInstance(this).getLoginUser().mUID);
        mGetResultItemListTask.addNameValuePair("vopid", vopid);
        mGetResultItemListTask.execute(url);
        sLogger.v("ActionGetResultItemListTask ---> Exit");
    }

    private class GetResultItemListTask extends HttpPostTask {
        @Override
        protected void onPostExecute(String result) {
            sLogger.v("GetResultItemListTask onPostExecute() ---> Enter");
            // Every panel is hidden first, so only what the error handling or showResultList turns
            // back on stays visible.
            mResultLayout.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            mHintView.setVisibility(View.GONE);
            mLoadFailView.setVisibility(View.GONE);

            String errorCode = ErrorCodec.checkAndHandleRequestError(
                    mLoadFailView, "13",
                    "votesubmit", null, getResponseCode());
            // A non-empty code means the request failed; nothing is parsed and vi stays unvoted.
            if (!TextUtils.isEmpty(errorCode)) {

                sLogger.i("Error Happened:" + errorCode);
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    mVoteResult = VoteResult.getFromJSON(obj);
                    // The server refused the ballot, so the screen closes with a failure toast
                    // before vi is marked voted.
                    if (!mVoteResult.submit) {
                        ToastManager.getInstance().show(
                                VoteResultActivity.this, R.string.vote_fail,
                                Toast.LENGTH_SHORT);
                        finish();
                        return;
                    }

                } catch (Exception e) {
                    // A malformed response is reported with the sub-code 002 and returns before vi
                    // is changed.
                    errorCode = ErrorCodec.checkAndHandleRequestError(
                            mLoadFailView, "13",
                            "votesubmit",
                            "002", getResponseCode());
                    sLogger.i("Error Happened:" + errorCode);
                    return;
                }
                // Reached only after a parsed response with submit true, so the item is marked
                // voted just before its results are shown.
                vi.isVoted = true;
                showResultList(mVoteResult.opinion_List);
                ToastManager.getInstance().show(
                        VoteResultActivity.this, R.string.vote_succeed,
                        Toast.LENGTH_SHORT);
                sLogger.v("GetResultItemListTask onPostExecute() ---> Exit");
            }
        }
    }

    /**
     * Writes back into the shared VoteItem, so it keeps these opinions after this screen closes; a
     * submitted ballot marks it voted before.
     */
    private void showResultList(List<OpinionItem> opinion_list) {
        mResultLayout.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mHintView.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        vi.opinion_List = opinion_list;
        vi.updateNum();
        setResultList(opinion_list);

    }

    private void showLoadingView() {
        mResultLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        TextView hint = (TextView) mLoadingView.findViewById(R.id.hint_text);
        hint.setText(R.string.loading_result_items);
    }

    private void setResultList(final List<OpinionItem> opinion_list) {
        // Only pvList is reset here; rows are appended to mResultLayout without removing earlier
        // children.
        pvList.clear();
        Iterator<OpinionItem> it = opinion_list.iterator();

        // i drives the displayed numbering from 1 and the row colour.
        int i = 0;
        while (it.hasNext()) {
            OpinionItem item = it.next();
            View itemView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_result_item, null);
            // Refreshed here because a submitted ballot has just set isVoted.
            TextView mStatus = (TextView) mSubjectLayout
                    .findViewById(R.id.vote_status);
            mStatus.setText(getString(getStatusId(vi)));
            mStatus.setTextColor(getColorInt(vi));
            TextView text = (TextView) itemView.findViewById(R.id.opinion_text);
            text.setText((i + 1) + "." + item.opinion_text);
            ProgressView pv = (ProgressView) itemView
                    .findViewById(R.id.result_progress);
            pv.setDrawColor(setProgressColor(i));
            pvList.add(pv);
            mResultLayout.addView(itemView);
            i++;
        }
        // Fill in the percentages once the item views have been added
        mHandler.postDelayed(new Runnable() {
            // The runnable keeps its own iterator, walking the opinions in the same order the rows
            // were added.
            Iterator<OpinionItem> it = opinion_list.iterator();
            int n = 0;

            @Override
            public void run() {
                // Stops at the shorter of the opinion list and pvList.
                while (it.hasNext() && n < pvList.size()) {
                    OpinionItem item = it.next();
                    try {
                        // Share of the total, e.g. 3 of 8 votes gives 37.5; if vi.num is 0 the
                        // result is NaN or Infinity, and BigDecimal then throws the
                        // NumberFormatException caught below, leaving that row unfilled.
                        String v1 = String
                                .valueOf((100f * item.opinion_num / vi.num));

                        TextView mNum = (TextView) mSubjectLayout
                                .findViewById(R.id.vote_num);
                        mNum.setText(vi.num +
                                getString(R.string.vote_num));
                        
                        // Built from the string form so the rounding below works on the printed
                        // float value.
                        BigDecimal b1 = new BigDecimal(v1);
                        // Rounds half up to a whole percent: 37.5 becomes 38, 12.4 becomes 12.
                        String value_without_decimal = b1.setScale(0,
                                BigDecimal.ROUND_HALF_UP).toString();
                        pvList.get(n).setProgressRightText(
                                value_without_decimal + "%");
                        // The same whole percent is handed to the progress view as its maximum
                        // progress.
                        pvList.get(n).setMaxProgress(
                                Integer.valueOf(value_without_decimal));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Advanced even when a row fails, so later opinions still match their rows.
                    n++;
                }
            }
        }, 100);

    }

    /**
     * Cycles red, green and blue by index: 0 red, 1 green, 2 blue, 3 red again.
     */
    private int setProgressColor(int index) {
        int color = 0xFFFF0000;
        switch (index % 3) {
            case 0:
                color = 0xFFFF0000;
                break;

            case 1:
                color = 0xFF00FF00;
                break;

            case 2:
                color = 0xFF0000FF;
                break;
        }
        return color;

    }
}
