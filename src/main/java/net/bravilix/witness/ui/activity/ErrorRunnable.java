/*
 * Shows a worker thread's error message as a toast and clears the loading state, run on the main
 * thread.
 */
package net.bravilix.witness.ui.activity;

class ErrorRunnable implements Runnable {

	final PublishTopicThread thread;
	final String message;

	ErrorRunnable(PublishTopicThread thread, String error) {
		this.thread = thread;
		message = error;
	}

	@Override
	public void run() {
		thread.activity.showToast(message);
		thread.activity.hideLoading();
	}
}
