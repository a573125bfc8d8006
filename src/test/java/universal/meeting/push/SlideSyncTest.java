/*
 * Tests synced slide viewing, where the presenter's page travels through an MQTT broker to
 * followers. Presenter plays the presenter's phone: it has its own MQTT client and publishes
 * retained pages on the document's topic. asPresenter switches sync on or off on the meeting
 * server through its nonce-and-digest login. On the app side, the test builds StMqttService and
 * registers its binder for bindService, then joinSync confirms the dialog and delivers the start
 * command. Each test ends by destroying the service and publishing an empty retained page.
 */
package universal.meeting.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import stubserver.MeetingServer;
import universal.meeting.R;
import universal.meeting.agenda.AgendaMainActivity;
import universal.meeting.agenda.AgendaSingleDayActivity;
import universal.meeting.agenda.ModuleTest;
import universal.meeting.agenda.SubjectDetailActivity;
import universal.meeting.ppt.ShowPPTActivity;
import universal.meeting.ppt.SlidesTest;
import universal.meeting.push.protocol.MqttClient;

public class SlideSyncTest extends ModuleTest {

	/** The presenter's phone (Zhang Wei): it starts the sync on the server and publishes its page as ShowPPTActivity does. */
	private static class Presenter implements MqttClient.MqttEventListener {
		/**
		 * Built with this object as its listener, so connection callbacks update connected.
		 */
		final MqttClient client = new MqttClient(this);
		/**
		 * volatile, so waitFor on the test thread sees a value set by a callback on another
		 * thread.
		 */
		volatile boolean connected;

		void page(String page) {
			// QoS 0 with the retain flag: the broker keeps the last page and hands it to a
			// follower that subscribes later. An empty payload clears it.
			client.publish("/ppt/12/7", page.getBytes(), (byte) 0, true);
		}

		public void onMqttConnected() {
			connected = true;
		}

		public void onMqttDisconnect(String reason, boolean suggestRetry) {
			connected = false;
		}

		public void onPublished(String topic, byte[] content) {
		}

		public void onNotified(String topic, byte[] content, byte qos) {
		}

		public void onSubscribed(String[] topic, byte[] qos) {
		}

		public void onUnsubscribed(String[] topic) {
		}

		public void onPingRespReceived() {
		}
	}

	/** A call of Zhang Wei's phone in meeting 12, answering the server's nonce as the app does. */
	private static void asPresenter(String path) throws Exception {
		URL url = new URL("http://meeting-server.example/api/" + path);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		assertEquals(401, c.getResponseCode());
		// The first, unauthenticated call is refused with 401, and its WWW-Authenticate header
		// carries the nonce.
		String nonce = c.getHeaderField("WWW-Authenticate");
		c = (HttpURLConnection) url.openConnection();
		// response = b64(md5hex(nonce + user + b64(md5hex(password)))).
		String digest = MeetingServer.b64(MeetingServer.md5hex(nonce + ZHANG + MeetingServer.b64(MeetingServer.md5hex("246810"))));
		c.setRequestProperty("Authorization", "user=\"" + ZHANG + "\",meetingid=\"12\",response=\"" + digest + "\"");
		// A second connection carries the digest and must succeed.
		assertEquals(200, c.getResponseCode());
	}

	/** The presenter's phone, connected to the broker. */
	private Presenter presenter() {
		Presenter presenter = new Presenter();
		presenter.client.connect("presenter-phone", System.getProperty("push.mqtt.url"), 180, "zhang", "-", false, (byte) 0,
				false, true, null, null);
		// Returns only after onMqttConnected, so later publishes go to an open session.
		waitFor(() -> presenter.connected);
		return presenter;
	}

	/** The agenda of May 10, the cloud talk and its three slides, as the user opens them. */
	private ShowPPTActivity cloudTalkSlides(String user) {
		AgendaSingleDayActivity day = day(open(user, "Agenda", AgendaMainActivity.class).get(), "2030-05-10");
		ListView topics = (ListView) day.findViewById(R.id.lv_topics);
		topics.getAdapter().getView(1, null, topics).performClick();
		SubjectDetailActivity topic = next(day, SubjectDetailActivity.class);
		waitFor(() -> topic.findViewById(R.id.frame_show_ppt).getVisibility() == View.VISIBLE);
		click(topic, R.id.frame_action_show_ppt);
		ShowPPTActivity ppt = next(topic, ShowPPTActivity.class);
		// Waits for all three pages, so callers start on a loaded gallery.
		waitFor(() -> ((Gallery) ppt.findViewById(R.id.gl_main_show)).getCount() == 3);
		return ppt;
	}

