/*
 * Lets the user tick documents from a shared static list and delete them. The list is placed in
 * the static mLocalFileList before the activity starts. onCreate then builds mSelection, a list of
 * false flags that runs parallel to it, and the adapter draws one row per entry, with the checkbox
 * taken from the same index. Every click, whether on a row or on one of the two buttons, reaches
 * onClick. onClick updates mSelection, switches the select button label between select-all and
 * clear-all, and asks the adapter to redraw. Deleting rebuilds both lists, so they keep the same
 * length and order.
 */
package universal.meeting.doc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfManager;
import universal.meeting.download.DLLocalCenter;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;

public class DocDeleteActivity extends AnayzerActivity implements
        View.OnClickListener {
    private static final MyLogger sLogger = MyLogger
            .getLogger("DocDeleteActivity");

    /**
     * Static, so it is filled from outside the activity and outlives it; onClick replaces it with
     * a new list after each delete.
     */
    public static List<DocLocalRecordItem> mLocalFileList;
    /**
     * Entry i is the tick state of mLocalFileList entry i, so both lists must keep equal length
     * and the same order.
     */
    public static List<Boolean> mSelection;

    private String mUserID;
    private String mMeetingID;

    private ListView lv_list;

    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sLogger.i("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_activity_local);
        setBackButton(findViewById(R.id.nav_back_btn));

        mUserID = AuthManager_new.getInstance(this).getLoginUser().mUID;
        mMeetingID = ConfManager.getInstance(this).getCurrConf().mCID;

        // Without a meeting id the activity closes at once after a short toast (duration 0), and
        // none of the list or button setup below runs.
        if (TextUtils.isEmpty(mMeetingID)) {
            Toast.makeText(this, "Can not get meeting-id from AuthManager", 0)
                    .show();
            finish();
        } else {
            lv_list = (ListView) findViewById(R.id.lv_list);
            mAdapter = new DocListAdatper();
            lv_list.setAdapter(mAdapter);

            findViewById(R.id.bt_sel).setOnClickListener(this);
            findViewById(R.id.bt_del).setOnClickListener(this);
            // A null list leaves mSelection untouched, and the adapter then reports zero rows.
            if (mLocalFileList != null) {
                mSelection = new ArrayList<Boolean>(mLocalFileList.size());
                for (int i = 0; i < mLocalFileList.size(); i++) {
                    mSelection.add(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int vID = v.getId();
        // Row click: the row view's tag holds its list position, which getView sets.
        if (vID == R.id.frame_local_item) {
            int tIndex = (Integer) v.getTag();
            Boolean bSelected = mSelection.get(tIndex);
            bSelected = !bSelected;
            mSelection.set(tIndex, bSelected);

            // Scans every flag after the toggle, and the button offers clear-all only when all are
            // true; for example, flags [true, true] show clear-all and [true, false] show
            // select-all.
            boolean allSelected = true;
            for (int i = 0; i < mLocalFileList.size(); i++) {
                if (!mSelection.get(i)) {
                    allSelected = false;
                    break;
                }
            }
            Button bt_sel = (Button) findViewById(R.id.bt_sel);
            if (allSelected) {
                bt_sel.setText(R.string.doc_local_clear_all);
            } else {
                bt_sel.setText(R.string.doc_local_sel_all);
            }
            mAdapter.notifyDataSetChanged();
        } else if (vID == R.id.bt_sel) {
            if (mSelection == null || mSelection.size() == 0) {
                // do nothing
            } else {
                // bDoSelAll turns true at the first false flag. The button therefore selects all
                // unless every entry is already selected, in which case it clears all: [true,
                // false, true] becomes all true, and [true, true] becomes all false.
                boolean bDoSelAll = false;
                int i;
                for (i = 0; i < mSelection.size(); i++) {
                    if (!mSelection.get(i)) {
                        bDoSelAll = true;
                        break;
                    }
                }
                for (i = 0; i < mSelection.size(); i++) {
                    mSelection.set(i, bDoSelAll);
                }
                Button bt_sel = (Button) findViewById(R.id.bt_sel);
                if (bDoSelAll) {
                    bt_sel.setText(R.string.doc_local_clear_all);
                } else {
                    bt_sel.setText(R.string.doc_local_sel_all);
                }
                mAdapter.notifyDataSetChanged();
            }
        } else if (vID == R.id.bt_del) {
            if (mLocalFileList == null) {
                // do nothing
            } else {
                // Builds new lists of the kept entries instead of removing in place, so index i in
                // the loop keeps pointing into the old lists.
                List<DocLocalRecordItem> newAllDocList = new ArrayList<DocLocalRecordItem>();
                List<Boolean> newSelectedList = new ArrayList<Boolean>();
                DLLocalCenter localManager = DLLocalCenter
                        .getInstance(DocDeleteActivity.this);
                for (int i = 0; i < mSelection.size(); i++) {
                    // Each ticked entry loses its record, looked up by its remote download URL,
                    // and its file, looked up by its local name, and is left out of the new list.
                    if (mSelection.get(i)) {
                        DocLocalRecordItem dInfo = mLocalFileList.get(i);
                        localManager.removeDocRecord(dInfo.mRemoteDownloadURL);
                        localManager.delLocalDoc(dInfo.mLocalName);
                    } else {
                        // Kept entries restart unticked; with flags [false, true, false] over
                        // three files, entries 0 and 2 remain, with flags [false, false].
                        newAllDocList.add(mLocalFileList.get(i));
                        newSelectedList.add(false);
                    }
                }
                mLocalFileList = newAllDocList;
                mSelection = newSelectedList;
                ((Button) findViewById(R.id.bt_sel)).setText(R.string.doc_local_sel_all);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private class DocListAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter can be attached before any list is
            // set.
            return mLocalFileList == null ? 0 : mLocalFileList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLocalFileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vRes;
            // Reuses a recycled row when the list supplies one and inflates a new row otherwise.
            if (convertView != null) {
                vRes = convertView;
            } else {
                vRes = getLayoutInflater().inflate(R.layout.doc_local_list_item,
                        null);
            }
            DocLocalRecordItem dInfo = mLocalFileList.get(position);
            Boolean bSelected = mSelection.get(position);
            ((TextView) vRes.findViewById(R.id.tv_name))
                    .setText(dInfo.mRemoteName);
            ((TextView) vRes.findViewById(R.id.tv_size))
                    .setText(dInfo.mRemoteSize);
            ((CheckBox) vRes.findViewById(R.id.cb_selected))
                    .setChecked(bSelected);

            // Each row sends its clicks to the activity and carries its position as tag; onClick
            // recognises a row by the id frame_local_item, so the inflated row's root needs that
            // id.
            vRes.setOnClickListener(DocDeleteActivity.this);
            vRes.setTag(position);
            return vRes;
        }

    }
}
