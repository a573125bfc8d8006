package universal.meeting.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import universal.meeting.doc.DocItem;

/**
 * Download service
 * 
 */
public class DLService extends Service {

	/**
	 * Clients bind and call getService() to reach this instance directly, which works only within
	 * the same process.
	 */
	public final MyBinder mBinder = new MyBinder();
	public DLCenter mDLCenter;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The download center is a shared singleton, so stopping it in onDestroy affects every
		// user of it.
		mDLCenter = DLCenterImp.getInstance(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDLCenter.stop();
	}

	public class MyBinder extends Binder {
		
		public DLService getService() {
			return DLService.this;
		}
		
	}

	/**
	 * Register download listener
     * 
     * @param listener
	 */
	public void addListener(DLListener listener) {
		// Listeners registered here receive only document-type events.
		mDLCenter.addDLListener(DLListener.TYPE_DOC, listener);
	}

	/**
	 * Unregister download listener
     * 
     * @param listener
	 */
	public void removeListener(DLListener listener) {
		mDLCenter.removeDLListener(DLListener.TYPE_DOC, listener);
	}

	/**
	 * Document download manager for single document
     * 
     * @param docItem 
	 */
	public void addDocTask(DocItem docItem) {
		mDLCenter.addDLDocTask(docItem);
	}
	
	/**
	 * Cancel document download manager for single document
     *
     * @param docItem
	 */
	public void cancelDocTask(DocItem docItem) {
		mDLCenter.removeDLDocTask(docItem);
	}
	
	/**
	 * Document download manager for all the documents
     * 
     * @param docItems 
	 */
	public void downloadAllDoc(List<DocItem> docItems) {
		// The whole list is handed to the download center in one call.
		mDLCenter.changeDLDocTaskList(docItems);
	}
}
