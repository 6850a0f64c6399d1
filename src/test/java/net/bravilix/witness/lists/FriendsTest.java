/*
 * Checks the relation screens and FriendManager against the local server. Users are made with
 * ListsSeed.login and switched with as, relations are set by direct modify-friend requests through
 * relate, and screens are read through their fragments' list adapters. FriendManager is a
 * singleton shared by all tests, so setUp resets AppState and zeroes each cache's refresh time
 * before any list is read. One case calls updateRelation directly, without the server, to see how
 * each relation moves a user between id lists and caches; another writes the relations file by
 * hand to test its age limit.
 */
package net.bravilix.witness.lists;

import static net.bravilix.witness.lists.ListsSeed.adapter;
import static net.bravilix.witness.lists.ListsSeed.as;
import static net.bravilix.witness.lists.ListsSeed.list;
import static net.bravilix.witness.lists.ListsSeed.login;
import static net.bravilix.witness.lists.ListsSeed.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.FriendManager;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ChangeFriendListRequest;
import net.bravilix.witness.protocol.bean.GetFriendIDListRequest;
import net.bravilix.witness.protocol.bean.GetFriendIDListResponse;
import net.bravilix.witness.ui.activity.BlackListActivity;
import net.bravilix.witness.ui.activity.FriendListActivity;
import net.bravilix.witness.ui.adapter.FriendAdapter;
import net.bravilix.witness.ui.discussion.FollowerListFragment;
import net.bravilix.witness.ui.discussion.FollowingListFragment;
import net.bravilix.witness.ui.discussion.FriendListFragment;

