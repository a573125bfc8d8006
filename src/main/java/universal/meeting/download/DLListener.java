/*
 * Callback contract for download tasks: task-type constants, error state codes and per-URL
 * notifications for completion, error, progress, cancellation and waiting.
 */
package universal.meeting.download;

/** 
 * Download listener
 * 
 */
public interface DLListener {

	final int TYPE_DOC = 200;			/** Document download task */
	final int TYPE_APK = 201;			/** APK download task */
	
	/**
	 * Error codes are offsets from this base, so they run from 101 to 104.
	 */
	final int STATE_BASE	= 100;
	final int STATE_ERROR_RES_CODE = STATE_BASE + 1;
	final int STATE_ERROR_SIZE_ZERO = STATE_BASE + 2;
	final int STATE_ERROR_RANGE_RES_CODE = STATE_BASE + 3;
	final int STATE_ERROR_RANGE_FILE_ERR_RES_CODE = STATE_BASE + 4;
	
	void taskComplete(String url);
	void taskError(int errorCode, String url);
	void taskProgress(long percent, String url);
	void taskCancel(String url);
	void taskWait(String url);
}
