/*
 * Coordinates document downloads for the current user and meeting, running at most three
 * ResumeDLTask instances at once and queueing the rest in order. Callers change the work through
 * the DLCenter methods, and task outcomes arrive through the ResumeDLStateListener callbacks. Each
 * callback updates the per-URL DLItemInfo map, drops the task from the running list, notifies doc
 * listeners and calls downloadNextDoc to fill the freed slot. Type code 200 marks document tasks
 * and listeners throughout.
 */
package universal.meeting.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfManager;
import universal.meeting.doc.DocItem;
import universal.meeting.doc.DocLocalRecordItem;
import universal.meeting.util.MyLogger;

public class DLCenterImp implements DLCenter ,ResumeDLStateListener{
	
	private static final MyLogger sLogger = MyLogger.getLogger("DLCenterImp");
	
	private static DLCenterImp sInstance = null;
	
	/**
	 * getFilePath re-reads both IDs on every call, so the constructor values only last until the
	 * first path is built.
	 */
	private Context mCtx;
	private String mMeetingID;
	private String mUserID;

	//max downloading doc item number
	private static final int  MAX_DOWNLOAD_TASK = 3;
	private ArrayList<DocItem> mDocItemList = new ArrayList<DocItem>();
	/**
	 * Holds every DocItem handed in, duplicates included; changeDataRecord looks up completed URLs
	 * here.
	 */
	private ArrayList<DocItem> mDocItemTempList = new ArrayList<DocItem>();
	private ArrayList<ResumeDLTask> mDocTaskList = new ArrayList<ResumeDLTask>();
	private ArrayList<DLListener> mDlDoclistenerList = new ArrayList<DLListener>();
	private ArrayList<DLListener> mDlApklistenerList = new ArrayList<DLListener>();
	
	/**
	 * A missing entry means the URL completed, was cancelled, is already stored locally, or was
	 * never added.
	 */
	private HashMap<String, DLItemInfo> mUrlIteminfoMap = new HashMap<String, DLItemInfo>();
	
	private long mRefreshTime = 0;
	
	private DLCenterImp(Context context) {
		mCtx =  context;
		mMeetingID = ConfManager.getInstance(mCtx).getCurrConf().mCID;
		mUserID = AuthManager_new.getInstance(mCtx).getLoginUser().mUID;
	}
	
	private DLCenterImp(){}
	
	/**
	 * The context only matters on the first call, and stop() does not reset the instance.
	 */
	public static synchronized DLCenterImp getInstance(Context context ) {
		if ( sInstance == null ) {
			sInstance = new DLCenterImp(context);
		}
		
		return sInstance;
	}
	
	/**
	 * Recurses until three tasks run or the queue is empty; with one running and four waiting, two
	 * start and two stay queued.
	 */
	public void downloadNextDoc() {
		if( mDocTaskList.size() < MAX_DOWNLOAD_TASK && mDocItemList.size() > 0 ) {
			DocItem item = mDocItemList.get(0);
			ResumeDLTask dltask = new ResumeDLTask(item.mDownloadURL, getFilePath(item.mName));
			mDocTaskList.add(dltask);
			dltask.setListener(this);
			dltask.setType(200);
			dltask.execute();
			
			DLItemInfo info = new DLItemInfo();
			info.mIsDownloading = true;
			mUrlIteminfoMap.put(item.mDownloadURL, info);
			
			mDocItemList.remove(0);
			downloadNextDoc();
		}
	}
	
	@Override
	public void addDLDocTask(DocItem item) {
		sLogger.e("addDLDocTask --->>> Enter");
		// Recorded before the duplicate check, so changeDataRecord can still find the item when it
		// completes.
		mDocItemTempList.add(item);
		// Only the waiting queue is searched; running tasks with the same URL are not checked
		// here.
		if( mDocItemList.size() > 0 ) {
			int count = mDocItemList.size();
			for( int i=0; i<count; i++ ) {
				DocItem tmp = mDocItemList.get(i);
				if( tmp.mDownloadURL.equals(item.mDownloadURL) ) {
					return;
				}
			}
		}
		
		if( mDocTaskList.size() < MAX_DOWNLOAD_TASK ) {
			ResumeDLTask dltask = new ResumeDLTask(item.mDownloadURL, getFilePath(item.mName));
			mDocTaskList.add(dltask);
			dltask.setListener(this);
			dltask.setType(200);
			dltask.execute();
			
			DLItemInfo info = new DLItemInfo();
			info.mIsDownloading = true;
			mUrlIteminfoMap.put(item.mDownloadURL, info);
		} else {
			DLItemInfo info = new DLItemInfo();
			info.mIsWait = true;
			mUrlIteminfoMap.put(item.mDownloadURL, info);
			
			mDocItemList.add(item);
		}
		
	}

