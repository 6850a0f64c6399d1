/*
 * Dialog that searches for a place by province and address text and moves the map to the result.
 * The search button caches the non-empty inputs, shows a progress dialog and schedules a
 * PositionSearchTask. That task stores the map query's id in requestId and sets fromMap.
 * onSearchResult ignores any result whose token no longer matches requestId. Dismissing the
 * progress dialog resets requestId to 0 through PositionSearchDismissListener. A province-only
 * search broadcasts a move to its first hit, while an address search lists every hit in a
 * single-choice dialog.
 */
package net.bravilix.witness.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenlevo.utils.FileLogger;

import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.geo.LabeledPoint;
import net.bravilix.witness.map.MapView2;
import net.bravilix.witness.map.ResultCallback;
import net.bravilix.witness.util.ToastHelper;

public class PositionSearchDialog extends Dialog implements
		DialogInterface.OnClickListener, View.OnClickListener, ResultCallback {

	Context context;
	MapView2 mapView;
	/**
	 * Hits of the latest accepted search; the choice dialog's item indices point into this list.
	 */
	List<LabeledPoint> results;
	TextView provinceText;
	TextView positionText;
	String[] keywords;
	public Button cancelButton;
	public Button searchButton;

	ProgressDialog progressDialog;

	int requestId = 0;

	ToastHelper toaster;

	boolean fromMap = false;

	public PositionSearchDialog(Context context, MapView2 mapView) {
		super(context, R.style.dialog);
		this.context = context;
		this.mapView = mapView;
		toaster = new ToastHelper(getContext());
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.dialog_search_position);

		provinceText = (TextView) findViewById(R.id.province);
		positionText = (TextView) findViewById(R.id.position);

		AppState.getInstance().getNameCache();

		cancelButton = (Button) findViewById(R.id.cancel);
		searchButton = (Button) findViewById(R.id.search);

		cancelButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	@Override
	public void onSearchResult(int errorCode, int token,
			List<LabeledPoint> pointList) {
		
		// 如果任务ID不匹配，不处理
		if (token != requestId) {
			FileLogger.logDebug("SearchPositionDialog", "task is canceled:" + token + "!=" + requestId);
			return;
		}

		// 任务完成后，删除任务
		this.results = pointList;
		// Nulling the field after dismissal keeps a later result from touching a closed dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (pointList == null || pointList.size() == 0) {
			toaster.show(R.string.search_result_empty);
		} else if (fromMap) {

			// send to map
			Intent intent = new Intent();
			intent.setAction("move_to");
			intent.putExtra("move_to_x", pointList.get(0).getLatitude());
			intent.putExtra("move_to_y", pointList.get(0).getLongitude());
			// Zoom 9.0 is boxed to Double so the extra is stored as a Double.
			intent.putExtra("move_to_zoom", Double.valueOf(9.0));
			context.sendBroadcast(intent);

			dismiss();

		} else {

			// contruct AlertDialog
			AlertDialogBuilder builder = new AlertDialogBuilder(context);
			// Each label is the point's content, with its url in brackets when present, for
			// example "Park[abc]".
			keywords = new String[pointList.size()];
			for (int i = 0; i < pointList.size(); i++) {
				LabeledPoint point = pointList.get(i);
				keywords[i] = point.getContent();
				if (!TextUtils.isEmpty(point.getUrl())) {
					keywords[i] += "[" + point.getUrl() + "]";
				}
			}
			builder.setTitle(R.string.search_results);
			// -1 preselects nothing. A choice is handled by onClick(DialogInterface, int), which
			// indexes results.
			builder.setSingleChoiceItems(keywords, -1, this);
			builder.show();
			// This search dialog closes right after the list is shown; the list dialog keeps this
			// object as its click listener.
			dismiss();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction("move_to");
		// which is the position in keywords. It matches results because both were built from the
		// same list in the same order.
		intent.putExtra("move_to_x", results.get(which).getLatitude());
		intent.putExtra("move_to_y", results.get(which).getLongitude());
		intent.putExtra("move_to_zoom", Double.valueOf(9.0));
		
		context.sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			dismiss();
		} else if (v == searchButton) {
			String province = provinceText.getText().toString();
			String address = positionText.getText().toString();

			// Each non-empty field is cached under its own view id.
			if (!TextUtils.isEmpty(province)) {
				AppState.getInstance().getNameCache().put(Long.valueOf(provinceText.getId()), province);
			}
			if (!TextUtils.isEmpty(address)) {
				AppState.getInstance().getNameCache().put(Long.valueOf(positionText.getId()), address);
			}

			if (TextUtils.isEmpty(province) && TextUtils.isEmpty(address)) {
				toaster.show(R.string.province_address_empty);
				return;
			}

			progressDialog = new ProgressDialog(context,
					R.layout.dialog_progress, null);
			progressDialog.show();

			// When the progress dialog closes, requestId is reset, so a late result is dropped.
			progressDialog.setOnDismissListener(new PositionSearchDismissListener(this));
			
			InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(provinceText.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(positionText.getWindowToken(), 0);
            
            Handler handler = new Handler();
            // The query runs from a 10 ms delayed post on this thread's looper, after the
            // keyboard-hide requests.
            handler.postDelayed(new PositionSearchTask(this, address, province), 10);

		}
	}

}
