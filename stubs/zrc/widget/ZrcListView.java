// Stand-in for the ZrcListView library's zrc.widget.ZrcListView (not served by any registry):
// the list itself; the refresh mode the app sets changes nothing (no pull-to-refresh of its own).
package zrc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ZrcListView extends ZrcAbsListView {

    public ZrcListView(Context context) {
        super(context);
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZrcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRefreshMode(int mode) {
    }
}
