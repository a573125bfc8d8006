/*
 * Downloads every URL passed to execute, one after another, into the app's files directory under
 * the name LibUtility derives from each URL, and always returns null. Each body is first written
 * to a "<millis>.tmp" file; any old file with the final name is then deleted and the temp file is
 * renamed to take its place. mCurrentUrl and mTempName carry the current item from doInBackground,
 * through execute, into onHandleResponse. onCancelled removes a temp file left behind by a cancel.
 */
package universal.meeting.http;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;

import universal.meeting.util.LibUtility;

/**
 * pass the download URLs by doInBackground();
 * files are stored in getFilesDir().
 */
public class PictureDownloadTask extends HttpBaseTask {

	protected Context mContext;
	
	private String mCurrentUrl;
	private String mTempName;
	
	public PictureDownloadTask(Context mContext, String mTaskName) {
		super();
		this.mContext = mContext;
		this.mTaskName = mTaskName;
	}

	@Override
	protected String doInBackground(String... params) {
		logger.d("HttpTask<FileDownloadTask>: " + mTaskName + " start!");
		initHttpClient();
		// A URL that HttpGet rejects is skipped, and a failed download does not stop the rest;
		// mResponseCode ends up holding the last item's result.
		for(String url : params){
			mCurrentUrl = url;
			mTempName = System.currentTimeMillis() + ".tmp";
			try{
				mHttpRequest = new HttpGet(url);
			}catch(Exception e){
				e.printStackTrace();
				continue;
			}
			execute(true);
		}
		return null;
	}

	@Override
	protected String onHandleResponse(HttpEntity rspe) {
		if (rspe != null) {
			String filenameFromUrl = LibUtility.getFilenameFromUrl(mCurrentUrl);
			try{
				InputStream ins = rspe.getContent();
				FileOutputStream fos = null;
				if (mTempName != null) {
					fos = mContext.openFileOutput(mTempName, Context.MODE_PRIVATE);
					byte[] buf = new byte[1024];
					int ch = 0;
					// ch starts at 0, so the first write is empty; a cancel stops the copy and the
					// temp file is deleted.
					while (ch != -1 && !isCancelled()) {
						fos.write(buf, 0, ch);
						ch = ins.read(buf);
					}
					ins.close();
					fos.flush();
					fos.close();
					if (isCancelled()) {
						new File(mContext.getFilesDir(), mTempName).delete();
						return null;
					}
				}
				
				// The old file with the final name is deleted first, so the renamed temp file
				// takes its place.
				File baseDir = mContext.getFilesDir();
				File file = new File(baseDir, filenameFromUrl);
				if(file.exists()){
					file.delete();
				}
				file = new File(baseDir, mTempName);
				if(file.exists()){
					file.renameTo(new File(baseDir, filenameFromUrl));
				}
				// Publishes an empty array once for each finished file, as a per-file completion
				// signal that carries no progress numbers.
				publishProgress(new Integer[][] {});
			}catch(Exception e){
				e.printStackTrace();
			}
		} 
		return null;
	}
	
	/**
	 * Deletes the temp file of the item that was downloading when the task was cancelled.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		File baseDir = mContext.getFilesDir();
		if(mTempName != null){
			File file = new File(baseDir, mTempName);
			if(file.exists()){
				file.delete();
			}
		}
	}

	

}
