/*
 * Exercises chat end to end under Robolectric. The partner's phone is a Paho MqttClient that
 * publishes JSON to my alias topic and collects what the app publishes to the partner's topic.
 * setUp logs in a fresh user as me, registers and logs in the partner over HTTP, and connects the
 * partner's client; tearDown disconnects it. Tests observe the effects through the database, the
 * RecyclerView adapter, AppState's unread count, FriendManager and the notification manager. They
 * poll with TestSupport.waitFor because messages arrive on MQTT threads, and read private
 * ChatActivity state by reflection to know when loading has ended.
 */
package net.bravilix.witness.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.db.DatabaseManager;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.db.bean.Message;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.FriendManager;
import net.bravilix.witness.data.manager.LoginType;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ChangeFriendListRequest;
import net.bravilix.witness.protocol.bean.LoginRequest;
import net.bravilix.witness.protocol.bean.LoginResponse;
import net.bravilix.witness.data.message.MessageQueue;
import net.bravilix.witness.data.message.RecentMessageRequest;
import net.bravilix.witness.ui.activity.ChatActivity;
import net.bravilix.witness.ui.adapter.ChatMessageAdapter;
import net.bravilix.witness.ui.usercenter.RecentMessageFragment;

/**
 * Chat against the local server and MQTT broker: the messages tab, a conversation, sending and
 * receiving; plus the rules underneath (empty text, send failure, unread counting, paging, blocked
 * senders). The partner is a second account whose phone is a plain MQTT client here.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	long me;
	long partner;
	MqttClient partnerPhone;
	/**
	 * Filled on the MQTT callback thread and drained by the test with a timed poll, hence a
	 * thread-safe blocking queue.
	 */
	final BlockingQueue<String> partnerInbox = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		AppState.getInstance().reset(); // no unread counts of an earlier test's user
		TestSupport.loginFreshUser("secret1");
		me = AppState.getInstance().getUid();
		String phone = TestSupport.freshPhone();
		// Registered and logged in with the same bare string, so the two calls only need to agree
		// with each other.
		TestSupport.register(phone, "secret2");
		LoginRequest login = new LoginRequest();
		login.setAccount(phone);
		login.setType(LoginType.PHONE.code);
		login.setPassword("secret2");
		partner = ((LoginResponse) TestSupport.call(ServerConfig.getUrlLogin(), login, LoginResponse.class))
				.getUserinfo().getUserid();
		// A random client id keeps runs from clashing on the broker, and MemoryPersistence keeps
		// in-flight QoS 1 state off disk.
		partnerPhone = new MqttClient(System.getProperty("witness.broker"), "t-" + UUID.randomUUID(),
				new MemoryPersistence());
		partnerPhone.connect();
		// The app publishes my outgoing messages to this topic, as
		// sentTextReachesThePartnerAndIsMarkedSent shows.
		partnerPhone.subscribe("alias/" + partner, 1,
				(topic, m) -> partnerInbox.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
	}

	@After
	public void tearDown() throws Exception {
		// Disconnect comes first because Paho refuses to close a client that is still connected.
		partnerPhone.disconnect();
		partnerPhone.close();
	}

	/** The partner's phone sends me a text, as the app would. */
	void partnerSends(String text) throws Exception {
		// f carries the sender's uid and c the text, the same keys the app's own payload is
		// checked for; t is sent as 0.
		String payload = new JSONObject().put("t", 0).put("f", partner).put("c", text).toString();
		// QoS 1, not retained, so a later subscriber never receives an old message again.
		partnerPhone.publish("alias/" + me, payload.getBytes(StandardCharsets.UTF_8), 1, false);
	}

	List<Message> stored() {
		DatabaseManager db = DatabaseManager.getInstance();
		// The conversation is keyed by a session equal to the partner's uid, and ordering by _id
		// puts the first stored row at index 0.
		return db.query(Message.class, db.database, null, "session=?", new String[] { "" + partner }, null, null,
				"_id");
	}

	ChatActivity openChat() {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", partner)).setup().get();
		// The private loader field goes back to null once a database load ends, so waiting on it
		// keeps assertions from racing the first page.
		TestSupport.waitFor(() -> field(chat, "loader") == null);
		return chat;
	}

	static Object field(ChatActivity chat, String name) {
		try {
			java.lang.reflect.Field f = ChatActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(chat);
		} catch (Exception e) {
			// Wraps the checked reflection exceptions so the helper can be called inside waitFor
			// lambdas.
			throw new RuntimeException(e);
		}
	}

	static List<Message> shown(RecyclerView list) {
		// Reads the adapter's list, which is what the screen renders, not the database.
		return ((ChatMessageAdapter) list.getAdapter()).getMessages();
	}

	static EditText input(Activity chat) {
		return TestSupport.find(chat.findViewById(R.id.kv_bar), EditText.class);
	}

	static int count(RecyclerView list) {
		return list.getAdapter().getItemCount();
	}

	@Test
	public void receivedMessageIsStoredListedAndShownInTheConversation() throws Exception {
		// The fragment is driven by hand on a bare host Activity, without a fragment manager, so
		// its list is reached through the returned view.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RecentMessageFragment tab = new RecentMessageFragment();
		tab.onAttach(host);
		ViewGroup content = (ViewGroup) tab.onCreateView(host.getLayoutInflater(), null, null);
		// the tab's first read of the database is done (one racing the message would count it too)
		TestSupport.waitFor(() -> !(Boolean) ReflectionHelpers.getField(tab, "firstLoad"));

		partnerSends("hello");
		TestSupport.waitFor(() -> FriendManager.getInstance().getFriend(partner) != null); // looked up with user/view
		// Exactly one unread message, which relies on the tab's first database read having
		// finished before the send.
		TestSupport.waitFor(() -> AppState.getInstance().getCacheState().getUnreadCount() == 1);
		assertEquals("hello", stored().get(0).getContent());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polled because the notification is posted asynchronously after the message is stored.
		TestSupport.waitFor(() -> shadowOf(notifications).getNotification(111) != null);
		Intent tap = shadowOf(shadowOf(notifications).getNotification(111).contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(partner, tap.getLongExtra("uid", 0));
		assertEquals("notification", tap.getStringExtra("from"));
		// With SINGLE_TOP, tapping while the conversation is already on top reuses that activity
		// instead of stacking a new one.
		assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

		tab.reloadList();
		// The RecyclerView may only appear after loading, so both its presence and its single row
		// are polled.
		TestSupport.waitFor(() -> content.getChildAt(0) instanceof RecyclerView
				&& count((RecyclerView) content.getChildAt(0)) == 1);

		ChatActivity chat = openChat();
		RecyclerView list = chat.findViewById(R.id.messageList);
		TestSupport.waitFor(() -> count(list) == 1);
		// Opening the conversation marks its messages read and clears the unread count.
		assertEquals(0, AppState.getInstance().getCacheState().getUnreadCount());

		partnerSends("are you there?"); // the open conversation shows it at once
		TestSupport.waitFor(() -> count(list) == 2);
	}

	@Test
	public void sentTextReachesThePartnerAndIsMarkedSent() throws Exception {
		partnerSends("hello");
		TestSupport.waitFor(() -> FriendManager.getInstance().getFriend(partner) != null);
		ChatActivity chat = openChat();
		RecyclerView list = chat.findViewById(R.id.messageList);
		TestSupport.waitFor(() -> count(list) == 1);

		Button send = TestSupport.find(chat.findViewById(R.id.kv_bar), Button.class);
		send.performClick(); // empty: nothing is sent
		// Still only the received message, so the empty click stored nothing.
		assertEquals(1, stored().size());

		input(chat).setText("hi there");
		send.performClick();
		// Cleared right away on click, before any reply from the broker.
		assertEquals("", input(chat).getText().toString());
		// poll waits at most 10 seconds, so a message that never arrives fails the test instead of
		// blocking it.
		JSONObject got = new JSONObject(partnerInbox.poll(10, TimeUnit.SECONDS));
		assertEquals(me, got.getLong("f"));
		assertEquals("hi there", got.getString("c"));
		// Both the row count and the second row's status are polled, because the sent row is
		// stored and updated asynchronously.
		TestSupport.waitFor(() -> stored().size() == 2
				&& stored().get(1).getStatus() == Message.MessageStatus.MESSAGE_STATUS_OK.ordinal());
		assertEquals(2, count(list));
		TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
		View sent = list.findViewHolderForAdapterPosition(1).itemView; // my own row: text left of my avatar
		// Content ending at or left of the avatar's left edge is the outgoing layout, with the
		// avatar on the right.
		assertTrue(sent.findViewById(R.id.content).getRight() <= sent.findViewById(R.id.avatar).getLeft());
	}

	@Test
	public void sendFailureMarksTheMessageFailed() throws Exception {
		// Inserted directly so the conversation can open without an incoming message to create the
		// friend.
		Friend friend = new Friend();
		friend.setUid(partner);
		friend.setNickname("partner");
		DatabaseManager.getInstance().insert(friend, DatabaseManager.getInstance().friendTable);
		ChatActivity chat = openChat();
		String broker = System.getProperty("witness.broker");
		// Loopback port 1 is the broker the send now uses; the real value is restored in finally
		// so later tests reach the real broker.
		System.setProperty("witness.broker", "tcp://127.0.0.1:1");
		try {
			input(chat).setText("lost");
			TestSupport.find(chat.findViewById(R.id.kv_bar), Button.class).performClick();
			TestSupport.waitFor(() -> stored().size() == 1
					&& stored().get(0).getStatus() == Message.MessageStatus.MESSAGE_STATUS_FAIL.ordinal());
		} finally {
			System.setProperty("witness.broker", broker);
		}
		// reopened, a message left "sending" that is no longer queued shows as failed
		DatabaseManager.getInstance().updateColumn(DatabaseManager.getInstance().messageTable, "_id=?",
				new String[] { "" + stored().get(0).getId() }, "status",
				"" + Message.MessageStatus.MESSAGE_STATUS_SENDING.ordinal());
		// The row was forced back to SENDING in the database just before, so the failed status
		// shown comes from loading, not from the earlier failure.
		RecyclerView list = openChat().findViewById(R.id.messageList);
		assertEquals(Message.MessageStatus.MESSAGE_STATUS_FAIL.ordinal(), shown(list).get(0).getStatus());
	}

	/** Stores n messages from the partner, "old 0" the oldest. */
	void storeOldMessages(int n) {
		for (int i = 0; i < n; i++) {
			Message m = new Message();
			m.setSender(partner);
			m.setSession(partner);
			m.setContent("old " + i);
			// Times from 1000 upward give a strict order, with "old 0" first; sender and session
			// both being the partner makes every row incoming.
			m.setTime(1000 + i);
			m.setStatus(Message.MessageStatus.MESSAGE_STATUS_OK.ordinal());
			DatabaseManager.getInstance().insert(m, DatabaseManager.getInstance().messageTable);
		}
	}

	@Test
	public void historyIsPagedUnreadCountedAndBlockedSendersDropped() throws Exception {
		Friend friend = new Friend();
		friend.setUid(partner);
		friend.setNickname("partner");
		DatabaseManager.getInstance().insert(friend, DatabaseManager.getInstance().friendTable);
		storeOldMessages(25);
		// the stored unread messages count once the list is loaded from the database
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RecentMessageFragment tab = new RecentMessageFragment();
		tab.onAttach(host);
		Message last = stored().get(24);
		// Registers the partner's session with MessageQueue before the tab loads, so the tab has a
		// conversation whose 25 unread messages it counts.
		MessageQueue.getInstance().updateSession(last);
		tab.onCreateView(host.getLayoutInflater(), null, null);
		TestSupport.waitFor(() -> AppState.getInstance().getCacheState().getUnreadCount() == 25);

		ChatActivity chat = openChat();
		RecyclerView list = chat.findViewById(R.id.messageList);
		// The first page holds the newest 20 of 25, so the top row is "old 5" (25 - 20 = 5).
		assertEquals(20, count(list));
		assertEquals("old 5", shown(list).get(0).getContent());
		chat.loadMoreMessages();
		TestSupport.waitFor(() -> field(chat, "loader") == null);
		// The second load puts the remaining five, "old 0" to "old 4", in front.
		assertEquals(25, count(list));
		assertEquals("old 0", shown(list).get(0).getContent());
		chat.loadMoreMessages();
		TestSupport.waitFor(() -> field(chat, "loader") == null);
		// A third load finds nothing older and sets hasMore to false.
		assertEquals(false, field(chat, "hasMore"));

		// read: the count drops, in memory and in the database
		assertEquals(0, AppState.getInstance().getCacheState().getUnreadCount());
		// Clearing the cached state and rebuilding it through RecentMessageRequest rereads the
		// count, so zero here comes from the database.
		AppState.getInstance().setCacheState(null);
		boolean[] loaded = new boolean[1];
		new RecentMessageRequest(null, (e, req, data) -> loaded[0] = true).execute();
		TestSupport.waitFor(() -> loaded[0]);
		assertEquals(0, AppState.getInstance().getCacheState().getUnreadCount());

		// After the partner is black-listed, the message below must not be stored.
		FriendManager.getInstance().updateRelation(Friend.Type.TYPE_BLACK_LIST.value,
				ChangeFriendListRequest.Action.ADD.value, partner, null);
		partnerSends("spam");
		// A fixed sleep is used because there is no event to wait for when nothing should happen;
		// the stored count staying at 25 shows the message was dropped.
		Thread.sleep(1000);
		TestSupport.waitFor(() -> true);
		assertEquals(25, stored().size());
	}

	@Test
	public void olderMessagesLoadAboveTheOnesInView() throws Exception {
		Friend friend = new Friend();
		friend.setUid(partner);
		DatabaseManager.getInstance().insert(friend, DatabaseManager.getInstance().friendTable);
		storeOldMessages(25);
		ChatActivity chat = openChat();
		RecyclerView list = chat.findViewById(R.id.messageList);
		LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
		list.scrollToPosition(0); // at the top, where the list asks for older messages
		// Idling the main looper lets the scroll and layout finish before visible positions are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, rows.findFirstVisibleItemPosition());
		chat.loadMoreMessages();
		TestSupport.waitFor(() -> field(chat, "loader") == null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// "old 5", on top before, is now row 5 and still in view
		assertEquals("old 5", shown(list).get(5).getContent());
		// Row 5 lying between the first and last visible positions shows the list kept the earlier
		// rows in view instead of jumping to the newly loaded ones.
		assertTrue(rows.findFirstVisibleItemPosition() <= 5 && rows.findLastVisibleItemPosition() >= 5);
	}
}
