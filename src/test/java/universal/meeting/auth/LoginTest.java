/*
 * Tests the login screen: getting a password by text message for a known phone and logging in with
 * it, the server's refusal of an unknown phone, a wrong password, and phones refused before any
 * request. type fills both fields before a button is clicked. Results arrive asynchronously and
 * are awaited through toasts or started activities, and server.calls counts requests to prove that
 * none were sent.
 */
package universal.meeting.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.login.gesture.SetPasswordActivity;

public class LoginTest extends AppTest {

	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(LoginActivity a, String phone, String password) {
		((EditText) a.findViewById(R.id.et_username)).setText(phone);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
	}

	@Test
	public void aKnownPhoneGetsItsPasswordByTextAndLogsInWithIt() {
		LoginActivity login = open();
		type(login, "13900000002", "");
		// With an empty password, the account action asks for the password by text, and success is
		// announced by a toast.
		click(login, R.id.tv_account_action);
		waitFor(() -> "短信发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Each outbox entry is "phone:password", and the newest one belongs to this request.
		String sms = server.core.smsOutbox.get(server.core.smsOutbox.size() - 1);
		assertTrue(sms.startsWith("13900000002:"));

		// Everything after the first colon is the password.
		type(login, "13900000002", sms.substring(sms.indexOf(':') + 1));
		click(login, R.id.bt_ok);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, SetPasswordActivity.class);
		AuthManager_new auth = AuthManager_new.getInstance(login);
		assertEquals("13900000002", auth.getLoginUser().mUID);
		// The password is kept both by the auth manager under its key for this user and by the
		// login user manager.
		assertEquals("135790", auth.getPswByUID("token.http.base", "13900000002"));
		assertEquals("135790", LoginUserManager.getInstance(login).getLoginedUserPasswordByUid("13900000002"));
	}

	@Test
	public void anUnknownPhoneGetsTheServersMessage() {
		LoginActivity login = open();
		type(login, "13012345678", "");
		click(login, R.id.tv_account_action);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("This phone number is not registered for any meeting", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongPasswordIsRefused() {
		LoginActivity login = open();
		type(login, "13800000001", "999999");
		click(login, R.id.bt_ok);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.toast_login_verify_failed), ShadowToast.getTextOfLatestToast());
		// A refused login leaves no logged-in user.
		assertNull(AuthManager_new.getInstance(login).getLoginUser());
	}

	@Test
	public void anEmptyOrInvalidPhoneIsRefusedBeforeAnyRequest() {
		LoginActivity login = open();
		int sent = server.calls("userlogin") + server.calls("getpassword");
		// The three phones are empty, too short, and eleven digits not starting with 1. The login
		// button refuses each of them with the same toast.
		for (String phone : new String[] {"", "12345", "23800000001"}) {
			type(login, phone, "246810");
			click(login, R.id.bt_ok);
			assertEquals(login.getString(R.string.toast_account_name_invalid), ShadowToast.getTextOfLatestToast());
			// The account action is tried with the same invalid phone. Its toast is not checked,
			// only that it sends nothing.
			click(login, R.id.tv_account_action);
		}
		// The request counts are unchanged, so neither button reached the server for any of the
		// three phones.
		assertEquals(sent, server.calls("userlogin") + server.calls("getpassword"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
