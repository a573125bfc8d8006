/*
 * Reads and writes the guest directory through ContactProvider's contact and organizations tables,
 * always filtered by the current meeting id from ConfManager. One directory version per meeting is
 * kept in the private preferences file "contact". Organizations arrive as a JSON array, become
 * ContactOrganization objects and replace the meeting's rows, and are then looked up by tag or by
 * parent tag. Guests are read back by uid into ContactInfo objects, and insertContact copies one
 * guest into the phone's own address book in a single batch to the system contacts provider.
 */
package universal.meeting.contact.utility;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.auth.ConfManager;
import universal.meeting.contact.data.ContactInfo;
import universal.meeting.contact.data.ContactOrganization;

/**
 * The guest directory of the current meeting, as stored in content://universal.meeting.contact, and
 * the export of a guest into the phone's own contacts.
 *
 * Organizations come in guests2's "orgs" as {"tag", "name", "parent", "weight"}. A tag is the
 * organization's path ("parent tag/name", top-level ones just their name, with parent "CMCC"), and a
 * guest's "department" is the tag of the organization he belongs to.
 */
public class ContactUtility {

    /**
     * The last path segment, contact or organizations, is the table that ContactProvider uses.
     */
    public static final Uri CONTACT_URI = Uri.parse("content://universal.meeting.contact/contact");
    public static final Uri ORGANIZATIONS_URI = Uri.parse("content://universal.meeting.contact/organizations");

    /** The directory is filled from the server (guests2) only, so there is no local import to wait for. */
    public static boolean mInitContactFinished = true;

    /** The letters of the side bar, in the order of its children: "#" for names that start with no letter. */
    public static final String[] PINYIN_LIST_CHARS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private static final String PREF_NAME = "contact";
    private static final String PREF_KEY_VERSION = "version_";

    /**
     * Only sets the flag; it loads nothing.
     */
    public static void initEnterpriseContactData(Context context) {
        mInitContactFinished = true;
    }

    /**
     * The id of ConfManager's current conference as text. Every per-meeting query and the version
     * key use it, so switching conference switches the directory that is seen.
     */
    private static String currentMeeting(Context context) {
        return String.valueOf(ConfManager.getInstance(context).getCurrConf().mCID);
    }

