/*
 * Appends the server's sizing parameters to image URLs, formats times with a pattern taken from
 * string resources, and turns null text into an empty string; every sizing overload ends in
 * sizedUrl(url, w, h).
 */
package net.bravilix.witness.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.bravilix.witness.App;

/**
 * Builds the URLs of images scaled by the server, and formats texts shown beside them.
 */
public class ImageUrlHelper {

	/** The URL of the image scaled to w x h; empty URLs stay as they are. */
	public static String sizedUrl(String url, int w, int h) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		// Uses & when the URL already has a query: a.jpg with 80 gives a.jpg?w=80&h=80, and
		// a.jpg?v=2 gives a.jpg?v=2&w=80&h=80. Any w or h already there is left in place.
		return url + (url.contains("?") ? "&" : "?") + "w=" + w + "&h=" + h;
	}

	public static String sizedUrl(String url, int size) {
		return sizedUrl(url, size, size);
	}

	public static String getSizedUrl(String url, int size) {
		return sizedUrl(url, size);
	}

	public static String getImageUrl(String url, int size) {
		return sizedUrl(url, size);
	}

	public static String buildUrl(String url, int size) {
		return sizedUrl(url, size);
	}

	public static String buildImageUrl(String url, int size) {
		return sizedUrl(url, size);
	}

	/**
	 * Formats a time with the pattern in the string resource formatRes; with shortToday a time of
	 * today shows only hours and minutes.
	 */
	public static String formatTime(long time, boolean shortToday, int formatRes) {
		// DateUtils.isToday judges today in the device's time zone, and the SimpleDateFormat also
		// uses the default zone and locale, so the output follows device settings.
		String pattern = shortToday && DateUtils.isToday(time) ? "HH:mm"
				: App.getInstance().getString(formatRes);
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	public static String formatContent(String content) {
		return toDisplayText(content);
	}

	public static String toDisplayText(String text) {
		return text == null ? "" : text;
	}
}