	@Override
	public void removeDLDocTask(DocItem item) {
		sLogger.e("removeDLDocTask --->>> Enter");
		// Clearing the flags first makes the URL read as idle before the cancelled task reports
		// back.
		DLItemInfo info = mUrlIteminfoMap.get(item.mDownloadURL);
		if( info != null ) {
			info.reset();
		}
		
		boolean isInTaskList = false;
		int i = 0;
		if( mDocTaskList.size() > 0 ) {
			int count = mDocTaskList.size();
			for( i=0; i<count; i++ ) {
				ResumeDLTask task = mDocTaskList.get(i);
				// The task stays in mDocTaskList here; taskCancel is where it is removed and the
				// next item started.
				if( task.getDownLoadUrl().equals(item.mDownloadURL) ) {
					task.cancel(true);
					isInTaskList = true;
					break;
				}
			}
		} 
		
		if( !isInTaskList && mDocItemList.size() > 0 ) {
			int count = mDocItemList.size();
			for( i=0; i<count; i++ ) {
				DocItem tmp = mDocItemList.get(i);
				if( tmp.mDownloadURL.equals(item.mDownloadURL) ) {
					mDocItemList.remove(i);
					break;
				}
			}
		}
	}

	@Override
	public void changeDLDocTaskList(List<DocItem> docItemlist) {
		if( docItemlist.size() > 0 ) {
			for( int i=0; i<docItemlist.size();  i++ ) {
				mDocItemTempList.add(docItemlist.get(i));
			}
		}
		
		// Removes running items from the caller's list in place, at most one match per task, so
		// they are not queued twice.
		if( mDocTaskList.size() > 0 ) {
			int count = mDocTaskList.size();
			for( int i=0; i<count; i++ ) {
				ResumeDLTask task = mDocTaskList.get(i);
				
				int size = docItemlist.size();
				for( int j=0; j<size; j++ ) {
					DocItem docitem = docItemlist.get(j);
					if( docitem.mDownloadURL.equals(task.getDownLoadUrl()) ) {
						docItemlist.remove(j);
						break;
					}
				}
			}
		}
		
		// Documents already stored locally lose their state entry and are left out of the new
		// queue.
		List<DocLocalRecordItem> locallist = DLLocalCenter.getInstance(mCtx).getLocalDocList();
		if( locallist != null ) {
			int count = locallist.size();
			for( int i=0; i<count; i++ ) {
				DocLocalRecordItem recitem = locallist.get(i);
				if( mUrlIteminfoMap.get(recitem.mRemoteDownloadURL) != null ) {
					mUrlIteminfoMap.remove(recitem.mRemoteDownloadURL);
				}
				
				int size = docItemlist.size();
				for( int j=0; j<size; j++ ) {
					DocItem docitem = docItemlist.get(j);
					if( docitem.mDownloadURL.equals(recitem.mRemoteDownloadURL) ) {
						docItemlist.remove(j);
						break;
					}
				}
			}
		}
		
		// The old waiting queue is replaced entirely; previously queued items absent from the new
		// list are dropped without any callback.
		mDocItemList.clear();
		int count = docItemlist.size();
		for( int i=0; i<count; i++ ) {
			DocItem docitem = docItemlist.get(i);
			mDocItemList.add(docitem);
			
			DLItemInfo info = new DLItemInfo();
			info.mIsWait = true;
			mUrlIteminfoMap.put(docitem.mDownloadURL, info);
		}
		
		if( mDocTaskList.size() < MAX_DOWNLOAD_TASK ) {
			downloadNextDoc();
		}
	}

	@Override
	public void clearDLDocTaskList(List<DocItem> docItemlist) {

	}



	@Override
	public void addDLApkTask() {

	}

	@Override
	public void cancelDLApkTask() {

	}
	
	/**
	 * A failed task keeps its state entry with mError set and both status flags cleared, so
	 * getDlItemInfo still reports the failure after the slot is freed.
	 */
	@Override
	public void taskError(int errorCode, String downloadUrl, int type) {
		switch( type ) {
			case 200:
				DLItemInfo info = mUrlIteminfoMap.get(downloadUrl);
				if( info != null ) {
					info.mError = true;
					info.mIsDownloading = false;
					info.mIsWait = false;
				}
				
				int size = mDocTaskList.size();
				for( int i=0; i<size; i++ ) {
					ResumeDLTask item = mDocTaskList.get(i);
					if( item != null && item.getDownLoadUrl().equals(downloadUrl) ) {
						mDocTaskList.remove(i);
						break;
					}
				}
				
				int count = mDlDoclistenerList.size();
				for( int i=0; i<count; i++ ) {
					DLListener listener = mDlDoclistenerList.get(i);
					listener.taskError(errorCode, downloadUrl);
				}
				
				downloadNextDoc();
				break;
			default:
				break;
		} 
	}

	@Override
	public void taskComplete(String downloadUrl, int type) {
		switch( type ) {
			case 200:
				mUrlIteminfoMap.remove(downloadUrl);
				
				int size = mDocTaskList.size();
				for( int i=0; i<size; i++ ) {
					ResumeDLTask item = mDocTaskList.get(i);
					if( item != null && item.getDownLoadUrl().equals(downloadUrl) ) {
						mDocTaskList.remove(i);
						break;
					}
				}
				// The local record is written before any listener hears of the completion.
				changeDataRecord(downloadUrl);
				int count = mDlDoclistenerList.size();
				for( int i=0; i<count; i++ ) {
					DLListener listener = mDlDoclistenerList.get(i);
					listener.taskComplete(downloadUrl);
				}
				downloadNextDoc();
				break;
			default:
				break;
		} 
	}
	
