/*
 * Holds the Config object parsed from the server's answer; configs is null if the answer omits it.
 */
package net.bravilix.witness.protocol.bean;

import net.bravilix.witness.protocol.json_obj.Config;

/**
 * Answer to the config request.
 */
public class ConfigResponse extends Response {

	Config configs;

	public Config getConfigs() {
		return configs;
	}

}
