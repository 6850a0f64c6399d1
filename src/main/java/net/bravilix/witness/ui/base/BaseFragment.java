/*
 * Abstract base for support-library fragments that keeps one root view across view recreation. The
 * first onCreateView inflates the layout named by the class's LayoutRes annotation. Later calls
 * detach the kept view from its old parent and reuse it. Each call re-injects views and then runs
 * every setup hook in a fixed order, so the hooks must cope with running more than once.
 */
package net.bravilix.witness.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlevo.utils.annotation.LayoutRes;
import com.fenlevo.utils.helper.ViewInjector;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Kept after the view is destroyed so that it can be reused. It stays null when there is no
	 * annotation or the layout id is 0.
	 */
	protected View rootView;
	/**
	 * Set once all setup hooks have finished; it is never reset in this class.
	 */
	protected boolean viewReady = false;
	/**
	 * Mirrors the last value passed to onHiddenChanged.
	 */
	protected boolean hidden = false;

	protected void onPrepare() {

	}

	protected void initData() {

	}

	protected void initListeners() {

	}

	protected void initView() {
	}

	protected void initViews() {
	}

	protected void setupViews() {
	}

	protected void setupBackground() {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView == null) {
			LayoutRes layoutAnnotation = this.getClass().getAnnotation(
					LayoutRes.class);
			if (layoutAnnotation != null && layoutAnnotation.layoutId() != 0) {
				rootView = inflater.inflate(layoutAnnotation.layoutId(),
						container, false);
			}
		} else {
			// Any failure while detaching is swallowed, for example when the kept view has no
			// parent.
			try {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			} catch (Exception ignore) {
			}
		}

		ViewInjector.getInstance().injectObject(this, rootView, true);

		// The hooks run in this order: onPrepare, initData, initView, initViews, setupViews,
		// setupBackground, initListeners.
		onPrepare();// 初始化参数
		initData();
		initView();
		initViews();
		setupViews();
		setupBackground();
		initListeners();
		viewReady = true;
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Sets the Fragment superclass's private child manager field to null through reflection
		// after detaching. A missing or inaccessible field is rethrown as a RuntimeException.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
