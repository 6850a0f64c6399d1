/*
 * Adds no members, so every behaviour comes from FriendListFragment unchanged.
 */
package net.bravilix.witness.ui.discussion;

import android.view.View;

import net.bravilix.witness.data.ResponseHandler;

public class BlackListFragment extends FriendListFragment implements View.OnClickListener,
		ResponseHandler {

}
