/*
 * Drives the signed-in user's "my posts" screen against the local server, with topics, replies and
 * favourites seeded through real requests before the activity starts. The helper open builds the
 * activity from an intent carrying the user's uid and nickname. The helper page finds a pager
 * page's view by fragment type; it returns null until that fragment has been added, so every wait
 * checks for null first. Both tests reset the shared AppState first, because the favourites list
 * lives in its storage and would otherwise carry over between tests.
 */
package net.bravilix.witness.lists;

import static net.bravilix.witness.lists.ListsSeed.adapter;
import static net.bravilix.witness.lists.ListsSeed.list;
import static net.bravilix.witness.lists.ListsSeed.login;
import static net.bravilix.witness.lists.ListsSeed.postTopic;
import static net.bravilix.witness.lists.ListsSeed.reply;
import static net.bravilix.witness.lists.ListsSeed.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.RefreshListHolder;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.TopicFavAddRequest;
import net.bravilix.witness.protocol.bean.TopicFavListRequest;
import net.bravilix.witness.protocol.bean.TopicFavListResponse;
import net.bravilix.witness.protocol.json_obj.TopicLite1;
import net.bravilix.witness.ui.activity.MyCollectionActivity;
import net.bravilix.witness.ui.activity.MyTieziActivity;
import net.bravilix.witness.ui.activity.ViewTopicActivity;
import net.bravilix.witness.ui.adapter.CountLabelHelper;
import net.bravilix.witness.ui.adapter.ReplyUserAdapter;
import net.bravilix.witness.ui.adapter.TopicListAdapter;
import net.bravilix.witness.ui.discussion.MyReplyFragment;
import net.bravilix.witness.ui.discussion.MyTopicFragment;

/**
 * A user's posts against the local server: the topics, replies and favourites pages, opening a
 * topic, and the favourites' paging and removal.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

	@Before
	public void setUp() {
		// Clears the singleton's session and cached lists so each test starts with nobody logged
		// in and nothing loaded.
		AppState.getInstance().reset();
	}

	static MyTieziActivity open(NotificationListener user) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTieziActivity.class);
		// The screen is opened for a given user, so it needs the same uid and nickname that login
		// returned.
		intent.putExtra("uid", uid(user));
		intent.putExtra("nickname", user.getUserInfo().getNickname());
		// setup() runs the activity through create, start and resume, so its pager fragments are
		// added before this returns.
		return Robolectric.buildActivity(MyTieziActivity.class, intent).setup().get();
	}

	static View page(MyTieziActivity activity, Class<?> type) {
		// Scans every added fragment and returns the first whose class matches, because the pager
		// gives its pages no ids to look up.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		// Null means the page's fragment is not added yet, which is normal just after start or
		// after switching pages.
		return null;
	}

	static void fav(long tid) {
		TopicFavAddRequest request = new TopicFavAddRequest();
		request.setTid(tid);
		// Sent as the currently logged-in session, so it favourites the topic for whoever logged
		// in last.
		ListsSeed.call(ServerConfig.getUrlTopicFavAdd(), request);
	}

	@Test
	public void showsMyTopicsRepliesAndFavouritesAndOpensATopic() throws Exception {
		NotificationListener me = login();
		// Posted in this order, so "second" is the newer topic and is expected first on the topics
		// page.
		long first = postTopic("first");
		long second = postTopic("second");
		reply(first, "my reply");
		fav(first);
		final MyTieziActivity activity = open(me);
		assertEquals(activity.getString(R.string.my_tiezi),
				((TextView) activity.findViewById(R.id.title_text)).getText().toString());

		// Polls until the topics page has both topics and the replies page has the single reply;
		// the replies page is read in the same pass because both load when the activity starts.
		TestSupport.waitFor(() -> page(activity, MyTopicFragment.class) != null
				&& ((CountLabelHelper) adapter(page(activity, MyTopicFragment.class))).getDataCount() == 2
				&& ((ReplyUserAdapter) adapter(page(activity, MyReplyFragment.class))).getDataCount() == 1);
		CountLabelHelper topics = (CountLabelHelper) adapter(page(activity, MyTopicFragment.class));
		// Index 0 holds the newest topic, so the list is sorted newest first.
		assertEquals(second, ((TopicLite1) topics.getDataItem(0)).getTid());

		// a row opens the topic, for result 2010
		topics.getView(0, null, list(page(activity, MyTopicFragment.class))).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ViewTopicActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(second, opened.intent.getLongExtra("tid", 0));
		assertEquals(2010, opened.requestCode);

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		TestSupport.waitFor(() -> page(activity, MyCollectionActivity.class) != null
				&& ((TopicListAdapter) adapter(page(activity, MyCollectionActivity.class))).getCount() == 1);
	}

	@Test
	public void favouritesLoadOlderAndRemoveOne() throws Exception {
		NotificationListener me = login();
		// Twenty-two favourites is two more than the first page of 20, which leaves exactly two
		// for loadOlder to fetch.
		for (int i = 0; i < 22; i++) {
			fav(postTopic("fav" + i));
		}
		final MyTieziActivity activity = open(me);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		// The favourites page and this test share the same holder in AppState's storage, so
		// waiting on it follows what the page shows.
		final RefreshListHolder<TopicLite1> favs = AppState.getInstance().getStorage().getFavoriteTopics();
		TestSupport.waitFor(() -> favs.getItems().size() == 20);
		assertTrue(favs.hasOlder());
		// Fetches the next older batch: 20 + 2 = 22 items, after which the holder reports nothing
		// older.
		favs.loadOlder();
		TestSupport.waitFor(() -> favs.getItems().size() == 22);
		assertFalse(favs.hasOlder());
		// The oldest favourite, fav0, ends up last at index 21, which confirms older items are
		// added at the end.
		assertEquals("fav0", favs.getItems().get(21).getTitle());

		// a long press on the newest asks, and "sure" removes it here and on the server
		final ListView list = list(page(activity, MyCollectionActivity.class));
		// Waits until the ListView has laid out rows, so getChildAt(0) below returns a real row
		// view.
		TestSupport.waitFor(() -> list.getChildCount() > 1);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the removal dialog; its positive button sends the delete for the row that was
		// pressed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> favs.getItems().size() == 21);
		// Row 0 held fav21, the newest favourite; with it gone, fav20 moves to the top of the
		// holder and of the adapter.
		assertEquals("fav20", favs.getItems().get(0).getTitle());
		assertEquals(21, ((TopicListAdapter) adapter(page(activity, MyCollectionActivity.class))).getCount());
		TopicFavListRequest request = new TopicFavListRequest();
		// Asks the server for the newest favourites, which shows the removal reached the server as
		// well as the local list.
		request.setGet_new(1);
		TopicFavListResponse onServer = (TopicFavListResponse) TestSupport.call(ServerConfig.getUrlTopicFavList(),
				request, TopicFavListResponse.class);
		assertEquals("fav20", onServer.getNew_list().getTopics().get(0).getTitle());
	}
}
