package universal.meeting.doc;

/**
 * A downloaded doc: the remote DocItem fields plus its local location. mLocalPath is relative to
 * DocLocalManager.DEFAULT_TARGET_DIR.
 */
public class DocLocalRecordItem {

	public String mMeetingID;// meeting id of this doc
	public String mTempFilePath;// temp file path
	public String mLocalPath;// sub path under the target dir, not including
								// the target dir path
	public String mLocalName;// file name

	public String mRemoteName;// file remote name
	public String mRemoteType;// file remote type
	public String mRemoteDir;// remote directory
	public String mRemoteDownloadURL;// remote download url
	public String mRemoteOnLineURL;// remote online url
	public String mRemoteSize;// remote file size

	/**
	 * Copies only the remote fields; meeting and local fields are untouched, and mPsd is not
	 * carried over. Null input changes nothing.
	 */
	public void initWithRemoteItem(DocItem docInfo) {
		if (docInfo != null) {
			this.mRemoteName = docInfo.mName;
			this.mRemoteType = docInfo.mType;
			this.mRemoteDir = docInfo.mDir;
			this.mRemoteDownloadURL = docInfo.mDownloadURL;
			this.mRemoteOnLineURL = docInfo.mOnLineURL;
			this.mRemoteSize = docInfo.mSize;
		}
	}

	@Override
	public String toString() {
		return String.format("[mMeetingID:'%s' \r\n " + "mTempFilePath:'%s' \r\n "
						+ "mLocalPath:'%s' \r\n " + "mLocalName:'%s' \r\n "
						+ "mRemoteName:'%s' \r\n " + "mRemoteType:'%s' \r\n "
						+ "mRemoteDir:'%s' \r\n "
						+ "mRemoteDownloadURL:'%s' \r\n "
						+ "mRemoteOnLineURL:'%s' \r\n "
						+ "mRemoteSize:'%s' \r\n ",
				mMeetingID, mTempFilePath, mLocalPath, mLocalName,
				mRemoteName, mRemoteType, mRemoteDir, mRemoteDownloadURL,
				mRemoteOnLineURL, mRemoteSize);
	}

}
