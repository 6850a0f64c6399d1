/*
 * Receives GoogleApiClient connection-failure callbacks on behalf of MapController, which
 * registers it when it builds its location API client.
 */
package net.bravilix.witness.map;

import com.google.android.gms.common.api.GoogleApiClient;

class ConnectionFailedAdapter implements GoogleApiClient.OnConnectionFailedListener {
	final MapController controller;
	ConnectionFailedAdapter(MapController controller) {
		this.controller = controller;
	}
	@Override
	public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
	}
}
