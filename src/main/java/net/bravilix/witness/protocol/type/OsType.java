/*
 * Integer codes telling the Android and iOS client platforms apart.
 */
package net.bravilix.witness.protocol.type;

public interface OsType {

	int TYPE_ANDROID = 1;
	int TYPE_IOS = 2;

}
