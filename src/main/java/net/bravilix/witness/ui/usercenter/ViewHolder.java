/*
 * Holds a row view, its position-based type (-1 until set) and its owning list.
 */
package net.bravilix.witness.ui.usercenter;

import android.view.View;

class ViewHolder {
    View itemView;
    int viewType;
    final UserCenterList owner;

    ViewHolder(UserCenterList list) {
        owner = list;
        viewType = -1;
    }
}
