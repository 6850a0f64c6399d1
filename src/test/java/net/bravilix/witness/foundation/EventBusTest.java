package net.bravilix.witness.foundation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * The bus as the app uses it: post(tag) reaches zero-argument subscribers of that tag,
 * post(tag, event) one-argument ones, always on the main thread and only while registered.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

	static class Screen {
		final List<String> seen = new ArrayList<String>();

		@Subscriber(tag = "login")
		void onEventLogin() {
			seen.add("login" + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
		}

		@Subscriber(tag = "location_change")
		public void onLocationChanged(String where) {
			seen.add("location:" + where);
		}
	}

	@Test
	public void deliversTaggedPostsToRegisteredSubscribersOnTheMainThread() throws Exception {
		Screen registered = new Screen();
		Screen stranger = new Screen();
		EventBus.getDefault().register(registered);

		EventBus.getDefault().post("login");
		EventBus.getDefault().post("location_change", "here");
		EventBus.getDefault().post("logout");
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post("login");
			}
		});
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[login@main, location:here, login@main]", registered.seen.toString());
		assertEquals(0, stranger.seen.size());

		EventBus.getDefault().unregister(registered);
		EventBus.getDefault().post("login");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, registered.seen.size());
	}
}
