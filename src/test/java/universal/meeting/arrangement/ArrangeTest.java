/*
 * Tests the trip module: the sections a user's trip lists (drivers, lodging and groups) and the
 * travel receipt reached from the driver section. trip opens the module and waits for its
 * sections, and section builds one section's row view. receipt clicks the driver section's button
 * and builds the receipt screen from the intent that click started. The second test edits the
 * receipt within its date, time and length rules, submits it, then starts over and checks that the
 * saved values come back.
 */
package universal.meeting.arrangement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import universal.meeting.AppTest;
import universal.meeting.R;

public class ArrangeTest extends AppTest {

	/** The trip's sections, once loaded. */
	private MyArrange trip(String uid) throws Exception {
		MyArrange trip = open(uid, "My trip", MyArrange.class).get();
		ListView sections = (ListView) trip.findViewById(R.id.lv_arrange);
		// Sections load asynchronously; an empty adapter means they are not loaded yet.
		waitFor(() -> sections.getAdapter().getCount() > 0);
		return trip;
	}

	private static View section(MyArrange trip, int i) {
		ListView sections = (ListView) trip.findViewById(R.id.lv_arrange);
		// Each call builds a fresh row view from the adapter, so a view fetched earlier does not
		// reflect later changes.
		return sections.getAdapter().getView(i, null, sections);
	}

	/** The driver section's button: the travel receipt, once loaded. */
	private static EditReceipt receipt(MyArrange trip) {
		section(trip, 0).findViewById(R.id.bt_action).performClick();
		// The button starts the receipt from the application context, so the intent is found on
		// the application's shadow rather than on the trip activity's.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		EditReceipt receipt = Robolectric.buildActivity(EditReceipt.class, i).setup().get();
		// The receipt's fields are read only after its loading view is gone.
		waitFor(() -> receipt.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		return receipt;
	}

	@Test
	public void myTripShowsDriversLodgingAndGroups() throws Exception {
		MyArrange trip = trip("13800000001");
		// There are three sections: drivers at 0, the hotel at 1 and a group at 2.
		assertEquals(3, ((ListView) trip.findViewById(R.id.lv_arrange)).getAdapter().getCount());
		View drivers = section(trip, 0);
		assertEquals("Pick-up and send-off", text(drivers, R.id.tv_title));
		ViewGroup rows = (ViewGroup) drivers.findViewById(R.id.frame_table);
		assertEquals("Liu Yang", text(rows.getChildAt(0), R.id.tv_tel_desc));
		assertEquals("13600000011", text(rows.getChildAt(0), R.id.tv_tel_num));
		assertEquals("Chen Jie", text(rows.getChildAt(1), R.id.tv_tel_desc));
		assertEquals("Grand Chang'an Hotel", text(section(trip, 1), R.id.tv_hotel));
		assertEquals("Partner workshop A", text(section(trip, 2), R.id.tv_title_inner));
		assertEquals("2030/05/11 14:00", text(section(trip, 2), R.id.tv_date));
		assertEquals(View.VISIBLE, drivers.findViewById(R.id.bt_action).getVisibility());
		// Opening the receipt here checks that the driver button leads to a screen that finishes
		// loading.
		receipt(trip);
	}

	@Test
	public void theTravelReceiptIsEditedWithinItsRulesSubmittedAndComesBack() throws Exception {
		EditReceipt r = receipt(trip("13800000001"));
		View v = r.getWindow().getDecorView();
		assertEquals("Plane", text(v, R.id.tv_traff_mod_come));
		assertEquals("CA1515", text(v, R.id.tv_tick_come));
		assertEquals("2030/05/09", text(v, R.id.tv_date_come));
		assertEquals("15:30:00", text(v, R.id.tv_time_come));
		assertEquals("Edit", text(v, R.id.bt_act));

		// The action button switches the screen into editing and is relabelled Submit. A second
		// press at the end submits.
		click(r, R.id.bt_act);
		assertEquals("Submit", text(v, R.id.bt_act));
		click(r, R.id.ev_traff_mod_come);
		// The traffic-mode field opens a chooser dialog, and its train choice sets the field.
		ShadowDialog.getLatestDialog().findViewById(R.id.traffic_fire_car).performClick();
		assertEquals("Train", text(v, R.id.ev_traff_mod_come));

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday's date is refused with a toast, and the shown date stays as loaded.
		pickDate(r, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		assertEquals(r.getString(R.string.journey_toast_avalid_date), ShadowToast.getTextOfLatestToast());
		assertEquals("2030/05/09", text(v, R.id.tv_date_come));
		Calendar now = Calendar.getInstance();
		// Today at 00:00 lies in the past unless the clock reads exactly midnight. In that case
		// hour plus minute is 0 and this check is skipped.
		if (now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) > 0) {
			pickDate(r, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
			pickTime(r, 0, 0);
			assertEquals(r.getString(R.string.journey_toast_avalid_time), ShadowToast.getTextOfLatestToast());
			assertEquals("15:30:00", text(v, R.id.tv_time_come));
		}
		// Calendar months are zero-based, so JUNE is 5, and the field shows 06.
		pickDate(r, 2031, Calendar.JUNE, 1);
		pickTime(r, 9, 45);
		assertEquals("2031/06/01", text(v, R.id.tv_date_come));
		assertEquals("09:45:00", text(v, R.id.tv_time_come));
		// Appending the 25-character phrase six times gives exactly 150 characters, ten more than
		// the field accepts.
		StringBuilder long150 = new StringBuilder();
		while (long150.length() < 150) {
			long150.append("Vegetarian meals please. ");
		}
		((EditText) r.findViewById(R.id.ev_demaind_spec)).setText(long150.substring(0, 150));
		// The field keeps only the first 140 characters, and the counter shows used over limit.
		assertEquals(140, text(v, R.id.ev_demaind_spec).length());
		assertEquals("140/140", text(v, R.id.text_counter));

		click(r, R.id.bt_act);
		// Submitting closes the screen, and the success toast is checked once it is finishing.
		waitFor(r::isFinishing);
		assertEquals(r.getString(R.string.journey_toast_save_info_success), ShadowToast.getTextOfLatestToast());

		// The values below are read from a newly opened trip and receipt, not from the screen that
		// was edited.
		newStart();
		View again = receipt(trip("13800000001")).getWindow().getDecorView();
		assertEquals("Train", text(again, R.id.tv_traff_mod_come));
		assertEquals("2031/06/01", text(again, R.id.tv_date_come));
		assertEquals("09:45:00", text(again, R.id.tv_time_come));
		// The read-only view of the requirement shows the 140 kept characters, trimmed.
		assertEquals(long150.substring(0, 140).trim(), text(again, R.id.tv_demaind_spec));
	}

	private static void pickDate(EditReceipt r, int year, int month, int day) {
		click(r, R.id.tv_date_come);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate sets the picker, and onClick with the positive button fires the dialog's set
		// listener as pressing OK would.
		d.updateDate(year, month, day);
		d.onClick(d, DialogInterface.BUTTON_POSITIVE);
	}

	private static void pickTime(EditReceipt r, int hour, int minute) {
		click(r, R.id.tv_time_come);
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The hour is on the 0–23 clock, so (0, 0) is midnight and (9, 45) is shown as 09:45:00.
		d.updateTime(hour, minute);
		d.onClick(d, DialogInterface.BUTTON_POSITIVE);
	}
}
