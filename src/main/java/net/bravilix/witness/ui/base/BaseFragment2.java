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
 * A fragment-like object that the framework does not manage. The host must call attach before
 * getInflater, startActivity or getResources, and must call the lifecycle methods itself.
 */
public abstract class BaseFragment2 implements
		View.OnClickListener {

	protected View rootView;
	Activity activity;

	public View createView(LayoutInflater inflater, ViewGroup container,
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
		initData();
		initView();
		initListener();
		// afterViewCreated runs last, after data, views and listeners are set up.
		afterViewCreated();
		return rootView;
	}

	protected void afterViewCreated() {
	}

	protected void initData() {
	}

	protected void initListener() {
	}

	protected void initView() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onSaveState(Bundle outState) {
	}

	public void onStart(Bundle arguments) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void attach(Activity activity) {
		this.activity = activity;
	}

	public LayoutInflater getInflater() {
		return activity.getLayoutInflater();
	}

	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return activity.getLayoutInflater();
	}

	public Activity getActivity() {
		return activity;
	}

	public View getRootView() {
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
	 * createView.
	 */
	public void hideView() {
		rootView.setVisibility(View.GONE);
	}

	public void showView() {
		rootView.setVisibility(View.VISIBLE);
	}

}