	@Override
	public void taskCancel(String downloadUrl, int type) {
		switch( type ) {
			case 200:
				mUrlIteminfoMap.remove(downloadUrl);
				
				boolean isInDLlist = false;
				int size = mDocTaskList.size();
				for( int i=0; i<size; i++ ) {
					ResumeDLTask item = mDocTaskList.get(i);
					if( item != null && item.getDownLoadUrl().equals(downloadUrl) ) {
						mDocTaskList.remove(i);
						isInDLlist = true;
						break;
					}
				}
				
				if( !isInDLlist ) {
					size = mDocItemList.size();
					for( int i=0; i<size; i++ ) {
						DocItem item = mDocItemList.get(i);
						if( item != null && item.mDownloadURL.equals(downloadUrl) ) {
							mDocItemList.remove(i);
							break;
						}
					}
				}
				int count = mDlDoclistenerList.size();
				for( int i=0; i<count; i++ ) {
					DLListener listener = mDlDoclistenerList.get(i);
					listener.taskCancel(downloadUrl);
				}
				downloadNextDoc();
				break;
			default:
				break;
		} 
	}

	@Override
	public void taskProgress(long size, String downloadUrl, int type) {
		switch( type ) {
			case 200:
				DLItemInfo info = mUrlIteminfoMap.get(downloadUrl);
				if( info != null ) {
					info.mDownloadProgress = size;
					info.mIsDownloading = true;
				}
				
				// Notifications are throttled to one per second across all URLs: calls at 0, 400
				// and 1000 ms notify at 0 and 1000 only, though DLItemInfo is updated on every
				// call.
				long time = System.currentTimeMillis();
				if( time-mRefreshTime >= 1000 ){
					mRefreshTime = System.currentTimeMillis();
					int count = mDlDoclistenerList.size();
					for( int i=0; i<count; i++ ) {
						DLListener listener = mDlDoclistenerList.get(i);
						listener.taskProgress(size, downloadUrl);
					}
				}
				break;
			default:
				break;
		} 
	}
	
	/**
	 * Returns DEFAULT_TARGET_DIR + userID/meetingID/ + filename, or null if the folder can't be
	 * created or the name leaves it; "a.pdf" passes, "../x.pdf" is rejected.
	 */
	public String getFilePath(String filename) {
		mMeetingID = ConfManager.getInstance(mCtx).getCurrConf().mCID;
		mUserID = AuthManager_new.getInstance(mCtx).getLoginUser().mUID;
		String folder = DLLocalCenter.DEFAULT_TARGET_DIR+mUserID+File.separator+mMeetingID+File.separator;
		File fDir = new File(folder);
		if( !fDir.exists() ){
			boolean crt = fDir.mkdirs();
			if( !crt ){
				sLogger.e("Can not create dir: "+folder);
				return null;
			}
		}
		
		if( !isInsideDir(folder, filename) ){
			sLogger.e("Invalid file name: "+filename);
			return null;
		}
		
		return folder+filename;
	}
	
	/**
	 * Null is rejected first because File(String, String) throws on a null child. Requiring the
	 * base plus a separator as prefix also rejects ".", and a sibling such as "../m2/x" beside
	 * base ".../m".
	 */
	private static boolean isInsideDir(String dir, String name) {
		if( name == null ) {
			return false;
		}
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public DLItemInfo getDlItemInfo(String url) {
		return mUrlIteminfoMap.get(url);
	}
	
	/**
	 * Only the first matching DocItem is stored and removed; an unknown URL records nothing.
	 */
	public void changeDataRecord(String url) {
		DocItem di = null;
		for( int i=0; i<mDocItemTempList.size(); i++ ) {
			if( mDocItemTempList.get(i).mDownloadURL.equals(url) ) {
				di = mDocItemTempList.get(i);
				break;
			}
		}
		
		if( di != null) {
			DLLocalCenter.getInstance(mCtx).addDocRecord(di);
			mDocItemTempList.remove(di);
		}
	}
	
	/**
	 * Any type other than 200 or 201 is ignored; a listener added twice is notified twice.
	 */
	@Override
	public void addDLListener(int type, DLListener listener) {
		if( type == 200 ) {
			mDlDoclistenerList.add(listener);
		} else if( type == 201 ) {
			mDlApklistenerList.add(listener);
		}
	}

	@Override
	public void removeDLListener(int type, DLListener listener) {
		if( type == 200 ) {
			mDlDoclistenerList.remove(listener);
		} else if( type == 201 ) {
			mDlApklistenerList.remove(listener);
		}
	}

	/**
	 * Running tasks are left alone; their later callbacks find no task or state entry and no
	 * listeners.
	 */
	@Override
	public void stop() {
		mDocItemList.clear();
		mDocItemTempList.clear();
		mDocTaskList.clear();
		mDlDoclistenerList.clear();
		mDlApklistenerList.clear();
		mUrlIteminfoMap.clear();
	}

}
