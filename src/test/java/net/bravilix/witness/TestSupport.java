/*
 * Helpers for tests that run the app against a live local server: unique phone numbers, SMS codes
 * read from the server log named by the witness.server.log system property, registration and login
 * through the app's own network classes on the calling thread, main-looper polling, view-tree
 * search and EventBus cleanup of a home screen.
 */
package net.bravilix.witness;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import net.bravilix.witness.data.LoginHandler;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.LoginType;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.data.message.HttpRequest;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.GetVerifyCodeRequest;
import net.bravilix.witness.protocol.bean.LoginRequest;
import net.bravilix.witness.protocol.bean.LoginResponse;
import net.bravilix.witness.protocol.bean.RegisterRequest;
import net.bravilix.witness.protocol.bean.RegisterResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.ui.activity.MainActivity;
import net.bravilix.witness.ui.discussion.TopicsFragment;

import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

/**
 * Shared test helpers: fresh accounts on the local server (its SMS codes are read from its log),
 * login through the app's own LoginHandler, and waiting for the main looper.
 */
public class TestSupport {

	/**
	 * Seeded from the clock so separate runs start at different numbers, and shared by all tests
	 * in this JVM.
	 */
	static final AtomicLong counter = new AtomicLong(System.nanoTime() % 100000000L);

	/** A phone number no other test uses in this server run: 1 and ten digits. */
	public static String freshPhone() {
		// The nine digits are (counter * 7919 + pid) mod 10^9, zero-padded: counter 5 and pid 100
		// give 39695, padded to 000039695, so the result is 13 and nine digits, which passes
		// Validator.isPhone.
		return "13" + String.format("%09d", (counter.incrementAndGet() * 7919 + ProcessHandle.current().pid()) % 1000000000L);
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle() runs only tasks already due and never moves the clock, unlike AppLauncher's
			// waitFor, so delayed posts are not forced.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is real time and checked after the condition, so a condition that turns
			// true in the last round still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The first view of this type in the tree under v (v itself first), or null. */
	public static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		// Depth-first, children in index order; the loop condition ends at once for a view that is
		// not a group.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The last SMS code the server logged for this mobile ("SMS <mobile> <code>"). */
	public static String smsCode(String mobile) throws Exception {
		// The trailing space keeps a number from matching a longer number that starts with it.
		String prefix = "SMS " + mobile + " ";
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			List<String> lines = Files.readAllLines(Paths.get(System.getProperty("witness.server.log")), StandardCharsets.UTF_8);
			// Reads the whole log each round and scans from the end, so the newest code wins when
			// one number received several.
			for (int i = lines.size() - 1; i >= 0; i--) {
				if (lines.get(i).startsWith(prefix)) {
					return lines.get(i).substring(prefix.length()).trim();
				}
			}
			// Retries every 50 ms for up to 10 s while the server writes its log.
			Thread.sleep(50);
		}
		throw new AssertionError("no SMS code for " + mobile);
	}

	/** Calls the server on this thread through the app's NetworkTask; the answer, or null. */
	public static Object call(String url, Object request, Class<?> responseClass) {
		// A one-slot array lets the anonymous handler hand back its value.
		final Object[] answer = new Object[1];
		new NetworkTask(url, request, responseClass, new ResponseHandler() {
			@Override
			public void onResponse(int error, Object req, Object response) {
				answer[0] = response;
			}
		}).run();
		return answer[0];
	}

	/** Registers a new phone account with this password on the server. */
	public static void register(String phone, String password) throws Exception {
		GetVerifyCodeRequest codeRequest = new GetVerifyCodeRequest();
		codeRequest.setMobile(phone);
		codeRequest.setType(0);
		Response sent = (Response) call(ServerConfig.getUrlGetCode(), codeRequest, Response.class);
		// A code is requested first so the server logs one for smsCode to find; any result other
		// than 100 counts as failure.
		if (sent == null || sent.getResult() != 100) {
			throw new AssertionError("no code sent to " + phone);
		}
		RegisterRequest request = new RegisterRequest();
		request.setAccount(phone);
		request.setPassword(password);
		request.setLang("zh");
		request.setType(LoginType.PHONE.code);
		// smsCode blocks until the code shows up in the log or 10 s pass.
		request.setCode(smsCode(phone));
		RegisterResponse registered = (RegisterResponse) call(ServerConfig.getUrlRegister(), request, RegisterResponse.class);
		if (registered == null || registered.getResult() != 100) {
			throw new AssertionError("register failed for " + phone);
		}
	}

	/** A phone session with these credentials, not yet logged in. */
	public static NotificationListener phoneSession(String phone, String password) {
		NotificationListener session = new NotificationListener();
		session.setLoginType(LoginType.PHONE);
		session.setPhone(phone);
		session.setPassword(password);
		return session;
	}

	/** Registers a fresh user and logs it in as the app does (LoginHandler); returns its phone. */
	public static String loginFreshUser(String password) throws Exception {
		String phone = freshPhone();
		register(phone, password);
		NotificationListener session = phoneSession(phone, password);
		// The session goes into AppState before the request runs; success is judged afterward by
		// AppState.isLoggedIn(), not by the response.
		AppState.getInstance().setSession(session);
		LoginRequest request = new LoginRequest();
		request.setAccount(phone);
		request.setType(LoginType.PHONE.code);
		request.setPassword(password);
		// HttpRequest.run() is also called directly, on this thread, before the check.
		new HttpRequest(ServerConfig.getUrlLogin(), request, LoginResponse.class, new LoginHandler()).run();
		if (!AppState.getInstance().isLoggedIn()) {
			throw new AssertionError("login failed for " + phone);
		}
		return phone;
	}

	/**
	 * Ends a home map tab as MainActivity's onDestroy does and takes its map and list (and the
	 * activity) off the EventBus, which the app does for the activity only in its onDestroy: its
	 * home lives as long as the process.
	 * Left there, every later map load reaches the old lists, whose requests fill the app's small
	 * task queue until the current list's request is dropped.
	 */
	public static void leaveHome(Object home) {
		if (home instanceof MainActivity) {
			EventBus.getDefault().unregister(home);
			// A MainActivity is unsubscribed and replaced by its private mapFragment field, read
			// by reflection; anything else passed in must already be a TopicsFragment for the cast
			// below.
			home = ReflectionHelpers.getField(home, "mapFragment");
		}
		TopicsFragment topics = (TopicsFragment) home;
		// refreshMap runs while the map and list fragments are still subscribed; only after it are
		// both removed.
		topics.refreshMap();
		EventBus.getDefault().unregister(topics.getMapFragment());
		EventBus.getDefault().unregister(ReflectionHelpers.getField(topics, "listFragment"));
	}
}
