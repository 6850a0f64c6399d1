/*
 * A single shared instance whose setEnabled has an empty body, so calling it changes no state.
 */
package net.bravilix.witness.data.message;

/**
 * Push id upload switch; LoginHandler turns it off when there is none (nothing reads it).
 */
public class NetworkManager {

	static NetworkManager instance = new NetworkManager();

	public static NetworkManager getInstance() {
		return instance;
	}

	public void setEnabled(boolean enabled) {
	}
}
