/*
 * Callback receiving an update attempt's integer result, such as declined or cancelled.
 */
package universal.meeting.upgrade;

public interface VersionUpdateInterfaceLevelTwo {
	public void onVersionUpdateResult(int result);	
}
