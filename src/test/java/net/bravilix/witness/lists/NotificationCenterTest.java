/*
 * Exercises the notification centre against the local server: one user posts a topic, a second
 * user replies to it and likes it, and the first user then opens the centre. Seeding depends on
 * the session switching: login makes a new session current, and as() puts an earlier one back, so
 * every request is sent as whoever is current. The reply and like pages read shared
 * RefreshListHolder caches in AppState, so the tests can wait on a cache directly or on the
 * adapter that shows it. The last test counts like-list requests in the server's log file to prove
 * that a hidden page does not reload when its view is rebuilt.
 */
package net.bravilix.witness.lists;

import static net.bravilix.witness.lists.ListsSeed.adapter;
import static net.bravilix.witness.lists.ListsSeed.as;
import static net.bravilix.witness.lists.ListsSeed.login;
import static net.bravilix.witness.lists.ListsSeed.postTopic;
import static net.bravilix.witness.lists.ListsSeed.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.RefreshListHolder;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.TopicLikeRequest;
import net.bravilix.witness.protocol.json_obj.Notify_Reply;
import net.bravilix.witness.ui.activity.NotificationCenterActivity;
import net.bravilix.witness.ui.adapter.NotifyLikeAdapter;
import net.bravilix.witness.ui.adapter.NotifyReplyAdapter;
import net.bravilix.witness.ui.discussion.NotificationLikeFragment;
import net.bravilix.witness.ui.discussion.NotificationReplyFragment;
import net.bravilix.witness.util.PreferenceHelper;

