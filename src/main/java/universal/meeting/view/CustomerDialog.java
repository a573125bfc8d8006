/*
 * Dialog subclass that only forwards a context and an optional theme to Dialog's constructors.
 */
package universal.meeting.view;

import android.app.Dialog;
import android.content.Context;

public class CustomerDialog extends Dialog {

	public CustomerDialog(Context tContext, int theme) {
		super(tContext, theme);
	}
	
	public CustomerDialog(Context tContext) {
		super(tContext);
	}

}
