/*
 * Keeps one shared settings object, created on first use, whose map type is chosen from the
 * default locale's country.
 */
package net.bravilix.witness.config;

import java.util.Locale;

/**
 * Chooses the map provider: AMap inside China, Google elsewhere.
 */
public class MapConfig {

	static MapConfig instance;

	/**
	 * Holds a MapType value; getMapType reads any number other than AMAP's as GOOGLE.
	 */
	public int mapType;

	public static MapConfig getInstance() {
		if (instance == null) {
			create();
		}
		return instance;
	}

	public static MapType getMapType() {
		return getInstance().mapType == MapType.AMAP.value ? MapType.AMAP : MapType.GOOGLE;
	}

	/**
	 * Replaces the shared instance, so a locale change is picked up only when this is called
	 * again.
	 */
	public static MapConfig create() {
		instance = new MapConfig();
		// Only the country codes are compared: a default locale of zh_CN gives AMAP, while en_US
		// or zh_TW gives GOOGLE.
		instance.mapType = Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry())
				? MapType.AMAP.value : MapType.GOOGLE.value;
		return instance;
	}
}
