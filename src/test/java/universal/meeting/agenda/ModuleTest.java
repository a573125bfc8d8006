/*
 * Gives the agenda tests a single-day screen. day() waits until the agenda's tab host has a tab
 * tagged with the date, builds that tab's content activity from its intent, and waits for the
 * day's loading view to disappear before handing the screen back.
 */
package universal.meeting.agenda;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import org.robolectric.Robolectric;

import universal.meeting.AppTest;
import universal.meeting.R;

/** The agenda's modules of meeting 12, reached by login, the meeting list and the module's tile in the grid. */
public abstract class ModuleTest extends AppTest {

	/** The day of a date tab once listed, started from the tab's intent as the tab host's activity manager starts it. */
	public static AgendaSingleDayActivity day(AgendaMainActivity agenda, String date) {
		TabHost tabs = (TabHost) agenda.findViewById(R.id.tab_agenda_single_day);
		waitFor(() -> shadowOf(tabs).getSpecByTag(date) != null);
		Intent i = shadowOf(shadowOf(tabs).getSpecByTag(date)).getContentAsIntent();
		final AgendaSingleDayActivity day = Robolectric.buildActivity(AgendaSingleDayActivity.class, i).setup().get();
		waitFor(() -> day.findViewById(R.id.include_layout_loading).getVisibility() == View.GONE);
		return day;
	}
}
