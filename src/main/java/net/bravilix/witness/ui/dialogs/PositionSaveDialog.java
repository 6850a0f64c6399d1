/*
 * Dialog that saves a map point as a favourite position. The constructor stores the coordinates
 * and zoom in a Position, builds the view and asks the map to reverse-geocode the point.
 * onAddressResult records the address and enables Save only if a non-empty address came back. Save
 * sends a LocFavAddRequest through NetworkTask. onResponse then caches the saved position and
 * closes the dialog, or shows the server error. The Position object is state that these three
 * steps fill in turn.
 */
package net.bravilix.witness.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravilix.witness.R;
import net.bravilix.witness.config.MapConfig;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.db.bean.Position;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.geo.GeoPoint;
import net.bravilix.witness.geo.LabeledPoint;
import net.bravilix.witness.map.IndexedPointListener;
import net.bravilix.witness.map.MapView2;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.LocFavAddRequest;
import net.bravilix.witness.protocol.bean.LocFavAddResponse;
import net.bravilix.witness.util.ToastHelper;

public class PositionSaveDialog extends Dialog implements View.OnClickListener,
		IndexedPointListener, ResponseHandler {

	Context context;
	MapView2 mapView;
	TextView titleText;
	TextView positionInfo;
	ImageView progressImage;
	public Button cancelButton;
	public Button saveButton;
	/**
	 * Filled in stages: coordinates and scale at construction, address on geocode, name on save,
	 * id from the server.
	 */
	Position position = new Position();
	ProgressDialog progressDialog;

	ToastHelper toaster;

	public PositionSaveDialog(Context context, GeoPoint point, double zoom, MapView2 mapView) {
		super(context, R.style.dialog);
		this.mapView = mapView;
		this.context = context;
		position.setScale(zoom);
		toaster = new ToastHelper(getContext());
		showPosition(point.getLatitude(), point.getLongitude());
	}

	private void showPosition(double lat, double lon) {
		// 记录地址
		position.setLat(lat);
		position.setLon(lon);

		setContentView(R.layout.dialog_save_position);

		positionInfo = (TextView) findViewById(R.id.position_info);
		titleText = (TextView) findViewById(R.id.title_text);

		String info = getContext().getResources().getString(
				R.string.position_xy_detail, lat, lon);
		positionInfo.setText(info);

		cancelButton = (Button) findViewById(R.id.cancel);
		saveButton = (Button) findViewById(R.id.save);
		// Save stays disabled until reverse geocoding returns a non-empty address.
		saveButton.setEnabled(false);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		progressImage = (ImageView) findViewById(R.id.prog);
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.progress_rotate_anim);
		progressImage.startAnimation(animation);

		// The address comes back through onAddressResult on this dialog.
		mapView.reverseGeocode(new GeoPoint(lon, lat), this);
	}

	@Override
	public void onResponse(int errorCode, Object token, Object response) {
		// 100 is the success code. It stays the reported result when no response object arrived,
		// so errorCode alone decides the message.
		int result = 100;
		LocFavAddResponse resp = (LocFavAddResponse) response;
		// progressDialog was created by the save click that sent this request.
		progressDialog.dismiss();
		if (errorCode == 0 && resp != null && resp.getResult() == 100) {
			position.setId(resp.getId());
			// The saved position, now carrying its server id, is added to the app-wide position
			// cache.
			AppState.getInstance().getPositionCache().addItem(position, 1);
			ToastHelper helper = new ToastHelper(context);
			helper.show(R.string.save_loc_success);
			dismiss();
		} else {
			result = resp == null ? result : resp.getResult();
			// context must be an Activity here, as the cast requires.
			SessionHandler.showError((Activity) context, errorCode, result);
		}
	}

	@Override
	public void onAddressResult(int errorCode, LabeledPoint point) {
		// A null point gives an empty address. That address is still stored, and with errorCode 0
		// it leads to the failure display.
		String text = point == null ? "" : point.getContent();
		Log.d("SearchPositionDialog", "onAddress:" + errorCode + "/" + text);
		position.setAddress(text);
		if (errorCode == 0 && !TextUtils.isEmpty(text)) {
			progressImage.clearAnimation();
			progressImage.setImageResource(R.drawable.lbs_small);
			titleText.setText(text);
			int color = getContext().getResources().getColor(
					R.color.text_blue);
			titleText.setTextColor(color);

			saveButton.setEnabled(true);
		} else if (errorCode >= 0) {
			progressImage.clearAnimation();
			progressImage.setImageResource(R.drawable.lbs_error);
			titleText.setText(R.string.get_position_info_fail);
			int color = getContext().getResources().getColor(
					R.color.text_light_red);
			titleText.setTextColor(color);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			dismiss();
		} else if (v == saveButton) {
			EditText text = (EditText) findViewById(R.id.position_edit);
			String name = text.getText().toString();
			// An empty name keeps the dialog open with a hint, and nothing is sent.
			if (TextUtils.isEmpty(name)) {
				toaster.show(R.string.position_name_empty);
				return;
			}

			InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

			position.setName(name);
			synchronized (this) {
				String message = context.getResources().getString(
						R.string.saving_loc);
				progressDialog = new ProgressDialog(context,
						R.layout.dialog_progress, message);
				progressDialog.show();
				LocFavAddRequest request = new LocFavAddRequest();
				request.setAddress(position.getAddress());
				request.setFav_name(position.getName());
				// Each E6 coordinate is cast to int and sent as a string, so 39915000 is sent as
				// "39915000".
				request.setLatE6((int) position.getLatE6() + "");
				request.setLonE6((int) position.getLonE6() + "");
				request.setMap_type(MapConfig.getInstance().mapType);
				// The reply is parsed as a LocFavAddResponse and delivered to onResponse.
				new NetworkTask(ServerConfig.getUrlLocFavAdd(), request,
						LocFavAddResponse.class, this).execute();
			}

		}

	}

}
