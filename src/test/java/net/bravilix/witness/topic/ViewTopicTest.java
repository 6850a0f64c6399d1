/*
 * Runs the topic screen under Robolectric against the server named by the witness.server property,
 * with two fresh users: an author who posts and a reader who views. Tests first build their data
 * straight through the protocol beans with TestSupport.call, then open ViewTopicActivity and drive
 * its views. The screen loads its detail and replies in the background, so every check on them
 * polls through TestSupport.waitFor or waitDelayed. postTopic always hands the session back to the
 * reader, so the screen is seen as the reader unless a test switches AppState's session itself.
 */
package net.bravilix.witness.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.PublishReplyRequest;
import net.bravilix.witness.protocol.bean.PublishReplyResponse;
import net.bravilix.witness.protocol.bean.PublishTopicRequest;
import net.bravilix.witness.protocol.bean.PublishTopicResponse;
import net.bravilix.witness.protocol.bean.ReplyListRequest;
import net.bravilix.witness.protocol.bean.ReplyListResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.bean.TopicFavListRequest;
import net.bravilix.witness.protocol.bean.TopicDetailRequest;
import net.bravilix.witness.protocol.bean.TopicDetailResponse;
import net.bravilix.witness.protocol.bean.TopicFavListResponse;
import net.bravilix.witness.protocol.bean.TopicImageRequest;
import net.bravilix.witness.protocol.json_obj.Topic;
import net.bravilix.witness.ui.activity.MapActivity;
import net.bravilix.witness.ui.activity.ViewTopicActivity;
import net.bravilix.witness.ui.activity.ViewUserInfoActivity;
import net.bravilix.witness.ui.adapter.CommentAdapter;
import net.bravilix.witness.ui.adapter.TopicAdapter;
import net.bravilix.witness.ui.discussion.ReplyListFragment;
import net.bravilix.witness.ui.discussion.TopicDetailFragment;
import ru.truba.touchgallery.GalleryUrlActivity;

