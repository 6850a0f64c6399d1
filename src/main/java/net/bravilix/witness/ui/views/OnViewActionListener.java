/*
 * Callback for a view event that carries the item position, a path string and the view.
 */
package net.bravilix.witness.ui.views;

import android.view.View;

/**
 * 用于处理view中的单击或其它事件
 */
public interface OnViewActionListener {

	void onViewAction(int position, String path, View view);
}
