/*
 * run() blocks and is meant for a worker thread; every outcome goes through finish(), which posts
 * to the main looper and checks the cancel flag only there, so cancelling stops the callback but
 * not the transfer.
 */
package net.bravilix.witness.data.message;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.UploadTokenRequest;
import net.bravilix.witness.protocol.bean.UploadTokenResponse;

/**
 * One image upload: asks the server for an upload token (util/uptoken), then POSTs the file's
 * bytes to the place the token names. A cancelled task reports nothing.
 */
public class UploadTask implements Runnable {
	final String path;
	final UploadCallback callback;
	volatile boolean cancelled;

	UploadTask(String path, UploadCallback callback) {
		this.path = path;
		this.callback = callback;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		NetworkTask token = new NetworkTask(ServerConfig.getUrlGetUploadToken(), new UploadTokenRequest(),
				UploadTokenResponse.class, null);
		// load() instead of execute(): the token call runs on this worker thread, and its null
		// handler is never called.
		token.load();
		UploadTokenResponse answer = (UploadTokenResponse) token.response;
		if (token.error != 0 || answer == null || answer.getResult() != 100) {
			// The failure code is the NetworkTask error if any, else 4 when no answer was parsed,
			// else the server's result; e.g. a result of 403 is reported as 403.
			finish(null, token.error != 0 ? token.error : answer == null ? 4 : answer.getResult(), null);
			return;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(answer.getUrl() + "?token="
					+ answer.getUptoken()).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.getOutputStream();
			InputStream in = new FileInputStream(new File(path));
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the file.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			Map<?, ?> result = NetworkTask.mapper.readValue(connection.getInputStream(), Map.class);
			connection.disconnect();
			// Compared as an Integer, the type the JSON reader gives a small whole number; on
			// success the url is the one the store answered.
			if (Integer.valueOf(100).equals(result.get("result"))) {
				finish((String) result.get("url"), 0, null);
			} else {
				finish(null, (Integer) result.get("result"), null);
			}
		} catch (Exception e) {
			// Any failure of the connection, the file or the answer parsing is reported as 2 along
			// with the exception.
			finish(null, 2, e);
		}
	}

	void finish(final String url, final int code, final Exception e) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				if (url != null) {
					callback.onSuccess(path, url);
				} else {
					callback.onFailure(code, path, e);
				}
			}
		});
	}
}
