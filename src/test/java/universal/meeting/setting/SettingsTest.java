/*
 * Tests the settings screen reached from the meeting list's side menu: rows that open other
 * screens, the password change, the update offer and download, and logging out with a rating.
 * settings() logs in, clicks menu item 2 and takes the started activity. Most tests then click
 * rows by id and pick up the next screen or the latest dialog. Tests that change server.data or a
 * user's password restore it in finally.
 */
package universal.meeting.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfManager;
import universal.meeting.auth.LoginActivity;
import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.desktop.MeetingNaviActivity;
import universal.meeting.desktop.MoreActivity;
import universal.meeting.gesture.view.MeetingListActivity;
import universal.meeting.login.gesture.SetPasswordActivity;
import universal.meeting.upgrade.VersionUpdateActivity;

public class SettingsTest extends AppTest {

	/** The settings, from the meeting list's drawer. */
	private static MoreActivity settings(String uid, String password) {
		return settings(login(uid, password));
	}

	private static MoreActivity settings(MeetingListActivity list) {
		((ListView) list.findViewById(R.id.meeting_menu_list)).performItemClick(null, 2, 2);
		return next(list, MoreActivity.class);
	}

	private static String dialogText() {
		// Validation messages appear as dialogs, whose info_title text is read from the latest
		// dialog shown.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info_title)).getText().toString();
	}

	@Test
	public void aboutShareGuideAndGestureRowsOpenTheirScreens() {
		MoreActivity more = settings("13800000001", "246810");
		click(more, R.id.frame_about);
		AboutActivity about = next(more, AboutActivity.class);
		assertEquals("1.1", ((TextView) about.findViewById(R.id.tv_curr_version)).getText().toString());

		click(more, R.id.frame_share);
		next(more, ShareActivity.class);

		click(more, R.id.frame_introduce);
		assertEquals(1, next(more, MeetingNaviActivity.class).getIntent().getIntExtra("IS_INTRODUCE", 0));

		ToggleButton gesture = (ToggleButton) more.findViewById(R.id.tgb_start_gesture);
		gesture.performClick();
		// One click on the toggle must store GestureState as false. Passing true as the default
		// makes a missing value fail the check.
		assertFalse(more.getSharedPreferences("isStartGesture", Context.MODE_PRIVATE).getBoolean("GestureState", true));

		click(more, R.id.frame_change_gesture);
		// Changing the gesture first asks for confirmation. The started SetPasswordActivity must
		// then carry mIsFirstLogin as false.
		ShadowDialog.getLatestDialog().findViewById(R.id.remind_dialog_ok).performClick();
		assertFalse(next(more, SetPasswordActivity.class).getIntent().getBooleanExtra("mIsFirstLogin", true));
	}

	@Test
	public void changingThePasswordChecksTheFieldsThenTheOldPasswordThenGoesToLogin() throws Exception {
		try {
			MoreActivity more = settings("13700000003", "112233");
			click(more, R.id.frame_changepwd);
			ChangePwdActivity change = next(more, ChangePwdActivity.class);
			EditText old = (EditText) change.findViewById(R.id.et_old_pwd), pw = (EditText) change.findViewById(R.id.et_new_pwd),
					confirm = (EditText) change.findViewById(R.id.et_confirm_pwd);
			// Fields are checked in order: empty old password, then empty new one, then a
			// confirmation that does not match. Each submit shows the message of the first check
			// that fails.
			click(change, R.id.bt_submit_pwd);
			assertEquals(change.getString(R.string.changepwd_input_oldpwd_error), dialogText());
			old.setText("000000");
			click(change, R.id.bt_submit_pwd);
			assertEquals(change.getString(R.string.changepwd_input_newpwd_error), dialogText());
			pw.setText("654321");
			confirm.setText("654320");
			click(change, R.id.bt_submit_pwd);
			assertEquals(change.getString(R.string.changepwd_input_newpwd_no_equal), dialogText());
			confirm.setText("654321");
			click(change, R.id.bt_submit_pwd);
			// With all fields valid, the wrong old password goes to the server. Its refusal
			// arrives asynchronously, hence the waitFor.
			waitFor(() -> "The old password is wrong".equals(dialogText()));

			old.setText("112233");
			click(change, R.id.bt_submit_pwd);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			next(change, LoginActivity.class);
			// After the positive button, the app moves to login and the server's stored password
			// is the new one.
			assertEquals("654321", server.user("13700000003").getString("password"));
		} finally {
			// Puts the original password back even when an assertion failed, since other tests log
			// in as this user.
			server.user("13700000003").put("password", "112233");
		}
	}

	@Test
	public void aNewerBuildIsOfferedAndItsPackageDownloaded() throws Exception {
		try {
			MeetingListActivity list = login("13800000001", "246810");
			// Raising the server's build to 2 before the settings open is what makes the
			// new-version tag appear.
			server.data.getJSONObject("build").put("build", 2);
			MoreActivity more = settings(list);
			waitFor(() -> more.findViewById(R.id.iv_new_tag).getVisibility() == android.view.View.VISIBLE);
			click(more, R.id.frame_update);
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			VersionUpdateActivity update = Robolectric.buildActivity(VersionUpdateActivity.class, offer).setup().get();
			ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
			// The download is polled by file size until it reaches the expected length, then
			// compared byte for byte with what the server holds.
			File apk = new File(update.getFilesDir(), "meeting-server.examplefilesmeeting-2.apk");
			waitFor(() -> apk.length() == 50024);
			byte[] served = server.core.apkBytes();
			assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		} finally {
			server.data.getJSONObject("build").put("build", 1);
		}
	}

	@Test
	public void loggingOutWithARatingSendsItAndClearsTheUserAndMeeting() {
		// back from a meeting's grid to the meeting list, whose drawer opens the settings
		MeetingListActivity list = login("13800000001", "246810");
		MeetingMainActivity grid = enter(list, "12");
		click(grid, R.id.nav_back_btn);
		assertTrue(grid.isFinishing());
		MoreActivity more = settings(list);
		assertNotNull(ConfManager.getInstance(more).getCurrConf());
		// Logouts already recorded are counted first, so the one caused here can be found by
		// index.
		int before = server.core.logouts.size();
		click(more, R.id.frame_logout);
		android.app.Dialog rating = ShadowDialog.getLatestDialog();
		((RatingBar) rating.findViewById(R.id.star_rate)).setRating(4);
		((EditText) rating.findViewById(R.id.et_feed_back)).setText("well organised");
		rating.findViewById(R.id.bt_ok).performClick();
		waitFor(() -> server.core.logouts.size() > before);
		// The rating bar's value of 4 is sent as the string "4" in grade, together with the
		// feedback text.
		assertEquals("4", server.core.logouts.get(before).optString("grade"));
		assertEquals("well organised", server.core.logouts.get(before).optString("feedback"));
		assertNull(AuthManager_new.getInstance(more).getLoginUser());
		assertNull(ConfManager.getInstance(more).getCurrConf());
		// The settings screen's result is handed back to the list, which must then start the login
		// screen.
		shadowOf(list).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), null);
		next(list, LoginActivity.class);
	}
}
