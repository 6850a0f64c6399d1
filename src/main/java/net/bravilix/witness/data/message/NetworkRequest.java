/*
 * Wraps the caller's handler in one that stores the activity list first, so AppState already holds
 * the new list when the caller sees the answer; the caller's handler may be null.
 */
package net.bravilix.witness.data.message;

import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.bean.ActivityListResponse;

/**
 * A NetworkTask that also keeps a fetched activity list in AppState, where the map and the lists
 * look activities up.
 */
public class NetworkRequest extends NetworkTask {

	public NetworkRequest(String url, Object request, Class<?> responseClass, final ResponseHandler handler) {
		super(url, request, responseClass, new ResponseHandler() {
			@Override
			public void onResponse(int error, Object request, Object response) {
				// Stored only on a transported answer whose result is 100; any other response
				// class passes through untouched.
				if (error == 0 && response instanceof ActivityListResponse
						&& ((ActivityListResponse) response).getResult() == 100) {
					AppState.getInstance().setActivities(((ActivityListResponse) response).getActivities());
				}
				if (handler != null) {
					handler.onResponse(error, request, response);
				}
			}
		});
	}
}
