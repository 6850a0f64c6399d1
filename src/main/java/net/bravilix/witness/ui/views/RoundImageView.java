/*
 * ImageView that draws its image as a circle inside a white ring. onDraw fills a white disc as
 * wide as the view and takes the bitmap from the current drawable. makeCircleBitmap cuts a smaller
 * disc from that bitmap, and onDraw draws it inset by the border so the white shows as a ring
 * about 2dp wide.
 */
package net.bravilix.witness.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.image.cache.core.display.BitmapSourceDrawable;
import com.fenlevo.utils.helper.DensityUtil;

public class RoundImageView extends ImageView {

	Drawable drawable;
	Bitmap bitmap;

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context) {
		super(context);
	}

	/**
	 * Masks the bitmap to a circle. An opaque anti-aliased disc is drawn first, and SRC_IN then
	 * keeps bitmap pixels only where that disc lies, so the corners stay transparent.
	 */
	private Bitmap makeCircleBitmap(Bitmap bitmap, int diameter, int borderWidth) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// A bitmap of another width than the view is scaled to the diameter. One exactly as wide
		// as the view is drawn unscaled, shifted up and left by the border width.
		if (bitmap.getWidth() != getWidth()) {
			Matrix matrix = new Matrix();
			// Example: a 92px diameter and a 200px wide bitmap give a scale of 0.46.
			float scale = diameter * 1.0f / bitmap.getWidth();
			matrix.postScale(scale, scale);
			canvas.drawBitmap(bitmap, matrix, paint);
		} else {
			canvas.drawBitmap(bitmap, -borderWidth, -borderWidth, paint);
		}
		return output;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int borderWidth = DensityUtil.dipToPx(getContext(), 2.0F);
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		// The inner radius leaves room for the ring: a 100px wide view with a 4px border gives an
		// image disc 92px across, drawn at offset 4.
		int radius = getWidth() / 2 - borderWidth;
		int r = getWidth() / 2;
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setStrokeWidth(borderWidth);
		canvas.drawCircle(centerX, centerY, r, p);

		drawable = getDrawable();
		if (drawable == null)
			return;
		// Only these two drawable types are handled; any other type fails the cast to
		// BitmapDrawable.
		if (drawable instanceof BitmapSourceDrawable) {
			bitmap = ((BitmapSourceDrawable) drawable).getBitmap();
		} else {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		bitmap = makeCircleBitmap(bitmap, radius * 2, borderWidth);
		canvas.drawBitmap(bitmap, borderWidth, borderWidth, p);
	}
}
