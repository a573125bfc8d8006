/*
 * Mutable holder that ties a local record to its HTTP task, with progress, byte counts and an
 * error flag.
 */
package universal.meeting.doc;

import universal.meeting.http.HttpBaseTask;

public class DocDownloadingInfo {
    public DocLocalRecordItem mLocalRecord = null;
    public HttpBaseTask mRemoteTask = null;
    public float mDownloadProgress = 0.0f;
    public long mActLen = 0;
    public long mActReceived = 0;
    public boolean mError = false;
}
