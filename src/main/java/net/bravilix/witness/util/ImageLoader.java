/*
 * Shares its simple name with the library's loader but only forwards to
 * ImageDisplayUtil.displayImage; its two methods do the same thing.
 */
package net.bravilix.witness.util;

import android.widget.ImageView;

public class ImageLoader {

	public static void display(ImageView view, String url) {
		ImageDisplayUtil.displayImage(view, url);
	}

	public static void displayImage(ImageView view, String url) {
		ImageDisplayUtil.displayImage(view, url);
	}
}
