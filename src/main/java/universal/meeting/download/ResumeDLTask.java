/*
 * Downloads one URL into a local file and resumes from the file's current length. doInBackground
 * first calls initFile, which sets the resume offset and learns the total size from a plain GET.
 * It then sends a ranged GET and writes the body chunk by chunk at the tracked offset. Every
 * outcome, whether progress, cancel, completion or an error code, goes to the listener with the
 * task's type.
 */
package universal.meeting.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

import universal.meeting.http.HttpBaseTask;

/**
 * Resume download task
 * 
 */
public class ResumeDLTask extends HttpBaseTask {

	/**
	 * doInBackground and initFile call this without a null check, so setListener must be called
	 * before the task runs.
	 */
	private ResumeDLStateListener mListener = null;

	/**
	 * Sent back with every callback so one listener can tell task kinds apart.
	 */
	private int mType = 0;

	private RandomAccessFile mRandFile = null;
	/**
	 * Next write position in the file; it starts at the length on disk and grows by each chunk
	 * written.
	 */
	private long mDownloadSize = 0;
	private long mLocalFileSize = 0;
	/**
	 * Total size reported by the server; stays 0 until a 200 reply in initFile sets it.
	 */
	private long mNetFileSize = 0;

	private String mDownLoadUrl = null;
	private String mFilePath = null;

	public ResumeDLTask(String url, String filepath) {
		super();

		mDownLoadUrl = url;
		mFilePath = filepath;
	}

	public String getDownLoadUrl() {
		return mDownLoadUrl;
	}

	public void setListener(ResumeDLStateListener listener) {
		mListener = listener;
	}

	public void setType(int type) {
		mType = type;
	}

	/**
	 * Creates the target file if absent and takes its length as the resume offset, e.g. 3000 bytes
	 * on disk resumes at byte 3000. A plain GET then fetches the total size. Only a 200 reply sets
	 * it, so any other code leaves it at 0 and reports STATE_ERROR_SIZE_ZERO. Returns false when it reported an
	 * error.
	 */
	private boolean initFile(){

		File file = new File(mFilePath);
		try {
			// A failed create is only printed; a missing file then has length 0, so the download
			// starts from zero.
			if (!file.exists()) file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLocalFileSize = file.length();
		mDownloadSize = mLocalFileSize;

		initHttpClient();
		mHttpRequest = new HttpGet(mDownLoadUrl);
		try {
			final HttpResponse response = mHttpClient.execute(mHttpRequest);
			final StatusLine statusLine = response.getStatusLine();
			final int retCode = statusLine.getStatusCode();
			logger.e("HTTP retCode: " + retCode);
			if (retCode <= 0) {
				mListener.taskError(ResumeDLStateListener.STATE_ERROR_RES_CODE, mDownLoadUrl, mType);
				return false;
			} else {
				if (retCode == HttpStatus.SC_UNAUTHORIZED) {
					handle401Unauthorized();
				} else if (retCode == HttpStatus.SC_OK) {
					final HttpEntity resEntity = response.getEntity();
					mNetFileSize = resEntity.getContentLength();
					// Only the length is wanted: abort drops the connection rather than reading the body.
					mHttpRequest.abort();
				}

				if (mNetFileSize > 0) {
					logger.d("Get the file length is: " + mNetFileSize);
				} else {
					logger.e("Can not get the file length!");
					mListener.taskError(ResumeDLStateListener.STATE_ERROR_SIZE_ZERO, mDownLoadUrl, mType);
					return false;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mListener.taskError(ResumeDLStateListener.STATE_ERROR_TIME_OUT, mDownLoadUrl, mType);
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			mListener.taskError(ResumeDLStateListener.STATE_ERROR_TIME_OUT, mDownLoadUrl, mType);
			return false;
		}
		return true;
	}

	/**
	 * Takes the total size from a response entity's length; the returned string is always null.
	 */
	@Override
	protected String onHandleResponse(HttpEntity responseEntity) {
		mNetFileSize = responseEntity.getContentLength();
		return null;
	}

	@Override
	protected String doInBackground(String... arg0) {
		
		if (!initFile()) {
			return null;
		}

		try {
			mHttpRequest = new HttpGet(mDownLoadUrl);
			// For example, 3000 bytes on disk and a 10000-byte file send "bytes=3000-10000".
			mHttpRequest.setHeader("RANGE", "bytes=" + mLocalFileSize + "-" + mNetFileSize);
			final HttpResponse response = mHttpClient.execute(mHttpRequest);
			final StatusLine statusLine = response.getStatusLine();
			final int retCode = statusLine.getStatusCode();
			logger.e("HTTP retCode: " + retCode);
			if (retCode <= 0) {
				mListener.taskError(ResumeDLStateListener.STATE_ERROR_RANGE_RES_CODE, mDownLoadUrl, mType);
			} else {
				// 206 is Partial Content, the reply to an honoured range.
				if (retCode == HttpStatus.SC_OK || retCode == 206) {
					final HttpEntity resEntity = response.getEntity();
					// A 200 reply carries the whole body, so writing starts at byte zero unless the
					// file is already whole.
					if (retCode == HttpStatus.SC_OK && mDownloadSize < mNetFileSize) mDownloadSize = 0;

					// Each pass reads the entity stream to its end. The loop stops on cancel or
					// once the offset reaches the total, so a file that is already complete ends
					// at once and is reported complete.
					while (!isCancelled()) {
						if (mNetFileSize <= mDownloadSize)  break;

						final InputStream is = resEntity.getContent();
						if (is == null)	break;
						
						if (isCancelled()) {
							is.close();
							break;
						}

						byte[] buf = new byte[4096];
						while (true) {

							final int size = is.read(buf);
							if (size == -1 || isCancelled()) break;
							
							// The file is opened, positioned at mDownloadSize and closed for every
							// read of up to 4096 bytes. The file length on disk therefore matches
							// the offset after each chunk, and a later run resumes from there.
							mRandFile = new RandomAccessFile(mFilePath, "rw");
							mRandFile.seek(mDownloadSize);
							mRandFile.write(buf, 0, size);
							mRandFile.close();
							mDownloadSize += size;
							// Integer percent: 5000 of 10000 bytes gives 50.
							if (!isCancelled()) mListener.taskProgress((mDownloadSize * 100) / mNetFileSize, mDownLoadUrl, mType);
						}
						is.close();
					}
					
					// A cancel during reading reports taskCancel instead of completion, and the
					// partial file stays on disk for resuming.
					if (isCancelled()) {
						mListener.taskCancel(mDownLoadUrl, mType);
					} else {
						mListener.taskComplete(mDownLoadUrl, mType);
					}

				} else {
					mListener.taskError(ResumeDLStateListener.STATE_ERROR_RANGE_FILE_ERR_RES_CODE, mDownLoadUrl, mType);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception here, including a file write error, is reported as
			// STATE_ERROR_TIME_OUT.
			mListener.taskError(ResumeDLStateListener.STATE_ERROR_TIME_OUT, mDownLoadUrl, mType);
		}

		return null;
	}
	
}
