package universal.meeting.doc;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfManager;
import universal.meeting.download.DLCenterImp;
import universal.meeting.download.DLItemInfo;
import universal.meeting.download.DLListener;
import universal.meeting.download.DLLocalCenter;
import universal.meeting.download.DLService;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;

/**
 * The meeting's documents (action universal.meeting.SHOW_DocActivity): the server's list with each document's
 * download state, downloads through the bound DLService, the downloaded documents below it, and a title menu to
 * download all or to delete downloaded ones. DLService calls its listeners on the download threads, so they only
 * post a refresh to the UI thread.
 */
public class DocActivity extends AnayzerActivity implements DLListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final MyLogger sLogger = MyLogger.getLogger("DocActivity");

	private static final int REQUEST_DELETE = 100;

	private List<DocItem> mDocList = new ArrayList<DocItem>();
	private List<DocLocalRecordItem> mLocalList = new ArrayList<DocLocalRecordItem>();
	private DLService mService;
	private DLLocalCenter mLocalCenter;

	private ListView mListView;
	private ListView mLocalListView;
	private ListView mDropdown;
	private View mLoadingView;
	private View mLoadingFailedView;
	private BaseAdapter mAdapter;
	private BaseAdapter mLocalAdapter;
	private GetDocListTask mTask;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((DLService.MyBinder) service).getService();
			mService.addListener(DocActivity.this);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			refreshLocalList();
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_activity_main);
		resetModuleTitle();
		setBackButton(findViewById(R.id.nav_back_btn));
		mLocalCenter = DLLocalCenter.getInstance(this);

		mListView = (ListView) findViewById(R.id.lv_list);
		mAdapter = new DocListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mLocalListView = (ListView) findViewById(R.id.local_list);
		mLocalAdapter = new LocalListAdapter();
		mLocalListView.setAdapter(mLocalAdapter);
		mLocalListView.setOnItemClickListener(this);

		mDropdown = (ListView) findViewById(R.id.lv_title_dropdown);
		mDropdown.setAdapter(new ArrayAdapter<String>(this, R.layout.public_popup_listview_item, R.id.name,
				new String[] { getString(R.string.doc_download_all), getString(R.string.doc_delete_local) }));
		mDropdown.setOnItemClickListener(this);
		findViewById(R.id.tv_title_tag).setOnClickListener(this);

		mLoadingView = findViewById(R.id.include_layout_loading);
		mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
		mLoadingFailedView.findViewById(R.id.public_btn_loading_failed_retry).setOnClickListener(this);

		startService(new Intent(this, DLService.class));
		bindService(new Intent(this, DLService.class), mConnection, Context.BIND_AUTO_CREATE);
		refreshLocalList();
		requestDocList();
	}

	@Override
	protected void onDestroy() {
		if (mTask != null) {
			mTask.cancel(true);
		}
		if (mService != null) {
			mService.removeListener(this);
		}
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DELETE) {
			mRefresh.run();
		}
	}

	private void requestDocList() {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingFailedView.setVisibility(View.GONE);
		mTask = new GetDocListTask();
		mTask.execute(URLHandler.getReqeust(URLHandler.URL_GET_DOC_LIST));
	}

	private void onGetDocList(int responseCode, String result) {
		sLogger.d("onGetDocList: " + responseCode + ", " + result);
		mLoadingView.setVisibility(View.GONE);
		String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, ErrorCodec.APP_MODEL_DOC,
				URLHandler.URL_GET_DOC_LIST, null, responseCode);
		if (!TextUtils.isEmpty(errorCode)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(result);
			List<DocItem> list = new ArrayList<DocItem>();
			for (int i = 0; i < array.length(); i++) {
				list.add(DocItem.getFromServerJSONObject(array.getJSONObject(i)));
			}
			mDocList.clear();
			mDocList.addAll(list);
			mRefresh.run();
			if (mDocList.size() == 0) {
				ErrorCodec.handleNothingError(mLoadingFailedView);
			}
		} catch (JSONException e) {
			sLogger.e("wrong doc list", e);
			ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, ErrorCodec.APP_MODEL_DOC,
					URLHandler.URL_GET_DOC_LIST, ErrorCodec.RS_WRONG_JSON, responseCode);
		}
	}

	private void refreshLocalList() {
		List<DocLocalRecordItem> list = mLocalCenter.getLocalDocList();
		mLocalList = list == null ? new ArrayList<DocLocalRecordItem>() : list;
		mLocalAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_title_tag) {
			mDropdown.setVisibility(mDropdown.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.public_btn_loading_failed_retry) {
			requestDocList();
		} else if (id == R.id.iv_right_act && mService != null) {
			// Running or waiting: cancel; otherwise fetch (again after a failure) unless it is already here.
			DocItem item = mDocList.get((Integer) v.getTag());
			DLItemInfo info = DLCenterImp.getInstance(getApplicationContext()).getDlItemInfo(item.mDownloadURL);
			if (info != null && (info.mIsDownloading || info.mIsWait)) {
				mService.cancelDocTask(item);
			} else if (!mLocalCenter.checkLocalRecordExsit(item.mName, true)) {
				mService.addDocTask(item);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mDropdown) {
			mDropdown.setVisibility(View.GONE);
			if (position == 0 && mService != null) {
				// The download center takes out of the list what runs or is stored already.
				mService.downloadAllDoc(new ArrayList<DocItem>(mDocList));
				mAdapter.notifyDataSetChanged();
			} else if (position == 1) {
				DocDeleteActivity.mLocalFileList = mLocalCenter.getLocalDocList();
				startActivityForResult(new Intent(this, DocDeleteActivity.class), REQUEST_DELETE);
			}
		} else if (parent == mLocalListView) {
			DocLocalRecordItem record = mLocalList.get(position);
			openLocal(record.mLocalName, record.mRemoteType);
		} else {
			DocItem item = mDocList.get(position);
			if (mLocalCenter.checkLocalRecordExsit(item.mName, true)) {
				openLocal(item.mName, item.mType);
			} else if (!TextUtils.isEmpty(item.mOnLineURL)) {
				view(new Intent(Intent.ACTION_VIEW, Uri.parse(item.mOnLineURL)));
			}
		}
	}

	/** Opens a downloaded file of the current user and meeting with an app for its type. */
	private void openLocal(String name, String type) {
		if (!mLocalCenter.checkLocalFileExsit(name)) {
			ToastManager.getInstance().show(this, R.string.local_file_not_exist, Toast.LENGTH_SHORT);
			return;
		}
		File file = new File(DLLocalCenter.DEFAULT_TARGET_DIR + AuthManager_new.getInstance(this).getLoginUser().mUID
				+ File.separator + ConfManager.getInstance(this).getCurrConf().mCID, name);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		view(intent);
	}

	private void view(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastManager.getInstance().show(this, R.string.doc_no_app_to_open, Toast.LENGTH_SHORT);
		}
	}

	private static int typeIcon(String type) {
		return "pdf".equalsIgnoreCase(type) ? R.drawable.doc_list_icon_pdf : R.drawable.doc_icon_wrd;
	}

	private boolean isLocked(String url) {
		for (DocItem item : mDocList) {
			if (item.mDownloadURL != null && item.mDownloadURL.equals(url)) {
				return item.mPsd;
			}
		}
		return false;
	}

	@Override
	public void taskComplete(String url) {
		runOnUiThread(mRefresh);
	}

	@Override
	public void taskError(int errorCode, String url) {
		sLogger.e("download failed: " + errorCode + " " + url);
		runOnUiThread(mRefresh);
	}

	@Override
	public void taskProgress(long percent, String url) {
		runOnUiThread(mRefresh);
	}

	@Override
	public void taskCancel(String url) {
		runOnUiThread(mRefresh);
	}

	@Override
	public void taskWait(String url) {
		runOnUiThread(mRefresh);
	}

	class GetDocListTask extends HttpGetTask {
		@Override
		protected void onPostExecute(String result) {
			onGetDocList(getResponseCode(), result);
		}
	}

	private class DocListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDocList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDocList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.doc_list_item, null);
			DocItem item = mDocList.get(position);
			DLItemInfo info = DLCenterImp.getInstance(getApplicationContext()).getDlItemInfo(item.mDownloadURL);
			boolean busy = info != null && (info.mIsDownloading || info.mIsWait);
			boolean stored = !busy && mLocalCenter.checkLocalRecordExsit(item.mName, true);
			((ImageView) v.findViewById(R.id.iv_type)).setImageResource(typeIcon(item.mType));
			((TextView) v.findViewById(R.id.tv_name)).setText(item.mName);
			((TextView) v.findViewById(R.id.tv_size)).setText(item.mSize);
			v.findViewById(R.id.tv_lock).setVisibility(item.mPsd ? View.VISIBLE : View.GONE);
			v.findViewById(R.id.tv_error).setVisibility(info != null && info.mError ? View.VISIBLE : View.GONE);
			ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress_bar);
			progress.setVisibility(busy ? View.VISIBLE : View.GONE);
			progress.setProgress(busy ? (int) info.mDownloadProgress : 0);
			ImageView action = (ImageView) v.findViewById(R.id.iv_right_act);
			action.setVisibility(stored ? View.INVISIBLE : View.VISIBLE);
			action.setImageResource(busy ? android.R.drawable.ic_menu_close_clear_cancel : android.R.drawable.stat_sys_download);
			action.setTag(position);
			action.setOnClickListener(DocActivity.this);
			return v;
		}
	}

	private class LocalListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLocalList.size();
		}

		@Override
		public Object getItem(int position) {
			return mLocalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.doc_local_record_list_item, null);
			DocLocalRecordItem record = mLocalList.get(position);
			((ImageView) v.findViewById(R.id.local_iv_type)).setImageResource(typeIcon(record.mRemoteType));
			((TextView) v.findViewById(R.id.local_tv_name)).setText(record.mRemoteName);
			((TextView) v.findViewById(R.id.local_tv_size)).setText(record.mRemoteSize);
			v.findViewById(R.id.local_tv_lock).setVisibility(isLocked(record.mRemoteDownloadURL) ? View.VISIBLE : View.GONE);
			return v;
		}
	}
}
