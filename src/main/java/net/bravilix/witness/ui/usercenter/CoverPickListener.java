/*
 * Receives the picker's result for a cover change on HeadView. The first chosen path is handed to
 * uploadCover. A null list clears the cover. A non-null empty list matches neither branch and
 * changes nothing.
 */
package net.bravilix.witness.ui.usercenter;

import android.content.DialogInterface;

import java.util.List;

import net.bravilix.witness.ui.dialogs.ImageSelectListener;

import com.fenlevo.utils.FileLogger;

class CoverPickListener implements ImageSelectListener {
	final HeadView owner;

	CoverPickListener(HeadView edit) {
		this.owner = edit;
	}

	// A null list means the cover was cleared
	@Override
	public void onImagesSelected(DialogInterface dialog, List<String> imagePaths,
			List<Integer> imageRotates) {
		if (imagePaths != null && imagePaths.size() > 0) {
			FileLogger.info("UserCenter_HeadView",
					"onImageSelected" + imagePaths.get(0));
			String image = imagePaths.get(0);

			owner.uploadCover(image);
		} else if (imagePaths == null) {
			// Setting pendingCover to the empty string makes setCoverToUi show the default
			// background while setCover sends "" to the server.
			owner.pendingCover = "";
			owner.setCover("");
		}
	}
}
