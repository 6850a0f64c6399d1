/*
 * A card with a title, a description and an image. The image height is recomputed on every measure
 * pass so that a 400 by 300 picture fills the screen width minus the title column and the left
 * margin. Subclasses fill the views in refresh, which reads the user stored by setUserInfo.
 */
package net.bravilix.witness.ui.usercenter;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.UserInfo;

public class BigImageCard extends LinearLayout {

	UserInfo userInfo;
	TextView titleText;
	TextView descText;
	ImageView image;

	public BigImageCard(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.user_center_big_image_view, this);

		titleText = (TextView) findViewById(R.id.tvTitle);
		descText = (TextView) findViewById(R.id.tvDesc);
		image = (ImageView) findViewById(R.id.iv);

	}

	public void refresh() {

	}

	// Sets the image height so it keeps the picture's aspect ratio at the given width
	public void adjustImageHeight(ImageView image, int viewWidth, int picWidth, int picHeight) {

		// scale is the picture width per view pixel. For example, 400 wide at viewWidth 800 gives
		// 0.5, so a 300 high picture becomes 300 / 0.5 = 600 pixels high.
		float scale = 1.0F * picWidth / viewWidth;

		int resizeHeight = (int) (1.0 * picHeight / scale);

		// This changes the existing layout params in place rather than calling setLayoutParams.
		image.getLayoutParams().height = resizeHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Resources resources = getResources();
		int titleWidth = resources.getDimensionPixelSize(R.dimen.user_center_title_width);
		int margin = resources.getDimensionPixelSize(R.dimen.profile_margin_left);
		int imageWidth = resources.getDisplayMetrics().widthPixels - titleWidth - margin;
		int textWidth = resources.getDisplayMetrics().widthPixels - titleWidth - margin;


		// The height is set before super.onMeasure, so this same pass measures the children with
		// the new height.
		adjustImageHeight(image, imageWidth,400, 300);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
