package net.bravilix.witness.config;

import java.util.Locale;

/**
 * Chooses the map provider: AMap inside China, Google elsewhere.
 */
public class NetworkFactory {

	static NetworkFactory instance;

	public int mapType;

	public static NetworkFactory getInstance() {
		if (instance == null) {
			create();
		}
		return instance;
	}

	public static MapType getMapType() {
		return getInstance().mapType == MapType.AMAP.value ? MapType.AMAP : MapType.GOOGLE;
	}

	public static NetworkFactory create() {
		instance = new NetworkFactory();
		instance.mapType = Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry())
				? MapType.AMAP.value : MapType.GOOGLE.value;
		return instance;
	}
}
