/*
 * Forwards avatar and cover requests to ImageDisplayUtil, which loads both with the same options.
 */
package net.bravilix.witness.util;

import android.widget.ImageView;

public class ImageDisplayHelper {

	public static void displayAvatar(ImageView view, String url) {
		ImageDisplayUtil.displayAvatar(view, url);
	}

	public static void displayCover(ImageView view, String url) {
		ImageDisplayUtil.displayCover(view, url);
	}
}
