/*
 * Keeps notification messages per module for the current user and meeting, in a SharedPreferences
 * file that stores one JSON array string per module code and is mirrored in mMap. loadMessages
 * fills mMap from storage, and mergeMessages puts a server batch in front of the stored messages
 * and writes everything back. The delete and clear methods change both storage and the map.
 * getSortedMessages orders the non-empty module lists by the time of their first message. If the
 * user or meeting id is missing, no file name is set and the load, add, delete and clear methods
 * do nothing.
 */
package universal.meeting.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfManager;

@SuppressLint("UseSparseArrays")
public class MessageContainer {
    private Context mContext;
    private final String SP_MSG_PREFIX = "_sp_msg";
    private String mSP_NAME = null;
    private final String SP_VERSION = "v2";
    /**
     * Module code to its messages, newest first within each list.
     */
    private HashMap<Integer, ArrayList<MessageItem>> mMap = new HashMap<Integer, ArrayList<MessageItem>>();

    public MessageContainer(Context context) {
        mContext = context;
        String currentUser = AuthManager_new.getInstance(mContext).getLoginUser().mUID;
        String currentMeeting = ConfManager.getInstance(mContext).getCurrConf().mCID;
        if (currentUser != null && currentMeeting != null) {
            // Each user and meeting pair gets its own file, so their message sets never mix.
            mSP_NAME = SP_MSG_PREFIX + "_" + currentUser + "_" + currentMeeting + "_" + SP_VERSION;
        }
    }

    private boolean isContainerValid() {
        return mSP_NAME != null ? true : false;
    }

    /**
     * Returns the live map rather than a copy.
     */
    public HashMap<Integer, ArrayList<MessageItem>> getMessages() {
        return mMap;
    }

    @SuppressLint("SimpleDateFormat")
    public ArrayList<ArrayList<MessageItem>> getSortedMessages() {
        ArrayList<ArrayList<MessageItem>> sortedResult = new ArrayList<ArrayList<MessageItem>>();
        SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.message_date_parse));
        // sort in timestamp
        for (int module : MessageModule.ALL_MODULE) {
            ArrayList<MessageItem> toSortElement = mMap.get(module);
            if (toSortElement != null && toSortElement.size() > 0) {
                int i = 0;
                int count = sortedResult.size();
                Date toSortDate = new Date();
                try {
                    // A timestamp that fails to parse counts as the current time.
                    toSortDate = sdf.parse(toSortElement.get(0).timestamp);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                for (; i < count; i++) {
                    ArrayList<MessageItem> sortedElement = sortedResult.get(i);
                    Date sortedDate = new Date();
                    try {
                        sortedDate = sdf.parse(sortedElement.get(0).timestamp);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Equal times also break here, so a later module with the same time goes
                    // before the one already placed.
                    if (toSortDate.getTime() >= sortedDate.getTime()) {
                        break;
                    }
                }
                sortedResult.add(i, toSortElement);
            }
        }
        return sortedResult;
    }

    /**
     * The response must be a JSON object with a notifications array; any parse failure is printed
     * and ignored, and storage stays unchanged.
     */
    public void addMessages(String msgStr) {
        if (isContainerValid()) {
            try {
                mergeMessages(new JSONObject(msgStr).getJSONArray("notifications"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the stored key and that module's list in mMap.
     */
    public void deleteMessages(int module) {
        if (isContainerValid()) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(mSP_NAME, Context.MODE_PRIVATE).edit();
            editor.remove(String.valueOf(module));
            editor.commit();
            mMap.remove(module);
        }
    }

    /**
     * Removes only the first entry whose message, timestamp and additional all match, with two
     * null additionals counting as equal, then rewrites every stored list from mMap. If nothing
     * matches, nothing is saved.
     */
    public void deleteMessage(MessageItem item) {
        if (isContainerValid()) {
            ArrayList<MessageItem> list = mMap.get(item.module);
            if (list != null) {
                int index = -1;
                MessageItem m;
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    m = list.get(i);
                    if (m.message.equals(item.message) && m.timestamp.equals(item.timestamp)) {
                        if (m.additional == null) {
                            if (item.additional == null) {
                                index = i;
                                break;
                            }
                            continue;
                        }
                        if (m.additional.equals(item.additional)) {
                            index = i;
                            break;
                        }
                    }
                }

                if (index != -1) {
                    list.remove(index);
                    saveMessages();
                }
            }
        }
    }

    /**
     * Clears every key in this user and meeting's file, not just the known module codes.
     */
    public void clearMessages() {
        if (isContainerValid()) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(mSP_NAME, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
            mMap.clear();
        }
    }

    /**
     * Example: stored module 100 holds [c], and the batch holds a and then b for that module.
     * Walking backwards prepends b and then a, giving [a, b, c], so the batch keeps its order
     * ahead of the old messages.
     */
    private void mergeMessages(JSONArray jarray) {

        if (jarray == null || jarray.length() == 0 || !isContainerValid()) {
            return;
        }

        // merge new message in front of old ones.
        mMap.clear();
        // The map is cleared before reloading because loadMessages appends to any list already in
        // it, which would otherwise duplicate stored messages.
        loadMessages();
        int length = jarray.length();
        for (int i = length - 1; i >= 0; --i) {
            try {
                MessageItem item = new MessageItem(jarray.getJSONObject(i));
                ArrayList<MessageItem> list = mMap.get(item.module);
                if (list == null) {
                    list = new ArrayList<MessageItem>();
                }
                list.add(0, item);
                mMap.put(item.module, list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        saveMessages();
    }

    /**
     * Only keys for codes in ALL_MODULE are read, and items are appended to any list already held
     * in mMap for that code.
     */
    public void loadMessages() {
        if (isContainerValid()) {
            SharedPreferences sp = mContext.getSharedPreferences(mSP_NAME, Context.MODE_PRIVATE);
            int jarrayLength;
            // Load messages and put into the map
            for (int module : MessageModule.ALL_MODULE) {
                String oldMessageList = sp.getString(String.valueOf(module), null);
                if (oldMessageList != null) {
                    ArrayList<MessageItem> list = mMap.get(module);
                    if (list == null) {
                        list = new ArrayList<MessageItem>();
                    }
                    try {
                        JSONArray jarray = new JSONArray(oldMessageList);
                        jarrayLength = jarray.length();
                        for (int j = 0; j < jarrayLength; ++j) {
                            list.add(new MessageItem(jarray.getJSONObject(j)));
                        }
                        mMap.put(module, list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * For each code, the key is removed first and written again only for a non-empty list, as the
     * items' toJson texts joined with commas inside brackets; the trailing comma is cut before the
     * closing bracket. Codes outside ALL_MODULE are not stored.
     */
    private void saveMessages() {
        if (isContainerValid()) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(mSP_NAME, Context.MODE_PRIVATE).edit();
            // Store messages to SharedPreference

            StringBuffer sb;
            int end;
            for (int module : MessageModule.ALL_MODULE) {
                editor.remove(String.valueOf(module));
                ArrayList<MessageItem> list = mMap.get(module);
                if (list != null && list.size() > 0) {
                    sb = new StringBuffer();
                    sb.append("[");
                    for (MessageItem item : list) {
                        sb.append(item.toJson());
                        sb.append(",");
                    }
                    end = sb.length();
                    sb.delete(end - 1, end);
                    sb.append("]");
                    editor.putString(String.valueOf(module), sb.toString());
                }
            }
            editor.commit();
        }
    }
}
