/*
 * Receiving end of an image pick; CropResultThread calls it on the main thread with one path and
 * one rotation.
 */
package net.bravilix.witness.ui.dialogs;

import android.content.DialogInterface;

import java.util.List;

/**
 * Gets the images picked through ImagePicker: their paths and rotations, index for index.
 */
public interface ImageSelectListener {
	void onImagesSelected(DialogInterface dialog, List<String> imagePaths, List<Integer> imageRotates);
}
