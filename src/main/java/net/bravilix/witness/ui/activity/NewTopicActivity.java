/*
 * Collects the title, text, images and place for a new topic and publishes it in two network
 * steps. images and rotations are parallel lists, filled from the picker and drawn by showImages.
 * On publish, a PublishTopicRequest is kept in request, and PublishTopicThread compresses the
 * images and calls finishPublish. onResponse first handles the publish result, which starts the
 * image upload and a detail fetch, then the detail result, which ends the activity.
 */
package net.bravilix.witness.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.data.upload.TopicUploadManager;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.PublishTopicRequest;
import net.bravilix.witness.protocol.bean.PublishTopicResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.bean.TopicDetailRequest;
import net.bravilix.witness.protocol.bean.TopicDetailResponse;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.dialogs.ImagePicker;
import net.bravilix.witness.ui.dialogs.ImageSelectListener;
import net.bravilix.witness.ui.views.ImageGridView;
import net.bravilix.witness.ui.views.OnViewActionListener;
import net.bravilix.witness.util.ImageDisplayUtil;

/**
 * Writes a new topic at the given place (extras "myLocationLat", "myLocationLon", else the last
 * known location), into an event with extra "aid". Title and text must not be empty; up to 9
 * images come from the album or the camera (ImagePicker). The images are compressed (PublishTopicThread), the topic is
 * posted, its images upload afterwards (TopicUploadManager), and the new "tid" is the result.
 */
@LayoutRes(layoutId = R.layout.activity_new_topic)
public class NewTopicActivity extends BaseActivity implements ResponseHandler, ImageSelectListener {

	static final int MAX_IMAGES = 9;

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;
	@BindView(viewId = R.id.publish, clickable = true)
	View publishButton;
	@BindView(viewId = R.id.title_input)
	EditText titleInput;
	@BindView(viewId = R.id.content)
	EditText contentInput;
	@BindView(viewId = R.id.add_image, clickable = true)
	View addImageButton;
	@BindView(viewId = R.id.grid)
	ImageGridView imageGrid;
	@BindView(viewId = R.id.address)
	TextView addressText;

	/**
	 * In degrees. Both start at 0.0 when neither the intent nor AppState has a location.
	 */
	double lat;
	double lon;
	long aid;
	List<String> images = new ArrayList<String>();
	/**
	 * Holds one rotation per entry of images, at the same index; onImagesSelected keeps the two
	 * lists the same length.
	 */
	List<Integer> rotations = new ArrayList<Integer>();
	/**
	 * Kept in a field because finishPublish, called later by the compression thread, posts this
	 * same request.
	 */
	PublishTopicRequest request;
	long tid;

	@Override
	protected void initData() {
		// The last known location is only a default: an intent extra for either coordinate
		// replaces it.
		if (AppState.getInstance().location != null) {
			lat = AppState.getInstance().location.getLatitude();
			lon = AppState.getInstance().location.getLongitude();
		}
		lat = getIntent().getDoubleExtra("myLocationLat", lat);
		lon = getIntent().getDoubleExtra("myLocationLon", lon);
		aid = getIntent().getLongExtra("aid", 0);
	}

	@Override
	protected void initViews() {
		addressText.setText(getString(R.string.topic_place, lat, lon));
		showImages();
	}

	void showImages() {
		imageGrid.setImgsWithRotations(images, rotations);
		imageGrid.setCount(images.size());
		imageGrid.render(new OnViewActionListener() {
			@Override
			public void onViewAction(int position, String path, View view) {
				ImageDisplayUtil.displayImage((ImageView) view, "file://" + path);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == addImageButton) {
			if (images.size() >= MAX_IMAGES) {
				showToast(R.string.too_many_images);
				return;
			}
			// The picker is asked only for the room left; with 3 images chosen, it allows 6 more.
			new ImagePicker(this).handler.selectImages(this, MAX_IMAGES - images.size(), false, true).show();
		} else if (v == publishButton) {
			String title = titleInput.getText().toString().trim();
			String content = contentInput.getText().toString().trim();
			if (TextUtils.isEmpty(title)) {
				showToast(R.string.topic_title_empty);
				return;
			}
			if (TextUtils.isEmpty(content)) {
				showToast(R.string.topic_content_empty);
				return;
			}
			request = new PublishTopicRequest();
			request.setTitle(title);
			request.setContent(content);
			// Converts degrees to micro-degrees with truncation, so 30.2740859 gives 30274085.
			request.setLatE6((int) (lat * 1E6));
			request.setLonE6((int) (lon * 1E6));
			request.setAid(aid);
			// img_num announces how many images will follow; they are uploaded only after the
			// topic exists.
			request.setImg_num(images.size());
			request.getFiles().addAll(images);
			showProgressDialog(R.string.publishing);
			// The rotations are copied so that later picks cannot change what the thread reads.
			new PublishTopicThread(this, request, new ArrayList<Integer>(rotations)).start();
		}
	}

	@Override
	public void onImagesSelected(DialogInterface dialog, List<String> files, List<Integer> oritations) {
		// Stops at MAX_IMAGES even if the picker returned more. A missing rotation is stored as 0
		// so the two lists stay aligned.
		for (int i = 0; files != null && i < files.size() && images.size() < MAX_IMAGES; i++) {
			images.add(files.get(i));
			rotations.add(oritations != null && i < oritations.size() ? oritations.get(i) : 0);
		}
		showImages();
	}

	/**
	 * Called by PublishTopicThread once every image is compressed: posts the topic.
	 */
	void finishPublish() {
		new NetworkTask(ServerConfig.getUrlPublishTopic(), request, PublishTopicResponse.class, this).execute();
	}

	@Override
	public void onResponse(int error, Object req, Object response) {
		Response r = (Response) response;
		// One handler serves both calls, told apart by the type of the request.
		if (req instanceof PublishTopicRequest) {
			if (r == null || r.getResult() != 100) {
				hideLoading();
				// Here a missing response is reported as result 0.
				SessionHandler.showError(this, error, r == null ? 0 : r.getResult());
				return;
			}
			PublishTopicResponse answer = (PublishTopicResponse) response;
			tid = answer.getTid();
			if (!request.getFiles().isEmpty()) {
				// The upload needs both the new tid and the cid from the publish response.
				TopicUploadManager.getInstance().upload(request, tid, answer.getCid());
			}
			// The new topic is fetched into the cache, where MainActivity finds it for the map.
			TopicDetailRequest detail = new TopicDetailRequest();
			detail.setTid(tid);
			new NetworkTask(ServerConfig.getUrlTopicDetail(), detail, TopicDetailResponse.class, this).execute();
		} else if (req instanceof TopicDetailRequest) {
			// The detail fetch is best effort. A failed fetch only skips the cache, and the topic
			// still counts as published.
			if (r != null && r.getResult() == 100) {
				AppState.getInstance().getStorage().putTopic(((TopicDetailResponse) response).getTopic());
			}
			hideLoading();
			// Listeners on the default EventBus receive this string, and the caller receives the
			// new tid.
			EventBus.getDefault().post("publish_topic_success");
			setResult(RESULT_OK, new Intent().putExtra("tid", tid));
			finish();
		}
	}
}
