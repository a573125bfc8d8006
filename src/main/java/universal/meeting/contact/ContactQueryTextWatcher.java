/*
 * Debounces edits in a text field and turns them into queries. Each change cancels any pending
 * query message and posts a new one 20 ms later. The handler then calls the listener's startQuery
 * only when the text differs from the last text it queried.
 */
package universal.meeting.contact;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ContactQueryTextWatcher implements TextWatcher {

    private static final boolean DEBUG = false;
    
    private static final int MAX_NUMBER_LENGTH = 32;
    private static final int EVENT_START_QUERY = 1;
    private static final int DELAY_TIME = 20;

    private ContactQueryListener mMatcher;
    private String mLastTextInputed;
    
    /**
     * The no-argument Handler runs handleMessage on the looper of the thread that creates the
     * watcher.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_START_QUERY: {
                String text = (String)msg.obj;
                // Decides whether to skip the query. Empty text is skipped if the last text was
                // also empty or still null. Text over 32 characters is always queried. Other text
                // is skipped when it equals the last, so "ab" after "ab" runs no query.
                boolean close = TextUtils.isEmpty(text) ? 
                        TextUtils.isEmpty(mLastTextInputed) :
                        text.length() > MAX_NUMBER_LENGTH ? false : text.equals(mLastTextInputed);
                if (!close) {
                    mLastTextInputed = text;
                    mMatcher.startQuery(mLastTextInputed);
                }
                break;
                }
            }
        }
    };
    
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable e) {
        String text = e.toString();
        // Removing the pending message first means a burst of edits within 20 ms yields one query
        // for the final text.
        mHandler.removeMessages(EVENT_START_QUERY);
        Message message = Message.obtain(mHandler, EVENT_START_QUERY, text);
        mHandler.sendMessageDelayed(message, DELAY_TIME);
    }

    
    public ContactQueryTextWatcher(ContactQueryListener matcher) {
        mMatcher = matcher;
    }
}
