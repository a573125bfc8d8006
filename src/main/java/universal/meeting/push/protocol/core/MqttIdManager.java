/*
 * Gives out and takes back MQTT message ids for the whole process through one shared instance.
 * getId searches forward from the last id it issued, wrapping from MAX_ID to MIN_ID, skips ids
 * still marked used, and marks the one it returns; releaseId clears the mark. Both are
 * synchronized, so threads can share one manager.
 */
package universal.meeting.push.protocol.core;

import android.annotation.SuppressLint;

import java.util.HashMap;

import universal.meeting.push.protocol.exception.MqttException;
import universal.meeting.push.protocol.util.Log;

@SuppressLint("UseSparseArrays")
public class MqttIdManager {

    public final static int MIN_ID = 1;
    public final static int MAX_ID = 65535;// (2 <<15) -1;
    private static MqttIdManager sManager;

    /**
     * Last id handed out; 0 before the first call, so the first id issued is 1.
     */
    private int mAvailableId = 0;
    private HashMap<Integer, Integer> mUsedIdMap = new HashMap<Integer, Integer>();

    private MqttIdManager() {
    }

    public static synchronized MqttIdManager getManager() {
        if (sManager == null) {
            sManager = new MqttIdManager();
        }
        return sManager;
    }

    /**
     * Example: if the last id was 65535 and 1 is free, the next id is 1; if 1 is still in use, 2
     * is checked next.
     */
    public synchronized int getId() {
        int tmp = mAvailableId;
        do {
            mAvailableId++;
            if (mAvailableId > MAX_ID) {
                mAvailableId = MIN_ID;
            }

            // Coming back to the starting value means every candidate was checked and all are in
            // use.
            if (tmp == mAvailableId) {
                throw new MqttException("Mqtt message id is fully used");
            }
        } while (mUsedIdMap.containsKey(mAvailableId));

        // add the new id as used
        mUsedIdMap.put(mAvailableId, mAvailableId);

        Log.d("MqttIdManager return  id : " + mAvailableId);
        return mAvailableId;
    }

    public synchronized void releaseId(int id) {
        Log.d("---------------------------------------- > release id : " + id);
        // An id that is not in use is simply ignored.
        mUsedIdMap.remove(id);
    }

}
