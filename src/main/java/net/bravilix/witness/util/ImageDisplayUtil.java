/*
 * All three entry points end in one call to Universal Image Loader's shared ImageLoader with the
 * options below; avatars and covers get no special handling.
 */
package net.bravilix.witness.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads images from URLs into views, cached in memory and on disk.
 */
public class ImageDisplayUtil {

	/**
	 * Built once and shared by every call; ImageLoader.getInstance() must have been initialized
	 * with a configuration before displayImage runs, or the library throws.
	 */
	static final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();

	public static void displayImage(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	public static void displayAvatar(ImageView view, String url) {
		displayImage(view, url);
	}

	public static void displayCover(ImageView view, String url) {
		displayImage(view, url);
	}
}
