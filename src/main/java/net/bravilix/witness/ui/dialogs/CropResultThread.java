/*
 * One-shot worker: given a bitmap it first writes the file, given only a path it writes nothing.
 * It then posts to the main looper, which reports that one path with rotation 0 and closes the
 * dialog.
 */
package net.bravilix.witness.ui.dialogs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import image.ImageUtil;

/**
 * Hands a cropped image to the listener, off the main thread: a crop given as a bitmap is first
 * saved to the picker's output file. The listener is called and the dialog closed on the main
 * thread.
 */
class CropResultThread extends Thread {
	final ImagePicker picker;
	final ImageSelectListener listener;
	final DialogInterface dialog;
	String path;
	Bitmap bitmap;

	CropResultThread(ImagePicker picker, String path, ImageSelectListener listener, DialogInterface dialog) {
		this.picker = picker;
		this.path = path;
		this.listener = listener;
		this.dialog = dialog;
	}

	CropResultThread(ImagePicker picker, Bitmap bitmap, ImageSelectListener listener, DialogInterface dialog) {
		// The bitmap constructor always targets picker.outputPath, so that path is the one the
		// listener receives.
		this(picker, picker.outputPath, listener, dialog);
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// A path-only crop counts as saved without touching disk. A failed save skips the listener
		// but still closes the dialog.
		final boolean saved = bitmap == null || ImageUtil.saveBitmap(bitmap, path);
		// Listener and dialog are UI work, so they run on the main looper rather than on this
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (saved) {
					List<String> files = new ArrayList<String>();
					files.add(path);
					// One rotation per file keeps the two lists paired index for index, as the
					// listener expects.
					List<Integer> rotations = new ArrayList<Integer>();
					rotations.add(0);
					listener.onImagesSelected(dialog, files, rotations);
				}
				dialog.dismiss();
			}
		});
	}
}
