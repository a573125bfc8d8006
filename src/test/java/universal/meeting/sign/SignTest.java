/*
 * Tests the check-in list, where each row is checked in either by place, through the map screen,
 * or by scanning a QR code. checkIn() taps a row's button, resolves the started intent to a
 * concrete screen, drives that screen and feeds its result back to the list. The list's status can
 * then be asserted afterwards. The device position comes from the location.fix system property,
 * which tests set before a place check-in and the @After method clears.
 */
package universal.meeting.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import universal.meeting.AppTest;
import universal.meeting.R;

public class SignTest extends AppTest {

	@After
	public void noFix() {
		System.clearProperty("location.fix");
	}

	private static View row(SignActivityMain main, int i) {
		ListView list = (ListView) main.findViewById(R.id.sign_list);
		return list.getAdapter().getView(i, null, list);
	}

	private static String status(SignActivityMain main, int i) {
		// A checked row shows an icon instead of text, so status() reports it as "checked" and
		// otherwise returns the status label.
		return row(main, i).findViewById(R.id.sign_status_checked).getVisibility() == View.VISIBLE ? "checked"
				: ((TextView) row(main, i).findViewById(R.id.sign_status)).getText().toString();
	}

	/** Taps the row's check-in button and runs the screen it starts; passes its result back to the list. */
	private static <T extends Activity> T checkIn(SignActivityMain main, int row, Class<T> screen, String code) {
		// The latest dialog is remembered so the place branch can wait until a new one appears.
		Dialog before = ShadowDialog.getLatestDialog();
		row(main, row).findViewById(R.id.sign_left_button).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Resolving the started intent against the package manager gives it a component, so
		// buildActivity can create the screen that would answer it.
		Intent i = new Intent(started.intent).setComponent(started.intent.resolveActivity(main.getPackageManager()));
		T a = Robolectric.buildActivity(screen, i).setup().get();
		// With a code, the screen is a scan: the code is typed into the edit field and confirmed
		// with button1. Without one, it is a place check-in, left with back once its result dialog
		// shows.
		if (code != null) {
			((EditText) a.findViewById(android.R.id.edit)).setText(code);
			a.findViewById(android.R.id.button1).performClick();
		} else {
			waitFor(() -> ShadowDialog.getLatestDialog() != before);
			a.onBackPressed();
		}
		shadowOf(main).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return a;
	}

	private static String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
	}

	@Test
	public void checkInsByPlaceInsideTheRadiusAndByTheRightQrCodeAreRecorded() throws Exception {
		SignActivityMain main = open("13800000001", "Check-in", SignActivityMain.class).get();
		waitFor(() -> ((ListView) main.findViewById(R.id.sign_list)).getAdapter().getCount() == 5);
		assertEquals("Not checked in", status(main, 0));
		assertEquals("Ended", status(main, 3));
		assertEquals("Not started", status(main, 4));

		System.setProperty("location.fix", "39.9151,116.4041");
		checkIn(main, 0, SignActivityAddress.class, null);
		assertEquals("Checked in", dialogTitle());
		assertEquals("checked", status(main, 0));

		// about 2.1 km from the dinner's place (radius 200 m): refused without asking the server
		System.setProperty("location.fix", "39.9300,116.4200");
		checkIn(main, 2, SignActivityAddress.class, null);
		assertEquals("Check-in failed", dialogTitle());
		assertEquals("Not checked in", status(main, 2));

		// the scanned text: the app's barcode prefix, then the check-in's code
		Field prefixField = SignActivityMain.class.getDeclaredField("mBarcodePrefix");
		prefixField.setAccessible(true);
		String prefix = (String) prefixField.get(main);
		// A correct prefix with another check-in's code is refused with a toast that names the
		// expected session.
		checkIn(main, 1, CaptureActivity.class, prefix + "12-closing");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("This QR code"));
		assertEquals("This QR code is not the one of \"Morning session\"", ShadowToast.getTextOfLatestToast());
		// A code without the prefix is refused as not being a check-in code at all.
		checkIn(main, 1, CaptureActivity.class, "12-morning");
		assertEquals("This is not a check-in QR code", ShadowToast.getTextOfLatestToast());
		checkIn(main, 1, CaptureActivity.class, prefix + "12-morning");
		waitFor(() -> status(main, 1).equals("checked"));

		// A fresh list from the same intent reloads, showing both recorded check-ins and the
		// refused one still open.
		SignActivityMain again = Robolectric.buildActivity(SignActivityMain.class, main.getIntent()).setup().get();
		waitFor(() -> ((ListView) again.findViewById(R.id.sign_list)).getAdapter().getCount() == 5);
		assertEquals("checked", status(again, 0));
		assertEquals("checked", status(again, 1));
		assertEquals("Not checked in", status(again, 2));
	}

	@Test
	public void theOwnPositionShowsAgainWhenTheMapIsBackInFront() throws Exception {
		SignActivityMain main = open(ZHANG, "Check-in", SignActivityMain.class).get();
		waitFor(() -> ((ListView) main.findViewById(R.id.sign_list)).getAdapter().getCount() == 5);
		System.setProperty("location.fix", "39.9300,116.4200");
		row(main, 2).findViewById(R.id.sign_left_button).performClick();
		ActivityController<SignActivityAddress> a = Robolectric.buildActivity(SignActivityAddress.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup();
		// After a pause and resume, the map's private locationEnabled flag must still be set; it
		// is read by reflection.
		a.pause().resume();
		Field shown = BaiduMap.class.getDeclaredField("locationEnabled");
		shown.setAccessible(true);
		assertTrue(shown.getBoolean(((MapView) a.get().findViewById(R.id.sign_map_view)).getMap()));
	}

	@Test
	public void aCheckInTheServerRefusesIsTitledAsAFailure() {
		SignActivityMain main = open(LI, "Check-in", SignActivityMain.class).get();
		waitFor(() -> ((ListView) main.findViewById(R.id.sign_list)).getAdapter().getCount() == 5);
		// she checks in from the list opened again, then taps the same row of the first list, which still offers it
		SignActivityMain again = Robolectric.buildActivity(SignActivityMain.class, main.getIntent()).setup().get();
		waitFor(() -> ((ListView) again.findViewById(R.id.sign_list)).getAdapter().getCount() == 5);
		System.setProperty("location.fix", "39.9151,116.4041");
		checkIn(again, 0, SignActivityAddress.class, null);
		assertEquals("Checked in", dialogTitle());

		// The first list still offers row 0, so the server refuses this second check-in. The map
		// screen returns LocationSignfail and the row stays unchecked.
		SignActivityAddress a = checkIn(main, 0, SignActivityAddress.class, null);
		assertEquals("Check-in failed", dialogTitle());
		assertEquals("You have already checked in", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		assertEquals(SignActivityAddress.LocationSignfail, shadowOf(a).getResultCode());
		assertEquals("Not checked in", status(main, 0));
	}
}
