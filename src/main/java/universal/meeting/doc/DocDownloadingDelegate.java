/*
 * Callbacks reporting a download's progress, completion or failure, each keyed by its URL.
 */
package universal.meeting.doc;

public interface DocDownloadingDelegate {
	
	public void onDownloadProgressUpdate(String downloadingURL);
	
	public void onDownloadComplete(String downloadingURL);
	
	public void onDownloadFailed(String downloadingURL);
	
}
