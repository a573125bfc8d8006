/*
 * Base for the service-module tests. returnTo replays, in lifecycle order, how a finished child
 * activity hands its result back to its parent before the parent resumes. bold reads which words
 * of a TextView are set in bold.
 */
package universal.meeting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;

/** The service modules (feedback, service phones, custom page, meals, working groups, action items), opened by their tiles in the module grid of a meeting that Zhang Wei has entered. */
public abstract class ServicesTest extends AppTest {

	/** The child has finished: its result goes to the parent, which comes back to the front. */
	protected static void returnTo(ActivityController<? extends Activity> parent, Activity child) {
		// A child that has not called finish would never deliver a result, so the hand-back is
		// refused before the parent is touched.
		assertTrue(child.isFinishing());
		parent.pause().stop();
		// The child's own launch intent is passed as the request, which is how Robolectric matches
		// the parent's pending request for a result. The result arrives while the parent is
		// stopped, before it restarts.
		shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		parent.restart().start().resume();
	}

	/** The words of a member line in bold (the user's own name). */
	protected static String bold(TextView tv) {
		Spanned s = (Spanned) tv.getText();
		StringBuilder sb = new StringBuilder();
		// Only bold StyleSpans count. The pieces are joined with no separator, in the order
		// getSpans returns them, so two bold names come back run together.
		for (StyleSpan span : s.getSpans(0, s.length(), StyleSpan.class)) {
			if (span.getStyle() == Typeface.BOLD) {
				sb.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)));
			}
		}
		return sb.toString();
	}
}
