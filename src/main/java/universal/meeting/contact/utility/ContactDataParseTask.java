/*
 * Parses a server reply in the background into the current meeting's organization and contact
 * tables. If "update" is true, doInBackground stores the organizations and checks every guest's
 * priority. It then deletes the meeting's contact and lookup rows and rebuilds them through
 * ContactProcess in batches of ten, and finally records the reply's version. setData must be
 * called before execute. Subclasses use mContext and override the progress and completion
 * callbacks. Any exception is printed and swallowed, and the task returns null.
 */
package universal.meeting.contact.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import universal.meeting.auth.ConfManager;
import universal.meeting.contact.data.ContactInfo;
import universal.meeting.contact.data.ContactOrganization;

public class ContactDataParseTask extends AsyncTask {
    private static final String TAG = "ContactProcessTask";
    protected Context mContext;
    /**
     * Raw JSON reply. If it is null or empty, doInBackground returns null without touching any
     * table.
     */
    private String result;
            
    public void setData(String data){
        result = data;
    }

    public ContactDataParseTask(Context context){
        mContext = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The meeting id scopes the deletes below and is stamped on each contact.
        String meetingid = ConfManager.getInstance(mContext).getCurrConf().mCID;
        if (result == null || result.length() <= 0 ) {
            return null;
        }
        mContext.getResources();
        try {
            JSONObject resultobject = new JSONObject(result);
            // getBoolean throws if "update" is absent, so control goes to the catch with nothing
            // changed. When it is false, nothing is written and the stored version stays as it
            // was.
            Boolean update = resultobject.getBoolean("update");
            if (update) {
                JSONArray orgs = resultobject.optJSONArray("orgs");
                ContactOrganization[] organlist = ContactUtility.getOrganizationsFromJSON(orgs);
    
                // Organizations are stored before the guests are checked, so a bad priority found
                // later still leaves them replaced.
                ContactUtility.updateOrganizationsDataBase(mContext, organlist, meetingid);
    
                // Every guest is checked first, so a reply that cannot be parsed deletes nothing.
                JSONArray guestarray = resultobject.getJSONArray("guests");
                int size = guestarray.length();
                for (int i = 0; i < size; i++) {
                    // A missing priority falls back to "0". Text that is not a whole integer
                    // throws NumberFormatException into the catch.
                    Integer.parseInt(guestarray.getJSONObject(i).optString("priority", "0"));
                }
    
                // Clears every contact and lookup row of this meeting before reinserting. Rows are
                // then committed ten contacts at a time, so a cancel leaves the meeting only partly
                // filled.
                String deletecondition = "( meeting_id = ?)";
                // String.valueOf turns a null meeting id into the text "null" for these arguments.
                String[] deleteargs = new String[] { String.valueOf(meetingid) };
                ContentResolver resol = mContext.getContentResolver();
                resol.delete(Uri.parse("content://universal.meeting.contact/contact"), deletecondition, deleteargs);
                resol.delete(Uri.parse("content://universal.meeting.contact/lookup"), deletecondition, deleteargs);
    
                ArrayList<ContactInfo> arraylist = new ArrayList<ContactInfo>();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        return null;
                    }
                    JSONObject user = guestarray.getJSONObject(i);
                    ContactInfo contact = new ContactInfo();
                    contact.name = user.optString("name");
                    // A missing guestid yields uid "0".
                    contact.uid = String.valueOf(user.optInt("guestid", 0));
    
                    contact.iconurl = user.optString("icon");
                    
                    // With a null meeting id the contact keeps its default empty meetingid.
                    if (meetingid != null) {
                        contact.meetingid = meetingid;
                    } 
                    contact.organization_path = user.optString("department");
                    contact.position = user.optString("position");
                    contact.tele = user.optString("tele");
                    contact.email = user.optString("email");
                    // priority must be an integer string. Anything else, such as "1.5", was
                    // refused by the check above, before anything was deleted.
                    String priorityStr = user.optString("priority", "0");
                    int cweight = Integer.parseInt(priorityStr);
                    contact.weight = cweight;
                    arraylist.add(contact);
    
                    // The percentage uses i before the increment. With size 25, the last guest (i
                    // = 24) reports 2400 / 25 = 96, so 100 is never published.
                    int progress = i * 100 / size;
                    publishProgress(new Object[] { i + 1, progress,size});
                    
                    // This flushes after the 10th, 20th and later guests. For example, 25 guests
                    // give two batches of ten here and five more after the loop.
                    if (i%10==9){
                        ContactProcess cp = new ContactProcess(arraylist,mContext);
                        cp.run();
                        arraylist.clear();
                    }
                }//end for loop
                // Writes the last partial batch, holding fewer than ten contacts.
                if (arraylist.size()>0){
                    ContactProcess cp = new ContactProcess(arraylist,mContext);
                    cp.run();
                    arraylist.clear();
                }
                long reqVersion = resultobject.optLong("version", 0);
                // Reached only after every batch has run. A cancel returns earlier, so the version
                // is not saved.
                ContactUtility.updateContactDataVersion(mContext, reqVersion);
                
            }//update==true
        } 
        catch (Exception e) {
            // Rows deleted or written before the failure stay as they are.
            e.printStackTrace();
        }
        return null;
    }
    
    private ContactOrganization getOrganizationByTag(ContactOrganization[] organlist, String organtag) {
        ContactOrganization organization = null;
        if (organtag != null && organlist != null && organlist.length != 0) {
            for (int i = 0; i < organlist.length; i++) {
                if (organlist[i].getTag().compareToIgnoreCase(organtag) == 0) {
                    organization = organlist[i];
                    break;
                }
            }
        }
        return organization;
    }
}
