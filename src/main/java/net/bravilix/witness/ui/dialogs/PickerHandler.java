/*
 * Fills an ImageDialogOptions through fluent calls, then launches CustomDialog. The options travel
 * as a parking key rather than by value, so the listener and picker reach the activity as live
 * objects. Call selectImages before show, since it sets the entries CustomDialog lists.
 */
package net.bravilix.witness.ui.dialogs;

import android.content.Context;
import android.content.Intent;

import net.bravilix.witness.R;

/**
 * Sets up and opens the image picking dialog of an ImagePicker: the album, and the camera when
 * asked for; results go to the picker, then to the listener.
 */
public class PickerHandler {
	final ImagePicker picker;
	final Context context;
	final ImageDialogOptions options = new ImageDialogOptions();

	public PickerHandler(ImagePicker picker, Context context) {
		this.picker = picker;
		this.context = context;
	}

	/**
	 * Up to count images, the first cropped to a square when crop is set; camera adds the camera
	 * to the choices.
	 */
	public PickerHandler selectImages(ImageSelectListener listener, int count, boolean crop, boolean camera) {
		options.callback = listener;
		options.count = count;
		options.crop = crop;
		options.picker = picker;
		// The album always comes first, so CustomDialog's row 0 stays the album whether or not the
		// camera row is present.
		options.entries = camera ? new String[] { context.getString(R.string.pick_from_album),
				context.getString(R.string.pick_from_camera) } : new String[] { context.getString(R.string.pick_from_album) };
		return this;
	}

	/**
	 * The side of the cropped square, in pixels.
	 */
	public PickerHandler setMaxSize(int size) {
		// Without this call, cropSize stays 0.
		options.cropSize = size;
		return this;
	}

	public void show() {
		Intent intent = new Intent(context, CustomDialog.class);
		// Each show parks the same options object under a new key.
		intent.putExtra("parameter", DialogItemOptions.serialize(options));
		context.startActivity(intent);
	}
}
