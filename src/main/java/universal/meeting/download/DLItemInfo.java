/*
 * Per-URL download state for DLCenterImp; reset returns every field to its default.
 */
package universal.meeting.download;

public class DLItemInfo {
	public long mDownloadProgress = 0;
	public boolean mError = false;
	public boolean mIsDownloading = false;
	public boolean mIsWait = false;
	
	public DLItemInfo(){}
	
	public void reset() {
		mDownloadProgress = 0;
		mError = false;
		mIsDownloading = false;
		mIsWait = false;
	}
}
