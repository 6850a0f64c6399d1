/*
 * Location card for a user. If privacy bit 2 hides the location from the viewer, it shows an
 * unknown location title and image. Otherwise it loads the map image and takes a place name from
 * the colon-separated location. setUserInfo must be called before refresh.
 */
package net.bravilix.witness.ui.usercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;

public class LocationCardView extends BigImageCard {

	public LocationCardView(Context context) {
		super(context);
	}

	@Override
	public void refresh() {
		// Privacy bit 2 hides the location from everyone but the user
		boolean canSee = ((userInfo.getPrivacy() & (1 << 2)) == 0)
				|| userInfo.getUserid() == AppState.getInstance().getUid();

		if (!canSee) {
			titleText.setText(R.string.unknown_location);
			image.setImageResource(R.drawable.unknown_location);
		} else {
			if (!TextUtils.isEmpty(userInfo.getMap())) {

				// The unknown location image shows while the map loads and if it fails. With no
				// map URL, the image is left as it was.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.unknown_location)
						.showImageOnFail(R.drawable.unknown_location).resetViewBeforeLoading(true).cacheOnDisk(true)
						.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

				ImageLoader.getInstance().displayImage(userInfo.getMap(), image,
						options);
			}

			// A location without a colon leaves the title as it was.
			if (!TextUtils.isEmpty(userInfo.getLocation())
					&& TextUtils.indexOf(userInfo.getLocation(), ":") != -1) {
				String[] s = TextUtils.split(userInfo.getLocation(), ":");
				if (s != null && s.length > 0) {
					// Prefers the third field, then the second. For example, "x:y:z" gives z, and
					// "x:y" gives y.
					String name = "未知";// default
					if (s.length > 2 && !TextUtils.isEmpty(s[2])) {
						name = s[2];
					} else if (s.length > 1 && !TextUtils.isEmpty(s[1])) {
						name = s[1];
					}

					// 去市字
					if (name.charAt(name.length() - 1) == '市') {
						// Drops one trailing 市 from the chosen name. The name is never empty here
						// (fields must be non-empty or the default is used), so charAt stays in
						// range.
						name = name.substring(0, name.length() - 1);
					}
					titleText.setText(name);

				}
			}
		}
	}

}