	/** What the system does: the slide sync's service is created and a bind hands its binder. */
	private static ServiceController<StMqttService> syncService() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<StMqttService> service = Robolectric.buildService(StMqttService.class).create();
		// The service is only created here; its start command comes in joinSync. Its binder is
		// registered so the screen's bindService receives it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StMqttService.class),
				service.get().onBind(null));
		return service;
	}

	/** Taps sync and confirms; the screen binds the service, which started itself on the connectivity broadcast. */
	private void joinSync(ShowPPTActivity ppt, ServiceController<StMqttService> service) {
		click(ppt, R.id.btn_sync_doc);
		// Waits for the confirm dialog to be showing before tapping OK.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		// Idling the main looper lets the confirmation's queued work run, so the started-service
		// intent exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// That intent reaches onStartCommand with flags 0 and start id 1.
		service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
	}

	@Test
	@Config(shadows = SlidesTest.SelectionChanges.class)
	public void aFollowerJoiningLateLandsOnThePresentersPageFollowsItsTurnsAndStopsAtTheEnd() throws Exception {
		Presenter presenter = presenter();
		asPresenter("docsyncsub?docid=7&sync=1");
		// Sync is switched on and page "2" published before the follower opens the slides, so the
		// follower gets it only from the retained message when joining.
		presenter.page("2");

		// Li Na: the agenda of May 10, the cloud talk and its slides
		ShowPPTActivity ppt = cloudTalkSlides(LI);
		Gallery pages = (Gallery) ppt.findViewById(R.id.gl_main_show);
		ServiceController<StMqttService> service = syncService();

		joinSync(ppt, service);
		waitFor(() -> pages.getSelectedItemPosition() == 2);
		// Page index 2 is the last of three, so next is disabled.
		assertFalse(ppt.findViewById(R.id.bt_next).isEnabled());

		// (a turn by one page scrolls the gallery, which Robolectric's clock never ends; a jump is set at once)
		presenter.page("0");
		waitFor(() -> pages.getSelectedItemPosition() == 0);

		presenter.page("F");
		// The payload "F" ends the sync: a toast appears, the sync label is reset and next is
		// enabled again.
		waitFor(() -> ppt.getString(R.string.toast_doc_is_end_by_publisher).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(ppt.getString(R.string.tv_sync_doc), text(ppt.getWindow().getDecorView(), R.id.tv_sync_doc));
		assertTrue(ppt.findViewById(R.id.bt_next).isEnabled());
		// unbound and stopped: the system ends the service; the presenter's server state and retained page are cleared
		service.destroy();
		asPresenter("docsyncsub?docid=7&sync=0");
		presenter.page("");
		presenter.client.disconnect();
	}

	@Test
	@Config(shadows = SlidesTest.SelectionChanges.class)
	public void aPresenterWhoEndsTheSyncRightAfterTurningAPageEndsIt() throws Exception {
		ShowPPTActivity ppt = cloudTalkSlides(ZHANG);
		Gallery pages = (Gallery) ppt.findViewById(R.id.gl_main_show);
		ServiceController<StMqttService> service = syncService();
		joinSync(ppt, service);
		// The label switching to the quit text shows this user is now presenting.
		waitFor(() -> ppt.getString(R.string.quit_sync_doc).equals(text(ppt, R.id.tv_sync_doc)));

		// a page turned (published a second later) and the sync ended within that second
		click(ppt, R.id.bt_next);
		waitFor(() -> pages.getSelectedItemPosition() == 1);
		click(ppt, R.id.btn_sync_doc);
		waitFor(() -> ppt.getString(R.string.toast_end_sync_success).equals(ShadowToast.getTextOfLatestToast()));
		// Two seconds of looper time let the delayed page publish run. The label must still read
		// as not syncing afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ppt.getString(R.string.tv_sync_doc), text(ppt, R.id.tv_sync_doc));
		service.destroy();
		Presenter broker = presenter();
		// A fresh broker connection publishes an empty retained page, clearing whatever page the
		// app left on the topic.
		broker.page("");
		broker.client.disconnect();
	}
}
