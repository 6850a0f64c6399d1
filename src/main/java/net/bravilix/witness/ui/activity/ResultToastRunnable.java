/*
 * Runs on the UI thread once every image is compressed: debug builds get a long toast with the
 * size report, and the activity's publish is finished in every build.
 */
package net.bravilix.witness.ui.activity;

import android.widget.Toast;

import net.bravilix.witness.BuildFlags;

class ResultToastRunnable implements Runnable {

	final PublishTopicThread thread;
	final StringBuffer message;

	ResultToastRunnable(PublishTopicThread thread, StringBuffer sizeInfo) {
		this.thread = thread;
		this.message = sizeInfo;
	}

	@Override
	public void run() {
		if (BuildFlags.isDebug()) {
			Toast.makeText(thread.activity, message.toString(), Toast.LENGTH_LONG).show();
		}
		thread.activity.finishPublish();
	}
}
