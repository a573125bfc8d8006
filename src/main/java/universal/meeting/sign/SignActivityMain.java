/*
 * Shows the user's check-in list and lets each entry be checked in by location or by scanning a QR
 * code. onCreate builds the list and starts InfoGetTask, which fetches the "checklist" request,
 * parses its "checkins" array into SignItemInfo objects in the shared mSignList and refreshes
 * SignItemAdapter. Each row's buttons store that row in mSelectedItem and start either
 * SignActivityAddress or a scanner activity for a result. onActivityResult then marks the item
 * checked or, for a scan, sends it through BarcodeGetTask. The mIsLocked flag allows one request
 * in flight at a time and is cleared when a task finishes or is cancelled.
 */
package universal.meeting.sign;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;

public class SignActivityMain extends AnayzerActivity {
    private final static MyLogger sLog = MyLogger.getLogger("SignActivityMain");

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a scanner
     * result from a location-screen result.
     */
    private static final int BARCODE_SIGN_METHOD = 1;
    private static final int POSITION_SIGN_METHOD = 0;

    private View mLoadingView;
    private View mLoadFailView;
    private View mTitleBar;

    private ListView mSignListView;

    private SignItemAdapter mSignItemAdapter;

    private InfoGetTask mInfoGetTask;
    private BarcodeGetTask mBarcodeGetTask;

    // barcode contains this prefix
    String mBarcodePrefix = "@huietong@";

    /**
     * Row whose button last launched the scanner or the location screen; onActivityResult flags it
     * and reads its signId, so it must be set before either activity starts.
     */
    private SignItemInfo mSelectedItem = null;