/**
 * The notification centre against the local server: replies to and likes of my topics, the page
 * the unread counters choose, and the reply list's paging.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

	/**
	 * The application context, which is where PreferenceHelper reads and writes the unread
	 * counters.
	 */
	Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Clears the cached reply and like lists as well as the session, so counts from one test
		// never carry into the next.
		AppState.getInstance().reset();
	}

	/**
	 * Unlike a null lookup, this fails the test at once when a page's fragment is missing; inside
	 * a waitFor condition that means every poll needs both fragments to have been added.
	 */
	static <T> T fragment(NotificationCenterActivity activity, Class<T> type) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		for (Fragment f : fragments) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void showsRepliesAndLikesOnThePageTheCountersChooseAndClearsThem() throws Exception {
		NotificationListener me = login();
		long tid = postTopic("my topic");
		// A second login makes another user current, so the reply and the like come from someone
		// other than the topic's author.
		login();
		reply(tid, "nice place");
		TopicLikeRequest like = new TopicLikeRequest();
		like.setTid(tid);
		ListsSeed.call(ServerConfig.getUrlTopicLike(), like);
		// Switches back to the author, whose notifications the centre loads.
		as(me);
		// a like notification came in: type 4 opens the likes page, nc is the unread count
		PreferenceHelper.putInt(context, "nt", 4);
		PreferenceHelper.putInt(context, "nc", 2);

		final NotificationCenterActivity activity = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();

		// Page 1 is the likes page, chosen by the type 4 stored in "nt".
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		// Opening the centre resets both counters to 0; the -1 default would show instead if the
		// keys had been removed rather than zeroed.
		assertEquals(0, PreferenceHelper.getInt(context, "nc", -1));
		assertEquals(0, PreferenceHelper.getInt(context, "nt", -1));
		// Each page has exactly one entry, one reply and one like, because only the second user
		// acted on the topic.
		TestSupport.waitFor(() -> fragment(activity, NotificationReplyFragment.class).getView() != null
				&& ((NotifyReplyAdapter) adapter(fragment(activity, NotificationReplyFragment.class).getView())).getDataCount() == 1
				&& fragment(activity, NotificationLikeFragment.class).getView() != null
				&& ((NotifyLikeAdapter) adapter(fragment(activity, NotificationLikeFragment.class).getView())).getDataCount() == 1);
		NotifyReplyAdapter replies = (NotifyReplyAdapter) adapter(fragment(activity, NotificationReplyFragment.class).getView());
		// The row is built straight from the adapter at position 0, and its content text must be
		// the reply's text.
		assertEquals("nice place", ((TextView) replies.getView(0, null, ListsSeed.list(
				fragment(activity, NotificationReplyFragment.class).getView())).findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void repliesPageOlderAndNewerFromTheCachedEnds() throws Exception {
		NotificationListener me = login();
		long tid = postTopic("busy topic");
		login();
		for (int i = 0; i < 25; i++) {
			reply(tid, "r" + i);
		}
		// Keeps the replier's session so the test can switch back to it later and post one more
		// reply.
		NotificationListener other = AppState.getInstance().getSession();
		as(me);
		final NotificationCenterActivity activity = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
		final RefreshListHolder<Notify_Reply> cache = AppState.getInstance().getReplyNotifyCache();
		// Of the 25 replies, the first load brings only the newest 20, so hasOlder must be true.
		TestSupport.waitFor(() -> cache.getItems().size() == 20);
		assertTrue(cache.hasOlder());

		// the list's load-more: the 5 older ones come after the 20, and no more are left
		cache.loadOlder();
		TestSupport.waitFor(() -> cache.getItems().size() == 25);
		assertFalse(cache.hasOlder());
		NotifyReplyAdapter adapter = (NotifyReplyAdapter) adapter(fragment(activity, NotificationReplyFragment.class).getView());
		assertEquals(25, adapter.getDataCount());
		// The oldest reply, r0, sits last at index 24, so older items are added at the end.
		assertEquals("r0", adapter.getReplyAt(24).getContent());

		// pull to refresh: only the newer one comes and goes on top
		as(other);
		reply(tid, "newest");
		as(me);
		// The refresh asks only for items newer than the cached top, so the 25 already held stay
		// and the total becomes 26.
		cache.refresh();
		TestSupport.waitFor(() -> cache.getItems().size() == 26);
		assertEquals("newest", cache.getItems().get(0).getContent());
		// The item that was on top before, r24, is now second, right under the new one.
		assertEquals("r24", cache.getItems().get(1).getContent());
	}

	/**
	 * Reads the server log named by the witness.server.log system property and counts lines that
	 * mention the like-list path and this user's token, so only this user's like requests are
	 * counted.
	 */
	static long likeCalls(String token) throws Exception {
		return java.nio.file.Files.readAllLines(java.nio.file.Paths.get(System.getProperty("witness.server.log"))).stream()
				.filter(line -> line.contains("notify/like") && line.contains(token)).count();
	}

	@Test
	public void aHiddenListDoesNotLoadWhenItsViewIsMadeAgain() throws Exception {
		final String token = login().getToken();
		NotificationCenterActivity activity = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
		final NotificationLikeFragment likes = fragment(activity, NotificationLikeFragment.class);
		// Waits for the first load to finish, then sleeps so any late request has reached the log
		// before the baseline count is taken.
		TestSupport.waitFor(() -> !AppState.getInstance().getLikeNotifyCache().isLoading());
		Thread.sleep(700);
		TestSupport.waitFor(() -> true);
		final long before = likeCalls(token);

		// A hidden fragment whose view is detached and attached again must make no new request, so
		// the count stays at its baseline.
		activity.getSupportFragmentManager().beginTransaction().hide(likes).commitNow();
		activity.getSupportFragmentManager().beginTransaction().detach(likes).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(likes).commitNow();
		// The pause gives a wrongly started request time to reach the server log, so the equality
		// check below can catch it.
		Thread.sleep(900);
		TestSupport.waitFor(() -> true);
		assertEquals(before, likeCalls(token));

		// Once the fragment is shown again, rebuilding its view must make exactly one new request.
		activity.getSupportFragmentManager().beginTransaction().show(likes).commitNow();
		activity.getSupportFragmentManager().beginTransaction().detach(likes).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(likes).commitNow();
		TestSupport.waitFor(() -> {
			try {
				return likeCalls(token) == before + 1;
			} catch (Exception e) {
				// The log is read inside the lambda, and a BooleanSupplier cannot throw a checked
				// exception, so it is wrapped.
				throw new RuntimeException(e);
			}
		});
	}
}
