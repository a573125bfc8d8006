/*
 * A vertical LinearLayout that inflates the keypad layout into itself and registers itself as
 * click and long-click listener of every key. Each key's String tag supplies the character handed
 * on to the KeypadClickListener or KeypadLongClickListener that was set. generateKeyEvent turns
 * such a character into a key-down event.
 */
package universal.meeting.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import universal.meeting.R;

/**
 * The on-screen 12-key pad (1-9, *, 0, #). Each key of contact_touch_dialer_keypad carries its
 * character as its tag and reports it to the click and long-click listeners.
 */
public class TwelveKeypad extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	public interface KeypadClickListener {
		void onClick(char c);
	}

	public interface KeypadLongClickListener {
		boolean onLongClick(char c);
	}

	private KeypadClickListener mClickListener;
	private KeypadLongClickListener mLongClickListener;

	public TwelveKeypad(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.contact_touch_dialer_keypad, this);
		// Expects each direct child to be a row ViewGroup whose children are the keys. A child
		// that is not a group throws ClassCastException here, and a key without a String tag fails
		// when it is pressed.
		for (int i = 0; i < getChildCount(); i++) {
			ViewGroup row = (ViewGroup) getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				row.getChildAt(j).setOnClickListener(this);
				row.getChildAt(j).setOnLongClickListener(this);
			}
		}
	}

	public void setKeypadClickListener(KeypadClickListener l) {
		mClickListener = l;
	}

	public void setKeypadLongClickListener(KeypadLongClickListener l) {
		mLongClickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mClickListener != null) {
			mClickListener.onClick(((String) v.getTag()).charAt(0));
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// With no listener, or one that returns false, the long press is not consumed, so Android
		// also delivers the normal click when the key is released.
		return mLongClickListener != null && mLongClickListener.onLongClick(((String) v.getTag()).charAt(0));
	}

	/** The key-down event of a key's character, for an EditText to take as typed. */
	public static KeyEvent generateKeyEvent(char c) {
		int code;
		if (c == '*') {
			code = KeyEvent.KEYCODE_STAR;
		} else if (c == '#') {
			code = KeyEvent.KEYCODE_POUND;
		} else {
			// Digit keycodes are consecutive, so '7' gives KEYCODE_0 + 7, which is KEYCODE_7.
			code = KeyEvent.KEYCODE_0 + (c - '0');
		}
		return new KeyEvent(KeyEvent.ACTION_DOWN, code);
	}
}
