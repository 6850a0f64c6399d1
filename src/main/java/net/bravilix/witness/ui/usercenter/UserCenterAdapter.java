/*
 * Feeds a ListView a fixed five rows, each a different custom view: signature at 0, friends at 1,
 * subjects at 2, info card at 3 and location card at 4. All data comes from the UserCenterList
 * passed in, whose activity, userInfo and forceShow are read on every getView call. Each position
 * is its own view type, so a recycled view handed back for a position was built by that position's
 * branch.
 */
package net.bravilix.witness.ui.usercenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class UserCenterAdapter extends BaseAdapter {
    final UserCenterList list;

    UserCenterAdapter(UserCenterList list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Always five rows, matching getViewTypeCount, so each row has its own recycling pool.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids; rows are built from the list's fields alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type ties each recycled view to one row. That is why each
        // branch can reuse convertView after an instanceof check.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A tag set at the end of an earlier call gives a recycled row back its holder. The row
        // view itself is chosen in the branches below.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder(list);
        }
        holder.viewType = position;

        if (position == 0) {// signature
            SignatureView signature;
            if (convertView != null && convertView instanceof SignatureView) {
                signature = (SignatureView) convertView;
            } else {
                signature = new SignatureView(list.activity);
            }
            // Every branch pushes the current userInfo and rebinds, even for a reused view, so
            // rows follow changes after notifyDataSetChanged.
            signature.setUserInfo(list.userInfo);
            signature.bind();

            holder.itemView = signature;
        }else if(position == 2){//subject
            SubjectsView subjects;
            if(convertView != null && convertView instanceof SubjectsView){
                subjects = (SubjectsView) convertView;
            }else{
                subjects = new SubjectsView(list.activity);
            }
            subjects.setForceShow(list.forceShow);
            subjects.bind(list.userInfo,list.activity);
            holder.itemView = subjects;
        } else if (position == 1) {// friends
            FriendsView friends;
            if (convertView != null && convertView instanceof FriendsView) {
                friends = (FriendsView) convertView;
            } else {
                friends = new FriendsView(list.activity);
            }
            friends.setForceShow(list.forceShow);
            friends.bind(list.userInfo, list.activity);
            holder.itemView = friends;
        } else if (position ==3) {// info card
            InfoCardView userInfoCard;
            if (convertView != null && convertView instanceof InfoCardView) {
                userInfoCard = (InfoCardView) convertView;
            } else {
                userInfoCard = new InfoCardView(list.activity);
            }
            userInfoCard.setUserInfo(list.userInfo);
            userInfoCard.refresh();
            holder.itemView = userInfoCard;
        } else if(position == 4) {
            LocationCardView locationCardView;
            if(convertView != null && convertView instanceof LocationCardView){
                locationCardView = (LocationCardView) convertView;
            }else{
                locationCardView = new LocationCardView(list.activity);
            }
            locationCardView.setUserInfo(list.userInfo);
            locationCardView.refresh();
            holder.itemView = locationCardView;
        }

        // getCount keeps position within 0 to 4, so one branch has set itemView. The tag set here
        // is what the convertView check at the top reads next time.
        holder.itemView.setTag(holder);

        return holder.itemView;
    }

    @Override
    public int getViewTypeCount() {

        return 5;
    }

}
