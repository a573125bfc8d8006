/*
 * Shows one picture whose address arrives in the PARA_PIC_URL intent extra, and closes on any tap.
 * onCreate first asks Utility for a drawable from that address and shows it at once if one comes
 * back; otherwise it starts GetSubjectMapTask and waits. The download task and the JSON-driven
 * GetBirdViewURLTask both end in one of two ways: setDrawable on success, or onNetWorkError, which
 * shows a toast and finishes. mPicURL is shared state, and GetBirdViewURLTask overwrites it with
 * the address it reads.
 */
package universal.meeting.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.http.PictureDownloadTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;
import universal.meeting.util.Utility;

public class SubjectMapActivity extends AnayzerActivity {
    private static final MyLogger sLogger = MyLogger.getLogger("SubjectMapActivity");
    /**
     * Intent extra key for the picture address; a null or empty value closes the activity right
     * after a toast.
     */
    public static final String PARA_PIC_URL = "pic_url";
    ImageView iv_content;
    ProgressBar progress_bar;
    String mPicURL;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_map);
        resetModuleTitle();

        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        // Both the spinner and the image finish the activity on tap, so the user can leave while
        // the picture is still loading.
        progress_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        iv_content = (ImageView) findViewById(R.id.iv_content);
        iv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        mPicURL = getIntent().getStringExtra(PARA_PIC_URL);
        if (TextUtils.isEmpty(mPicURL)) {
            sLogger.e("There is no pic url in target intent");
            Toast.makeText(this, R.string.pic_down_no_url, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A non-null drawable means the picture can already be read, so no download starts.
            Drawable dr = Utility.getDrawableFromFile(this, mPicURL);
            if (dr != null) {
                setDrawable(dr);
            } else {
                GetSubjectMapTask gsmt = new GetSubjectMapTask(this, mPicURL);
                gsmt.execute(mPicURL);
            }
        }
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
     * Shared failure exit for a missing address, a bad HTTP result, bad JSON, and a picture that
     * cannot be read after download; it ends the activity instead of retrying.
     */
    private void onNetWorkError() {
        sLogger.i("onNetWorkError ...  ");
        Toast.makeText(this, R.string.pic_down_fail, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Hides the spinner before showing the image, so only the picture stays on screen.
     */
    private void setDrawable(final Drawable dr) {
        progress_bar.setVisibility(View.GONE);
        iv_content.setVisibility(View.VISIBLE);
        iv_content.setImageDrawable(dr);
    }

    private class GetBirdViewURLTask extends HttpGetTask {

        @Override
        protected void onPostExecute(final String result) {
            sLogger.i("GetBirdViewURLTask: " + result);
            // A null body or any status other than 200 counts as failure without any parsing.
            if ((result == null) || (getResponseCode() != 200)) {
                onNetWorkError();
                return;
            }

            try {
                JSONObject jObj = new JSONObject(result);
                // getString throws when "birdview" is absent, so that case reaches the catch below
                // and also ends in onNetWorkError.
                mPicURL = jObj.getString("birdview");
                if (TextUtils.isEmpty(mPicURL)) { // empty
                    onNetWorkError();
                } else { // download the picture
                    Drawable dr = Utility.getDrawableFromFile(SubjectMapActivity.this, mPicURL);
                    if (dr != null) {
                        setDrawable(dr);
                    } else {
                        GetSubjectMapTask gsmt = new GetSubjectMapTask(SubjectMapActivity.this, mPicURL);
                        gsmt.execute(mPicURL);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onNetWorkError();
            }
        }
    }

    private class GetSubjectMapTask extends PictureDownloadTask {
        /**
         * Keeps its own copy of the starting address, because the activity's mPicURL can be
         * reassigned by GetBirdViewURLTask.
         */
        String mUrl;

        public GetSubjectMapTask(final Context context, final String url) {
            super(context, "GetSubjectMapTask");
            mUrl = url;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            // Ignores the result string and reads the picture back through the file name Utility
            // derives from the address; a null drawable is the only failure signal here.
            Drawable dr = Utility.getDrawableFromFile(SubjectMapActivity.this,
                    Utility.getFilenameFromUrl(mUrl));
            if (dr != null) {
                setDrawable(dr);
            } else {
                onNetWorkError();
            }
        }
    }
}
