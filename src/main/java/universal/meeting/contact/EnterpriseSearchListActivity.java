/*
 * Searches the contacts of the current meeting as the user types, and shows the matches in a list
 * with the matching part highlighted. The text watcher on the key field calls back into
 * startQuery, which turns the input into a where clause for the lookup content URI. Input that is
 * all Hanzi is matched as a substring of the name; any other input becomes a pinyin search key
 * matched as a prefix. ContactAsyncQueryHandler runs the query, and onQueryComplete puts the
 * result cursor into ContactQueryListAdapter and switches between the list and the blank view. The
 * activity owns mQueryCursor: each new result replaces and closes the previous one, and onDestroy
 * closes the last. The context menu and its actions all read the row at mClickIndex.
 */
package universal.meeting.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import universal.meeting.R;
import universal.meeting.auth.ConfManager;
import universal.meeting.contact.utility.ContactUtility;
import universal.meeting.contact.utility.HighLightUtility;
import universal.meeting.contact.utility.PinyinUtils;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.Utility;
import universal.meeting.view.CustomerDialog;

/**
 * Implements ContactQueryListener so that the text watcher attached in onCreate can call
 * startQuery with the current text.
 */
public class EnterpriseSearchListActivity extends AnayzerActivity implements
		ContactQueryListener {

	TwelveKeypad mKeypad;
	/**
	 * Read from the "organ_tag" extra; when it is non-null and not "CMCC", results are limited to
	 * that organization.
	 */
	String mOrganFilterTag;

	EditText mKeyEditText;
	View mBlankView;

	/**
	 * The cursor the adapter is showing, or null when the last search found nothing.
	 */
	Cursor mQueryCursor;
	private ContactQueryListAdapter mQueryAdapter;
	ListView mListView;
	ListViewOnScrollListener mListViewOnScrollListener;
	private KeypadListener mKeypadListener;

	/**
	 * Marks the search query, so that startQuery can cancel a pending one before it starts the
	 * next.
	 */
	public static final int TOKEN = 1111;
	ContactAsyncQueryHandler mQueryHandler;
	CustomerDialog mContextMenuDialog;
	/**
	 * Adapter position of the row that the context-menu actions read through
	 * mQueryAdapter.getItem.
	 */
	int mClickIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_enterprise_search_list);

		mKeyEditText = (EditText) findViewById(R.id.keypad_key_txt);
		// The watcher receives this activity as its ContactQueryListener.
		mKeyEditText.addTextChangedListener(new ContactQueryTextWatcher(this));
		mListViewOnScrollListener = new ListViewOnScrollListener();
		mListView = (ListView) findViewById(R.id.user_list);
		mBlankView = (View) findViewById(R.id.blank_text);
		mKeyEditText.setFocusable(true);
		mKeyEditText.setFocusableInTouchMode(true);
		mKeyEditText.requestFocus();
		mQueryHandler = new ContactAsyncQueryHandler(getContentResolver());

		Intent intent = getIntent();
		if (intent != null) {
			mOrganFilterTag = intent.getStringExtra("organ_tag");
		}
		// A tap on the background area outside the list closes the screen.
		View keypadcontainer = findViewById(R.id.background_container);
		keypadcontainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Shows the soft keyboard 500 ms after creation, once the field has focus.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				showSoftInputKeyboard();
			}
		}, 500);
	}

	private void showSoftInputKeyboard() {
		mKeyEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) mKeyEditText
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);

		inputManager.showSoftInput(mKeyEditText, 0);
	}

	private void closeSoftInputKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mKeyEditText.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		// Closes the last result cursor before the activity is torn down.
		if (mQueryCursor != null) {
			mQueryCursor.close();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void deleteKeyString() {
		// Sends a synthetic DEL key-down to the field, so the character before the cursor is
		// removed as if the delete key were pressed.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		mKeyEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
	}

	// 转义双引号，避免值破坏 SQL 语句
	private static String escapeSqlString(String value) {
		// Doubles every double quote, so ab"c becomes ab""c and stays inside the quoted SQL
		// literal; null is passed through as null.
		return value == null ? null : value.replace("\"", "\"\"");
	}

	@Override
	public void startQuery(String str) {

		// Cancels any query still pending, so an older result cannot replace a newer one.
		mQueryHandler.cancelOperation(TOKEN);
		if (str == null || str.length() == 0) {
			// 当查询字符长度为空时，隐藏列表和空白提示

			mListView.setVisibility(ListView.GONE);
			mBlankView.setVisibility(View.GONE);
		} else {
			// Scroll handling is off while a query runs; onQueryComplete attaches it again only
			// when rows came back.
			mListView.setOnScrollListener(null);
			// 否则，进行异步查询

			StringBuffer whereClause = new StringBuffer();

			// All-Hanzi input is searched as typed; mixed or Latin input is converted to a pinyin
			// key first.
			boolean isallhanzi = PinyinUtils.isAllHanzi(str);

			String filterstr;
			if (isallhanzi) {
				filterstr = str;
			} else {

				filterstr = PinyinUtils.getSearchPinyinKey(str);
			}
			filterstr = escapeSqlString(filterstr);
			
			String meetingid=escapeSqlString(ConfManager.getInstance(this).getCurrConf().mCID);

			// With a tag of X and the input 张, the clause is ((meeting_id="id") AND (organization
			// = "X") AND ( name like "%张%" AND index_type =4 )); a null tag or "CMCC" drops the
			// organization term.
			if (mOrganFilterTag != null && !mOrganFilterTag.contentEquals("CMCC")) {
				whereClause
				.append("(( meeting_id=\""+meetingid+"\") AND (");
				whereClause.append("organization = \"" + escapeSqlString(mOrganFilterTag)
						+ "\") AND ");

				// Hanzi input matches anywhere in name on index_type 4 rows; other input matches
				// the start of name_key on index_type 1 or 2 rows.
				if (isallhanzi)

					whereClause.append("( name like \"%" + filterstr
							+ "%\" AND index_type =4 ))");

				else {
					whereClause
							.append("(( name_key like \"" + filterstr + "%\" AND index_type =1 )");
					whereClause.append(" OR ");
					whereClause
							.append("( name_key like \"" + filterstr + "%\" AND index_type =2 )))");
				}

			} else {
				// Same clause as above, limited only by the current meeting.
				whereClause
						.append("(( meeting_id=\""+meetingid+"\") AND ");

				if (isallhanzi)

					whereClause.append("( name like \"%" + filterstr
							+ "%\" AND index_type =4 ))");

				else {
					whereClause
							.append("(( name_key like \"" + filterstr + "%\" AND index_type =1 )");
					whereClause.append(" OR ");
					whereClause
							.append("( name_key like \"" + filterstr + "%\" AND index_type =2 )))");
				}

			}

			// Values are written into the clause, so no selection args are passed; rows are sorted
			// by name with localized collation.
			mQueryHandler.startQuery(TOKEN, null,
					Uri.parse("content://universal.meeting.contact/lookup"),
					null, whereClause.toString(), null, "name COLLATE LOCALIZED");

		}
	}

	/**
	 * Runs the lookup query through the ContentResolver off the calling thread and delivers the
	 * result to onQueryComplete.
	 */
	private class ContactAsyncQueryHandler extends AsyncQueryHandler {

		private ContactAsyncQueryHandler(ContentResolver cr) {
			super(cr);

		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A non-empty result closes the previous cursor and becomes the adapter's cursor. The
			// first result creates the adapter; later results swap the cursor.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				if (mQueryCursor != null) {
					mQueryCursor.close();
				}

				mQueryCursor = cursor;

				if (mQueryAdapter == null) {
					mQueryAdapter = new ContactQueryListAdapter(
							EnterpriseSearchListActivity.this,
							R.layout.contact_search_user_list_item,
							mQueryCursor);
					mListView.setAdapter(mQueryAdapter);
				} else {
					mQueryAdapter.changeCursor(mQueryCursor);
					mQueryAdapter.notifyDataSetChanged();
				}

				mListView.setOnScrollListener(mListViewOnScrollListener);
				mListView.setVisibility(View.VISIBLE);
				mBlankView.setVisibility(View.GONE);
				// Scrolls back to the top so the best match is visible after every new search.
				mListView.setSelection(0);
			} else {
				// A null or empty result closes both cursors, clears the shared state and shows
				// the blank view.
				if (cursor != null) {
					cursor.close();
				}

				if (mQueryCursor != null) {
					mQueryCursor.close();
				}

				mQueryCursor = null;

				mListView.setVisibility(ListView.GONE);
				mBlankView.setVisibility(View.VISIBLE);
			}

			// If the field was cleared while the query ran, both views are hidden whatever the
			// result was.
			String mFilterString = mKeyEditText.getText().toString();
			if (mFilterString.length() == 0) {
				mListView.setVisibility(ListView.GONE);
				mBlankView.setVisibility(View.GONE);
			}
		}
	}

	protected class ContactQueryListAdapter extends ResourceCursorAdapter {

		public ContactQueryListAdapter(Context context, int layout, Cursor c,
				boolean autoRequery) {
			super(context, layout, c, autoRequery);

		}

		public ContactQueryListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Fills one row from the current cursor row: name, organization, position, pinyin,
			// click target and icon.
			TextView nameView = (TextView) view.findViewById(R.id.name);

			View itemleftview = view.findViewById(R.id.list_item_left_area);

			// 公司和职位
			TextView companyView = (TextView) view.findViewById(R.id.company);
			String uid=cursor.getString(
					cursor.getColumnIndex("uid"));
			
			String namestr=cursor.getString(
					cursor.getColumnIndex("name"));

			String organstr = cursor.getString(cursor
					.getColumnIndex("organization"));
			// The stored organization path is reduced to a display name. When it is empty the view
			// is set to INVISIBLE, not GONE, so the row layout keeps its space.
			if (organstr != null && organstr.length() > 0) {
				companyView.setVisibility(View.VISIBLE);
				companyView.setText(ContactUtility
						.getOrganizationNameFromPath(organstr));
			} else {
				companyView.setVisibility(View.INVISIBLE);
			}
			TextView positionView = (TextView) view
					.findViewById(R.id.position);
			
			String positionstr = cursor.getString(cursor
					.getColumnIndex("position"));
			if (positionstr != null && positionstr.length() > 0) {
				positionView.setVisibility(View.VISIBLE);
				positionView.setText(positionstr);

			} else {
				positionView.setVisibility(View.INVISIBLE);
			}
			
			// 拼音键
			String pinyinnamekey=cursor.getString(
					cursor.getColumnIndex("pinyin_name_key"));
			
			TextView pinyinView = (TextView) view.findViewById(R.id.pinyin);
			
			// Captured now because the cursor moves on to other rows before the click listener
			// runs.
			int dbposition =cursor.getPosition();
			//高亮
			String mFilterString=mKeyEditText.getText().toString();
			// Highlighting uses the match data stored with each lookup row: key, str_index,
			// str_size and index_type.
			if (mFilterString != null && mFilterString.length() > 0) {
				String key = cursor.getString(cursor
						.getColumnIndex("key"));

				int index = cursor.getInt(cursor
						.getColumnIndex("str_index"));

				int size = cursor.getInt(cursor
						.getColumnIndex("str_size"));

				int type = cursor.getInt(cursor
						.getColumnIndex("index_type"));

				// Pinyin matches (types 1 and 2) convert the typed text to its T9 key and
				// highlight both name and pinyin. Name matches (type 4) highlight only the name
				// and clear the pinyin line.
				if (type == 2 || type == 1) {
					mFilterString = PinyinUtils
							.getT9KeyFromNameString(mKeyEditText.getText()
									.toString());

					String namehighstr = HighLightUtility.calculateNameHighLightText(
							namestr, mFilterString, key, type, index, size,
							true,"#cd5c14");
					nameView.setText(Html.fromHtml(namehighstr));

					String pinyintext = HighLightUtility
							.calculatePinyinHighLightText(type, index,
									mFilterString, pinyinnamekey,"#cd5c14");
					pinyinView.setText(Html.fromHtml(pinyintext));
				} else if (type == 4) {
					String namehighstr = HighLightUtility.calculateNameHighLightText(
							namestr, mFilterString,"#cd5c14");
					nameView.setText(Html.fromHtml(namehighstr));
					pinyinView.setText(null);

				}

			} else {
				nameView.setText(namestr);
				pinyinView.setText(pinyinnamekey);
			}
			

			// The position is stored on the view, and a fresh listener is attached on each bind,
			// so recycled rows open the right contact.
			itemleftview.setTag(Integer.valueOf(dbposition));
			itemleftview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// Moves the adapter's cursor to the tapped row and opens the detail screen
					// with that row's uid.
					Cursor c = (Cursor) mQueryAdapter.getItem(position);
					String uid = c.getString(c.getColumnIndex("uid"));
					Intent intent = new Intent(EnterpriseSearchListActivity.this,
							EnterpriseContactDetailActivity.class);
					intent.putExtra("contact_id", uid);
					startActivity(intent);
				}
			});

			// 图像
			String iconurl = cursor.getString(cursor
					.getColumnIndex("icon_url"));

			ImageView iconimageview = (ImageView) view.findViewById(R.id.icon);

			// The icon is loaded from a local file named after the URL; a missing URL or a missing
			// file falls back to the default head image.
			if (iconurl != null && iconurl.length() > 0) {
				Drawable drawable = Utility
						.getDrawableFromFile(
								EnterpriseSearchListActivity.this, Utility
										.getFilenameFromUrl(iconurl));
				if (drawable != null) {
					iconimageview.setImageDrawable(drawable);
				} else {
					iconimageview
							.setImageResource(R.drawable.public_default_speaker_head);
				}
			} else {
				iconimageview
						.setImageResource(R.drawable.public_default_speaker_head);
			}

		}

		@Override
		public int getCount() {

			int count = super.getCount();

			return count;
		}

		@Override
		public Object getItem(int position) {

			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {

			return super.getItemId(position);
		}

	}

	/**
	 * Maps twelve-key presses onto the search field. '#' deletes one character, or clears the
	 * field on a long press. '*' closes the screen when nothing is shown, and otherwise hides the
	 * keypad.
	 */
	private class KeypadListener implements TwelveKeypad.KeypadClickListener,
			TwelveKeypad.KeypadLongClickListener {

		private Context mContext;

		public KeypadListener(Context context) {
			mContext = context;
		}

		@Override
		public void onClick(final char ch) {

			if (ch == '#') {
				deleteKeyString();

			} else if (ch == '*') {

				// Both views being GONE means there is no search text or result on screen.
				if (mBlankView.getVisibility() == View.GONE
						&& mListView.getVisibility() == View.GONE) {
					finish();
				} else {
					mKeypad.setVisibility(View.GONE);
				}
			} else {

				// Digits and other keys become key events fed straight to the field, so they pass
				// through the same text-change path as typing.
				KeyEvent event = TwelveKeypad.generateKeyEvent(ch);
				mKeyEditText.onKeyDown(event.getKeyCode(), event);
			}

		}

		@Override
		public boolean onLongClick(final char ch) {
			if (ch == '#') {
				// Clearing the field also hides both views at once, without waiting for the query
				// path.
				mKeyEditText.setText(null);
				mListView.setVisibility(ListView.GONE);
				mBlankView.setVisibility(View.GONE);
			} else if (ch == '*') {

				if (mBlankView.getVisibility() == View.GONE
						&& mListView.getVisibility() == View.GONE) {
					finish();
				} else {
					mKeypad.setVisibility(View.GONE);
				}
			} else {
				// A long press on any other key acts like a single press.
				onClick(ch);
			}
			// Always reports the long press as consumed.
			return true;
		}
	}

	private class ListViewOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Hides the keyboard as soon as the list starts to scroll by touch or fling, so more
			// rows are visible.
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				closeSoftInputKeyboard();
			}

		}

	}

	/**
	 * Builds the dialog once, on first use, and reuses it afterwards. The tags 0 to 3 on its items
	 * are the codes clickContextMenuItem maps to export, vCard, call and SMS. The title is set
	 * again on every show from the row at mClickIndex.
	 */
	private void showContextMenuDialog() {
		if (mContextMenuDialog == null) {
			View mDialogView = LayoutInflater.from(this).inflate(
					R.layout.contact_list_item_contextmenu_dialog, null);
			mContextMenuDialog = new CustomerDialog(this,
					R.style.Theme_CustomDialog);
			mContextMenuDialog.setContentView(mDialogView);
			MenuClickListener listener = new MenuClickListener();
			View exportview = mDialogView.findViewById(R.id.export_item);
			exportview.setTag(Integer.valueOf(0));
			View vcardsmsview = mDialogView.findViewById(R.id.send_vcard_item);
			vcardsmsview.setTag(Integer
					.valueOf(1));
			View callview = mDialogView.findViewById(R.id.call_item);
			callview.setTag(Integer.valueOf(2));
			View smsview = mDialogView.findViewById(R.id.sms_item);
			smsview.setTag(Integer.valueOf(3));
			exportview.setOnClickListener(listener);
			vcardsmsview.setOnClickListener(listener);
			callview.setOnClickListener(listener);
			smsview.setOnClickListener(listener);

			mContextMenuDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling with back or an outside tap dismisses the dialog so it
							// can be shown again.
							mContextMenuDialog.dismiss();

						}
					});

			Button cancelbtn = (Button) mDialogView
					.findViewById(R.id.dialog_btn_cancel);
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mContextMenuDialog.dismiss();

				}
			});
		}
		TextView nameview = (TextView) mContextMenuDialog
				.findViewById(R.id.dialog_title);
		Cursor c = (Cursor) mQueryAdapter.getItem(mClickIndex);
		String namestr = c.getString(c.getColumnIndex("name"));
		nameview.setText(namestr);
		mContextMenuDialog.show();
	}

	class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dismisses first, so the dialog is gone before the action starts another activity or
			// shows a toast.
			mContextMenuDialog.dismiss();
			clickContextMenuItem((Integer) v.getTag());
		}

	}

	/**
	 * Codes outside 0 to 3 do nothing.
	 */
	private void clickContextMenuItem(int position) {

		if (position == 0) {
			exportContact();
		} else if (position == 1) {
			sendContactVcard();
		} else if (position == 2) {
			callContact();
		} else if (position == 3) {
			smsContact();
		}
	}

	private void exportContact() {

		// The search row gives only the uid; the full record is fetched again by uid for name,
		// phone and email.
		Cursor c = (Cursor) mQueryAdapter.getItem(mClickIndex);
		String uid = c.getString(c.getColumnIndex("uid"));
		Cursor cursor = ContactUtility.getEnterpriseContactByUID(this, uid);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// 姓名
			String name = cursor.getString(cursor
					.getColumnIndex("name"));
			// 电话
			String tel = cursor.getString(cursor
					.getColumnIndex("telephonenum"));

			// 邮箱
			String email = cursor.getString(cursor
					.getColumnIndex("emailaddress"));

			// Inserts the contact into the device contacts, with the last two fields null, and
			// reports the outcome in a toast. A uid with no record does nothing.
			boolean ret = ContactUtility.insertContact(this, name, tel, email,
					null, null);
			if (ret) {
				Toast.makeText(this, R.string.contact_msg_insert_succeed,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.contact_msg_insert_fail,
						Toast.LENGTH_LONG).show();
			}

		}
	}

	private void sendContactVcard() {
		Cursor c = (Cursor) mQueryAdapter.getItem(mClickIndex);
		String uid = c.getString(c.getColumnIndex("uid"));
		Cursor cursor = ContactUtility.getEnterpriseContactByUID(this, uid);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// 姓名
			String name = cursor.getString(cursor
					.getColumnIndex("name"));
			// 电话
			String tel = cursor.getString(cursor
					.getColumnIndex("telephonenum"));
			// 职位
			String position = cursor.getString(cursor
					.getColumnIndex("position"));
			// 单位
			String ogans = cursor.getString(cursor
					.getColumnIndex("organization"));
			// 邮箱
			String emailaddress = cursor.getString(cursor
					.getColumnIndex("emailaddress"));

			// No number after smsto:, so the user picks the recipient. The body holds name, phone,
			// email, position and organization, one per line.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:"));

			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			smsIntent.putExtra("sms_body", name + "\n" + tel + "\n"
					+ emailaddress + "\n" + position + "\n" + ogans);
			// Any failure to start the messaging app is printed and otherwise ignored.
			try {
				startActivity(smsIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void callContact() {
		Cursor c = (Cursor) mQueryAdapter.getItem(mClickIndex);
		// Phone number is read straight from the search row; a null or whitespace-only number
		// shows a toast and nothing is dialled.
		String tel = c.getString(c.getColumnIndex("telephonenum"));
		if (tel != null && tel.trim().length() > 0) {

			// ACTION_CALL places the call directly instead of opening the dialler.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ tel));
			startActivity(callIntent);
		} else {
			Toast.makeText(this, R.string.contact_tel_blank_info,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void smsContact() {
		Cursor c = (Cursor) mQueryAdapter.getItem(mClickIndex);
		String tel = c.getString(c.getColumnIndex("telephonenum"));
		if (tel != null && tel.trim().length() > 0) {

			// Opens a message addressed to the number with an empty body; failures to start it are
			// printed and ignored.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri
					.parse("smsto:" + tel));
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			smsIntent.putExtra("sms_body", "");
			try {
				startActivity(smsIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.contact_tel_blank_info,
					Toast.LENGTH_SHORT).show();
		}
	}

}
