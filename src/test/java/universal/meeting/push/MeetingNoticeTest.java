/*
 * Checks meeting notices sent through the push service. After login, the app's XMPP session asks
 * for offline messages. A pushed notice becomes a system notification whose tap opens the meeting
 * start screen. A notice sent while disconnected arrives once the meeting list reconnects, and it
 * badges that meeting's row until the meeting is entered. The second test logs out from the
 * settings screen and expects a later notice to produce no notification. Both tests use the push
 * API's offline-request counter to know that login has finished.
 */
package universal.meeting.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.quavora.qapush.utils.XmppConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import quavora.quantong.shinestar.client.PushMsgUtil;
import stubserver.PushApi;
import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.desktop.MeetingStartActivity;
import universal.meeting.desktop.MoreActivity;
import universal.meeting.gesture.util.MeetingListPushMessage;
import universal.meeting.gesture.view.MeetingListActivity;

public class MeetingNoticeTest extends AppTest {

	private static final String USER = "13800000001";

	/** The meeting server's side: a notice for a meeting, to the users of tag "hy", through the push API. */
	private static void notice(String title, String meeting) {
		// The last argument carries the meeting the notice belongs to, "12" or "15" in these
		// tests.
		new PushMsgUtil(System.getProperty("qapush.api.url")).pushMessage("YOUR_QAPUSH_APP_CODE", title, "Hall B, 14:00", "hy",
				"meeting", "", "", "android", meeting);
	}

	private static Notification shown(String title) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until notification 0 holds this title, so a later notice that reuses id 0 is not
		// mistaken for the earlier one.
		waitFor(() -> shadowOf(nm).getNotification(0) != null
				&& title.equals(shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE)));
		return shadowOf(nm).getNotification(0);
	}

	@Test
	public void aNoticeForAMeetingIsShownAndBadgesThatMeetingUntilEntered() {
		// Read before login, so any increase proves this login made the request.
		int logins = PushApi.get().offlineRequests(USER);
		login(USER, "246810");
		// logged in to XMPP: the app has asked for what was sent while it was away
		waitFor(() -> PushApi.get().offlineRequests(USER) > logins);

		notice("Dinner moved", "12");
		Notification n = shown("Dinner moved");
		assertEquals("Hall B, 14:00", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's PendingIntent is unwrapped to the Intent it would send.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MeetingStartActivity.class.getName(), tap.getComponent().getClassName());

		// away: the app's XMPP link is gone when the next notice is sent; it comes when the meeting list opens again
		XmppConnection.closeConnection();
		notice("Bus at 8:00", "15");
		MeetingListActivity list = Robolectric.buildActivity(MeetingListActivity.class).setup().get();
		shown("Bus at 8:00");

		ListView rows = (ListView) list.findViewById(R.id.lsv_meeting_list);
		waitFor(() -> rowOf(rows, "12") >= 0);
		int row = rowOf(rows, "12");
		View view = rows.getAdapter().getView(row, null, rows);
		TextView badge = (TextView) view.findViewById(R.id.meeting_list_qapush_message);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Meeting 12 has one unread notice, the first one; the offline notice belongs to meeting
		// 15.
		assertEquals("1", badge.getText().toString());

		rows.performItemClick(view, row, row);
		// The badge hides on the tap itself, before the meeting screen is started.
		assertEquals(View.GONE, badge.getVisibility());
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		next(list, MeetingMainActivity.class);
		// The stored count for this user and meeting is back to 0 once the meeting is entered.
		assertEquals(0, new MeetingListPushMessage().getMessageNum(USER, "12"));
	}

	@Test
	public void aNoticePushedAfterLoggingOutFromTheSettingsReachesNoReceiver() {
		int logins = PushApi.get().offlineRequests(USER);
		MeetingListActivity list = login(USER, "246810");
		waitFor(() -> PushApi.get().offlineRequests(USER) > logins);
		((ListView) list.findViewById(R.id.meeting_menu_list)).performItemClick(null, 2, 2);
		MoreActivity more = next(list, MoreActivity.class);
		click(more, R.id.frame_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		// the push session has ended: a notice sent now comes to nobody
		waitFor(() -> XmppConnection.conn == null);
		notice("Bus at 8:00", "12");
		long end = System.currentTimeMillis() + 2000;
		// With nothing to wait for, the test waits a fixed two seconds before checking that no
		// notification was posted.
		waitFor(() -> System.currentTimeMillis() > end);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}
}
