package universal.meeting.doc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;

import universal.meeting.R;
import universal.meeting.http.HttpBaseTask;
import universal.meeting.util.MyLogger;

/**
 * Bound service that runs HTTP GET downloads keyed by remote URL and reports them to registered
 * delegates. Failed entries stay in mTaskList with mError set; successful ones are removed.
 */
public class DownloadService extends Service{
	/**Define member for log*/
	private static final MyLogger logger = MyLogger.getLogger("DownloadService");
	
	/**Max download task limit*/
	private static final int MAX_DOWNLOAD_TAKS = 3;
	
	/**Binder */
	private final IBinder mBinder = new LocalBinder();
	
	/**List for all download task*/
	HashMap<String, DocDownloadingInfo> mTaskList = new HashMap<String, DocDownloadingInfo>();
	
	/**Listener for async download task status*/
	ArrayList<DocDownloadingDelegate> mDelegateList = new ArrayList<DocDownloadingDelegate>();
	
	/**Member for the time record , used to invoke UI update*/
	long mLastUpdateTime = 0L;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return mBinder;
	}
	
	
	@Override
	public void onCreate() {
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel every task still running. Finished or failed entries have a null mRemoteTask and
		// are skipped.
		Iterator<DocDownloadingInfo> itrTaskList = mTaskList.values().iterator();
		while(itrTaskList.hasNext()){
			DocDownloadingInfo dInfo = itrTaskList.next();
			if( dInfo.mRemoteTask != null ){
				dInfo.mRemoteTask.cancel(true);
			}
		}
		mTaskList.clear();
		mDelegateList.clear();
		
		super.onDestroy();
	}
 
	
	/**
	 * Get Current download task progress
	 * @param remoteURL
	 * @return progress [0,100], real progress;; -1, no task;; 
	 */
	public int getDownloadProgress(String remoteURL){
		int progress = -1;
		if( mTaskList == null || mTaskList.size() < 1 ){
			return progress;
		}
		
		DocDownloadingInfo tDinfo = mTaskList.get(remoteURL);
		if( tDinfo != null ){
			// mDownloadProgress is a fraction from 0 to 1, truncated to a whole percent. For
			// example, 0.537 gives 53.
			progress = (int)(100 * tDinfo.mDownloadProgress);
		}
		
		return progress;
	}
	
	/**
	 * Check if the target task has an error
	 * @param remoteURL
	 * @return if targe task has a error, true, otherwise false.
	 */
	public boolean checkDownloadError(String remoteURL){
		boolean hasError = false;
		if( mTaskList == null || mTaskList.size() < 1 ){
			return hasError;
		}
		
		DocDownloadingInfo tDinfo = mTaskList.get(remoteURL);
		if( tDinfo != null ){
			hasError = tDinfo.mError;
		}
		
		return hasError;
	}
	
	/**
	 * Add Download Task, if the same url is already in list, ignore.
	 * If the target download task is ignore, return false. return ture if a new downlaod task is added.
	 * @param newRequest
	 * @return
	 */
	public boolean addDownloadRequest(DocLocalRecordItem newRequest){
		boolean added = false;
		if( !checkPara(newRequest) ){
			logger.e("addDownloadRequest invalide para newRequest:"+newRequest);
			return added;
		}
		
		// A failed entry stays in the map, so the same URL is refused here until
		// removeDownloadRequest drops it.
		if( !mTaskList.containsKey(newRequest.mRemoteDownloadURL) ){
			//make sure task count < MAX_DOWNLOAD_TAKS, ignore error tasks
			int downloadCount = 0;
			Iterator<DocDownloadingInfo> itrTaskList = mTaskList.values().iterator();
			while(itrTaskList.hasNext()){
				DocDownloadingInfo dInfo = itrTaskList.next();
				// Failed entries do not count toward the limit. The loop stops early once the
				// limit is reached.
				if( !dInfo.mError ){
					downloadCount++;
				}
				
				if( downloadCount >= MAX_DOWNLOAD_TAKS ){
					break;
				}
			}
			
			if( downloadCount >= MAX_DOWNLOAD_TAKS ){
				String popMess = this.getResources().getString(R.string.error_max_download_list);
				popMess = String.format(popMess, MAX_DOWNLOAD_TAKS);
				Toast.makeText(this, popMess, Toast.LENGTH_SHORT).show();
				return added;
			}
			
			if( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ){
				Toast.makeText( this, R.string.doc_toast_no_sd_card, Toast.LENGTH_SHORT).show();
				return added;
			}
			
			String targetFilePath = DocLocalManager.DEFAULT_TARGET_DIR+newRequest.mLocalPath;
			logger.i("addDownloadRequest, targetFilePath: " + targetFilePath+
					"\r\nnewRequest.mLocalName:"+newRequest.mLocalName);
			
			// Rejects names that resolve outside the target dir, such as "../x".
			if( !isInsideDir(targetFilePath, newRequest.mLocalName) ){
				logger.e("addDownloadRequest invalid local name: "+newRequest.mLocalName);
				return added;
			}
			
			DocDownloadingInfo dInfo = new DocDownloadingInfo();
			dInfo.mLocalRecord = newRequest;
			FileFetcher ff = new FileFetcher(newRequest.mRemoteDownloadURL, 
					targetFilePath, newRequest.mLocalName);
			dInfo.mRemoteTask = ff;
			// The entry must be in the map before the fetcher runs, because its progress and
			// result callbacks look it up by URL.
			mTaskList.put(newRequest.mRemoteDownloadURL, dInfo);
			ff.execute();
			added = true;
		}else{
			logger.e("Already in download list: "+newRequest.mRemoteDownloadURL);
		}
		
		return added;
	}
	
	/**
	 * Remove a task by remote url and cancel it. The task data is cleared immediately.
	 * @param remoteURL
	 * @param waitForCancel: not used.
	 */
	public void removeDownloadRequest(String remoteURL, boolean waitForCancel){
		if( !mTaskList.containsKey(remoteURL)){
			logger.e("Target url is not in download list: "+remoteURL);
			return;
		}
		
		// The entry is removed before cancelling, so getDownloadProgress returns -1 right away.
		DocDownloadingInfo dInfo = mTaskList.remove(remoteURL);
		if( dInfo.mRemoteTask != null ){
			dInfo.mRemoteTask.cancel(true);
		}
	}
	
	/**
	 * Add target delegate to manage download progress, complete, failed.
	 * If the delegate is already registered, ignore it and write a log.
	 * @param delegate
	 */
	public void addDownloadDelegate(DocDownloadingDelegate delegate){
		if( mDelegateList.contains(delegate) ){
			logger.d("addDownloadDelegate already in deletelist: "+delegate);
			return;
		}
		
		mDelegateList.add(delegate);
	}
	
	
	/**
	 * Remove target delegate from list, then no longer time to update.
	 * @param delegate
	 */
	public void removeDownloadDelegate(DocDownloadingDelegate delegate){
		mDelegateList.remove(delegate);
	}
	
	
	/**Check if a DocLocalRecordItem add download request is ok to add to task list*/
	private boolean checkPara(DocLocalRecordItem newRequest){
		// All four strings must be non-null and non-empty.
		return newRequest != null 
					&& newRequest.mLocalName != null && newRequest.mLocalName.length()>=1
					&& newRequest.mLocalPath != null && newRequest.mLocalPath.length()>=1
					&& newRequest.mMeetingID != null && newRequest.mMeetingID.length()>=1
					&& newRequest.mRemoteDownloadURL!=null && newRequest.mRemoteDownloadURL.length()>=1;
	}
	
	/**Check that a file name resolves to a location inside the given dir*/
	private static boolean isInsideDir(String dir, String name){
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			// The separator is appended so a sibling such as "/d/docs2" does not match base
			// "/d/docs", and a name resolving to the dir itself is rejected. For example, dir
			// "/d/docs" with name "../a" gives "/d/a", which returns false.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * recursive open or create local cache file. if the target file is exist, return it. 
	 * if not, create it; return null if the dir or file can not be created.
	 * @param localPath
	 * @param fileName
	 * @return
	 */
	private File recurOpenOrCreateFile(String localPath, String fileName){
		File fDir = new File(localPath);
		if( !fDir.exists() ){
			boolean crt = fDir.mkdirs();
			if( !crt ){
				logger.e("Can not create dir: "+localPath);
				return null;
			}
		}
		
		File fRes = new File(localPath, fileName);
		if( !fRes.exists() ){
			try {
				// If the file already exists by now, createNewFile returns false without throwing
				// and the file is still returned.
				fRes.createNewFile();
			} catch (IOException e) {
				logger.e("Can not create file: "+fileName+" in: "+localPath);
				e.printStackTrace();
				fRes = null;
			}
		}
		return fRes;
	}
	
	
	
	/**For Http Get task to download files, and return its cache path*/
	private class FileFetcher extends HttpBaseTask{
		private String mRemoteURL;
		private String mFilePathLocal;
		private String mFileNameLocal;
		private String mFileNameTemp;
		
		private long mFileLength;
		private long mReadSum;
		
		public FileFetcher(String tURL, String tLocalPath, String tLocalName){
			mFileLength = -1;
			mReadSum = 0;
			
			this.mRemoteURL = tURL;
			this.mFilePathLocal = tLocalPath;
			this.mFileNameLocal = tLocalName;
			
			// Data goes to a temp name such as "a.pdf_12345.tmp" and is renamed on success, so the
			// final name only ever holds a complete file.
			this.mFileNameTemp = this.mFileNameLocal+"_"+System.currentTimeMillis()+".tmp";
			
			super.setTaskName("FileFetcher");
		}
		

		@Override
		protected String doInBackground(String... str) {
			logger.d("HttpTask<FileFetcher>: "+this.mTaskName + " start!");
			
			super.initHttpClient();
			String result = null;
			try {
				super.mHttpRequest = new HttpGet(this.mRemoteURL);//default set the HTTP GET, then call execute
				// Exceptions are swallowed and give a null result, which onPostExecute treats as a
				// failure.
				result = super.execute(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
		

		@Override
		protected String onHandleResponse(HttpEntity responseEntity) {
			logger.d("FileDownloadTask start fetch: " + this.mRemoteURL);

			String result = null;

			if (responseEntity == null) {
				logger.d("responseEntity is null, response code: " + this.getResponseCode());
				return result;
			}

			try {
				InputStream ins = responseEntity.getContent();

				// Get the raw file size to display the percent in the progress bar
				this.mFileLength = responseEntity.getContentLength(); // -1 means
																		// unknown
																		// size
				logger.i("FileDownloadTask   getContentLength: " + this.mFileLength);

				// An unknown length (-1) or zero length ends the download with no file written.
				// This keeps mFileLength positive for the progress division.
				if (this.mFileLength <= 0) {
					logger.i("FileDownloadTask   ERROR! Can not getContentLength, response code:"
							+ this.getResponseCode());
					return result;
				}

				// init task params
				this.mReadSum = 0;
				
				//Clear old temp file and target file
				File fLocal = new File(this.mFilePathLocal, this.mFileNameLocal);
				// Any old copy of the target is deleted before the new content arrives, even if
				// this download later fails.
				if( fLocal.exists() ){
					fLocal.delete();
				}
				fLocal = new File(this.mFilePathLocal, this.mFileNameTemp);
				if(fLocal.exists()){
					fLocal.delete();
				}
				
				//open temp file
				fLocal = recurOpenOrCreateFile(this.mFilePathLocal, this.mFileNameTemp);
				if( fLocal == null ){
					return result;
				}

				// Save the response content to the temp file
				FileOutputStream fos = new FileOutputStream(fLocal);

				byte[] buf = new byte[128];
				int ch = 0;
				// The first pass writes 0 bytes, so progress is published once before any read.
				while (ch != -1 && !this.isCancelled()) {
					fos.write(buf, 0, ch);
					fos.flush();
					this.mReadSum += ch;

					this.publishProgress();

					ch = ins.read(buf);
				}

				if (this.isCancelled()) {
					this.mHttpRequest.abort();
				}

				try {
					ins.close();
					fos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// If not cancelled, rename the temp file to the target file and return its path
				if (this.isCancelled()) {
					if( fLocal.exists() ){
						fLocal.delete();
					}
				} else{
					File fileFinal = new File(this.mFilePathLocal, this.mFileNameLocal);
					boolean bRes = fLocal.renameTo(fileFinal);
					if( !bRes ){
						logger.d("Can not rename temp file:"+fLocal.getAbsolutePath()+" to target file: "+fileFinal.getAbsolutePath());
					}else{
						result = fileFinal.getAbsolutePath();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer[]... values) {
			DocDownloadingInfo dInfo = mTaskList.get(this.mRemoteURL);
			if( dInfo != null ){
				// mReadSum / mFileLength. For example, 64000 / 128000 gives 0.5.
				dInfo.mDownloadProgress = (float)this.mReadSum / (float)this.mFileLength;
				
				long lCurr = System.currentTimeMillis();
				// mLastUpdateTime is shared by all fetchers, so delegates hear at most one
				// progress call per 500 ms across all URLs.
				if( (lCurr - mLastUpdateTime) > 500){
					mLastUpdateTime = lCurr;
					Iterator<DocDownloadingDelegate> itrDelegate = mDelegateList.iterator();
					while(itrDelegate.hasNext()){
						DocDownloadingDelegate dDelegate = itrDelegate.next();
						dDelegate.onDownloadProgressUpdate(this.mRemoteURL);
					}
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			logger.i("FileFetcher: RES:"+this.mRemoteURL+" -> "+result);
			DocDownloadingInfo dInfo = mTaskList.get(this.mRemoteURL);
			// Clearing the task marks it finished, so onDestroy and removeDownloadRequest will not
			// cancel it.
			dInfo.mRemoteTask = null;
			
			// Any non-200 code or null path is a failure. The entry is kept with mError set.
			if( this.mResponseCode != HttpURLConnection.HTTP_OK
					|| result == null ){
				dInfo.mError = true;
				Iterator<DocDownloadingDelegate> itrDelegate = mDelegateList.iterator();
				while(itrDelegate.hasNext()){
					DocDownloadingDelegate dDelegate = itrDelegate.next();
					dDelegate.onDownloadFailed(this.mRemoteURL);
				}
			}else{
				mTaskList.remove(this.mRemoteURL);
				Iterator<DocDownloadingDelegate> itrDelegate = mDelegateList.iterator();
				while(itrDelegate.hasNext()){
					DocDownloadingDelegate dDelegate = itrDelegate.next();
					dDelegate.onDownloadComplete(this.mRemoteURL);
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			logger.i("FileFetcher: Cancled:"+this.mFileNameLocal+" -> "+this.mFileNameLocal);
			
			//Delete temp file
			File fTemp = new File(this.mFilePathLocal,this.mFileNameTemp);
			if( fTemp.exists() ){
				logger.i("FileFetcher: Cancled, delete tempfile:"+fTemp.getAbsolutePath());
				fTemp.delete();
			}
			
			//remove from list
			if( mTaskList.containsKey(this.mRemoteURL)
					&& mTaskList.get(this.mRemoteURL).mRemoteTask == this ){
				mTaskList.remove(this.mRemoteURL);
			}
		}
	}
	
	
	/**Internal class for this service*/
	public class LocalBinder extends Binder{
		/**
		 * Only useful for in-process clients, which get this same service instance.
		 */
		public DownloadService getService(){
			return DownloadService.this;
		}
	}
}
