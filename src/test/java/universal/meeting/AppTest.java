/*
 * Each test starts a MeetingServer and resets the app's static state as a new process would have
 * it. The static helpers then walk the app's real screens (splash, login, gesture offer, meeting
 * list, module grid, module screen), building each next screen from the Intent the previous one
 * started. Waiting idles the main looper in a loop with short sleeps, so the app's background
 * tasks on real threads get time to answer. After each test the AsyncTask pool is drained.
 */
package universal.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.apache.http.client.HttpClient;
import org.jivesoftware.smack.Connection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.LoginActivity;
import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.desktop.MeetingStartActivity;
import universal.meeting.gesture.view.MeetingListActivity;
import universal.meeting.login.gesture.SetPasswordActivity;
import universal.meeting.upgrade.ModuleInfo;
import universal.meeting.view.BenchItemView;

import java.util.function.BooleanSupplier;

import stubserver.MeetingServer;

/** Base of the app's tests: the meeting server stand-in runs, and helpers drive the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Zhang Wei and Li Na, users of the data file. */
	public static final String ZHANG = "13800000001", LI = "13900000002";

	/**
	 * Started anew before each test; grid reads users' passwords from its data.
	 */
	protected MeetingServer server;

	/**
	 * Every XMPP Connection made in this JVM, recorded by the creation listener so newStart can
	 * close the app's own.
	 */
	private static final List<Connection> sPushConnections = new CopyOnWriteArrayList<Connection>();

	static {
		// Registered once when the class loads, so the connections of every test are recorded.
		Connection.addConnectionCreationListener(sPushConnections::add);
	}

	/** The app's background tasks of a test end within it, so that none answers into the next test's screens. */
	@After
	public void finishTasks() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits up to 10 seconds for the pool to have nothing running or queued; a timeout here
		// does not fail the test.
		idleUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty(), 10000);
	}

	@Before
	public void startServer() throws Exception {
		server = MeetingServer.start();
		// the stand-in gives each notice to a user once: a test starts with none given yet
		server.core.mPulled.clear();
		newStart();
		Application app = RuntimeEnvironment.getApplication();
		// what the device gives an app that asks for it in its manifest (targetSdk 19): the permission and a phone id
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		// The same device id in every test, so the app always sees the same phone.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// the network is up: the system's sticky broadcast, which StMqttService waits for to connect
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Robolectric keeps the app's classes loaded from test to test; a test starts as a new process would, without the
	 * singletons, contexts and HTTP client (with its cookies) of an earlier test, and with the splash not yet shown.
	 */
	public static void newStart() throws Exception {
		// the app's push connections (XMPP) end with the process; the push API stand-in's own stays
		for (Connection c : sPushConnections) {
			// A connection with no user yet counts as one of the app's.
			if (c.getUser() == null || !c.getUser().startsWith("pushserver@")) {
				// CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop is
				// allowed.
				sPushConnections.remove(c);
				if (c.isConnected()) {
					c.disconnect();
				}
			}
		}
		// Class files are found under the build output, relative to the working directory.
		Path root = Paths.get("target/classes");
		List<Path> files;
		try (Stream<Path> walk = Files.walk(root)) {
			files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
		}
		for (Path f : files) {
			// Example: "universal/meeting/util/ToastManager.class" becomes
			// "universal.meeting.util.ToastManager".
			String name = root.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
			if (!name.startsWith("universal.meeting") && !name.startsWith("net.quavora")) {
				continue;
			}
			Class<?> c;
			try {
				// Loading without initializing doesn't run static blocks, though reading a field
				// below does.
				c = Class.forName(name, false, AppTest.class.getClassLoader());
				for (Field field : c.getDeclaredFields()) {
					int m = field.getModifiers();
					Class<?> t = field.getType();
					// Only mutable static reference fields are touched; primitives, finals, Object
					// and String fields keep their values.
					if (!Modifier.isStatic(m) || Modifier.isFinal(m) || t.isPrimitive() || t == Object.class || t == String.class) {
						continue;
					}
					// Own fields have this class's type or a supertype of it, or a type nested in
					// it: ToastManager.sInstance is cleared, so getInstance builds a new manager.
					boolean own = t.isAssignableFrom(c) || t.getDeclaringClass() == c;
					if (own || Context.class.isAssignableFrom(t) || HttpClient.class.isAssignableFrom(t)) {
						field.setAccessible(true);
						// Fields holding this test's Application stay; any other context, such as
						// an earlier test's activity, is cleared.
						if (field.get(null) != RuntimeEnvironment.getApplication()) {
							field.set(null, null);
						}
					}
				}
			} catch (Throwable e) {
				// a class that can't be loaded here holds no state
			}
		}
		Field splash = MeetingStartActivity.class.getDeclaredField("sSkipSplash");
		splash.setAccessible(true);
		// With the flag false, MeetingStartActivity shows the splash again, which loginToGesture
		// waits out.
		splash.setBoolean(null, false);
	}

	/** Runs the main looper (and lets the app's background HTTP tasks work) until the condition holds. */
	public static void waitFor(BooleanSupplier done) {
		// Fails the test after 15 seconds.
		if (!idleUntil(done, 15000)) {
			fail("timed out waiting");
		}
	}

	/** Runs the main looper until the condition holds or the milliseconds pass; whether it holds. */
	private static boolean idleUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Each round runs what is posted to the main looper, then sleeps 10 ms so background
			// threads can progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle runs anything posted by the work that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** The Activity that the given one started next, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Idling first lets a start that was posted to the main looper happen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), i);
		if (i.getComponent() == null || !i.getComponent().getClassName().equals(expected.getName())) {
			fail(from.getClass().getSimpleName() + " started " + i + ", not " + expected.getSimpleName());
		}
		// Built with the started Intent and taken through setup, from create to visible.
		return Robolectric.buildActivity(expected, i).setup().get();
	}

	/**
	 * A returning user starts the app, logs in with phone and password, skips the gesture and taps the meeting in the
	 * meeting list: the module grid of that meeting.
	 */
	public static MeetingMainActivity enterMeeting(String uid, String password, String meetingId) {
		return enter(login(uid, password), meetingId);
	}

	/** Taps a meeting in the meeting list: its module grid. */
	public static MeetingMainActivity enter(MeetingListActivity list, String meetingId) {
		ListView rows = (ListView) list.findViewById(R.id.lsv_meeting_list);
		// Waits until the list has loaded a row for the meeting.
		waitFor(() -> rowOf(rows, meetingId) >= 0);
		int row = rowOf(rows, meetingId);
		// The click gets a freshly built row view, with the row's position as its id.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		return next(list, MeetingMainActivity.class);
	}

	/** A user of the data file (by the password kept there) enters the meeting: its module grid. */
	protected MeetingMainActivity grid(String uid, String meetingId) {
		return enterMeeting(uid, server.user(uid).optString("password"), meetingId);
	}

	/** The user enters meeting 12 and taps the module's tile: the module's screen, created and shown. */
	protected <T extends Activity> ActivityController<T> open(String uid, String module, Class<T> screen) {
		return openModule(grid(uid, "12"), module, screen);
	}

	/** Splash, login and a skipped gesture: the meeting list. */
	public static MeetingListActivity login(String uid, String password) {
		SetPasswordActivity gesture = loginToGesture(uid, password);
		click(gesture, R.id.skip_Button);
		// Skipping asks for confirmation in a dialog, and its OK button continues to the meeting
		// list.
		ShadowDialog.getLatestDialog().findViewById(R.id.remind_dialog_ok).performClick();
		return next(gesture, MeetingListActivity.class);
	}

	/** A returning user's first login on this phone: splash, login, and the offer to set a gesture. */
	public static SetPasswordActivity loginToGesture(String uid, String password) {
		// Called before the splash is built, so the splash sees it.
		AuthManager_new.getInstance(RuntimeEnvironment.getApplication()).setUsed();
		MeetingStartActivity splash = Robolectric.buildActivity(MeetingStartActivity.class).setup().get();
		// Moves the main looper's clock 3 seconds on, running what the splash posted in that time.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		LoginActivity login = next(splash, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_username)).setText(uid);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		click(login, R.id.bt_ok);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, SetPasswordActivity.class);
	}

	/** The tile of a module in the module grid, by the module's name, id or action; null until it is shown. */
	public static BenchItemView tile(View v, String module) {
		// A tile matches by any of the ModuleInfo's three fields; the search is depth first, so
		// the first match in child order wins.
		if (v instanceof BenchItemView && v.getTag() instanceof ModuleInfo) {
			ModuleInfo m = (ModuleInfo) v.getTag();
			return module.equals(m.mName) || module.equals(m.mIdentity) || module.equals(m.mStartAction) ? (BenchItemView) v : null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			BenchItemView t = tile(((ViewGroup) v).getChildAt(i), module);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Taps a module's tile in the grid: the screen that answers the module's action, created and shown. */
	public static <T extends Activity> ActivityController<T> openModule(MeetingMainActivity grid, String module, Class<T> screen) {
		View bench = grid.findViewById(R.id.drag_bench);
		waitFor(() -> tile(bench, module) != null);
		tile(bench, module).findViewById(R.id.image_center).performClick();
		Intent i = shadowOf(grid).getNextStartedActivity();
		assertNotNull("no module started for " + module, i);
		// The module starts an activity by action; resolving it through the package manager finds
		// the activity the manifest declares, which the following lines check.
		i.setComponent(i.resolveActivity(grid.getPackageManager()));
		assertNotNull("no screen answers " + i.getAction(), i.getComponent());
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup();
	}

	/** The row of a meeting in the meeting list (header rows included), or -1. */
	public static int rowOf(ListView rows, String meetingId) {
		// Each row is built fresh from the adapter; header rows have no meeting_list_id view and
		// are passed over.
		for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			View v = rows.getAdapter().getView(i, null, rows);
			TextView id = v == null ? null : (TextView) v.findViewById(R.id.meeting_list_id);
			if (id != null && meetingId.equals(id.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// The failure message names the missing view by its resource entry name.
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		// Idling afterwards means the click's posted work has run when click returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
