/*
 * Plain holder for one organization node. The node has a name, a meeting id, its own tag and its
 * parent's tag, which link nodes into a tree, plus a child flag and a weight. The fields are
 * package-private, so classes in this package can read them directly. mTag and mParentsTag start
 * as null, unlike the name and meeting id.
 */
package universal.meeting.contact.data;

public class ContactOrganization {
    
    String mName = "";
    String mMeetingId = "";
    String mTag;
    String mParentsTag;// parents tag
    boolean mHaveChilds;
    int mWeight;
    
    public int getWeight() {
        return mWeight;
    }
    public void setWeight(int weight) {
        mWeight = weight;
    }
    public boolean haveChilds() {
        return mHaveChilds;
    }
    public void setHaveChilds(boolean haveChilds) {
        mHaveChilds = haveChilds;
    }
    public void setName(String mName) {
        this.mName = mName;
    }
    
    public String getName() {
        return mName;
    }
    public void setTag(String tag) {
        mTag = tag;
    }
    public String getTag() {
        return mTag;
    }
    public void setParentTag(String parentTag) {
        mParentsTag = parentTag;
    }
    public String getParentTag() {
        return mParentsTag;
    }
    public void setMeetingID(String meetingID) {
        mMeetingId = meetingID;
    }
    public String getMeetingID() {
        return mMeetingId;
    }
}
