/*
 * Shows the current user's black list by hosting a BlackListFragment in R.id.content. The fragment
 * is set up with the black-list friend type and the logged-in uid, and told to load when created.
 * The back button finishes the screen.
 */
package net.bravilix.witness.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.R;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.discussion.BlackListFragment;

@LayoutRes(layoutId = R.layout.activity_black_list)
public class BlackListActivity extends BaseActivity {

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;

	@BindView(viewId = R.id.title_text)
	TextView titleText;

	BlackListFragment friendListFragment;

	/**
	 * Setup runs here, once titleText is bound. The fragment is fully configured before the
	 * transaction commits, so it already has its type and uid when it is created.
	 */
	@Override
	protected void onViewsInjected() {
		friendListFragment = new BlackListFragment();
		friendListFragment.setType(Friend.Type.TYPE_BLACK_LIST.value);
		friendListFragment.setUid(AppState.getInstance().getUid());
		friendListFragment.setLoadOnCreate(true);
		titleText.setText(R.string.black_list);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, friendListFragment)
				.commit();
	}

	@Override
	public void onClick(View v) {
		if (backButton == v) {
			finish();
		}
	}

}
