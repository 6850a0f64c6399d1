/*
 * Plain field holder, filled by PickerHandler and read by CustomDialog; the picker reference
 * travels with it through the parking map.
 */
package net.bravilix.witness.ui.dialogs;

/**
 * Options of the image picking dialog: how many images, whether the first is cropped and to what
 * size, who gets the images, and the picker that handles what the dialog starts.
 */
public class ImageDialogOptions extends DialogItemOptions {
	public ImageSelectListener callback;
	public boolean crop;
	public int cropSize;
	public int count;
	public ImagePicker picker;
}
