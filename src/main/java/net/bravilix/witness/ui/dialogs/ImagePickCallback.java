/*
 * Mirrors Activity.onActivityResult, adding the DialogInterface through which the results arrived.
 */
package net.bravilix.witness.ui.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Gets the results of what the image picking dialog started (album, camera, crop).
 */
public interface ImagePickCallback {
	void onActivityResult(DialogInterface dialog, int requestCode, int resultCode, Intent data);
}
