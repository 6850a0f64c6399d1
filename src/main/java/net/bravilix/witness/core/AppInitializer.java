/*
 * Sends one config request with an empty Request and hands the reply to a ConfigHandler. init does
 * not wait for the answer, and it does not use its context argument.
 */
package net.bravilix.witness.core;

import android.content.Context;

import net.bravilix.witness.data.ConfigHandler;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ConfigResponse;
import net.bravilix.witness.protocol.bean.Request;

/**
 * Start-up work: asks the server for the config, which ConfigHandler applies.
 */
public class AppInitializer {

	/** Set once the cover tip has been shown in this run. */
	public boolean coverTipShown;

	public void init(Context context) {
		// Each call sends a new request; nothing here prevents repeated calls.
		new NetworkTask(ServerConfig.getUrlConfig(), new Request(), ConfigResponse.class, new ConfigHandler()).execute();
	}
}
