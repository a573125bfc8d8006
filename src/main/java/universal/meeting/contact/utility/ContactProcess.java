/*
 * Turns a batch of ContactInfo into one applyBatch call on the "universal.meeting.contact"
 * provider. For each contact it queues deletes, a contact insert with a pinyin sort key, and
 * lookup rows built from PinyinUtils.getSearchKey. Each name key's T9 encoding becomes the lookup
 * key. The list is held by reference and read only inside run, so a caller may clear it once run
 * returns, as ContactDataParseTask does. Provider errors are printed, not rethrown, so callers
 * cannot tell that a batch failed.
 */
package universal.meeting.contact.utility;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import universal.meeting.contact.data.ContactInfo;

public class ContactProcess {
    public static final String TAG ="ContactProcess";
    /**
     * These are the index_type values written to lookup rows. CAPITAL and FULLNAME are matched
     * against TypeToken.type, and NUMBER tags the phone-number row.
     */
    public static final int CAPITAL = 1;
    public static final int FULLNAME = 2;
    public static final int SEGMENTEDNAME = 3;
    public static final int NUMBER = 4;
        
    ArrayList<ContactInfo> mContact;
    Context mContext;

    public ContactProcess(ArrayList<ContactInfo> contact,Context context){
        mContact = contact;
        mContext = context;
    }

