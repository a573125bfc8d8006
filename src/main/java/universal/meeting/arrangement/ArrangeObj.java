/*
 * Base type for each section, which fills a given section view.
 */
package universal.meeting.arrangement;

import android.content.Context;
import android.view.View;

public abstract class ArrangeObj {
	public abstract void renderUI(Context context, View vRes);
}
