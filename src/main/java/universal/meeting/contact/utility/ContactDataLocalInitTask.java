/*
 * Runs the inherited JSON parse on a string given at construction and reports through broadcasts.
 * Progress goes out under the init-progress action, and a finished broadcast follows once
 * ContactUtility.mInitContactFinished has been set.
 */
package universal.meeting.contact.utility;

import android.content.Context;
import android.content.Intent;

public class ContactDataLocalInitTask extends ContactDataParseTask {
    public ContactDataLocalInitTask(Context context, String data) {
        super(context);
        setData(data);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // The values come from the parent's publishProgress as {i + 1, percent, size}. The index
        // is 1-based, so broadcasts fire after the 10th, 20th and later contacts, never for the
        // first.
        int currentindex = ((Integer) values[0]).intValue();
        int currentprogress = ((Integer) values[1]).intValue();

        // broadcast progress only for every tenth contact
        if (currentindex % 10 == 0) {
            Intent i = new Intent();
            i.setAction("universal.meeting.contact.CONTACT_INIT_PROGRESS");
            i.putExtra("progress", currentprogress);
            mContext.sendBroadcast(i);
        }
    }

    @Override
    //when finished sending broadcast
    protected void onPostExecute(Object result) {
        // The flag is set before the broadcast, so receivers already see it true. This also runs
        // when doInBackground returned null after an error; AsyncTask skips it only on cancel.
        ContactUtility.mInitContactFinished = true;

        Intent i = new Intent();
        i.setAction("universal.meeting.contact.CONTACT_INIT_FINISHED");
        mContext.sendBroadcast(i);
    }
}