    /**
     * For each contact, in order: delete its old rows of the meeting by uid in both tables, insert the contact row,
     * then add lookup rows. The lookup rows are one NUMBER row, then every FULLNAME key, then
     * every CAPITAL key; other key types are not stored.
     */
    public void run(){
        // One list holds every operation for the whole batch, so each run makes a single
        // applyBatch call. Ten contacts with three name keys each give 10 × (2 deletes + 1 insert
        // + 4 lookup rows) = 70 operations.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        for (int i=0;i<mContact.size();i++){
            ContactInfo info = mContact.get(i);
            //delete original data
            operationList.add(
                    ContentProviderOperation.newDelete(Uri.parse("content://universal.meeting.contact/contact"))
                    .withSelection("uid='"+info.uid+"' AND meeting_id=?", new String[] { info.meetingid })
                    .build()
                );

            operationList.add(
                    ContentProviderOperation.newDelete(Uri.parse("content://universal.meeting.contact/lookup"))
                    .withSelection("uid='"+info.uid+"' AND meeting_id=?", new String[] { info.meetingid })
                    .build()
                );

            HashMap<String,PinyinUtils.TypeToken> possibleSearchKey = getPossibleNameSearchKey(info);
            PinyinHelper.segmentNameStringByHanzi(info.name);

            //insert data
            operationList.add(
                    ContentProviderOperation.newInsert(Uri.parse("content://universal.meeting.contact/contact"))
                        .withValue("uid",info.uid)
                        .withValue("name", info.name)
                        .withValue("telephonenum", info.tele)
                        .withValue("short_num", info.shortnum)
                        .withValue("position", info.position)
                        .withValue("sort_key",PinyinUtils.getPinyinSortKey(info.name))
                        .withValue("weight",info.weight)
                        .withValue("meeting_id", info.meetingid)
                        .withValue("organization", info.organization_path)
                        .withValue("emailaddress", info.email)
                        .withValue("icon_url", info.iconurl)
                    .build()
            );

            ArrayList<ContentValues> insertvaluesList = new ArrayList<ContentValues>();
            // With no name keys, the contact row is still inserted but no lookup row is, not even
            // the number row.
            if (possibleSearchKey==null || possibleSearchKey.size()==0){
                //no search keys for the name, nothing goes to the lookup table
            } else {
                // tele must be non-null, since translateNumber calls toCharArray on it.
                String transfered_number = translateNumber(info.tele);
                ContentValues insertValues = new ContentValues();
                insertValues.put("uid", info.uid);
                insertValues.put("name", info.name);
                insertValues.put("telephonenum", info.tele);
                insertValues.put("pinyin_name_key", PinyinUtils.getPinyinNameKey(info.name));
                insertValues.put("position", info.position);
                // -1 marks that this row matches no span of the name.
                insertValues.put("str_index", -1);
                insertValues.put("str_size", -1);
                insertValues.put("organization",info.organization_path);
                // Both key and name_key hold the filtered number. Name rows instead store the T9
                // encoding in key and the raw pinyin in name_key.
                insertValues.put("key",transfered_number);
                insertValues.put("name_key",transfered_number);
                insertValues.put("weight",info.weight);
                insertValues.put("meeting_id", info.meetingid);
                insertValues.put("icon_url", info.iconurl);
                insertValues.put("index_type", NUMBER);
                insertvaluesList.add(insertValues);
                
                // HashMap iteration order is unspecified, so FULLNAME rows come in no fixed order
                // among themselves. The two passes still put every FULLNAME row before every
                // CAPITAL row.
                Iterator<Map.Entry<String, PinyinUtils.TypeToken>> iterator = possibleSearchKey.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, PinyinUtils.TypeToken> entry = iterator.next();
                    String key = entry.getKey();
                    PinyinUtils.TypeToken typetoken = entry.getValue();
                    if (typetoken!=null && typetoken.type == FULLNAME){
                        ContentValues full_insertValues = new ContentValues();
                        full_insertValues.put("uid", info.uid);
                        full_insertValues.put("name", info.name);
                        full_insertValues.put("telephonenum", info.tele);
                        full_insertValues.put("pinyin_name_key", typetoken.pinyinkey);
                        full_insertValues.put("position", info.position);
                        full_insertValues.put("str_index", typetoken.index);
                        full_insertValues.put("str_size", typetoken.size);
                        full_insertValues.put("organization",info.organization_path);
                        full_insertValues.put("key",PinyinHelper.encodingPinyinToT9(key));
                        full_insertValues.put("name_key",key);
                        full_insertValues.put("weight",info.weight);
                        full_insertValues.put("meeting_id", info.meetingid);
                        full_insertValues.put("icon_url", info.iconurl);
                        full_insertValues.put("index_type", typetoken.type);
                        insertvaluesList.add(full_insertValues);
                    }
                }
                // The first iterator is exhausted, so the second pass needs a fresh one.
                iterator = possibleSearchKey.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, PinyinUtils.TypeToken> entry = iterator.next();
                    String key = entry.getKey();
                    PinyinUtils.TypeToken typetoken = entry.getValue();
                    if (typetoken!=null && typetoken.type == CAPITAL){
                        ContentValues capital_insertValues = new ContentValues();
                        capital_insertValues.put("uid", info.uid);
                        capital_insertValues.put("name", info.name);
                        capital_insertValues.put("telephonenum", info.tele);
                        capital_insertValues.put("position", info.position);
                        capital_insertValues.put("pinyin_name_key", typetoken.pinyinkey);
                        capital_insertValues.put("str_index", typetoken.index);
                        capital_insertValues.put("str_size", typetoken.size);
                        capital_insertValues.put("organization",info.organization_path);
                        capital_insertValues.put("key",PinyinHelper.encodingPinyinToT9(key));
                        capital_insertValues.put("name_key",key);
                        capital_insertValues.put("weight",info.weight);
                        capital_insertValues.put("meeting_id", info.meetingid);
                        capital_insertValues.put("icon_url", info.iconurl);
                        capital_insertValues.put("index_type", typetoken.type);
                        insertvaluesList.add(capital_insertValues);    
                    }
                }
            }

            // Lookup inserts are appended after the contact insert, so within the batch they
            // follow it.
            int insertsize = insertvaluesList.size();
            if (insertsize > 0){
                for (int j=0;j<insertsize;j++){
                    operationList.add(
                            ContentProviderOperation.newInsert(Uri.parse("content://universal.meeting.contact/lookup"))
                                    .withValues(insertvaluesList.get(j))
                                    .build()
                    );
                }
            }
        }
        try {
            mContext.getContentResolver().applyBatch("universal.meeting.contact", operationList);
        } 
        catch (RemoteException e) {
            e.printStackTrace();
        } 
        catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
        
    /**
     * A null contact gives null, which run treats as having no search keys.
     */
    private HashMap<String,PinyinUtils.TypeToken> getPossibleNameSearchKey(ContactInfo info){
        if (info == null){
            return null;
        }
        return PinyinUtils.getSearchKey(info.name);
    }

    /**
     * Keeps each character PinyinHelper.isValidNumber accepts, and a plus-type character only at
     * index 0. index counts every character, kept or not, so a plus after one leading space sits
     * at index 1 and is dropped.
     */
    private static String translateNumber(final String number) {
        final StringBuilder out = new StringBuilder();
        int index = 0;
        
        char[] datapool = number.toCharArray();

        for (char ch : datapool) {
            if (PinyinHelper.isValidNumber(ch)) {
                out.append(ch);
            } else if (index == 0 && PinyinHelper.isPlus(ch)) {
                out.append(ch);
            } 
            index++;
        }

        return out.toString();
    }
}