    /**
     * True while an InfoGetTask or BarcodeGetTask is running; a new request is refused with a
     * toast until onPostExecute or onCancelled clears it.
     */
    private boolean mIsLocked = false;
    /**
     * One list object shared with SignItemAdapter: InfoGetTask clears and refills it in place, so
     * the adapter sees the new rows after notifyDataSetChanged.
     */
    private ArrayList<SignItemInfo> mSignList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        sLog.d("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_main);

        // 设置返回的回调函数
        setBackButton(findViewById(R.id.nav_back_btn));

        // 获取各个视图
        mLoadingView = findViewById(R.id.sign_layout_loading);
        mLoadFailView = findViewById(R.id.sign_layout_loading_failed);
        mTitleBar = findViewById(R.id.title_bar);

        mSignListView = (ListView) findViewById(R.id.sign_list);

        // 添加操作函数
        findViewById(R.id.public_btn_loading_failed_retry).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry after a failed load; if a request still holds the lock,
                        // ActionInfoGetTask only shows a toast.
                        ShowLoadingView();
                        ActionInfoGetTask();
                    }
                });

        // 初始化各种数据结构
        mSignList = new ArrayList<SignItemInfo>();
        mSignItemAdapter = new SignItemAdapter(this, mSignList);
        mSignListView.setAdapter(mSignItemAdapter);

        // 启动数据下载线程
        ActionInfoGetTask();
    }

    /**
     * Starts fetching the check-in list unless another request holds the lock. The loading view is
     * shown first and mIsLocked is set after execute, so a second call before the response arrives
     * only shows the hint toast.
     */
    private void ActionInfoGetTask() {
        if (!mIsLocked) {
            ShowLoadingView();
            String targetURL = URLHandler.getReqeust("checklist");
            mInfoGetTask = new InfoGetTask();
            mInfoGetTask.setTaskName("ActionInfoGetTask");
            mInfoGetTask.execute(targetURL);
            mIsLocked = true;
            sLog.d("REQ: " + targetURL);
        } else {
            showToast(R.string.sign_qr_code_fail_hint_str);
        }
    }

    /**
     * Swaps the failure view for the loading view; the null checks let it run even when
     * findViewById found neither view.
     */
    private void ShowLoadingView() {
        if (mLoadFailView != null) {
            mLoadFailView.setVisibility(View.GONE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the selected row across activity recreation, which can happen while the scanner or
        // location screen is in front, so onActivityResult still has an item to update.
        savedInstanceState.putParcelable("mSelectedItem", mSelectedItem);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mSelectedItem = (SignItemInfo) savedInstanceState.getParcelable("mSelectedItem");
    }

    @Override
    protected void onDestroy() {
        // 制止未结束的线程继续获取网络数据
        if (mInfoGetTask != null) {
            // Cancelling makes InfoGetTask skip its response handling, since its onPostExecute
            // checks isCancelled, so the views of a destroyed activity are not touched.
            mInfoGetTask.cancel(true);
            mInfoGetTask = null;
        }

        super.onDestroy();
        sLog.d("onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        sLog.d("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        sLog.d("onResume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scanner result: the scanned text comes under the "SCAN_RESULT" extra; with no data the
        // scan is treated as failed.
        if (requestCode == BARCODE_SIGN_METHOD) {
            String tBarcodeString = new String("get the barcode");
            if (data != null) {
                tBarcodeString = data.getStringExtra("SCAN_RESULT");
                sLog.d("Barcode is: " + tBarcodeString);
                // 判断字符串是否是符合格式的字符串
                if (tBarcodeString.length() > mBarcodePrefix.length()) {
                    if (tBarcodeString.substring(0, 10).equals(mBarcodePrefix)) {
                        // 提交二维码签到请求
                        String targetURL = URLHandler.getReqeust("twodcheckin2",
                                "twod", tBarcodeString, "checkinid", String.valueOf(mSelectedItem.signId));
                        // The whole scanned text, prefix included, is sent as "twod", with the
                        // selected row's signId as "checkinid".
                        ActionBarcodeGetTask(targetURL);
                    } else {
                        showToast(R.string.sign_qr_code_invalid);
                    }
                } else {
                    showToast(R.string.sign_qr_code_invalid);
                }
            } else {
                showToast(R.string.sign_qr_code_fail_hint_str);
            }
        } else if (requestCode == POSITION_SIGN_METHOD) {
            // The location screen reports success through its result code; only then is the
            // selected row flagged and redrawn, with no server request made from this screen.
            if (SignActivityAddress.LocationSignSucc == resultCode) {
                mSelectedItem.signHasChecked = true; // 签到成功
                mSignItemAdapter.notifyDataSetChanged(); // 刷新界面
            }
        }
    }

    /**
     * Sends the QR check-in request under the same lock as the list fetch, so a scan arriving
     * while the list is still loading is refused with a toast.
     */
    private void ActionBarcodeGetTask(String getString) {
        if (!mIsLocked) {
            mBarcodeGetTask = new BarcodeGetTask();
            mBarcodeGetTask.setTaskName("ActionBarcodeGetTask");
            mBarcodeGetTask.execute(getString);
            mIsLocked = true;
            sLog.d("REQ: " + getString);
        } else {
            showToast(R.string.sign_qr_code_fail_hint_str);
        }
    }

    protected void showToast(int resId) {
        Toast toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Handles the QR check-in response: from a parsed reply it reads the boolean "succ", flags
     * mSelectedItem and redraws the list when true, and in both cases toasts the server's "reason"
     * or a local default text.
     */
    private class BarcodeGetTask extends HttpGetTask {
        @Override
        protected void onCancelled() {
            // Releases the lock on cancellation, because onPostExecute does not run in that case.
            mIsLocked = false;
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled()) {
                // Unlocked before parsing so that a failed or malformed reply still lets the user
                // try again.
                mIsLocked = false;
                super.onPostExecute(result);
                sLog.d("RESP: " + result);
                mLoadingView.setVisibility(View.GONE);
                // 判断是否任务成功，否则操作它
                String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadFailView, "08",
                        "twodcheckin2", null, getResponseCode());
                // 成功与否判断
                if (!TextUtils.isEmpty(errorCode)) {
                    // A non-empty code means ErrorCodec has already reported the failure on the
                    // given view; here it is only logged.
                    sLog.d("Error Happened:" + errorCode);
                } else {
                    // Any JSON problem, such as a missing "succ" key, lands in the catch and is
                    // reported as a request error with a fixed sub-code instead of a toast.
                    try {
                        JSONObject tJSONObject = new JSONObject(result);
                        boolean tSucc = tJSONObject.getBoolean("succ");
                        if (tSucc) {
                            mSelectedItem.signHasChecked = true; // 签到刷新界面成功
                            mSignItemAdapter.notifyDataSetChanged(); // 刷新界面
                            String reason = tJSONObject.optString("reason",
                                    getApplicationContext()
                                            .getString(R.string.sign_success_btn_str));
                            ToastManager.getInstance().show(getApplicationContext(), reason,
                                    Toast.LENGTH_SHORT);
                        } else {
                            String reason = tJSONObject.optString("reason",
                                    getApplicationContext().getString(
                                            R.string.sign_barcode_fail_btn_str));
                            ToastManager.getInstance().show(getApplicationContext(), reason,
                                    Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingView, "08",
                                "twodcheckin2", "002", getResponseCode());
                        sLog.d("Error Happened:" + errorCode);
                    }
                }
            }
        }
    }

    /**
     * Handles the check-in list response: on success it rebuilds mSignList from the "checkins"
     * array and refreshes the adapter; an empty array shows the nothing-found state in the failure
     * view instead.
     */
    private class InfoGetTask extends HttpGetTask {
        @Override
        protected void onCancelled() {
            mIsLocked = false;
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled()) {
                // Cleared first so the retry button and later scans are accepted whatever this
                // response turns out to be.
                mIsLocked = false;
                sLog.d("RESP: " + result);
                super.onPostExecute(result);
                mLoadingView.setVisibility(View.GONE);

                // 判断是否任务成功，否则操作它
                String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadFailView, "08",
                        "checklist", null, getResponseCode());
                // 成功与否判断
                if (!TextUtils.isEmpty(errorCode)) {
                    sLog.d("Error Happened:" + errorCode);
                } else {
                    try {
                        JSONObject tResultJSONObject = new JSONObject(result);
                        JSONArray tJArray = tResultJSONObject.getJSONArray("checkins");

                        SignItemInfo item = null;
                        // 清理数据
                        mSignList.clear();
                        // Rows keep the order of the server's array; clearing beforehand means a
                        // retry replaces rows rather than appending duplicates.
                        for (int i = 0; i < tJArray.length(); i++) {
                            JSONObject obj = tJArray.getJSONObject(i);

                            // initWithJSON reads every key with a default, so a missing key yields
                            // a zero or empty field rather than an error.
                            item = SignItemInfo.initWithJSON(obj);

                            mSignList.add(item);
                        }

                        // 刷新数据
                        mSignListView.setVisibility(View.VISIBLE);
                        // Zero check-ins is shown as its own empty state, not as a parse error.
                        if ((mSignList == null) || mSignList.isEmpty()) {
                            ErrorCodec.handleNothingError(mLoadFailView);
                        } else {
                            // The list passed is the same object the adapter already holds, so
                            // setData only re-points to it; notifyDataSetChanged is what triggers
                            // the redraw.
                            mSignItemAdapter.setData(mSignList);
                            mSignItemAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorCode = ErrorCodec.checkAndHandleRequestError(mLoadFailView, "08",
                                "checklist", "002", getResponseCode());
                        sLog.d("Error Happened:" + errorCode);
                    }
                }
            }
        }
    }

    /**
     * Binds SignItemInfo rows to sign_list_item views, reusing convertView. The row's status text
     * decides whether its buttons are enabled, and signType decides which check-in buttons appear
     * and where they lead.
     */
    public class SignItemAdapter extends ArrayAdapter<SignItemInfo> {
        private Context mContext;
        private List<SignItemInfo> mSignItems;

        /**
         * infoList becomes both the ArrayAdapter's backing list, which sets the row count, and
         * mSignItems, which getView reads; positions line up only while both are the same list.
         */
        public SignItemAdapter(Context context, List<SignItemInfo> infoList) {
            super(context, 0, infoList);

            mContext = context;
            mSignItems = infoList;
        }

        public void setData(List<SignItemInfo> infoList) {
            mSignItems = infoList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SignItemInfo item = mSignItems.get(position);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.sign_list_item, parent, false);
            }
            try {
                TextView SignTitleView = (TextView) convertView.findViewById(R.id.sign_title);
                SignTitleView.setText(item.signTitle);

                TextView SignStatusView = (TextView) convertView.findViewById(R.id.sign_status);
                ImageView SignStatusChecked = (ImageView) convertView
                        .findViewById(R.id.sign_status_checked);

                // A checked row hides the status text and shows the check mark; otherwise
                // signValidate picks the text: 0 gives expired, 1 gives not signed, any other
                // value gives about to start.
                if (item.signHasChecked) {
                    SignStatusView.setText(R.string.sign_has_signed);
                    SignStatusView.setVisibility(View.INVISIBLE);
                    SignStatusChecked.setVisibility(View.VISIBLE);
                } else {
                    SignStatusView.setVisibility(View.VISIBLE);
                    SignStatusChecked.setVisibility(View.INVISIBLE);
                    if (item.signValidate == 0) {
                        SignStatusView.setText(R.string.sign_is_expire);
                    } else if (item.signValidate == 1) {
                        SignStatusView.setText(R.string.sign_not_sign);
                    } else {
                        SignStatusView.setText(R.string.sign_will_start);
                    }
                }

                // Green icons go on enabled buttons and gray ones on disabled buttons; all four
                // are loaded each time a row is bound.
                Drawable sign_code_on_green = getContext().getResources().getDrawable(R.drawable.sign_code2);
                Drawable sign_code_on_gray = getContext().getResources().getDrawable(R.drawable.sign_code);
                Drawable sign_destination_on_green = getContext().getResources().getDrawable(R.drawable.sign_destination2);
                Drawable sign_destination_on_gray = getContext().getResources().getDrawable(R.drawable.sign_destination);

                TextView SignTimeView = (TextView) convertView.findViewById(R.id.sign_check_time);
                SignTimeView.setText(item.signTime);

                Button SignLeftButton = (Button) convertView.findViewById(R.id.sign_left_button);
                Button SignRightButton = (Button) convertView.findViewById(R.id.sign_right_button);

                // Both buttons are reset to enabled and visible first because a reused convertView
                // may still carry the hidden or disabled state of another row.
                SignLeftButton.setEnabled(true);
                SignRightButton.setEnabled(true);

                SignLeftButton.setVisibility(View.VISIBLE);
                SignRightButton.setVisibility(View.VISIBLE);
                sLog.d("SignStatusView.getText() " + SignStatusView.getText());
                // Buttons stay enabled only when the status text is the not-signed string, that
                // is, an unchecked row with signValidate 1. A checked row was given the has-signed
                // text and an expired or upcoming row its own text, so these rows get disabled
                // buttons.
                if (SignStatusView.getText().equals(getString(R.string.sign_not_sign))) {
                    sLog.d("SignStatusView.getText()");
                    SignLeftButton.setEnabled(true);
                    SignRightButton.setEnabled(true);
                } else {
                    SignLeftButton.setEnabled(false);
                    SignRightButton.setEnabled(false);
                }

                // Location-only type (0): the right button is hidden and the left one opens
                // SignActivityAddress with the target radius and coordinates.
                if (item.signType == SignItemInfo.SIGN_ADDRESS_TYPE) {
                    SignRightButton.setVisibility(View.INVISIBLE);
                    SignRightButton.setEnabled(false);

                    SignLeftButton.setText(R.string.sign_address_with_blank);
                    SignLeftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stored before launching so onActivityResult knows which row to flag.
                            mSelectedItem = item;
                            // 准备跳转到SignActivityAddress
                            Intent intent = new Intent(SignActivityMain.this, SignActivityAddress.class);
                            intent.putExtra("signId", item.signId);
                            intent.putExtra("signAddressRadius", item.signAddressRadius);
                            intent.putExtra("signAddressLat", item.signAddressLat);
                            intent.putExtra("signAddressLon", item.signAddressLon);
                            // POSITION_SIGN_METHOD routes the reply to the resultCode check in
                            // onActivityResult.
                            startActivityForResult(intent, POSITION_SIGN_METHOD);
                        }
                    });
                    // Styling follows the enabled state set above: disabled uses the sub-text
                    // color with the gray icon, enabled uses the toolbar blue with the green icon.
                    if (!SignLeftButton.isEnabled()) {
                        SignLeftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_btn_content_4_slt));
                        SignLeftButton.setTextColor(getResources().getColor(R.color.public_c_text_sub3_list));
                        SignLeftButton.setCompoundDrawablesWithIntrinsicBounds(sign_destination_on_gray, null, null, null);
                    } else {
                        SignLeftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_btn_content_4_slt));
                        SignLeftButton.setTextColor(getResources().getColor(R.color.public_c_text_toolbar_blue));
                        SignLeftButton.setCompoundDrawablesWithIntrinsicBounds(sign_destination_on_green, null, null, null);
                    }
                } else if (item.signType == SignItemInfo.SIGN_BARCODE_TYPE) {
                    // Barcode-only type (1): the left button becomes the scanner button and the
                    // right one is hidden.
                    SignRightButton.setVisibility(View.INVISIBLE);
                    SignRightButton.setEnabled(false);
                    SignLeftButton.setText(R.string.sign_barcode_with_blank);
                    SignLeftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSelectedItem = item;

                            // 准备启动二维码扫描
                            Intent intent = new Intent("universal.meeting.barcode.SCAN");
                            // The scanner is started through an intent action; its reply arrives
                            // in onActivityResult under BARCODE_SIGN_METHOD.
                            startActivityForResult(intent, BARCODE_SIGN_METHOD);
                        }
                    });
                    if (!SignLeftButton.isEnabled()) {
                        SignLeftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_btn_content_4_slt));
                        SignLeftButton.setTextColor(getResources().getColor(R.color.public_c_text_sub3_list));
                        SignLeftButton.setCompoundDrawablesWithIntrinsicBounds(sign_code_on_gray, null, null, null);
                    } else {
                        SignLeftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_btn_content_4_slt));
                        SignLeftButton.setTextColor(getResources().getColor(R.color.public_c_text_toolbar_blue));
                        SignLeftButton.setCompoundDrawablesWithIntrinsicBounds(sign_code_on_green, null, null, null);
                    }
                } else {
                    // Any other type, including SIGN_BOTH_TYPE (2), shows both buttons: left for
                    // location, right for scanning.
                    SignLeftButton.setText(R.string.sign_address_with_blank);
                    SignLeftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSelectedItem = item;
                            // 准备跳转到SignActivityAddress
                            Intent intent = new Intent(SignActivityMain.this, SignActivityAddress.class);
                            intent.putExtra("signId", item.signId);
                            intent.putExtra("signAddressRadius", item.signAddressRadius);
                            intent.putExtra("signAddressLat", item.signAddressLat);
                            intent.putExtra("signAddressLon", item.signAddressLon);
                            startActivityForResult(intent, POSITION_SIGN_METHOD);
                        }
                    });

                    SignRightButton.setText(R.string.sign_barcode_with_blank);
                    SignRightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSelectedItem = item;
                            // 准备启动二维码扫描
                            Intent intent = new Intent("universal.meeting.barcode.SCAN");
                            startActivityForResult(intent, BARCODE_SIGN_METHOD);
                        }
                    });
                    if (!SignLeftButton.isEnabled()) {
                        SignLeftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_btn_content_4_slt));
                        SignLeftButton.setTextColor(getResources().getColor(R.color.public_c_text_sub3_list));
                        SignLeftButton.setCompoundDrawablesWithIntrinsicBounds(sign_destination_on_gray, null, null, null);
                    } else {
                        SignLeftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_btn_content_4_slt));
                        SignLeftButton.setTextColor(getResources().getColor(R.color.public_c_text_toolbar_blue));
                        SignLeftButton.setCompoundDrawablesWithIntrinsicBounds(sign_destination_on_green, null, null, null);
                    }

                    // The right button's enabled state is not changed in this branch, so it still
                    // matches the status check above.
                    if (!SignRightButton.isEnabled()) {
                        SignRightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_btn_content_4_slt));
                        SignRightButton.setTextColor(getResources().getColor(R.color.public_c_text_sub3_list));
                        SignRightButton.setCompoundDrawablesWithIntrinsicBounds(sign_code_on_gray, null, null, null);
                    } else {
                        SignRightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_btn_content_4_slt));
                        SignRightButton.setTextColor(getResources().getColor(R.color.public_c_text_toolbar_blue));
                        SignRightButton.setCompoundDrawablesWithIntrinsicBounds(sign_code_on_green, null, null, null);
                    }
                }
            } catch (Exception e) {
                // A failed lookup or cast while binding is only printed; the view is still
                // returned, possibly only partly filled.
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
