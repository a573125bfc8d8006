/*
 * Plain data holder that AuthManager_new reads from and writes to its stored JSON.
 */
package universal.meeting.auth;

/**
 * The logged-in user: login id (the phone number) and display name.
 */
public class UserInfo {
    public String mUID;
    public String mName;
}
