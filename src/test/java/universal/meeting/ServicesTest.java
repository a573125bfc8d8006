package universal.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfInfo;
import universal.meeting.auth.ConfManager;
import universal.meeting.auth.UserInfo;
import universal.meeting.upgrade.ModuleInfo;

/** The modules of issue 11, opened as the module grid of meeting 12 opens them for Zhang Wei. */
public abstract class ServicesTest extends AppTest {

	@Before
	public void enterMeeting() {
		UserInfo u = new UserInfo();
		u.mUID = "13800000001";
		u.mName = "Zhang Wei";
		AuthManager_new auth = AuthManager_new.getInstance(RuntimeEnvironment.getApplication());
		auth.resetLoginUser("token.login", u);
		auth.resetPswByUID("token.login", u.mUID, "246810");
		ConfInfo c = new ConfInfo();
		c.mCID = "12";
		c.mName = "Partner Summit 2030";
		ConfManager.getInstance(RuntimeEnvironment.getApplication()).resetCurrConf("token.login", c);
	}

	/** The Intent of the module's tile (as MeetingMainActivity.startModuleAction makes it), resolved by the manifest. */
	protected <T extends Activity> ActivityController<T> open(Class<T> expected, String appid) throws Exception {
		JSONArray apps = server.data.getJSONArray("apps_services");
		ModuleInfo m = null;
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("appid").equals(appid)) {
				m = ModuleInfo.getFromJSONObject(apps.getJSONObject(i));
			}
		}
		assertNotNull(appid, m);
		Intent i = new Intent(m.mStartAction).putExtra("module_title", m.mName);
		if (m.mStartParas != null) {
			for (Map.Entry<String, String> p : m.mStartParas.entrySet()) {
				i.putExtra(p.getKey(), p.getValue());
			}
		}
		ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
		assertNotNull("no activity for " + m.mStartAction, r);
		assertEquals(expected.getName(), r.activityInfo.name);
		i.setClassName(RuntimeEnvironment.getApplication(), r.activityInfo.name);
		return Robolectric.buildActivity(expected, i).setup();
	}

	/** The child has finished: its result goes to the parent, which comes back to the front. */
	protected static void returnTo(ActivityController<? extends Activity> parent, Activity child) {
		assertTrue(child.isFinishing());
		parent.pause().stop();
		shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		parent.restart().start().resume();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The words of a member line in bold (the user's own name). */
	protected static String bold(TextView tv) {
		Spanned s = (Spanned) tv.getText();
		StringBuilder sb = new StringBuilder();
		for (StyleSpan span : s.getSpans(0, s.length(), StyleSpan.class)) {
			if (span.getStyle() == Typeface.BOLD) {
				sb.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)));
			}
		}
		return sb.toString();
	}
}
