/*
 * refresh only copies userInfo's zodiac name and image into the titleText and image it inherits
 * from BigImageCard, so userInfo must be set before it runs.
 */
package net.bravilix.witness.ui.usercenter;

import android.content.Context;

/**
 * Row 3 of the profile list: the zodiac sign worked out from the birthday, name and picture.
 */
public class InfoCardView extends BigImageCard {

	public InfoCardView(Context context) {
		super(context);
	}

	@Override
	public void refresh() {
		titleText.setText(userInfo.getZodiacName());
		image.setImageResource(userInfo.getZodiacImage());
	}
}
