/*
 * Static helpers for the list tests. login and as move AppState's session from one user to
 * another, so each request that follows is made as that user. postTopic, reply and call send
 * requests through TestSupport and fail the test at once unless the response's result is 100.
 * adapter and list find the first ListView under a view and unwrap the header/footer wrapper, so
 * callers get the app's own adapter and its item positions.
 */
package net.bravilix.witness.lists;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.PublishReplyRequest;
import net.bravilix.witness.protocol.bean.PublishReplyResponse;
import net.bravilix.witness.protocol.bean.PublishTopicRequest;
import net.bravilix.witness.protocol.bean.PublishTopicResponse;
import net.bravilix.witness.protocol.bean.Response;

/**
 * Data for the list tests, made on the local server as one user or another, and the adapter behind
 * a screen's list.
 */
class ListsSeed {

	/** Logs a fresh user in (it becomes the session) and returns its session. */
	static NotificationListener login() throws Exception {
		TestSupport.loginFreshUser("pw123456");
		return AppState.getInstance().getSession();
	}

	/** Makes this user's session the app's, for the requests that follow. */
	static void as(NotificationListener session) {
		AppState.getInstance().setSession(session);
	}

	static long uid(NotificationListener session) {
		// Reads the uid from the session's user info, so the session must already hold a logged-in
		// user.
		return session.getUserInfo().getUserid();
	}

	static void ok(Object response) {
		// Any result other than 100 fails with both values shown; a response that is not a
		// Response throws ClassCastException.
		assertEquals(100, ((Response) response).getResult());
	}

	static long postTopic(String title) {
		PublishTopicRequest request = new PublishTopicRequest();
		request.setTitle(title);
		request.setContent(title);
		// Fixed coordinates, so every posted topic lands at the same place.
		request.setLatE6(31230000);
		request.setLonE6(121470000);
		PublishTopicResponse response = (PublishTopicResponse) TestSupport.call(ServerConfig.getUrlPublishTopic(),
				request, PublishTopicResponse.class);
		ok(response);
		return response.getTid();
	}

	static long reply(long tid, String content) {
		PublishReplyRequest request = new PublishReplyRequest();
		request.setTid(tid);
		request.setContent(content);
		PublishReplyResponse response = (PublishReplyResponse) TestSupport.call(ServerConfig.getUrlPublishReply(),
				request, PublishReplyResponse.class);
		ok(response);
		return response.getId();
	}

	static void call(String url, Object request) {
		ok(TestSupport.call(url, request, Response.class));
	}

	/** The app's adapter behind the first list under root (the footer left out). */
	static ListAdapter adapter(View root) {
		ListAdapter adapter = list(root).getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once a header or footer is added;
		// unwrapping keeps item positions those of the app's adapter.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static ListView list(View root) {
		// Null when no ListView is under root, and adapter() then throws.
		return TestSupport.find(root, ListView.class);
	}
}
