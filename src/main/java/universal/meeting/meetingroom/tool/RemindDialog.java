/*
 * Custom-layout dialog built through its Builder: callers set an optional title, a message or a
 * custom content view, and up to two buttons with click listeners, then call create. create
 * inflates remind_dialog with the MeetingRoomDialog theme and hides every part that was not set.
 * That includes the divider between the buttons, which is hidden when either button is missing.
 * Button clicks only forward to the given listener with the dialog and the button constant;
 * closing the dialog is left to that listener.
 */
package universal.meeting.meetingroom.tool;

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

/**
 * 提醒对话框
 */
public class RemindDialog extends Dialog {

    public RemindDialog(Context context) {
        super(context);
    }

    public RemindDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects settings in fields and applies them only in create, so setter order does not
     * matter; each setter returns the builder for chaining.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;

        /**
         * These stay null when a button is set with a null listener; that button then shows but
         * does nothing when tapped.
         */
        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // Resolves the resource at once with the builder's Context and casts the CharSequence
            // to String.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog. If a message is set, the contentView is not
         * added to the Dialog...
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            // Has an effect only if no message is set by the time create runs.
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            // Same resource lookup as setMessage(int); a later call to either positive setter
            // replaces both the text and the listener.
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
         *
         * @param negativeButtonText
         * @return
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
            // instantiate the dialog with the custom Theme
            final RemindDialog dialog = new RemindDialog(context, R.style.MeetingRoomDialog);
            // Inflated with no parent, so the root's own layout params are replaced by the
            // MATCH_PARENT width and WRAP_CONTENT height params given next.
            View layout = inflater.inflate(R.layout.remind_dialog, null);
            // The title view is then hidden when title is null or empty, and filled in otherwise.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // hide the title when there is none
            if (TextUtils.isEmpty(title)) {
                ((TextView) layout.findViewById(R.id.remind_dialog_title)).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.remind_dialog_title)).setText(title);
            }
            // set the confirm button
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.remind_dialog_ok)).setText(positiveButtonText);
                // Any non-null text, even an empty string, shows the button. Text without a
                // listener attaches no click handler here. With a listener, a click passes this
                // dialog and BUTTON_POSITIVE to it and does not dismiss the dialog on its own.
                if (positiveButtonClickListener != null) {
                    ((TextView) layout.findViewById(R.id.remind_dialog_ok))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.remind_dialog_ok).setVisibility(
                        View.GONE);
                // The positive and negative branches hide the same divider, so it stays visible
                // only when both button texts are set.
                layout.findViewById(R.id.remind_dialog_vertical).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.remind_dialog_cancel)).setText(negativeButtonText);
                // Same rules as the positive button: text without a listener shows an inert
                // button, and a click passes BUTTON_NEGATIVE.
                if (negativeButtonClickListener != null) {
                    ((TextView) layout.findViewById(R.id.remind_dialog_cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.remind_dialog_cancel).setVisibility(
                        View.GONE);
                layout.findViewById(R.id.remind_dialog_vertical).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                // A non-null message, even an empty one, fills the text view and leaves any
                // content view unused; with neither set, the text view keeps whatever the layout
                // gives it.
                TextView tv_message = (TextView) layout.findViewById(R.id.remind_dialog_content);
                tv_message.setText(message);
            } else if (contentView != null) {
                // The custom view takes the place of the message view.
                View tv_message = layout.findViewById(R.id.remind_dialog_content);
                // The message view's parent must be a LinearLayout for this cast to succeed.
                LinearLayout content = (LinearLayout) tv_message.getParent();
                // Swaps the custom view into the same child position, so it sits where the message
                // would have been, with WRAP_CONTENT in both directions.
                int index = content.indexOfChild(tv_message);
                content.removeView(tv_message);
                content.addView(contentView, index, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Sets the same inflated layout as the dialog's content a second time, after all parts
            // are configured.
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