    /**
     * Returns "Z" for "zhang", "#" for "3d" or any key not starting with a Latin letter, and null
     * for null or "".
     */
    public static String getPinyinFirstChar(String sortKey) {
        if (TextUtils.isEmpty(sortKey)) {
            return null;
        }
        char c = Character.toUpperCase(sortKey.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : PINYIN_LIST_CHARS[0];
    }

    /**
     * A null array gives an empty result. A missing tag, name or parent throws JSONException,
     * while a missing weight becomes 0.
     */
    public static ContactOrganization[] getOrganizationsFromJSON(JSONArray orgs) throws JSONException {
        int size = orgs == null ? 0 : orgs.length();
        ContactOrganization[] list = new ContactOrganization[size];
        for (int i = 0; i < size; i++) {
            JSONObject o = orgs.getJSONObject(i);
            list[i] = new ContactOrganization();
            list[i].setTag(o.getString("tag"));
            list[i].setName(o.getString("name"));
            list[i].setParentTag(o.getString("parent"));
            list[i].setWeight(o.optInt("weight"));
        }
        return list;
    }

    public static void updateOrganizationsDataBase(Context context, ContactOrganization[] organs, String meetingId) {
        ContentResolver resolver = context.getContentResolver();
        // Deletes the meeting's old organizations first, so a refresh replaces them rather than
        // duplicating them. The inserts then run one by one, and each sends its own change
        // notification.
        resolver.delete(ORGANIZATIONS_URI, "meeting_id=?", new String[] { String.valueOf(meetingId) });
        for (ContactOrganization organ : organs) {
            ContentValues values = new ContentValues();
            values.put("organiztion_name", organ.getName());
            values.put("organiztion_tag", organ.getTag());
            values.put("parent_tag", organ.getParentTag());
            values.put("weight", organ.getWeight());
            values.put("meeting_id", String.valueOf(meetingId));
            resolver.insert(ORGANIZATIONS_URI, values);
        }
    }

    public static ContactOrganization getOrganizationByTag(Context context, String tag) {
        if (tag == null) {
            return null;
        }
        String meetingId = currentMeeting(context);
        // When a tag occurs more than once, only the first matching row is read.
        Cursor c = context.getContentResolver().query(ORGANIZATIONS_URI, null, "organiztion_tag=? AND meeting_id=?",
                new String[] { tag, meetingId }, null);
        ContactOrganization organ = null;
        if (c != null && c.moveToFirst()) {
            organ = new ContactOrganization();
            organ.setName(c.getString(c.getColumnIndex("organiztion_name")));
            organ.setTag(tag);
            organ.setParentTag(c.getString(c.getColumnIndex("parent_tag")));
            organ.setWeight(c.getInt(c.getColumnIndex("weight")));
            organ.setMeetingID(meetingId);
        }
        if (c != null) {
            c.close();
        }
        return organ;
    }

    public static Cursor getOrganizationChildListCursor(Context context, String parentTag) {
        // The caller must close the returned cursor; children come heaviest weight first.
        return context.getContentResolver().query(ORGANIZATIONS_URI, null, "parent_tag=? AND meeting_id=?",
                new String[] { String.valueOf(parentTag), currentMeeting(context) }, "weight DESC");
    }

    /** The last part of an organization's path, e.g. "Sales" of "Acme/Sales". */
    public static String getOrganizationNameFromPath(String path) {
        if (path == null) {
            return "";
        }
        // Without a '/', lastIndexOf gives -1 and the whole string is returned, so a top-level tag
        // stays as it is; null gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The version of the directory stored for the current meeting; each meeting keeps its own. */
    public static void updateContactDataVersion(Context context, long version) {
        // The key is "version_" plus the meeting id, e.g. "version_12" for meeting 12.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(PREF_KEY_VERSION + currentMeeting(context), version).commit();
    }

    public static long getEnterpriseContactDataVersion(Context context) {
        // A meeting with no stored version reads 0.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getLong(PREF_KEY_VERSION + currentMeeting(context), 0);
    }

    public static int getEnterpriseContactCount(Context context) {
        // Only _id is fetched, since only the row count is needed.
        Cursor c = context.getContentResolver().query(CONTACT_URI, new String[] { "_id" }, "meeting_id=?",
                new String[] { currentMeeting(context) }, null);
        int count = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        return count;
    }

    public static Cursor getEnterpriseContactByUID(Context context, String uid) {
        // The caller must close the cursor; getContactInfoArray reads only its first row.
        return context.getContentResolver().query(CONTACT_URI, null, "uid=? AND meeting_id=?",
                new String[] { uid, currentMeeting(context) }, null);
    }

    public static ArrayList<ContactInfo> getContactInfoArray(Context context, ArrayList<String> uids) {
        ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
        // Keeps the order of uids. A uid with no row in the current meeting is skipped, so the
        // list can be shorter than uids: three uids with one unknown give two entries.
        for (String uid : uids) {
            Cursor c = getEnterpriseContactByUID(context, uid);
            if (c != null && c.moveToFirst()) {
                ContactInfo info = new ContactInfo();
                // Columns are looked up by name, so they must exist in the contact table that
                // ContactProvider creates.
                info.meetingid = c.getString(c.getColumnIndex("meeting_id"));
                info.name = c.getString(c.getColumnIndex("name"));
                info.uid = uid;
                info.tele = c.getString(c.getColumnIndex("telephonenum"));
                info.organization_path = c.getString(c.getColumnIndex("organization"));
                info.position = c.getString(c.getColumnIndex("position"));
                info.email = c.getString(c.getColumnIndex("emailaddress"));
                info.weight = c.getInt(c.getColumnIndex("weight"));
                info.shortnum = c.getString(c.getColumnIndex("short_num"));
                info.iconurl = c.getString(c.getColumnIndex("icon_url"));
                list.add(info);
            }
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /** Adds one contact to the phone's address book; empty fields are left out. */
    public static boolean insertContact(Context context, String name, String tel, String email, String organ,
            String position) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Operation 0 creates the raw contact with no account. Every data row below refers to its
        // new id through withValueBackReference(..., 0), so this operation must stay first.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
        if (!TextUtils.isEmpty(name)) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, name).build());
        }
        if (!TextUtils.isEmpty(tel)) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, tel)
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        if (!TextUtils.isEmpty(email)) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.DATA, email)
                    .withValue(Email.TYPE, Email.TYPE_WORK).build());
        }
        // One organization row carries both company and title and is added when either is
        // non-empty; the empty one is stored as given.
        if (!TextUtils.isEmpty(organ) || !TextUtils.isEmpty(position)) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, organ).withValue(Organization.TITLE, position).build());
        }
        // Any failure of the batch, such as a SecurityException, is printed and reported as false.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
