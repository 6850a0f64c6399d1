package net.bravilix.witness.data.message;

/**
 * Switch for uploading the push id; LoginHandler turns it off when there is none.
 */
public class NetworkManager {

	static NetworkManager instance = new NetworkManager();

	boolean enabled = true;

	public static NetworkManager getInstance() {
		return instance;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
