/*
 * Checks the order in which the base activity and fragment classes call their subclasses' hooks.
 * Each test subclass logs every hook into calls, adding "+" if its @BindView field text is already
 * bound and "-" if not, so one string shows both the order and whether injection has happened. All
 * four use the dialog_progress_text layout, which must hold a view with id text for the "+" marks.
 * Each test builds one subclass through Robolectric or by hand and compares the whole logged list
 * as a string.
 */
package net.bravilix.witness.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.R;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.base.BaseFragment;
import net.bravilix.witness.ui.base.BaseFragment2;
import net.bravilix.witness.ui.base.BaseLoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The bases run their subclasses' hooks once, in order, after the layout is set and the views are
 * bound.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseHooksTest {

	/**
	 * The base classes take their layout from this annotation and bind text to the R.id.text view
	 * inside it.
	 */
	@LayoutRes(layoutId = R.layout.dialog_progress_text)
	public static class HookActivity extends BaseActivity {
		final List<String> calls = new ArrayList<String>();
		@BindView(viewId = R.id.text)
		TextView text;

		/**
		 * The suffix records whether view binding had already run when the hook fired.
		 */
		private void log(String hook) {
			calls.add(hook + (text != null ? "+" : "-"));
		}

		@Override
		protected void beforeInit() {
			log("beforeInit");
		}

		@Override
		protected void onViewsInjected() {
			log("onViewsInjected");
		}

		@Override
		protected void initData() {
			log("initData");
		}

		@Override
		protected void initViews() {
			log("initViews");
		}

		@Override
		protected void initListeners() {
			log("initListeners");
		}

		@Override
		protected void afterInit() {
			log("afterInit");
		}
	}

	/**
	 * Unlike the other bases, this one is also expected to call onResumeSetup on every later
	 * resume.
	 */
	@LayoutRes(layoutId = R.layout.dialog_progress_text)
	public static class HookLoadActivity extends BaseLoadActivity {
		final List<String> calls = new ArrayList<String>();
		@BindView(viewId = R.id.text)
		TextView text;

		private void log(String hook) {
			calls.add(hook + (text != null ? "+" : "-"));
		}

		@Override
		protected void beforeInit() {
			log("beforeInit");
		}

		@Override
		protected void loadArguments() {
			log("loadArguments");
		}

		@Override
		protected void setupViews() {
			log("setupViews");
		}

		@Override
		protected void init() {
			log("init");
		}

		@Override
		protected void bindData() {
			log("bindData");
		}

		@Override
		protected void onResumeSetup() {
			log("onResumeSetup");
		}
	}

	/**
	 * Built by hand in its test, so only the hooks reached from onAttach and onCreateView are
	 * checked.
	 */
	@LayoutRes(layoutId = R.layout.dialog_progress_text)
	public static class HookFragment2 extends BaseFragment2 {
		final List<String> calls = new ArrayList<String>();
		@BindView(viewId = R.id.text)
		TextView text;

		private void log(String hook) {
			calls.add(hook + (text != null ? "+" : "-"));
		}

		@Override
		protected void init() {
			log("init");
		}

		@Override
		protected void onViewCreated() {
			log("onViewCreated");
		}

		@Override
		protected void initContent() {
			log("initContent");
		}

		@Override
		protected void onCreateViewFinish() {
			log("onCreateViewFinish");
		}

		/**
		 * Overridden empty; the test never clicks.
		 */
		@Override
		public void onClick(View v) {
		}
	}

	@LayoutRes(layoutId = R.layout.dialog_progress_text)
	public static class HookFragment extends BaseFragment {
		final List<String> calls = new ArrayList<String>();
		@BindView(viewId = R.id.text)
		TextView text;

		private void log(String hook) {
			calls.add(hook + (text != null ? "+" : "-"));
		}

		@Override
		protected void onPrepare() {
			log("onPrepare");
		}

		@Override
		protected void initData() {
			log("initData");
		}

		@Override
		protected void initView() {
			log("initView");
		}

		@Override
		protected void initViews() {
			log("initViews");
		}

		@Override
		protected void setupViews() {
			log("setupViews");
		}

		@Override
		protected void setupBackground() {
			log("setupBackground");
		}

		@Override
		protected void initListeners() {
			log("initListeners");
		}

		/**
		 * Reads the base class's hidden field, which the test expects to follow hide and show
		 * transactions.
		 */
		boolean isHidden2() {
			return hidden;
		}

		@Override
		public void onClick(View v) {
		}
	}

	@Test
	public void baseActivityRunsItsHooksInOrderAfterInjection() {
		HookActivity activity = Robolectric.buildActivity(HookActivity.class).setup().get();
		// Only beforeInit sees the view unbound. Every later hook runs after injection, once each.
		assertEquals("[beforeInit-, onViewsInjected+, initData+, initViews+, initListeners+, afterInit+]",
				activity.calls.toString());
	}

	@Test
	public void baseLoadActivityRunsItsHooksInOrderAndSetupOnEachResume() {
		ActivityController<HookLoadActivity> controller = Robolectric.buildActivity(HookLoadActivity.class).setup();
		assertEquals("[beforeInit-, loadArguments+, setupViews+, init+, bindData+, onResumeSetup+]",
				controller.get().calls.toString());
		// A pause and resume appends a seventh entry, at index 6, from onResumeSetup alone.
		controller.pause().resume();
		assertEquals("onResumeSetup+", controller.get().calls.get(6));
	}

	@Test
	public void baseFragment2HooksRunOnceAndTabsShowOnlyTheSelectedView() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		HookFragment2 fragment = new HookFragment2();
		// Called by hand without a FragmentManager. The test expects the view returned by
		// onCreateView to be both getContentView() and getView().
		fragment.onAttach(host);
		View view = fragment.onCreateView(fragment.getLayoutInflater(), null, null);
		assertEquals("[init+, onViewCreated+, initContent+, onCreateViewFinish+]", fragment.calls.toString());
		assertTrue(view == fragment.getContentView() && view == fragment.getView());

		// The tab callbacks switch the content view between GONE and VISIBLE.
		fragment.onTabUnselected();
		assertEquals(View.GONE, view.getVisibility());
		fragment.onTabSelected();
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void baseFragmentRunsItsHooksInOrderAndTracksHidden() {
		android.support.v4.app.FragmentActivity host = Robolectric
				.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		HookFragment fragment = new HookFragment();
		// commitNow runs the fragment's whole creation before returning, so the hook list is
		// complete at the assert.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertEquals("[onPrepare+, initData+, initView+, initViews+, setupViews+, setupBackground+, initListeners+]",
				fragment.calls.toString());
		assertNotNull(fragment.getView());

		host.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
		assertTrue(fragment.isHidden2());
		host.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
		assertFalse(fragment.isHidden2());
	}
}
