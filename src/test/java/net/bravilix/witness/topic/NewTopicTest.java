/*
 * Drives NewTopicActivity under Robolectric against the local server, for a freshly logged-in
 * user. pick() walks the real chain: the add button, the CustomDialog of choices and the album
 * started for a result. The album's answer is handed back by hand with the file list and one
 * rotation per file. After publishing, the topic is read back through the topic-detail call, and
 * the images, which upload after the post, are polled for. Other tests call
 * ImageUtil.compressImage directly for its size and rotation rules, and PhotoListActivity for its
 * selection limit.
 */
package net.bravilix.witness.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import image.AlbumListActivity;
import image.ImageUtil;
import image.PhotoListActivity;
import image.adapter.PhotoAdapter;
import image.model.Album;
import image.model.Photo;
import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.TopicDetailRequest;
import net.bravilix.witness.protocol.bean.TopicDetailResponse;
import net.bravilix.witness.protocol.json_obj.Topic;
import net.bravilix.witness.protocol.json_obj.TopicContentImage;
import net.bravilix.witness.ui.activity.NewTopicActivity;
import net.bravilix.witness.ui.dialogs.CustomDialog;

/**
 * Publishing a topic with images against the local server, the checks before it, a failed image,
 * the image compression's size rule and the picker's limit.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTopicTest {

	@Before
	public void setUp() throws Exception {
		// AppState is cleared and marked as not the first run before each test logs in a new user.
		AppState.getInstance().reset();
		AppState.getInstance().setFirstRun(false);
		TestSupport.loginFreshUser("pw123456");
	}

	static String png(String name, int w, int h) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		// nanoTime in the name keeps two calls with the same name from writing the same file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + System.nanoTime() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	static NewTopicActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTopicActivity.class);
		// The location extras feed the post; 31.2 reappears as latE6 31200000 in the topic read
		// back.
		intent.putExtra("myLocationLat", 31.2);
		intent.putExtra("myLocationLon", 121.4);
		return Robolectric.buildActivity(NewTopicActivity.class, intent).setup().get();
	}

	/** Picks these files from the album, through the picking dialog, as the album returns them. */
	static void pick(NewTopicActivity activity, String... files) {
		// Adding an image starts CustomDialog as an activity, which is built here from the started
		// intent.
		activity.findViewById(R.id.add_image).performClick();
		Intent choose = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomDialog.class.getName(), choose.getComponent().getClassName());
		CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class, choose).setup().get();
		ListView choices = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, choices.getCount());
		// Choice 0 opens the album; the item view is made fresh from the adapter for the click.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		ShadowActivity.IntentForResult album = shadowOf(dialog).getNextStartedActivityForResult();
		assertEquals(AlbumListActivity.class.getName(), album.intent.getComponent().getClassName());
		// The album is started allowing up to 9 images.
		assertEquals(9, album.intent.getIntExtra("max_choose", 0));
		Intent data = new Intent();
		data.putStringArrayListExtra("selected_files", new ArrayList<String>(Arrays.asList(files)));
		// One rotation of 0 per file, so the rotation list is as long as the file list.
		ArrayList<Integer> rotations = new ArrayList<Integer>();
		for (String file : files) {
			rotations.add(0);
		}
		data.putIntegerArrayListExtra("oritations", rotations);
		// Hands the album's answer to the dialog, which relays the files to the topic screen and
		// finishes.
		shadowOf(dialog).receiveResult(album.intent, Activity.RESULT_OK, data);
		assertTrue(dialog.isFinishing());
	}

	static void write(NewTopicActivity activity, String title, String text) {
		((EditText) activity.findViewById(R.id.title_input)).setText(title);
		((EditText) activity.findViewById(R.id.content)).setText(text);
	}

	static Topic detail(long tid) {
		TopicDetailRequest request = new TopicDetailRequest();
		request.setTid(tid);
		return ((TopicDetailResponse) TestSupport.call(ServerConfig.getUrlTopicDetail(), request,
				TopicDetailResponse.class)).getTopic();
	}

	@Test
	public void publishesATopicWithImages() throws Exception {
		final NewTopicActivity activity = open();
		pick(activity, png("a", 800, 600), png("b", 600, 800));
		// One grid child per picked image.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.grid)).getChildCount());
		write(activity, "new topic", "with two images");
		activity.findViewById(R.id.publish).performClick();
		// Publishing is asynchronous; the screen finishes only after the post succeeds.
		TestSupport.waitFor(() -> activity.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The new topic's id comes back in the result and is already in the topic cache.
		final long tid = shadowOf(activity).getResultIntent().getLongExtra("tid", 0);
		assertNotNull(AppState.getInstance().getStorage().getTopicCache().get(tid));
		Topic posted = detail(tid);
		assertEquals("new topic", posted.getTitle());
		assertEquals(31200000, posted.getLatE6());
		assertEquals("with two images", posted.getContents().get(0).getContent());
		// The image count is sent with the text, before any image exists on the server.
		assertEquals(2, posted.getContents().get(0).getImgNum());
		// the images upload after the post, each added to the topic with its size
		TestSupport.waitFor(() -> detail(tid).getContents().get(0).getImages().size() == 2);
		TopicContentImage first = detail(tid).getContents().get(0).getImgs().get(0);
		// The 800x600 image keeps its 4:3 shape through compression: w * 3 equals h * 4, e.g. 800
		// * 3 = 600 * 4 = 2400.
		assertEquals(first.getW() * 3, first.getH() * 4);
	}

	@Test
	public void refusesAnEmptyTitleOrTextAndStopsOnAMissingOrBrokenImage() throws Exception {
		final NewTopicActivity activity = open();
		write(activity, "", "text");
		activity.findViewById(R.id.publish).performClick();
		TestSupport.waitFor(() -> activity.getString(R.string.topic_title_empty).equals(ShadowToast.getTextOfLatestToast()));
		// Text made only of a space counts as empty.
		write(activity, "title", " ");
		activity.findViewById(R.id.publish).performClick();
		TestSupport.waitFor(() -> activity.getString(R.string.topic_content_empty).equals(ShadowToast.getTextOfLatestToast()));

		// A missing file is accepted when picked; the failure comes only on publish.
		pick(activity, new File(activity.getCacheDir(), "gone.png").getAbsolutePath());
		write(activity, "title", "text");
		activity.findViewById(R.id.publish).performClick();
		TestSupport.waitFor(() -> "图片不存在，发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// After that failure the progress dialog is closed and the screen stays open for another
		// try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());

		File notAnImage = new File(activity.getCacheDir(), "notes.png");
		Files.write(notAnImage.toPath(), "no image".getBytes());
		// Robolectric decodes any bytes as an image by default; turning that off makes this text
		// file fail to decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// A fresh screen, so the missing file picked earlier is not part of this post.
		final NewTopicActivity second = open();
		pick(second, notAnImage.getAbsolutePath());
		write(second, "title", "text");
		second.findViewById(R.id.publish).performClick();
		TestSupport.waitFor(() -> "无法处理图片，发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());
	}

	@Test
	public void compressesLargeImagesDownToTheScreenSize() throws Exception {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// Only the bounds are decoded, and op is reused, so each decode overwrites outWidth and
		// outHeight.
		op.inJustDecodeBounds = true;
		File dst = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dst.jpg");
		// the long side over the screen's (at most 1280): sampled down by a power of two
		ImageUtil.compressImage(png("big", 2560, 1920), dst.getAbsolutePath(), 0);
		BitmapFactory.decodeFile(dst.getAbsolutePath(), op);
		// Sampling by a power of two means the width divides 2560 evenly, e.g. 1280 or 640, and
		// the 4:3 shape stays.
		assertTrue(op.outWidth <= 1280 && 2560 % op.outWidth == 0);
		assertEquals(op.outWidth * 3, op.outHeight * 4);
		// turned by its rotation
		ImageUtil.compressImage(png("turned", 2560, 1920), dst.getAbsolutePath(), 90);
		BitmapFactory.decodeFile(dst.getAbsolutePath(), op);
		// A rotation of 90 swaps the sides, so the result is 3:4, taller than wide.
		assertEquals(op.outHeight * 3, op.outWidth * 4);
		// a short side under 480 keeps the whole image
		ImageUtil.compressImage(png("long", 2000, 400), dst.getAbsolutePath(), 0);
		BitmapFactory.decodeFile(dst.getAbsolutePath(), op);
		// A 2000x400 image, whose short side is under 480, keeps its full 2000 width.
		assertEquals(2000, op.outWidth);
		// smaller than any screen's limit: kept
		ImageUtil.compressImage(png("small", 400, 300), dst.getAbsolutePath(), 0);
		BitmapFactory.decodeFile(dst.getAbsolutePath(), op);
		// Already under the limit, a 400x300 image keeps its width.
		assertEquals(400, op.outWidth);
	}

	@Test
	public void picksNoMoreImagesThanAllowed() throws Exception {
		Album album = new Album();
		album.setName("Camera");
		for (int i = 0; i < 3; i++) {
			Photo photo = new Photo();
			photo.setPath(png("p" + i, 40, 40));
			// Three 40x40 photos in one album, more than the limit set below.
			album.addPhoto(photo);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class);
		// Allows 2 picks out of the 3 photos.
		intent.putExtra("max_choose", 2);
		intent.putExtra("album", album);
		PhotoListActivity activity = Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.grid);
		// The adapter fills asynchronously, so the wait ends once all 3 photos are listed.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
		PhotoAdapter adapter = (PhotoAdapter) grid.getAdapter();
		for (int i = 0; i < 3; i++) {
			// Each photo's image view is clicked; the third click goes past the limit.
			adapter.getView(i, null, grid).findViewById(R.id.iv).performClick();
		}
		// Only 2 photos are selected; the third click is ignored.
		assertEquals(2, adapter.getSelected().size());
		TextView selected = (TextView) activity.findViewById(R.id.selected);
		// The counter is formatted from the selection count and the limit, here 2 and 2.
		assertEquals(activity.getString(R.string.selected_image, 2, 2), selected.getText().toString());

		// Clicking the counter finishes the picker with the selected paths as its result.
		selected.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(2, shadowOf(activity).getResultIntent().getExtras().getStringArrayList("selected_files").size());
	}
}
