/*
 * Gives build switches from a compile-time constant and fixed pixel sizes for the images requested
 * from the server.
 */
package net.bravilix.witness;

import android.os.Build;

/**
 * Build switches and the image sizes asked of the server.
 */
public class BuildFlags {

	/**
	 * A compile-time constant, so with false the compiler can drop code inside if (isDebug())
	 * branches.
	 */
	static final boolean DEBUG = false;

	public static boolean isDebug() {
		return DEBUG;
	}

	public static boolean isRelease() {
		return !DEBUG;
	}

	public static boolean isEmulator() {
		// Checks whether the build fingerprint starts with "generic"; emulators whose fingerprint
		// does not start that way are not detected.
		return Build.FINGERPRINT.startsWith("generic");
	}

	public static int getImageSize() {
		return 640;
	}

	public static int getThumbnailSize() {
		return 240;
	}

	public static int getAvatarSize() {
		return 120;
	}
}
