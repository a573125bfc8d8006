/*
 * Sends the comment form through HttpPostTask and, when it completes, passes the HTTP response
 * code and body to the listener given in the constructor. With a null listener, completion does
 * nothing beyond logging.
 */
package universal.meeting.topic;

import universal.meeting.http.HttpPostTask;
import universal.meeting.util.MyLogger;

/**
 * AsyncTask for send the submit Comments data
 * 
 */
public class SubmmitCommentsTask extends HttpPostTask {
    private onPostExecute mInter;
    private static final MyLogger sLogger = MyLogger.getLogger("SubmmitCommentsTask");

    public SubmmitCommentsTask(onPostExecute inter) {
        super();
        mInter = inter;
    }
    @Override
    protected void onPostExecute(String result) {
        sLogger.v("SubmmitCommentsTask onPostExecute() ---> Enter");
        if (mInter != null) {
            mInter.onPostCommentsResponse(getResponseCode(), result);
        }
        sLogger.v("SubmmitCommentsTask onPostExecute() ---> Exit");
    }

    public interface onPostExecute {
        public void onPostCommentsResponse(int responseCode,
                String response);
    }
}
