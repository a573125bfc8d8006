/*
 * Holds one stored login: user name, display name, password, auto-login flag, stored password
 * length and the selected meeting node. The fields are package-private, and AuthManager reads some
 * of them directly instead of through the getters.
 */
package universal.meeting.auth;

public class Account {

    String mUserName;
    String mDisplayName;
    String mUserPswd;
    boolean mAutoLogin;
    /**
     * Length recorded by AuthManager from the plain password at save time.
     */
    int mPswdLenght;
    MeetingNode mMeetingNode;
    
    public Account(){
    	mUserName = null;
    	mDisplayName = null;
    	mUserPswd = null;
    	mAutoLogin = false;
    	mMeetingNode = null; 
    	mPswdLenght = 0;
    }
    
    public Account( String name, String displayname, MeetingNode mn, String pswd, boolean auto, int pswdLength ) {
    	mUserName = name;
    	mDisplayName = displayname;
    	mUserPswd = pswd;
    	mAutoLogin = auto;
    	mPswdLenght = pswdLength;
    	mMeetingNode = mn;
    }
    
    public String getMeetingId(){
    	
    	// Null when no meeting node is attached.
    	return mMeetingNode != null?mMeetingNode.mMeetingID:null;
    }
    
    public MeetingNode getMeetingNode(){
    	return mMeetingNode;
    }
    
    public String getUserName() {
        return mUserName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
    
    public String getPassword() {
        return mUserPswd;
    }

    public boolean isAutoLogin() {
        return mAutoLogin;
    }
    
    public int getPasswordLength() {
        return mPswdLenght;
    }
}
