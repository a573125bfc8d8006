/*
 * Shows a web page whose URL and title come from Intent extras, keeping built-in defaults when an
 * extra is empty. onCreate sets up the WebView, the title and the loading and failure views, then
 * calls requestHTML to fetch the page with an HttpGetTask. When the task finishes, onPostExecute
 * hides the loading view, clears the task field and checks the response through ErrorCodec. On
 * success it hands the fetched HTML to the WebView, using TARGET_URL as the base URL. The retry
 * button calls requestHTML again.
 */
package universal.meeting.customization;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;

public class CustomizationViewActivity extends AnayzerActivity {
    private static final MyLogger sLogger = MyLogger
            .getLogger("CustomizationViewActivity");
    public static final String PARA_URL="appurl";
    public static final String PARA_TITLE="title";
    
    /**
     * Default target, replaced in onCreate only when the Intent carries a non-empty PARA_URL
     * extra.
     */
    private String TARGET_URL = "http://news.sina.com.cn";
    private String MODULE_NAME = "Unknow";

    WebView customization_content;
    TextView tv_title_tag;
    String mRemoteHTML;
    /**
     * Non-null only while a fetch is running; requestHTML checks it so that only one fetch runs at
     * a time.
     */
    HttpGetTask mGetRemoteHTML;

    private View mLoadingView;
    private View mLoadingFailedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customization_activity_main);

        customization_content = (WebView) findViewById(R.id.wb_content);
        customization_content.getSettings().setJavaScriptEnabled(true);
        customization_content.getSettings().setDefaultTextEncodingName("UTF-8");
        tv_title_tag = (TextView) findViewById(R.id.tv_title_tag);
        
        mLoadingView = findViewById(R.id.include_layout_loading);
        mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);

        findViewById(R.id.public_btn_loading_failed_retry)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestHTML();
                    }
                });
        Button navbackbtn = (Button) findViewById(R.id.nav_back_btn);
        setBackButton(navbackbtn);
        
        String paraUrl = this.getIntent().getStringExtra(PARA_URL);
        String paraTitle = this.getIntent().getStringExtra(PARA_TITLE);
        sLogger.i("paraUrl: "+paraUrl);
        // TextUtils.isEmpty treats both null and "" as missing, so an absent extra keeps the
        // default URL and title.
        if(!TextUtils.isEmpty(paraUrl)){
            TARGET_URL = paraUrl;
        }
        sLogger.i("paraTitle: "+paraTitle);
        if(!TextUtils.isEmpty(paraTitle)){
            MODULE_NAME = paraTitle;
        }
        
        tv_title_tag.setText(MODULE_NAME);
        sLogger
        .i( "TARGET_URL:" + TARGET_URL);
        
        requestHTML();
    }

    private void requestHTML() {
        // Retry taps made while a fetch is still running do nothing.
        if (mGetRemoteHTML == null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingFailedView.setVisibility(View.GONE);
            mGetRemoteHTML = new GetRemoteHTML();

            mGetRemoteHTML.execute(TARGET_URL);
        }
    }

    /**
     * Reloads with loadUrl directly, without HttpGetTask and without touching the loading or
     * failure views.
     */
    protected void onRefresh() {
        if (customization_content != null) {
            customization_content.loadUrl(TARGET_URL);
        }
    }

    private class GetRemoteHTML extends HttpGetTask {

        public GetRemoteHTML() {
            setTaskName("GetRemoteHTML");
        }

        @Override
        protected void onPostExecute(String result) {
            sLogger.d("GetRemoteHTML:" + result);
            mLoadingView.setVisibility(View.GONE);
            // Cleared before the error check, so the retry button can start a new fetch after
            // either success or failure.
            mGetRemoteHTML = null;
            String errorCode = ErrorCodec.checkAndHandleRequestError(
                    mLoadingFailedView, "20", "nosuchinterface", null, getResponseCode());

            // A non-empty code from ErrorCodec means the request failed, so the result is only
            // logged and never shown.
            if (!TextUtils.isEmpty(errorCode)) {
                sLogger.i("Error Happened:" + errorCode);
            } else {
                mRemoteHTML = result;
                // The base URL lets relative links and resources in the fetched HTML resolve
                // against TARGET_URL.
                customization_content.loadDataWithBaseURL(TARGET_URL, mRemoteHTML, "text/html", "UTF-8", null);
            }
        }
    }
}
