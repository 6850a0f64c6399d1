/*
 * Holds two unrelated static helpers: a null-tolerant comparison of Long values and a reader of a
 * photo's EXIF orientation tag, the latter also reachable as getExifOrientation.
 */
package net.bravilix.witness.util;

import android.media.ExifInterface;

import java.io.IOException;

public class LongComparator {

	/** Compares two ids; null counts as 0. */
	public static int compare(Long l, Long r) {
		long a = l == null ? 0 : l;
		long b = r == null ? 0 : r;
		// Compares without subtracting, so values far apart, such as Long.MIN_VALUE and 1, still
		// give -1; null and 0 tie.
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	/** The clockwise rotation, in degrees, that the photo's EXIF data asks for. */
	public static int readRotationDegrees(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (IOException e) {
		}
		// Reached when the file cannot be read, or when the tag holds any other value, such as
		// normal or a mirrored orientation.
		return 0;
	}

	public static int getExifOrientation(String path) {
		return readRotationDegrees(path);
	}
}