/**
 * Relations against the local server: a user's friends, followers and following, the black list
 * and removing from it, and how FriendManager keeps the relation lists and the black list file.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Relation type codes; follower and following combine by bitwise OR in a Friend's type, as
	 * relationUpdatesMoveUsersBetweenTheLists checks.
	 */
	static final int FOLLOWER = Friend.Type.TYPE_FOLLOWER.value;
	static final int FOLLOWING = Friend.Type.TYPE_FOLLOWING.value;
	static final int FRIEND = Friend.Type.TYPE_FRIEND.value;
	static final int BLACK = Friend.Type.TYPE_BLACK_LIST.value;

	/**
	 * The singleton instance, so its lists, caches and file carry over from test to test.
	 */
	FriendManager manager = FriendManager.getInstance();

	@Before
	public void setUp() {
		AppState.getInstance().reset();
		// the lists of an earlier test's user count as out of date
		for (int type : new int[] { FOLLOWER, FOLLOWING, FRIEND, BLACK }) {
			manager.getFriendCache(type).lastRefreshTime = 0;
		}
	}

	static void relate(int type, int action, long uid) {
		ChangeFriendListRequest request = new ChangeFriendListRequest();
		request.setType(type);
		request.setAction(action);
		request.setUid(uid);
		// Fails the test unless the server answers with result 100.
		ListsSeed.call(ServerConfig.getUrlModifyFriend(), request);
	}

	static int shown(View page) {
		// -1 while the fragment has no view or its list has no adapter yet, so waits comparing
		// with 1 or 2 stay false until data is bound.
		return page == null || adapter(page) == null ? -1 : ((FriendAdapter) adapter(page)).getDataCount();
	}

	static View page(FriendListActivity activity, Class<?> type) {
		// Matches the exact class, not subclasses, and returns the fragment's view, which is null
		// before that view exists.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.getClass() == type) {
				return f.getView();
			}
		}
		return null;
	}

	static Friend friend(long uid) {
		Friend f = new Friend();
		f.setUid(uid);
		return f;
	}

	@Test
	public void listsAUsersFriendsFollowersAndFollowing() throws Exception {
		NotificationListener me = login();
		NotificationListener a = login();
		NotificationListener b = login();
		as(me);
		// me follows a and b, and a follows me back, so me has one friend (a), one follower (a)
		// and two followed users.
		relate(FOLLOWING, 1, uid(a));
		relate(FOLLOWING, 1, uid(b));
		as(a);
		relate(FOLLOWING, 1, uid(me));
		as(me);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendListActivity.class);
		intent.putExtra("uid", uid(me));
		final FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> shown(page(activity, FriendListFragment.class)) == 1
				&& shown(page(activity, FollowerListFragment.class)) == 1);
		assertEquals(uid(a), ((Friend) adapter(page(activity, FriendListFragment.class)).getItem(0)).getUid());
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		TestSupport.waitFor(() -> shown(page(activity, FollowingListFragment.class)) == 2);
		// newest first
		assertEquals(uid(b), ((Friend) adapter(page(activity, FollowingListFragment.class)).getItem(0)).getUid());
	}

	@Test
	public void listsOfAnUnknownUserShowTheServersError() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendListActivity.class);
		// A uid with no account on the local server; the screen must show the server's error as an
		// alert.
		intent.putExtra("uid", 999999999L);
		Robolectric.buildActivity(FriendListActivity.class, intent).setup();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.accoun_not_exist),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void blackListRemovesAUserHereOnTheServerAndInTheFile() throws Exception {
		NotificationListener me = login();
		NotificationListener a = login();
		NotificationListener b = login();
		as(me);
		relate(BLACK, 1, uid(a));
		relate(BLACK, 1, uid(b));

		// Shows the session user's black list, which is me's after as(me).
		final BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		final View content = activity.findViewById(R.id.content);
		// Waits for both the screen's two rows and the manager's two ids, since the two are filled
		// separately.
		TestSupport.waitFor(() -> list(content) != null && ((FriendAdapter) adapter(content)).getDataCount() == 2
				&& manager.getBlackIds().size() == 2);

		FriendAdapter adapter = (FriendAdapter) adapter(content);
		// Row order is not fixed, so a's row is found by uid.
		int row = ((Friend) adapter.getItem(0)).getUid() == uid(a) ? 0 : 1;
		// getView builds a fresh row for that position and its action button is clicked; the
		// removal must then reach the list, the manager, the server and the file.
		adapter.getView(row, null, list(content)).findViewById(R.id.action).performClick();
		TestSupport.waitFor(() -> ((FriendAdapter) adapter(content)).getDataCount() == 1);

		assertEquals(Arrays.asList(uid(b)), manager.getBlackIds());
		GetFriendIDListRequest request = new GetFriendIDListRequest();
		request.setType(BLACK);
		// Reads me's black list straight from the server to confirm that the removal was sent
		// there.
		GetFriendIDListResponse onServer = (GetFriendIDListResponse) TestSupport.call(ServerConfig.getUrlFriendLite(),
				request, GetFriendIDListResponse.class);
		assertEquals(Arrays.asList(uid(b)), onServer.getUids());
		// The relations file sits in the cache directory, in a folder named after the user's uid.
		String file = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(),
				uid(me) + "/relations").toPath()), StandardCharsets.UTF_8);
		// The remaining id must appear as a one-element JSON array; the file text serves as the
		// failure message.
		assertTrue(file, file.contains("[" + uid(b) + "]"));
	}

	@Test
	public void relationUpdatesMoveUsersBetweenTheLists() {
		// following someone who follows me makes a friend; blocking ends following and friendship
		manager.getIds(FOLLOWER).clear();
		manager.getIds(FOLLOWING).clear();
		manager.getIds(FRIEND).clear();
		manager.getFriendCache(FOLLOWER).clear();
		manager.getFriendCache(FOLLOWING).clear();
		manager.getFriendCache(FRIEND).clear();
		Friend f = friend(77);
		// Adding 77 as follower and then as following sets both bits on f and puts 77 in the
		// friend ids and the friend cache.
		manager.updateRelation(FOLLOWER, ChangeFriendListRequest.Action.ADD.value, 77, f);
		manager.updateRelation(FOLLOWING, ChangeFriendListRequest.Action.ADD.value, 77, f);
		assertEquals(FOLLOWER | FOLLOWING, f.getType());
		assertEquals(Arrays.asList(77L), manager.getIds(FRIEND));
		assertEquals(f, manager.getFriendCache(FRIEND).findById(77));

		// Blocking drops the following bit and the friendship but keeps the follower bit and the
		// follower cache entry.
		manager.updateRelation(BLACK, ChangeFriendListRequest.Action.ADD.value, 77, f);
		assertEquals(FOLLOWER, f.getType());
		assertTrue(manager.getBlackIds().contains(77L));
		assertFalse(manager.getIds(FOLLOWING).contains(77L));
		assertFalse(manager.getIds(FRIEND).contains(77L));
		assertEquals(f, manager.getFriendCache(FOLLOWER).findById(77));

		// following again takes the user off the black list
		manager.updateRelation(FOLLOWING, ChangeFriendListRequest.Action.ADD.value, 77, f);
		assertFalse(manager.getBlackIds().contains(77L));
		assertTrue(manager.getIds(FRIEND).contains(77L));

		// losing a follower ends the friendship too
		manager.updateRelation(FOLLOWER, ChangeFriendListRequest.Action.DELETE.value, 77, f);
		assertEquals(FOLLOWING, f.getType());
		assertFalse(manager.getIds(FRIEND).contains(77L));
		assertTrue(manager.getIds(FOLLOWING).contains(77L));
	}

	@Test
	public void blackListFileExpiresAfterEightHours() throws Exception {
		NotificationListener me = login();
		NotificationListener a = login();
		as(me);
		relate(BLACK, 1, uid(a));
		// the black ids asked for at login come in first
		Thread.sleep(500);
		TestSupport.waitFor(() -> true);
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), String.valueOf(uid(me)));
		dir.mkdirs();
		File file = new File(dir, "relations");

		// a fresh file is read as it is
		Files.write(file.toPath(), ("{\"blacks\":{\"ids\":[5,6],\"t\":" + System.currentTimeMillis() + "}}").getBytes());
		manager.loadRelations();
		assertEquals(Arrays.asList(5L, 6L), manager.getBlackIds());

		// one saved 9 hours ago is dropped for the server's list
		long old = System.currentTimeMillis() - 9 * 3600 * 1000L;
		Files.write(file.toPath(), ("{\"blacks\":{\"ids\":[8],\"t\":" + old + "}}").getBytes());
		manager.loadRelations();
		// Awaited because the server's list arrives after loadRelations returns.
		TestSupport.waitFor(() -> manager.getBlackIds().equals(Arrays.asList(uid(a))));
	}
}
