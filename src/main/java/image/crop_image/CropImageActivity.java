/*
 * Does all its work in onCreate, with no layout: it reads the paths and the size from the intent
 * extras, then decodes, crops, saves and finishes.
 */
package image.crop_image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.helper.BitmapCropper;

import image.ImageUtil;

/**
 * Crops the image at "pin" to its centre square, scaled to "size" pixels a side, and saves it as
 * a JPEG at "pout". Answers RESULT_OK once the file is written.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String in = getIntent().getStringExtra("pin");
		String out = getIntent().getStringExtra("pout");
		// decodeFile gives null for a missing or undecodable file; in that case only a log line is
		// written and the result stays at its default, RESULT_CANCELED.
		Bitmap bitmap = BitmapFactory.decodeFile(in);
		if (bitmap != null) {
			// A missing "size" extra gives 0, which is passed on as it is.
			int size = getIntent().getIntExtra("size", 0);
			if (ImageUtil.saveBitmap(BitmapCropper.centerCropSquare(this, bitmap, size), out)) {
				// A failed save leaves the default RESULT_CANCELED.
				setResult(RESULT_OK);
			}
		} else {
			FileLogger.logError("CropImageActivity", "can't crop " + in);
		}
		// Finishes on every path, so the activity never stays on screen.
		finish();
	}
}
