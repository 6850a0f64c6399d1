/*
 * First step of an image picker: shows the device's albums in a grid and hands the chosen album to
 * PhotoListActivity. onCreate reads max_choose and crop, closes itself when max_choose is not
 * positive, and starts AlbumListLoader in the background; its finishLoad fills the album list and
 * refreshes the adapter. Picking an album starts PhotoListActivity with request code 1110, and an
 * OK result from it is passed back unchanged as this activity's own result.
 */
package image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenlevo.utils.FileLogger;

import image.adapter.AlbumAdapter;
import image.loader.AlbumListLoader;
import image.model.Album;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;

public class AlbumListActivity extends Activity implements View.OnClickListener,
	AdapterView.OnItemClickListener {
	GridView gridView;
	View loadingView;
	/**
	 * Maximum number of images to pick; it stays 0 without the extra, which makes onCreate finish.
	 */
	int maxChoose = 0;
	boolean crop = false;

	AlbumListLoader loadTask;
	AlbumAdapter albumAdapter;
	List<Album> albums = new ArrayList<Album>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FileLogger.logError("AlbumListActivity", "onActivityResult" + resultCode
				+ ",requestCode" + requestCode);
		switch (requestCode) {
		case 1110:
			// Only an OK result is forwarded and closes this screen; a cancelled photo list leaves
			// the user on the album grid to choose again.
			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a first run the app is restarted and none of the setup below happens.
		if (AppState.getInstance().isFirstRun()) {
			App.restartApp(this);
		} else {
			Intent intent = getIntent();
			this.maxChoose = intent.getIntExtra("max_choose", this.maxChoose);
			this.crop = intent.getBooleanExtra("crop", this.crop);

			if (this.maxChoose <= 0) {
				FileLogger.logError("AlbumListActivity", "create error:"
						+ "max_choose" + this.maxChoose + ",crop" + this.crop);
				finish();
				return;
			}
	
			setContentView(R.layout.album_list);
			this.loadingView = findViewById(R.id.loading_view_root);
	
			this.gridView = ((GridView) findViewById(R.id.grid));
			this.albumAdapter = new AlbumAdapter(this, this.albums);
			this.gridView.setAdapter(this.albumAdapter);
	
			findViewById(R.id.back).setOnClickListener(this);
			this.gridView.setOnItemClickListener(this);
	
			this.loadTask = new AlbumListLoader(this) {
	
				@Override
				protected void finishLoad(Boolean result) {
					super.finishLoad(result);
					AlbumListActivity.this.loadingView.setVisibility(View.GONE);
	
					// The list is refilled in place, the same instance that was handed to the
					// adapter, and then the grid is told to redraw.
					AlbumListActivity.this.albums.clear();
					AlbumListActivity.this.albums.addAll(getAlbums());
					AlbumListActivity.this.albumAdapter.notifyDataSetChanged();
				}
	
				@Override
				protected void onPostExecute(Boolean result) {
					// onPostExecute runs on the main thread, so finishLoad can touch views here.
					finishLoad(result);
				}
			};
	
			this.loadTask.execute(new Void[0]);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Album album = this.albums.get(position);

		Intent i = new Intent(AlbumListActivity.this, PhotoListActivity.class);
		// max_choose and crop are passed on unchanged; this screen reads crop only to forward it.
		i.putExtra("max_choose", this.maxChoose);
		i.putExtra("crop", this.crop);
		i.putExtra("album", album);
		startActivityForResult(i, 1110);
	}
}