/**
 * A topic's screen against the local server: its detail, images, place and author, liking, keeping
 * and sharing it, its replies with paging and sub replies, replying, and liking a reply once.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTopicTest {

	/**
	 * Session of the user who posts topics; reader holds the session the screen is viewed with,
	 * and setSession swaps between them.
	 */
	NotificationListener author;
	NotificationListener reader;

	@Before
	public void setUp() throws Exception {
		// AppState is a singleton shared by every test, so it is reset before the logins.
		AppState.getInstance().reset();
		// Each login leaves the new user's session current, so the getSession calls right after it
		// pick up that user, and the reader, logged in last, stays current.
		TestSupport.loginFreshUser("pw123456");
		author = AppState.getInstance().getSession();
		TestSupport.loginFreshUser("pw123456");
		reader = AppState.getInstance().getSession();
	}

	/**
	 * A result code of 100 is what every server call here is held to; anything else fails the
	 * test.
	 */
	static void ok(Object response) {
		assertEquals(100, ((Response) response).getResult());
	}

	/**
	 * Publishes as the author, attaches the images one by one and switches back to the reader
	 * before returning the new topic id.
	 */
	long postTopic(String title, int images) {
		AppState.getInstance().setSession(author);
		PublishTopicRequest request = new PublishTopicRequest();
		request.setTitle(title);
		request.setContent(title + " text");
		request.setLatE6(31230000);
		request.setLonE6(121470000);
		request.setImg_num(images);
		PublishTopicResponse posted = (PublishTopicResponse) TestSupport.call(ServerConfig.getUrlPublishTopic(), request,
				PublishTopicResponse.class);
		ok(posted);
		// Each image is tied to the topic by the tid and cid from the publish answer, so image i
		// ends in uploads/img<i>.png, the suffix the gallery check expects.
		for (int i = 0; i < images; i++) {
			TopicImageRequest image = new TopicImageRequest();
			image.setTid(posted.getTid());
			image.setCid(posted.getCid());
			image.setUrl(System.getProperty("witness.server") + "uploads/img" + i + ".png");
			image.setW(400);
			image.setH(300);
			ok(TestSupport.call(ServerConfig.getUrlPublishTopicImage(), image, Response.class));
		}
		AppState.getInstance().setSession(reader);
		return posted.getTid();
	}

	/**
	 * Posts as whoever is current; rid 0 answers the topic itself, while a reply id returned here
	 * makes a sub reply under that reply, as pagesRepliesAndOpensSubRepliesByFloor uses.
	 */
	static long reply(long tid, long rid, String content) {
		PublishReplyRequest request = new PublishReplyRequest();
		request.setTid(tid);
		request.setRid(rid);
		request.setContent(content);
		PublishReplyResponse response = (PublishReplyResponse) TestSupport.call(ServerConfig.getUrlPublishReply(),
				request, PublishReplyResponse.class);
		ok(response);
		return response.getId();
	}

	/**
	 * setup() takes the activity through create, start and resume, but the topic and replies load
	 * later, so callers must wait before reading them.
	 */
	static ViewTopicActivity open(long tid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTopicActivity.class);
		intent.putExtra("tid", tid);
		return Robolectric.buildActivity(ViewTopicActivity.class, intent).setup().get();
	}

	/**
	 * Returns null while no fragment of that type is attached yet, which lets the wait conditions
	 * simply retry.
	 */
	static <T extends Fragment> T fragment(ViewTopicActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/**
	 * Waits for an exact row count, so replies(activity, 0) can return before the first load has
	 * answered, which is why repliesToTheTopicAndToAReply waits again for the empty text.
	 */
	static CommentAdapter replies(final ViewTopicActivity activity, final int count) {
		TestSupport.waitFor(() -> fragment(activity, ReplyListFragment.class) != null
				&& fragment(activity, ReplyListFragment.class).adapter != null
				&& fragment(activity, ReplyListFragment.class).adapter.getCount() == count);
		return fragment(activity, ReplyListFragment.class).adapter;
	}

	/**
	 * The reply goes to whatever the screen last chose as its target: the topic, or a reply that
	 * was tapped.
	 */
	static void send(ViewTopicActivity activity, String text) {
		((EditText) activity.findViewById(R.id.reply_input)).setText(text);
		activity.findViewById(R.id.send).performClick();
	}

	@Test
	public void opensATopicWithItsImagesPlaceAndAuthor() throws Exception {
		long tid = postTopic("open me", 2);
		reply(tid, 0, "first reply");
		final ViewTopicActivity activity = open(tid);
		// A full topic gives three detail rows: the title at 0, the content with author and image
		// grid at 1, and the share bar at 2.
		TestSupport.waitFor(() -> fragment(activity, TopicDetailFragment.class).getAdapter() != null
				&& fragment(activity, TopicDetailFragment.class).getAdapter().getCount() == 3);
		TopicAdapter detail = fragment(activity, TopicDetailFragment.class).getAdapter();
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals("open me", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		// A null convertView makes the adapter inflate a fresh row each time.
		assertEquals("open me", ((TextView) detail.getView(0, null, list).findViewById(R.id.title)).getText().toString());
		View content = detail.getView(1, null, list);
		assertEquals("open me text", ((TextView) content.findViewById(R.id.content)).getText().toString());
		assertEquals(author.getUserInfo().getNickname(), ((TextView) content.findViewById(R.id.name_T)).getText().toString());
		ViewGroup grid = (ViewGroup) content.findViewById(R.id.grid);
		// One grid child per posted image: two here.
		assertEquals(2, grid.getChildCount());
		assertEquals(1, replies(activity, 1).getCount());

		// an image opens the gallery at that image
		grid.getChildAt(1).performClick();
		// getNextStartedActivity removes the intent it returns, so each later call sees only the
		// next start.
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(GalleryUrlActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("index", -1));
		assertTrue(gallery.getStringArrayListExtra("urls").get(1).endsWith("uploads/img1.png"));

		// the place on a map, the author's profile
		content.findViewById(R.id.address_icon).performClick();
		assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The map screen gets its topic through AppState, which tapping the place fills.
		assertEquals(tid, AppState.getInstance().topic.getTid());
		content.findViewById(R.id.head_image).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewUserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(author.getUserInfo().getUserid(), profile.getLongExtra("uid", 0));
	}

	static TopicAdapter detail(final ViewTopicActivity activity) {
		TestSupport.waitFor(() -> fragment(activity, TopicDetailFragment.class).getAdapter() != null
				&& fragment(activity, TopicDetailFragment.class).getAdapter().getCount() == 3);
		return fragment(activity, TopicDetailFragment.class).getAdapter();
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void showsANewTopicInTheFirstRowItHas() throws Exception {
		TopicDetailRequest request = new TopicDetailRequest();
		request.setTid(postTopic("second", 0));
		Topic second = ((TopicDetailResponse) TestSupport.call(ServerConfig.getUrlTopicDetail(), request,
				TopicDetailResponse.class)).getTopic();
		ViewTopicActivity activity = open(postTopic("first", 0));
		TopicAdapter detail = detail(activity);
		ListView list = (ListView) activity.findViewById(R.id.list);
		View row = detail.getView(0, null, list);
		// Handing the recycled row 0 back as convertView shows that setTopic rebinds an old row
		// rather than leaving the first topic's title in it.
		fragment(activity, TopicDetailFragment.class).setTopic(second);
		assertEquals("second", title(detail.getView(0, row, list)));
	}

	@Test
	public void showsATopicWithoutContents() throws Exception {
		ViewTopicActivity activity = open(postTopic("full", 0));
		TopicAdapter detail = detail(activity);
		Topic bare = new Topic();
		bare.setTitle("bare");
		fragment(activity, TopicDetailFragment.class).setTopic(bare);
		// A topic with only a title yields two rows instead of the three of a full topic.
		assertEquals(2, detail.getCount());
		assertEquals("bare", title(detail.getView(0, null, (ListView) activity.findViewById(R.id.list))));
	}

	@Test
	public void likesKeepsAndSharesATopic() throws Exception {
		long tid = postTopic("like me", 0);
		final ViewTopicActivity activity = open(tid);
		final View like = activity.findViewById(R.id.like);
		like.performClick();
		// The like is waited on because it answers later; once it has, the button must be
		// disabled.
		TestSupport.waitFor(() -> AppState.getInstance().isPraised(tid));
		assertFalse(like.isEnabled());
		TestSupport.waitFor(() -> activity.getString(R.string.topic_liked).equals(ShadowToast.getTextOfLatestToast()));

		activity.findViewById(R.id.fav).performClick();
		TestSupport.waitFor(() -> activity.getString(R.string.topic_fav_added).equals(ShadowToast.getTextOfLatestToast()));
		TopicFavListRequest favs = new TopicFavListRequest();
		// The reader is a fresh user with a single kept topic, so the newest list must start with
		// this one.
		favs.setGet_new(1);
		TopicFavListResponse kept = (TopicFavListResponse) TestSupport.call(ServerConfig.getUrlTopicFavList(), favs,
				TopicFavListResponse.class);
		assertEquals(tid, kept.getNew_list().getTopics().get(0).getTid());

		TestSupport.waitFor(() -> fragment(activity, TopicDetailFragment.class).getAdapter().getCount() == 3);
		TopicAdapter detail = fragment(activity, TopicDetailFragment.class).getAdapter();
		detail.getView(2, null, (ListView) activity.findViewById(R.id.list)).findViewById(R.id.share_weibo).performClick();
		// The toast is read right after the click with no wait, so sharing must show it at once.
		assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void repliesToTheTopicAndToAReply() throws Exception {
		long tid = postTopic("reply to me", 0);
		final ViewTopicActivity activity = open(tid);
		final CommentAdapter adapter = replies(activity, 0);
		// the first load has answered: the list says it is empty
		TestSupport.waitFor(() -> shows(fragment(activity, ReplyListFragment.class).getView(),
				activity.getString(R.string.reply_list_is_empty)));

		// Two spaces count as empty content and bring the empty-content toast.
		send(activity, "  ");
		TestSupport.waitFor(() -> activity.getString(R.string.reply_content_empty).equals(ShadowToast.getTextOfLatestToast()));

		send(activity, "hello topic");
		// The sent reply must appear in the list without reopening the screen.
		TestSupport.waitFor(() -> adapter.getCount() == 1);
		View row = adapter.getView(0, null, null);
		assertEquals("hello topic", ((TextView) row.findViewById(R.id.content)).getText().toString());

		// tapping the reply answers it: the answer shows under it at once
		row.findViewById(R.id.content).performClick();
		send(activity, "hello reply");
		// The answer to a reply shows inside that reply's row, in its content1 area, not as a row
		// of its own.
		TestSupport.waitFor(() -> adapter.getView(0, null, null).findViewById(R.id.content1).getVisibility() == View.VISIBLE);
		View sub = adapter.getView(0, null, null).findViewById(R.id.content1);
		assertTrue(((TextView) sub.findViewById(R.id.comment)).getText().toString().contains("hello reply"));

		ReplyListRequest request = new ReplyListRequest();
		request.setTid(tid);
		request.setGet_new(1);
		ReplyListResponse onServer = (ReplyListResponse) TestSupport.call(ServerConfig.getUrlReplyList(), request,
				ReplyListResponse.class);
		// On the server the answer is nested under the one top-level reply, not a second reply of
		// the topic.
		assertEquals(1, onServer.getReplies().size());
		assertEquals("hello reply", onServer.getReplies().get(0).getReplySubs().get(0).getContent());
	}

	@Test
	public void likesAReplyOnceAndNotItsOwn() throws Exception {
		long tid = postTopic("likes", 0);
		AppState.getInstance().setSession(author);
		reply(tid, 0, "by the author");
		AppState.getInstance().setSession(reader);
		reply(tid, 0, "by the reader");
		final ViewTopicActivity activity = open(tid);
		CommentAdapter adapter = replies(activity, 2);

		// Replies come newest first, so row 0 is the reader's own reply, which stays disabled, and
		// row 1 is the author's.
		View mine = adapter.getView(0, null, null);
		assertFalse(mine.findViewById(R.id.praise_root).isEnabled());

		View theirs = adapter.getView(1, null, null);
		View praise = theirs.findViewById(R.id.praise_root);
		praise.performClick();
		// The count rises at once, before the server answers, which is checked at the end by
		// polling the reply list.
		assertEquals("1", ((TextView) theirs.findViewById(R.id.praise_text)).getText().toString());
		assertFalse(praise.isEnabled());
		// a rebound row stays liked
		View again = adapter.getView(1, null, null);
		assertFalse(again.findViewById(R.id.praise_root).isEnabled());
		assertEquals("1", ((TextView) again.findViewById(R.id.praise_text)).getText().toString());

		final ReplyListRequest request = new ReplyListRequest();
		request.setTid(tid);
		request.setGet_new(1);
		// The server lists newest first as well, so index 1 is the author's reply the reader
		// liked.
		TestSupport.waitFor(() -> ((ReplyListResponse) TestSupport.call(ServerConfig.getUrlReplyList(), request,
				ReplyListResponse.class)).getReplies().get(1).getLikeCount() == 1);
	}

	@Test
	public void pagesRepliesAndOpensSubRepliesByFloor() throws Exception {
		long tid = postTopic("many", 0);
		// This gives 23 top-level replies, reply 0 to reply 22, and 24 sub replies, all under
		// reply 0.
		long first = reply(tid, 0, "reply 0");
		for (int i = 1; i < 23; i++) {
			reply(tid, 0, "reply " + i);
		}
		for (int i = 1; i <= 24; i++) {
			reply(tid, first, "sub " + i);
		}
		final ViewTopicActivity activity = open(tid);
		// The first page holds 20 replies, the newest, reply 22, on top.
		final CommentAdapter adapter = replies(activity, 20);
		assertEquals("reply 22", ((TextView) adapter.getView(0, null, null).findViewById(R.id.content)).getText().toString());

		// scrolling to the end loads the older page
		ListView list = TestSupport.find(fragment(activity, ReplyListFragment.class).getView(), ListView.class);
		// The scroll listener is called directly with rows 19 and 20 visible, which reaches the
		// end of the 20 loaded rows; the older page adds the last 3, giving 23.
		shadowOf(list).getOnScrollListener().onScroll(list, 19, 2, list.getCount());
		TestSupport.waitFor(() -> adapter.getCount() == 23);
		View oldest = adapter.getView(22, null, null);
		assertEquals("reply 0", ((TextView) oldest.findViewById(R.id.content)).getText().toString());
		assertEquals(activity.getString(R.string.view_more_comments, 22),
				((TextView) oldest.findViewById(R.id.more)).getText().toString());

		// "more" opens all sub replies of that reply, numbered by floor, a page at a time
		oldest.findViewById(R.id.more).performClick();
		final View panel = activity.findViewById(R.id.sub_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		final ListView subList = (ListView) activity.findViewById(R.id.sub_list);
		final CommentAdapter subs = (CommentAdapter) subList.getAdapter();
		// the reply, 20 subs and a "more" row below
		waitDelayed(() -> subs.getCount() == 22);
		// Position 0 is the reply itself, so floor numbering starts at 1 on position 1.
		assertEquals("1", ((TextView) subs.getView(1, null, subList).findViewById(R.id.floor)).getText().toString());
		assertEquals("20", ((TextView) subs.getView(20, null, subList).findViewById(R.id.floor)).getText().toString());
		subs.getView(21, null, subList).findViewById(R.id.more).performClick();
		// After the second page all 24 subs are in and the more row is gone: 1 reply plus 24 subs
		// makes 25.
		waitDelayed(() -> subs.getCount() == 25);
		assertEquals("sub 24", ((TextView) subs.getView(24, null, subList).findViewById(R.id.comment)).getText().toString());

		// with no sub reply chosen, a reply sent from the panel answers the topic: the list gets it
		send(activity, "to the topic");
		// The top-level list grows from 23 to 24 while the panel keeps its 25 rows.
		waitDelayed(() -> adapter.getCount() == 24);
		assertEquals(25, subs.getCount());
		// Back closes the open panel rather than leaving the screen.
		activity.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		// The new reply sits on top, so reply 0 moves from row 22 to row 23 and still offers its
		// sub replies.
		assertEquals(activity.getString(R.string.view_more_comments, 22),
				((TextView) adapter.getView(23, null, null).findViewById(R.id.more)).getText().toString());
	}

	/** Like TestSupport.waitFor, also running what the main looper holds for later. */
	static void waitDelayed(BooleanSupplier condition) throws Exception {
		// Gives up after 10 s; the condition is tested before any idling, so one already true
		// returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
			// Advancing the main looper's clock by 200 ms runs tasks posted with a delay, and the
			// 20 ms sleep lets background loads progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
	}

	/**
	 * Searches depth first for a TextView showing exactly this text; only that view's own
	 * visibility is tested, not its parents'.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		// A view that is not a ViewGroup ends the loop at once, so leaves are checked only by the
		// test above.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
