/*
 * load() does the blocking work and answer() delivers it; subclasses override one or the other to
 * fill caches first or to skip the network. The error and response fields carry the outcome from
 * load() to answer(), so they are only meaningful after load() returns. cancel() only sets a flag:
 * a send under way still completes, but answer() then stays silent.
 */
package net.bravilix.witness.data.message;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.network.NetworkUtils;

import net.bravilix.witness.App;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.TaskExecutor;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.bean.Request;
import net.bravilix.witness.protocol.bean.Response;

/**
 * One call to the server: the request bean goes out as a JSON body, the JSON answer is read into
 * responseClass and handed to the handler with an error code (0 answer, 1 no network, 2 network
 * error, 3 timeout, 4 data error, 5 server error). execute()/start() answer on the main thread,
 * run() on the calling one. An answer of 401 logs in again and sends the request once more.
 */
public class NetworkTask implements Runnable {

	static final ObjectMapper mapper = new ObjectMapper();

	static {
		// Lets the server add fields the response beans lack without the read failing with error
		// 4.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	final String url;
	final Object request;
	final Class<?> responseClass;
	final ResponseHandler handler;

	/**
	 * Milliseconds to sleep in load() before sending; zero or less sends at once.
	 */
	long delay;
	/**
	 * Volatile because cancel() is called from the main thread while load() and answer() read it
	 * on other threads.
	 */
	volatile boolean cancelled;

	int error;
	Object response;

	public NetworkTask(String url, Object request, Class<?> responseClass, ResponseHandler handler) {
		this.url = url;
		this.request = request;
		this.responseClass = responseClass;
		this.handler = handler;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	/**
	 * load() runs on the TaskExecutor, then answer() is posted to the main looper, so handlers may
	 * touch views.
	 */
	public void execute() {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				load();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						answer();
					}
				});
			}
		});
	}

	public void start() {
		execute();
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Both steps on the caller's thread, blocking it; the handler runs there too.
	 */
	@Override
	public void run() {
		load();
		answer();
	}

	void load() {
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}
		send();
		// A result of 401 on a Request bean means the token expired: login(true) renews the
		// session, the new token goes into the bean and it is sent once more; a second 401 is
		// passed on as it is.
		if (error == 0 && response instanceof Response && ((Response) response).getResult() == 401
				&& request instanceof Request) {
			SessionHandler.login(true);
			((Request) request).setToken(AppState.getInstance().getSession().getToken());
			send();
		}
	}

	void send() {
		// Cleared first so a retry, or a send skipped after cancel, never leaves an earlier answer
		// in place.
		response = null;
		if (cancelled) {
			return;
		}
		if (!NetworkUtils.isConnected(App.getContext())) {
			error = 1;
			return;
		}
		// The catches go from narrow to wide: SocketTimeoutException and JsonProcessingException
		// are both IOExceptions, so they must come before the IOException catch that gives error
		// 2.
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// network_timeout is in seconds; e.g. 15 gives 15000 ms, used for both connecting and
			// reading.
			int timeout = AppState.getInstance().getConfig().network_timeout * 1000;
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			mapper.writeValue(connection.getOutputStream(), request);
			// Any status other than 200 becomes error 5 and the body is not read, so response
			// stays null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				error = 5;
			} else {
				response = mapper.readValue(connection.getInputStream(), responseClass);
				error = 0;
			}
			connection.disconnect();
		} catch (SocketTimeoutException e) {
			error = 3;
		} catch (JsonProcessingException e) {
			error = 4;
		} catch (IOException e) {
			error = 2;
		}
		FileLogger.logDebug("NetworkTask", url + " error:" + error);
	}

	/**
	 * Silent once cancelled or with no handler; subclasses that override it call this last, after
	 * storing the answer.
	 */
	void answer() {
		if (!cancelled && handler != null) {
			handler.onResponse(error, request, response);
		}
	}
}
