/*
 * Handles the activity results of picking, shooting and cropping images for a CustomDialog whose
 * options are ImageDialogOptions. A gallery result (request 1110) or a camera result (1111) either
 * goes straight to the options' callback or, when crop is set, goes on to CropImageActivity
 * through startCrop with request 1112. startCrop stores the target path in outputPath, which the
 * 1112 branch reads later, so the crop result has to reach the same ImagePicker instance.
 * cameraPath has to be set before a 1111 result arrives.
 */
package net.bravilix.witness.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.fenlevo.utils.FileLogger;

import image.crop_image.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.util.LongComparator;

public class ImagePicker implements ImagePickCallback {

	public String cameraPath;
	public String outputPath;

	public PickerHandler handler;

	public ImagePicker(Context context) {

		handler = new PickerHandler(this, context);
	}

	@Override
	public void onActivityResult(DialogInterface dialog, int requestCode,
			int resultCode, Intent data) {

		FileLogger.logDebug("SelectImageDialog", "onActivityResult->" + resultCode + "///" + requestCode);

		CustomDialog customDialog = (CustomDialog) dialog;
		ImageDialogOptions options = (ImageDialogOptions) customDialog.options;

		// A cancelled result, or options without a callback, only dismisses the dialog.
		if (resultCode == Activity.RESULT_OK && options.callback != null) {
			if (requestCode == 1110) {


				Bundle bundle = data == null ? null : data.getExtras();
				if (bundle != null) {

					// Paths of the selected pictures
					List<String> fileList = bundle
							.getStringArrayList("selected_files");
					// Orientation
					ArrayList<Integer> oritationList = bundle
							.getIntegerArrayList("oritations");
					if (fileList != null && fileList.size() > 0) {
						// start crop activity
						if (options.crop) {
							// Only the first selected file is cropped, and the orientation list is
							// not used in this case.
							File input = new File(fileList.get(0));
							if (!input.exists()) {
								FileLogger.logError("SelectImageDialog", input + " not exist");
								dialog.dismiss();
							} else {
								// Passing null as outFile makes startCrop build a time-based name
								// in the cache directory.
								startCrop(customDialog, input.getAbsolutePath(),
										null, options.cropSize,
										1112);
							}

						} else {
							options.callback.onImagesSelected(dialog,
									fileList, oritationList);
							dialog.dismiss();
						}
					} else {
						dialog.dismiss();
					}
				} else {
					dialog.dismiss();
				}

			} else if (requestCode == 1111) {

				// A cropped photo is written next to the camera file, with "crop" appended to its
				// path.
				File camera = new File(cameraPath);
				File output = new File(cameraPath + "crop");
				// 拍照保存成功
				if (camera.exists()) {
					// start crop activity
					if (options.crop) {
						startCrop(customDialog, cameraPath,
								output.getAbsolutePath(), options.cropSize,
								1112);
					} else {
						List<String> fileList = new ArrayList<String>();
						fileList.add(camera.getAbsolutePath());

						List<Integer> oritationList = new ArrayList<Integer>();
						// The EXIF orientation is read from the photo, so the callback gets one
						// orientation per file, as in the gallery branch.
						oritationList.add(LongComparator.getExifOrientation(camera
								.getAbsolutePath()));
						options.callback
								.onImagesSelected(dialog, fileList, oritationList);
						dialog.dismiss();
					}
				} else {
					FileLogger.logError("SelectImageDialog", "保存图片失败");
					dialog.dismiss();
				}
			} else if (requestCode == 1112) {

				// 如果指定了输出文件
				if (outputPath != null && new File(outputPath).exists()) {
					// A crop written to outputPath is preferred; otherwise a bitmap in the "data"
					// extra is used. Either one goes to a CropResultThread, which runs on its own
					// thread.
					FileLogger.logDebug("SelectImageDialog", "croped file:" + outputPath);
					new CropResultThread(this, outputPath, options.callback, dialog)
							.start();
				} else if (data != null && data.getExtras() != null
						&& data.getExtras().containsKey("data")) {
					// 直接回调bitmap对象
					try {
						Bitmap bitmap = (Bitmap) data.getExtras().getParcelable(
								"data");
						new CropResultThread(this, bitmap, options.callback,
								dialog).start();
					} catch (Exception e) {
						FileLogger.logThrowable("SelectImageDialog", "extras do't have bitmap", e);
						dialog.dismiss();
					}
				} else {
					FileLogger.logError("SelectImageDialog", "croped no data");
					dialog.dismiss();
				}
			}
		} else {

			dialog.dismiss();

		}

	}

	public void startCrop(Activity context, String filePath, String outFile,
			int cropSize, int requestId) {

		// Without an outFile, the name comes from the current time in seconds. For example,
		// 1234567 ms gives "<cache dir>/1234croped.jpg".
		final File outputDir = StorageUtils.getCacheDirectory(context, true);
		if (TextUtils.isEmpty(outFile)) {
			// 如果没指定输出图片
			outputPath = outputDir + "/" + System.currentTimeMillis() / 1000
					+ "croped.jpg";
		} else {
			outputPath = outFile;
		}

		File outUri = new File(outputPath);
		// A leftover file at the output path is deleted first. If that fails, no crop starts and
		// the dialog is not dismissed here.
		if (outUri.exists() && !outUri.delete()) {
			FileLogger.logError("SelectImageDialog", "unable to delete:" + outputPath);
		} else {
			Intent intent = new Intent(context, CropImageActivity.class);
			intent.putExtra("pin", filePath);
			intent.putExtra("pout", outputPath);
			intent.putExtra("size", cropSize);
			context.startActivityForResult(intent, requestId);
		}
	}
}
