/*
 * Second step of the image picker: shows one album's photos in a grid and returns the chosen
 * paths. onCreate reads max_choose, crop and the serialized album, then calls findViews before
 * setupGrid. setupGrid needs the views findViews finds to build PhotoAdapter and start
 * PhotoListLoader in the background. The adapter reports selections through onSelectionChanged.
 * Tapping the selection counter calls returnResult, which puts the paths in selected_files and
 * their orientations in oritations, then finishes with RESULT_OK for AlbumListActivity to forward.
 */
package image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlevo.utils.FileLogger;

import image.adapter.PhotoAdapter;
import image.adapter.SelectionListener;
import image.loader.PhotoListLoader;
import image.model.Album;
import image.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.util.ToastHelper;

public class PhotoListActivity extends Activity implements View.OnClickListener,
	SelectionListener {
	View backButton;
	TextView titleText;
	TextView selectedText;
	GridView photoGrid;
	View loadingView;
	/**
	 * Upper bound on selections, passed to PhotoAdapter and shown in the counter text.
	 */
	int maxChoose = 0;
	boolean crop = false;

	Album album;
	Uri cropUri;

	PhotoListLoader loadTask;
	PhotoAdapter photoAdapter;
	ToastHelper toaster;

	private void returnResult(String cropPath) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		ArrayList<String> fileList = new ArrayList<String>();
		ArrayList<Integer> oritations = new ArrayList<Integer>();
		// With no crop path the result is the adapter's selection; fileList and oritations are
		// filled in the same order, so index i of each refers to the same photo.
		if(TextUtils.isEmpty(cropPath)){
			List<Photo> selected = this.photoAdapter.getSelected();
			for (Photo photo : selected) {
				fileList.add(photo.getPath());
				oritations.add(photo.getOrientation());
			}
		}else{
            File f = new File(cropPath);
            // A crop result whose file does not exist shows a toast and keeps the activity open
            // with no result set.
            if(!f.exists()){
            	this.toaster.showToast("裁剪图片失败！");
            	FileLogger.logError("PhotoListActivity", "crop image fail");
                return ;
            }
            fileList.add(cropPath);
            // A cropped image is given orientation 0.
            oritations.add(0);
        }
		// An empty selection also keeps the activity open and only shows a toast.
		if (fileList.size() > 0) {
			bundle.putStringArrayList("selected_files", fileList);
			intent.putIntegerArrayListExtra("oritations", oritations);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			this.toaster.showToast(R.string.no_image_selected);
		}
	}

	protected void setupGrid() {
		this.photoAdapter = new PhotoAdapter(this, this.album, this.maxChoose, this);
		this.photoGrid.setAdapter(this.photoAdapter);

		this.selectedText = ((TextView) findViewById(R.id.selected));
		this.selectedText.setOnClickListener(this);
		this.selectedText.setText("0/" + this.maxChoose);

		this.titleText.setText(this.album.getName());

		this.backButton.setOnClickListener(this);

		this.loadTask = new PhotoListLoader(this, this.album) {
			@Override
			protected void finishLoad(Boolean result) {
				super.finishLoad(result);
				PhotoListActivity.this.loadingView.setVisibility(View.GONE);
				// Once loading finishes, the loaded album replaces the one the adapter was built
				// with.
				PhotoListActivity.this.photoAdapter.setAlbum(getAlbum(), true);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				finishLoad(result);
			}

		};
		this.loadTask.execute(new Void[0]);
	}

	@Override
	public void onSelectionChanged(List<Photo> selected) {
		this.selectedText.setText(getResources().getString(R.string.selected_image, selected.size(),
				this.maxChoose));

		// Once the selection drops to none the counter is disabled, so its click does not reach
		// returnResult until a photo is picked again.
		if (selected.size() < 1)
			this.selectedText.setEnabled(false);
		else
			this.selectedText.setEnabled(true);
	}

	protected void findViews() {
		this.loadingView = findViewById(R.id.loading_view_root);
		this.titleText = ((TextView) findViewById(R.id.title_text));
		this.photoGrid = ((GridView) findViewById(R.id.grid));
		this.backButton = findViewById(R.id.back);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1112:
            // Request 1112 returns the crop, whose output path is read from cropUri.
            if (RESULT_OK == resultCode) {
            	returnResult(this.cropUri.getPath());
            }
            break;
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel and back both close without setting a result; only the counter tap returns the
		// selection.
		if (R.id.cancel == v.getId()) {
			finish();
		} else if (v.getId() == R.id.back) {
			finish();
		} else if (v == this.selectedText) {
			returnResult(null);
		}else if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (AppState.getInstance().isFirstRun()) {
			App.restartApp(this);
		} else {
			setContentView(R.layout.photo_list);
	
			Intent intent = getIntent();
			this.maxChoose = intent.getIntExtra("max_choose", this.maxChoose);
			this.crop = intent.getBooleanExtra("crop", this.crop);
	
			// The album arrives as a Serializable extra from AlbumListActivity.
			this.album = (Album) intent.getSerializableExtra("album");
			this.toaster = new ToastHelper(this);
	
			findViews();
			setupGrid();
		}
	}
}
