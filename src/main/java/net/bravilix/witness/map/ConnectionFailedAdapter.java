package net.bravilix.witness.map;

import com.google.android.gms.common.api.p;

/**
 * Registered with the API client in MapController's constructor. The result argument is not read.
 */
class ConnectionFailedAdapter implements p {
	final MapController controller;
	ConnectionFailedAdapter(MapController controller) {
		this.controller = controller;
	}
	@Override
	public void a(com.google.android.gms.common.a_2 result) {
	}
}
