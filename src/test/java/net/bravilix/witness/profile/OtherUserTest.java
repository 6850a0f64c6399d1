/*
 * Drives ViewUserInfoActivity under Robolectric with a live server session. It logs in one
 * account, keeps its UserInfo, logs in again and views that first user from the new session.
 * Follow and unfollow are checked on the button label, and the screen is reopened to see what came
 * back from the server. The chat button's started intent is inspected, blocking hides the block
 * view, and a screen opened with from_chat finishes instead. Every opening waits for the chat
 * button to enable, which the test treats as the loaded state.
 */
package net.bravilix.witness.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.activity.ChatActivity;
import net.bravilix.witness.ui.activity.ViewUserInfoActivity;

/**
 * Another user's profile: read with user/view, follow and unfollow, block, chat (and back to the
 * chat it came from).
 */
@RunWith(RobolectricTestRunner.class)
public class OtherUserTest {

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The uid and from_chat extras select whose profile shows and what the chat button does; the
	 * wait makes every caller read the screen only after it has enabled chat.
	 */
	static ViewUserInfoActivity open(long uid, boolean fromChat) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewUserInfoActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("from_chat", fromChat);
		ViewUserInfoActivity screen = Robolectric.buildActivity(ViewUserInfoActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> screen.findViewById(R.id.chat).isEnabled());
		return screen;
	}

	@Test
	public void followsBlocksAndChatsWithAnotherUser() throws Exception {
		TestSupport.loginFreshUser("secret1");
		UserInfo other = AppState.getInstance().getUserInfo();
		// The second login replaces the session, so the screen below is seen from that session,
		// not by the user it shows.
		TestSupport.loginFreshUser("secret1");

		ViewUserInfoActivity screen = open(other.getUserid(), false);
		assertEquals(other.getNickname(), ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		assertEquals(other.getUsername(), ((TextView) screen.findViewById(R.id.witness_id)).getText().toString());
		Button follow = (Button) screen.findViewById(R.id.follow);
		assertEquals(string(R.string.view_user_follow), follow.getText().toString());
		follow.performClick();
		// Following runs asynchronously, so the label is polled until it flips rather than read
		// right after the click.
		TestSupport.waitFor(() -> string(R.string.view_user_unfollow).equals(follow.getText().toString()));
		// the server keeps it
		assertEquals(string(R.string.view_user_unfollow),
				((Button) open(other.getUserid(), false).findViewById(R.id.follow)).getText().toString());
		// Unfollowing puts the relation back, so a rerun starts from the follow label again.
		follow.performClick();
		TestSupport.waitFor(() -> string(R.string.view_user_follow).equals(follow.getText().toString()));

		screen.findViewById(R.id.chat).performClick();
		// Opened with from_chat false, the chat button starts ChatActivity carrying the viewed
		// uid.
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(other.getUserid(), chat.getLongExtra("uid", 0));

		View block = screen.findViewById(R.id.block);
		block.performClick();
		TestSupport.waitFor(() -> block.getVisibility() == View.GONE);
		// The reopened screen also hides the block view, so the block took effect beyond the
		// screen that was clicked.
		assertEquals(View.GONE, open(other.getUserid(), false).findViewById(R.id.block).getVisibility());

		ViewUserInfoActivity fromChat = open(other.getUserid(), true);
		fromChat.findViewById(R.id.chat).performClick();
		// Opened with from_chat true, the same button finishes the profile screen, returning to
		// the chat that opened it.
		assertTrue(fromChat.isFinishing());
	}
}
