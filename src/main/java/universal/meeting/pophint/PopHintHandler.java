/*
 * Shows image hints in an untouchable popup at set screen positions once the user has been idle
 * for a while, and hides each hint after its own duration. The hint list is loaded on a background
 * thread: from an XML asset on first run, and afterwards from JSON that saveHint stored in
 * preferences. A UIHandler on the creating thread runs a show → hide → idle → show cycle. Touches,
 * pause and resume restart or stop that cycle. Reads and writes of the hint list are grouped
 * inside blocks synchronized on the list itself.
 */
package universal.meeting.pophint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PopHintHandler {

	/**
	 * Preferences file name; the hint set name prefixes every key stored in it.
	 */
	private static final String CLIENT_PREFERENCE_POPHINT = "pophint";
	private static final String ASSERTS_HINT_DIR = "pop_hint/";
	/**
	 * Milliseconds of idle time before a hint appears; the same delay follows each hide.
	 */
	private static final int IDLE_TIME_SPACE = 3000;

	public enum SEQUENCE_TYPE {
		SEQUENCE, RANDOM
	};

	/**
	 * Each call builds a new handler, and its constructor already queues the first show.
	 */
	public static PopHintHandler getInstance(Context tContext,
			String tHintSetName, View tTokenView) {
		return new PopHintHandler(tContext, tHintSetName, tTokenView);
	}

	private Context mContext;
	private SEQUENCE_TYPE mSeqType = SEQUENCE_TYPE.SEQUENCE;
	/**
	 * Set from preferences, or set to true once no enabled hint is left; while true, touches are
	 * ignored.
	 */
	private boolean mAllDisable = false;
	private boolean mPaused = false;
	/**
	 * When true, each hint is disabled after being shown once, so in SEQUENCE mode the next show
	 * moves on to the next enabled hint.
	 */
	private boolean mAutoDisable = false;
	private String mHintSetName;
	private View mTockenView;
	private UIHandler mHandler;
	private ArrayList<SingleHint> mHintList = new ArrayList<SingleHint>();

	PopupWindow mTipsView = null;

	ImageView mContentView = null;

	/**
	 * Must run on a thread with a Looper, since UIHandler binds to the current thread. If the list
	 * is still empty when the first show fires, that show is dropped without rescheduling, and the
	 * cycle restarts only after a touch, resume or showHint.
	 */
	private PopHintHandler(Context tContext, String tHintSetName,
			View tTokenView) {
		mContext = tContext;
		mHintSetName = tHintSetName;
		mTockenView = tTokenView;
		mHandler = new UIHandler();
		mContentView = new ImageView(tContext);
		mTipsView = new PopupWindow(tContext);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(UIHandler.MESS_TYPE_SHOW_HINT),
				IDLE_TIME_SPACE);
	}

	/**
	 * first_run stays true until saveHint has run once, so until then the asset XML is parsed
	 * again on every load.
	 */
	public void loadHintAsyn() {
		new Thread() {
			public void run() {
				SharedPreferences sp = mContext.getSharedPreferences(CLIENT_PREFERENCE_POPHINT,
						Context.MODE_PRIVATE);
				mAllDisable = sp.getBoolean(mHintSetName + "all_disable", false);
				boolean tFirstRun = sp.getBoolean(mHintSetName + "first_run", true);
				synchronized (mHintList) {
					if (!tFirstRun) {
						loadHintFromPreference(sp);
					} else {
						loadHintFromAssets();
					}
				}
			}
		}.start();
	}

	/**
	 * Returns false and leaves the list untouched when nothing is stored. On a JSON error it also
	 * returns false, but the list was already cleared and keeps only the items parsed before the
	 * error. Each drawable is looked up by resource name from mDrawableID.
	 */
	private boolean loadHintFromPreference(SharedPreferences sp) {
		String strRecord = null;
		Resources res = mContext.getResources();
		strRecord = sp.getString(mHintSetName, "");
		if (strRecord != null && strRecord.length() > 0) {
			mHintList.clear();
			try {
				JSONArray jsarray = new JSONArray(strRecord);
				String pageName = mContext.getPackageName();
				for (int i = 0; i < jsarray.length(); i++) {
					SingleHint item = SingleHint.getFromJSONObject(jsarray
							.getJSONObject(i));
					item.mDrawable = res.getDrawable(res.getIdentifier(
							item.mDrawableID, "drawable", pageName));
					mHintList.add(item);
				}

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Each HintItem element gives name, pos_x, pos_y, drawable_id, during (ms) and enable. Only
	 * SAX, IO and parser-configuration exceptions are caught, and items added before a failure
	 * stay in the list.
	 */
	private void loadHintFromAssets() {
		mHintList.clear();
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder;
		Resources res = mContext.getResources();
		factory = DocumentBuilderFactory.newInstance();
		try {
			DisplayMetrics metrics = null;
			builder = factory.newDocumentBuilder();
			Document document = builder.parse(mContext.getAssets().open(
					ASSERTS_HINT_DIR + mHintSetName));
			NodeList providers = document.getElementsByTagName("HintItem");
			String pageName = mContext.getPackageName();
			for (int i = 0; i < providers.getLength(); i++) {
				Element provider = (Element) providers.item(i);
				SingleHint item = new SingleHint();
				item.mName = provider.getAttribute("name");
				String posStr = provider.getAttribute("pos_x");
				// A percentage is scaled to the screen size: "25%" on a 1080-pixel-wide display
				// gives 0.25 × 1080 = 270. The display metrics are fetched once and then shared by
				// both axes.
				if (posStr.endsWith("%")) {
					if (metrics == null) {
						metrics = new DisplayMetrics();
						WindowManager wm = (WindowManager) mContext
								.getSystemService(Context.WINDOW_SERVICE);
						wm.getDefaultDisplay().getMetrics(metrics);
					}

					item.mPosX = (int) (Float.valueOf(posStr.substring(0,
							posStr.lastIndexOf("%")))
							/ 100.0f * metrics.widthPixels);
				} else {
					item.mPosX = Integer.valueOf(posStr);
				}
				posStr = provider.getAttribute("pos_y");
				if (posStr.endsWith("%")) {
					if (metrics == null) {
						metrics = new DisplayMetrics();
						WindowManager wm = (WindowManager) mContext
								.getSystemService(Context.WINDOW_SERVICE);
						wm.getDefaultDisplay().getMetrics(metrics);
					}

					item.mPosY = (int) (Float.valueOf(posStr.substring(0,
							posStr.lastIndexOf("%")))
							/ 100.0f * metrics.heightPixels);
				} else {
					item.mPosY = Integer.valueOf(posStr);
				}
				item.mDrawableID = provider.getAttribute("drawable_id");
				item.mDuring = Long
						.valueOf(provider.getAttribute("during"));
				String strEnable = provider.getAttribute("enable");
				// DOM getAttribute returns an empty string for a missing attribute, so no enable
				// attribute means enabled; any text other than "true" (any case) means disabled.
				if (strEnable == null || strEnable.length() < 1) {
					item.mEnable = Boolean.valueOf(true);
				} else {
					item.mEnable = Boolean.valueOf(strEnable);
				}
				item.mDrawable = res.getDrawable(res.getIdentifier(
						item.mDrawableID, "drawable", pageName));
				mHintList.add(item);
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the list, the all-disable flag and first_run = false, so the next load reads
	 * preferences instead of the asset; commit writes synchronously.
	 */
	public void saveHint() {
		JSONArray jsarray = new JSONArray();
		synchronized (mHintList) {
		int csize = mHintList.size();
		for (int i = 0; i < csize; i++) {
			jsarray.put(mHintList.get(i).toJSONObject());
		}
		}

		SharedPreferences sp = mContext.getSharedPreferences(CLIENT_PREFERENCE_POPHINT,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(mHintSetName, jsarray.toString());
		editor.putBoolean(mHintSetName + "all_disable", mAllDisable);
		editor.putBoolean(mHintSetName + "first_run", false);
		editor.commit();
	}

	/**
	 * RANDOM counts the enabled hints, draws k in 1..count and walks to the k-th enabled one. For
	 * example, with hints 0, 2 and 3 enabled, nextInt(3) = 1 gives k = 2, which is hint 2.
	 * SEQUENCE takes the first enabled hint in list order. Both return null when none is enabled.
	 */
	private SingleHint findNextHintToShow() {
		SingleHint shTarget = null;
		synchronized (mHintList) {
		if (mSeqType == SEQUENCE_TYPE.RANDOM) {
			int validCount = 0;
			Iterator<SingleHint> it = mHintList.iterator();
			SingleHint shTemp = null;
			while (it.hasNext()) {
				shTemp = it.next();
				if (shTemp.mEnable)
					++validCount;
			}

			if (validCount < 1)
				return null;

			validCount = mRdm.nextInt(validCount) + 1;
			it = mHintList.iterator();
			while (it.hasNext()) {
				shTemp = it.next();
				if (shTemp.mEnable) {
					--validCount;
					if (validCount <= 0)
						break;
				}
			}

			shTarget = shTemp;
		} else {
			Iterator<SingleHint> it = mHintList.iterator();
			while (it.hasNext()) {
				SingleHint shTemp = it.next();
				if (shTemp.mEnable) {
					shTarget = shTemp;
					break;
				}
			}
		}
		}

		return shTarget;
	}

	/**
	 * A null name returns null, which makes the show step fall back to normal selection.
	 */
	private SingleHint findTargetHint(String tName) {
		if (tName != null) {
			SingleHint hint = null;
			synchronized (mHintList) {
				Iterator<SingleHint> it = mHintList.iterator();
				while (it.hasNext()) {
					SingleHint sh = it.next();
					if (TextUtils.equals(tName, sh.mName)) {
						hint = sh;
						break;
					}
				}
			}

			return hint;
		}

		return null;
	}

	public void setShowSequenceType(SEQUENCE_TYPE tType) {
		mSeqType = tType;
	}

	public void setAutoDisable(boolean tAuto) {
		mAutoDisable = tAuto;
	}

	/**
	 * Sent at once. An unknown name falls back to the next enabled hint, while a known name is
	 * shown even if it is disabled or all hints are disabled.
	 */
	public void showHint(String tHintName) {
		Message msg = mHandler.obtainMessage(UIHandler.MESS_TYPE_SHOW_HINT);
		Bundle bd = new Bundle();
		bd.putString("target_hint", tHintName);
		msg.setData(bd);

		msg.sendToTarget();
	}

	/**
	 * The queued hide still schedules a show when it runs; that show is dropped because mPaused is
	 * already true by then.
	 */
	public void pause() {
		mHandler.sendMessage(mHandler.obtainMessage(UIHandler.MESS_TYPE_HIDEN_HINT));
		mHandler.removeMessages(UIHandler.MESS_TYPE_SHOW_HINT);
		mHandler.removeMessages(UIHandler.MESS_TYPE_UPDATE_DRAWABLE);
		mPaused = true;
	}

	public void resume() {
		// Here, a little space to reset feel.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(UIHandler.MESS_TYPE_SHOW_HINT), IDLE_TIME_SPACE);
		mPaused = false;
	}

	/**
	 * Unknown names are ignored; the change only persists through saveHint.
	 */
	public void setHintEnable(String tName, boolean tEnable) {
		SingleHint shRes = findTargetHint(tName);
		if (shRes != null) {
			shRes.mEnable = tEnable;
		}
	}

	public void onTouchEvent(MotionEvent me) {
		if (mPaused || mAllDisable)
			return;

		// Hides any visible hint and restarts the idle countdown, so hints appear only after 3000
		// ms without touches.
		mHandler.sendMessage(mHandler.obtainMessage(UIHandler.MESS_TYPE_HIDEN_HINT));
		mHandler.removeMessages(UIHandler.MESS_TYPE_SHOW_HINT);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(UIHandler.MESS_TYPE_SHOW_HINT),
				IDLE_TIME_SPACE);
	}

	Random mRdm = new Random();

	private class UIHandler extends Handler {
		public static final int MESS_TYPE_SHOW_HINT = 1;
		public static final int MESS_TYPE_HIDEN_HINT = 2;
		public static final int MESS_TYPE_UPDATE_DRAWABLE = 3;

		AnimationDrawable mCurrAnim;
		int animDelay = 0;
		int mFrameIndex = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UIHandler.MESS_TYPE_SHOW_HINT:
				// Clears other pending shows, such as one from a hide plus one from a touch, so
				// only this one runs.
				removeMessages(UIHandler.MESS_TYPE_SHOW_HINT);
				if (mPaused)
					break;
				String hintName = msg.getData().getString("target_hint");
				SingleHint shTarget = findTargetHint(hintName);
				if ((mHintList.size() < 1 || mAllDisable) && shTarget == null) {
					// Nothing to display, Ignore.
					break;
				} else if (shTarget == null) {
					shTarget = findNextHintToShow();
					if (shTarget == null) {
						// No enabled hint is left: this stops the cycle, because no further show
						// is scheduled.
						mAllDisable = true;
						break;
					}
				}

				mContentView.setImageDrawable(shTarget.mDrawable);

				// A new window is sized to the drawable's intrinsic size and made untouchable, so
				// touches reach the views below it.
				mTipsView.dismiss();
				mTipsView = new PopupWindow(mContentView,
						shTarget.mDrawable.getIntrinsicWidth(),
						shTarget.mDrawable.getIntrinsicHeight());
				mTipsView.setTouchable(false);
				// Get View Properties to set Window position.
				mTipsView.showAtLocation(mTockenView, Gravity.LEFT
						| Gravity.TOP, shTarget.mPosX, shTarget.mPosY);

				// The hint hides itself after its mDuring milliseconds.
				sendMessageDelayed(
						obtainMessage(UIHandler.MESS_TYPE_HIDEN_HINT),
						shTarget.mDuring);
				if (mAutoDisable) {
					shTarget.mEnable = false;
				}

				// Animation frames are stepped by hand with UPDATE_DRAWABLE messages, each delayed
				// by the duration of the current frame.
				if (shTarget.mDrawable instanceof AnimationDrawable) {
					mCurrAnim = (AnimationDrawable) shTarget.mDrawable;
					mFrameIndex = 0;
					animDelay = mCurrAnim.getDuration(mFrameIndex);
					sendMessageDelayed(
							obtainMessage(UIHandler.MESS_TYPE_UPDATE_DRAWABLE),
							animDelay);

					sendMessageDelayed(
							obtainMessage(UIHandler.MESS_TYPE_HIDEN_HINT),
							shTarget.mDuring);
				} else {
					mCurrAnim = null;
					mFrameIndex = 0;
				}
				break;
			case UIHandler.MESS_TYPE_HIDEN_HINT:
				// Drops every pending message, including frame updates, then starts a fresh idle
				// countdown toward the next show.
				removeMessages(UIHandler.MESS_TYPE_UPDATE_DRAWABLE);
				removeMessages(UIHandler.MESS_TYPE_SHOW_HINT);
				removeMessages(UIHandler.MESS_TYPE_HIDEN_HINT);

				mTipsView.dismiss();
				mCurrAnim = null;
				mFrameIndex = 0;
				sendMessageDelayed(obtainMessage(UIHandler.MESS_TYPE_SHOW_HINT),
						IDLE_TIME_SPACE);
				break;
			case UIHandler.MESS_TYPE_UPDATE_DRAWABLE:
				// A hide has already happened, so frame stepping stops.
				if (mCurrAnim == null) {
					removeMessages(UIHandler.MESS_TYPE_UPDATE_DRAWABLE);
					break;
				}

				++mFrameIndex;
				// Wraps after the last frame, so the animation loops until the hint hides.
				if (mFrameIndex >= mCurrAnim.getNumberOfFrames()) {
					mFrameIndex = 0;
				}
				mCurrAnim.selectDrawable(mFrameIndex);
				animDelay = mCurrAnim.getDuration(mFrameIndex);
				sendMessageDelayed(
						obtainMessage(UIHandler.MESS_TYPE_UPDATE_DRAWABLE),
						animDelay);
				break;
			}
		}
	}
}
