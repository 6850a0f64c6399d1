package net.bravilix.witness.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlevo.utils.annotation.LayoutRes;
import com.fenlevo.utils.helper.ViewInjector;

/**
 * A fragment-like object that the framework does not manage. The host must call onAttach before
 * getLayoutInflater, startActivity or getResources, and must call the lifecycle methods itself.
 */
public abstract class BaseFragment2 implements
		View.OnClickListener {

	protected View rootView;
	Activity activity;

	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A reused rootView must still have a parent here. It is detached so the caller can add it
		// again.
		if (rootView == null) {
			LayoutRes layoutAnnotation = this.getClass().getAnnotation(
					LayoutRes.class);
			if (layoutAnnotation != null && layoutAnnotation.layoutId() != 0) {
				rootView = inflater.inflate(layoutAnnotation.layoutId(),
						container, false);
			}
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		ViewInjector.getInstance().injectObject(this, rootView, true);
		init();
		onViewCreated();
		initContent();
		// onCreateViewFinish runs last, after data, views and listeners are set up.
		onCreateViewFinish();
		return rootView;
	}

	protected void onCreateViewFinish() {
	}

	protected void init() {
	}

	protected void initContent() {
	}

	protected void onViewCreated() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onViewStateSaved(Bundle outState) {
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	/**
	 * All tab views share one container, so only the selected tab's view is shown.
	 */
	public void onTabSelected() {
		showView();
	}

	public void onTabUnselected() {
		hideView();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onAttach(Activity activity) {
		this.activity = activity;
	}

	public void setContext(Activity activity) {
		onAttach(activity);
	}

	public LayoutInflater getLayoutInflater() {
		return activity.getLayoutInflater();
	}

	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return activity.getLayoutInflater();
	}

	public Activity getActivity() {
		return activity;
	}

	public View getContentView() {
		return rootView;
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Always returns null, because this class holds no arguments.
	 */
	public Bundle getArguments() {
		return null;
	}

	public void startActivity(Intent intent) {
		activity.startActivity(intent);
	}

	public Resources getResources() {
		return activity.getResources();
	}

	/**
	 * hideView and showView need a rootView, so the layout annotation must have produced one in
	 * onCreateView.
	 */
	public void hideView() {
		rootView.setVisibility(View.GONE);
	}

	public void showView() {
		rootView.setVisibility(View.VISIBLE);
	}

}
