/*
 * Callback contract for resumable downloads: error codes from 101 to 105 and per-URL notifications
 * that also carry the task's type.
 */
package universal.meeting.download;

/**
 * Download listener
 * 
 */
public interface ResumeDLStateListener {
	
	final int STATE_BASE	= 100;
	final int STATE_ERROR_RES_CODE = STATE_BASE + 1;
	final int STATE_ERROR_SIZE_ZERO = STATE_BASE + 2;
	final int STATE_ERROR_RANGE_RES_CODE = STATE_BASE + 3;
	final int STATE_ERROR_RANGE_FILE_ERR_RES_CODE = STATE_BASE + 4;
	/**
	 * ResumeDLTask reports this code whenever a request or file write throws.
	 */
	final int STATE_ERROR_TIME_OUT = STATE_BASE + 5;
	
	void taskComplete(String url, int type);
	void taskError(int errorCode, String url, int type);
	void taskProgress(long percent, String url, int type);
	void taskCancel(String url, int type);
	
}
