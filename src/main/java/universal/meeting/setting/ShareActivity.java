/*
 * Opens the system chooser with a plain-text share whose subject and text come from string
 * resources, then finishes at once, so the activity shows nothing of its own.
 */
package universal.meeting.setting;

import android.content.Intent;
import android.os.Bundle;

import universal.meeting.R;
import universal.meeting.util.AnayzerActivity;

/**
 * Shares the app: hands a short text about it to whatever app the user picks.
 */
public class ShareActivity extends AnayzerActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        startActivity(Intent.createChooser(send, getString(R.string.share_chooser_title)));
        finish();
    }
}
