/*
 * Declares the download-center contract: queueing, removing and replacing document downloads, APK
 * download control, per-type listener registration, and shutdown.
 */
package universal.meeting.download;

import java.util.List;

import universal.meeting.doc.DocItem;

public interface DLCenter {

	void addDLDocTask(DocItem item);

	void removeDLDocTask(DocItem item);

	void changeDLDocTaskList(List<DocItem> docItemList);

	void clearDLDocTaskList(List<DocItem> docItemList);

	void addDLApkTask();

	void cancelDLApkTask();

	void addDLListener(int downloadType, DLListener listener);

	void removeDLListener(int downloadType, DLListener listener);

	/**
	 * 停止DLCenter
	 */
	public void stop();
}
