/*
 * Builds a themed confirmation dialog from the gesture_remind_dialog layout. Callers set a title,
 * a message or a custom view, and up to two buttons, on a Builder. Then create() inflates the
 * layout, fills or hides each part, and returns a new RemindDialog that the caller must show. The
 * Builder only stores values until create(), so the setters can be called in any order, and a
 * later call to the same setter replaces the earlier value.
 */
package universal.meeting.login.gesture;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import universal.meeting.R;

public class RemindDialog extends Dialog {
	public RemindDialog(Context context) {
		super(context);
	}

	public RemindDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds texts and listeners without creating any views; create() does all the view work and
	 * needs the context given here for inflation and string lookups.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		/**
		 * Package-private, unlike the other fields; create()'s click handlers call each one with
		 * the dialog and the matching BUTTON_ constant.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public RemindDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each create() call makes a new dialog and inflates a fresh layout, so one Builder
			// can produce several dialogs with the same settings.
			final RemindDialog dialog = new RemindDialog(context,
					R.style.GestureRemindDialog);
			View layout = inflater
					.inflate(R.layout.gesture_remind_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// A null or empty title hides the title view instead of showing a blank line.
			if (TextUtils.isEmpty(title)) {
				((TextView) layout.findViewById(R.id.remind_dialog_title))
						.setVisibility(View.GONE);
			} else {
				((TextView) layout.findViewById(R.id.remind_dialog_title))
						.setText(title);
			}

			// With no positive text, the OK view and the vertical divider are hidden; the negative
			// side does the same, so the divider shows only when both buttons have text.
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(R.id.remind_dialog_ok))
						.setText(positiveButtonText);
				// A button with text but no listener still shows, but clicking it does nothing and
				// the dialog stays open.
				if (positiveButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.remind_dialog_ok))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The click does not dismiss the dialog by itself; the
									// listener receives the dialog and must call dismiss(), as the
									// gesture screen's listeners do.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.remind_dialog_ok).setVisibility(
						View.GONE);
				layout.findViewById(R.id.remind_dialog_vertical).setVisibility(
						View.GONE);
			}

			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.remind_dialog_cancel))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.remind_dialog_cancel))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.remind_dialog_cancel).setVisibility(
						View.GONE);
				layout.findViewById(R.id.remind_dialog_vertical).setVisibility(
						View.GONE);
			}

			// A message takes precedence, so a content view set along with it is ignored; with
			// neither set, the message view stays as inflated.
			if (message != null) {
				TextView tv_message = (TextView) layout
						.findViewById(R.id.remind_dialog_content);
				tv_message.setText(message);
			} else if (contentView != null) {
				// The custom view takes the place of the message view.
				View tv_message = layout.findViewById(R.id.remind_dialog_content);
				// Requires the message view's parent to be a LinearLayout; the cast fails for any
				// other parent.
				LinearLayout content = (LinearLayout) tv_message.getParent();
				// The custom view goes in at the message view's old index, so the views before and
				// after it keep their order.
				int index = content.indexOfChild(tv_message);
				content.removeView(tv_message);
				content.addView(contentView, index, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
