/*
 * Implementers show and dismiss a busy indicator; hideLoading has a default that just dismisses
 * the progress dialog.
 */
package net.bravilix.witness.util;

/**
 * A screen that can show that it is busy.
 */
public interface LoadingActivity {

	void showLoading(int msgResId);

	void showLoading(String msg);

	void showProgressDialog(int msgResId);

	void dismissProgressDialog();

	default void hideLoading() {
		dismissProgressDialog();
	}
}
