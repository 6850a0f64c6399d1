/*
 * Compresses each image of a topic off the main thread before it is published. Every path in the
 * request's file list is checked, measured, compressed into the cache directory and replaced by
 * the compressed path. The first failure posts an ErrorRunnable to the main looper and stops the
 * loop. When all succeed, a ResultToastRunnable with the size report runs on the UI thread and
 * finishes the publish.
 */
package net.bravilix.witness.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.List;

import com.fenlevo.utils.FileLogger;
import com.nostra13.universalimageloader.utils.StorageUtils;

import image.ImageUtil;
import net.bravilix.witness.protocol.bean.PublishTopicRequest;

class PublishTopicThread extends Thread {
	final NewTopicActivity activity;
	PublishTopicRequest request;
	/**
	 * Quality per image, read by index, so it needs at least as many entries as the request has
	 * files.
	 */
	List<Integer> qualities;

	PublishTopicThread(NewTopicActivity activity, PublishTopicRequest request, List qualities) {
		this.activity = activity;
		this.request = request;
		this.qualities = qualities;
	}

	private void postError(String error) {
		// run executes on this worker thread, so the UI work of the error is posted to the main
		// looper.
		new Handler(Looper.getMainLooper()).post(new ErrorRunnable(this, error));
	}

	@Override
	public void run() {
		new ImageUtil();
		StringBuffer sb = new StringBuffer();
		StringBuffer sizeInfo = new StringBuffer();
		for (int i = 0; i < request.getFiles().size(); ++i) {
			try {
				String path = (String) request.getFiles().get(i);
				// The index suffix keeps names apart when two images are handled in the same
				// millisecond.
				String dst = StorageUtils.getCacheDirectory(activity).getAbsolutePath() + "/" + System.currentTimeMillis() + "_" + i;
				BitmapFactory.Options op = new BitmapFactory.Options();
				// Bounds-only decoding fills outWidth and outHeight without allocating a bitmap;
				// op is reused for the compressed file.
				op.inJustDecodeBounds = true;
				File file = new File(path);
				if (!file.exists()) {
					Log.d("NewTopicActivity", "src file not exist!");
					postError("图片不存在，发送失败");
					return;
				}
				BitmapFactory.decodeFile(path, op);
				sb.append("src=" + path + "(" + op.outWidth + "X" + op.outHeight + ")\n");
				// A 1080X1920 source compressed to 540X960 in 123392 bytes adds (1080X1920)->(540
				// X960 )120.50K to sizeInfo.
				sizeInfo.append(String.format("(%-4dX%-4d)->", op.outWidth, op.outHeight));
				ImageUtil.compressImage(path, dst, qualities.get(i));
				File dstFile = new File(dst);
				if (dstFile.exists()) {
					// Replaced in place, so after an early return some entries may already point
					// to compressed copies.
					request.getFiles().set(i, dst);
					BitmapFactory.decodeFile(dst, op);
					sb.append("dst=" + dst + "(" + op.outWidth + "X" + op.outHeight + ")");
					sizeInfo.append(String.format("(%-4dX%-4d)%-3.2fK\n", op.outWidth, op.outHeight, dstFile.length() / 1024.0f));
				} else {
					postError("无法处理图片，发送失败");
					return;
				}
				Log.d("NewTopicActivity", "Compress" + i + "/" + request.getFiles().size() + "\n" + sb);
				// sb only feeds the per-image debug log and is cleared; sizeInfo keeps growing for
				// the final report.
				sb.delete(0, sb.length());
			} catch (Exception e) {
				FileLogger.logThrowable("NewTopicActivity", "error happen", e);
				postError("发送图片失败,未知错误");
				return;
			}
		}
		activity.runOnUiThread(new ResultToastRunnable(this, sizeInfo));
	}
}
