/*
 * Server settings with built-in defaults, stored as JSON in a file named config in the cache
 * folder; read loads that file and write saves the current object back to it.
 */
package net.bravilix.witness.protocol.json_obj;

import java.io.File;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import com.fenlevo.utils.FileLogger;

import net.bravilix.witness.App;

/**
 * The app's settings as the server gives them (util/config), kept in the cache folder. Times are
 * in seconds (the location report interval in hours), counts are cache sizes; admin_id_list holds
 * the hidden user types, e.g. "3:7:12".
 */
public class Config {

	public int network_timeout = 15;
	public int my_topic_list_timeout = 300;
	public int user_location_report_interval = 1;
	public int cache_section_timeout = 300;
	public int cache_section_count = 20;
	public int cache_topic_lite_count = 200;
	public int cache_topic_count = 50;
	public String admin_id_list;

	/**
	 * Builds the path anew on each call, from the app's cache folder and the fixed name.
	 */
	static File file() {
		return new File(App.getInstance().getCacheDir(), "config");
	}

	/**
	 * The stored settings, or the defaults when none are stored or they cannot be read.
	 */
	public static Config read() {
		try {
			if (file().exists()) {
				// Unknown keys are ignored, so a stored file with extra settings still loads; keys
				// missing from it keep their field defaults, e.g. network_timeout stays 15.
				return new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
						.readValue(file(), Config.class);
			}
		} catch (Exception e) {
			// Any read or parse error falls through to the defaults instead of reaching the
			// caller.
			FileLogger.logThrowable("Config", "read config fail", e);
		}
		return new Config();
	}

	public void write() {
		try {
			new ObjectMapper().writeValue(file(), this);
		} catch (Exception e) {
			// A failed write is only logged; the caller is not told.
			FileLogger.logThrowable("Config", "write config fail", e);
		}
	}

}
