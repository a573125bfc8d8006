/*
 * Callback: whether the server has a newer version; receives and returns an update item.
 */
package universal.meeting.upgrade;

public interface VersionUpdateInterfaceLevelOne {
	public void onNewerVersionExistInServer(boolean exist);
	public VersionUpdateItem onGetVersionUpdateItem(VersionUpdateItem versionUpdateItem);		
}
