/*
 * Inflates the logged-in user-center layout into a given root and wires its pull-refresh list to a
 * UserCenterAdapter. It keeps the activity, user and forceShow values that the adapter reads for
 * its rows. A HeadView bound to the user becomes the list header. setUserInfo rebinds that header
 * and, once the adapter exists, has it redraw the rows.
 */
package net.bravilix.witness.ui.usercenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlevo.utils.annotation.BindView;

import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.views.PullRefreshList;

public class UserCenterList {

  @BindView(viewId = R.id.list)
  public PullRefreshList listView;

  boolean isSelf,forceShow=false;
  UserInfo userInfo;
  Activity activity;

  LayoutInflater inflater;

  HeadView headView;
  UserCenterAdapter adapter;

  /**
   * A null user returns before anything is inflated, leaving listView and adapter null.
   * setUserInfo runs first so that headView exists before it is set as the header. isSelf is true
   * when the user id equals AppState's uid. The rows are notified once more 100 ms later, through
   * the list's postDelayed.
   */
  public UserCenterList(Activity context, LayoutInflater inflater, ViewGroup root, UserInfo user) {

    this.activity = context;
    this.inflater = inflater;

    if (user != null) {
      setUserInfo(user);
    } else {
      return;
    }

    isSelf = false;
    if ((user.getUserid() == AppState.getInstance().getUid())) {
      isSelf = true;
    }

    View view;
      view = View.inflate(context, R.layout.fragment_user_center_logedin, null);
      root.addView(view);

        // The list is looked up from root rather than from the inflated view, so root must hold no
        // other view with this id. UserCenterFragment clears the container before building.
        listView = (PullRefreshList) root.findViewById(R.id.list);
        listView.setHeaderView(headView);
        listView.initHeaderViews();

        adapter = new UserCenterAdapter(this);
        
        listView.setAdapter(adapter);

        listView.postDelayed(new Runnable() {

          @Override
          public void run() {
            adapter.notifyDataSetChanged();
          }
        }, 100);
  }

  public void setForceShow(boolean show){
    this.forceShow=show;
  }
  
  /**
   * A null user only clears the field, and the header keeps its last binding. The header is
   * created on the first non-null call and reused after that.
   */
  public void setUserInfo(UserInfo userInfo) {

    this.userInfo = userInfo;
    if (null != userInfo) {
      if (headView == null) {
        headView = new HeadView(activity);
      }
      headView.setUserInfo(userInfo);
      headView.setActivity(activity);
      headView.bind();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }

  }
}
