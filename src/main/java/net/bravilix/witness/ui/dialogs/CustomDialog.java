/*
 * Activity that stands in for a dialog. It takes its options from the parking map by the key in
 * the intent, lists the entries, and on a tap starts the album screen or the camera. Results are
 * handed to the ImagePicker in the options, with this activity as the DialogInterface. cancel and
 * dismiss both just finish the activity.
 */
package net.bravilix.witness.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.utils.StorageUtils;

import image.AlbumListActivity;

import java.io.File;

/**
 * The choices of a picking dialog, as an activity (options serialized under "parameter"): for
 * image options the album (request 1110) and the camera (1111); their results go to the picker.
 * It is the DialogInterface the picker and the listener get.
 */
public class CustomDialog extends Activity implements DialogInterface, AdapterView.OnItemClickListener {

	public DialogItemOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// deserialize removes the parked options, so only the first onCreate for a given key
		// receives them.
		options = DialogItemOptions.deserialize(getIntent().getStringExtra("parameter"));
		setFinishOnTouchOutside(options.canceledOnTouchOutside);
		ListView list = new ListView(this);
		list.setAdapter(new ImageItemAdapter(this, options, new int[options.entries.length]));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only ImageDialogOptions carry the picker, count and crop flag that these rows need.
		ImageDialogOptions image = (ImageDialogOptions) options;
		// Row 0 is the album, matching the order PickerHandler builds; any other row is the
		// camera.
		if (position == 0) {
			Intent intent = new Intent(this, AlbumListActivity.class);
			intent.putExtra("max_choose", image.count);
			intent.putExtra("crop", image.crop);
			startActivityForResult(intent, 1110);
		} else {
			// Names the file by the current time in the StorageUtils cache directory, and stores
			// its path on the picker, which later receives the 1111 result.
			File photo = new File(StorageUtils.getCacheDirectory(this, true), System.currentTimeMillis() + ".jpg");
			image.picker.cameraPath = photo.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			startActivityForResult(intent, 1111);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code and result, cancelled ones included, is forwarded to the picker.
		super.onActivityResult(requestCode, resultCode, data);
		((ImageDialogOptions) options).picker.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void cancel() {
		// Finishing the activity is how this dialog closes, so a listener that calls dismiss or
		// cancel ends this screen.
		finish();
	}

	@Override
	public void dismiss() {
		finish();
	}
}
