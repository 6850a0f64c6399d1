/*
 * A list with pull-to-refresh on a header image and load-more near its end. The view given to
 * setHeaderView is searched lazily for a background image and a progress icon; the image becomes a
 * square of screen width with negative margins hiding part of it. dispatchTouchEvent turns a
 * downward drag that starts at the top into shrinking those margins and rotating the icon, hides
 * the drag from the list with a cancel, and on release settles the header back, refreshing if it
 * was pulled far enough. state allows one refresh or load-more at a time and returns to IDLE only
 * through resetHeader.
 */
package net.bravilix.witness.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.fenlevo.utils.helper.DensityUtil;

import zrc.widget.ZrcAbsListView;
import zrc.widget.ZrcListView;

public class PullRefreshList extends ZrcListView implements ZrcAbsListView.OnScrollListener {
    /**
     * Found by initHeaderViews; null until a header view is set and the first lookup runs.
     */
    private ImageView headerImage;
    private ImageView progressView;
    private Animation rotateAnimation;

    /**
     * Rotation applied to progressView while dragging, about pivotX and pivotY, the centre of its
     * measured size.
     */
    private Matrix rotateMatrix;
    private float pivotX, pivotY;

    View headerView;
    View footerView;
    PullListener refreshListener;
    /**
     * Refresh and load-more each start only from IDLE and move it away from IDLE; only resetHeader
     * sets it back.
     */
    private RefreshState state = RefreshState.IDLE;
    /**
     * PULLING_DOWN from the first move that drags the header until the next up or cancel.
     */
    private PullState pullState = PullState.IDLE;
    /**
     * Resource id names looked up inside headerView through getIdentifier in the app package.
     */
    private String headBackgroundId = "head_background";
    private String progressId = "prog";
    private String headerId = "header";
    private String footerId = "footer";
    private Point downPoint = new Point();
    private Point movePoint = new Point(0, 0);
    private int firstVisibleItem = 0;
    /**
     * Header height at rest; replaced by 56 percent of the header image height in initHeaderViews.
     */
    private int refreshThreshold = 10;
    /**
     * Whether the current gesture began with the list at its top; a pull may start only then.
     */
    private boolean atTopOnDown = false;
    /**
     * Set once a collapsed header hands the gesture back to the list with a synthetic down, so
     * that down is sent only once.
     */
    private boolean headerActionSent = false;
    private float scrollOffset = 0.0F;
    boolean hasMore = false;

    public PullRefreshList(Context context) {
        super(context);
        initAnimation();
    }

    public PullRefreshList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public PullRefreshList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimation();
    }

    public void setHeaderView(View view) {
        super.addHeaderView(view);
        headerView = view;
    }

    /**
     * Shows top pixels of the header image by giving it equal negative top and bottom margins of
     * (height - top) / 2. Outside a refresh, top is held between refreshThreshold and the image
     * height: with a 1080 px image and threshold 604, a 400 px drag gives top 604 + 200 = 804,
     * margins of -138 each and a visible header of 804 px.
     */
    void adjustHeader(int top, int offsetY, boolean move) {
        initHeaderViews();
        ViewGroup.MarginLayoutParams vp = (ViewGroup.MarginLayoutParams) headerImage.getLayoutParams();
        if (state != RefreshState.REFRESHING && top <= refreshThreshold) {
            top = refreshThreshold;
        }

        if (top > headerImage.getHeight()) {
            top = headerImage.getHeight();
        }

        // The icon turns with the drag distance; pulling down gives a negative angle.
        if (move) {
            rotateProgress(-offsetY);
        }

        int delta = (headerImage.getHeight() - top) / 2;
        vp.setMargins(0, -delta, 0, -delta);
        headerImage.requestLayout();
    }

    /**
     * Posts a SmoothScroller built from the current header height, refreshThreshold and 150; with
     * refresh true it also gets a finish listener that calls triggerRefresh, so the refresh starts
     * from that listener rather than at release.
     */
    private void settleHeader(boolean refresh) {
        int headerHeight = getHeaderHeight();

        OnScrollFinishListener onScrollFinishListener = null;
        if (refresh) {
            onScrollFinishListener = new OnScrollFinishListener() {
                @Override
                public void onScrollFinish() {
                    triggerRefresh();
                }
            };
        }
        post(new SmoothScroller(this, headerHeight, refreshThreshold, 150l, onScrollFinishListener));
    }

    private void rotateProgress(int offsetY) {
        // The offset in dips is used directly as degrees, so the turn per pixel is smaller on
        // denser screens: 300 px at density 3 gives 100 degrees.
        float deg = DensityUtil.pxToDip(getContext(), offsetY);
        rotateMatrix.setRotate(deg, pivotX, pivotY);
        progressView.setImageMatrix(rotateMatrix);
        progressView.invalidate();
    }

    private void initAnimation() {
        // The list listens to its own scrolling so onScroll can track the first visible item and
        // trigger load-more.
        this.setOnScrollListener(this);

        // Two full turns every 2 seconds about the icon centre, repeated until resetHeader clears
        // it; triggerRefresh starts it.
        rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(2 * 1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    private int getHeaderHeight() {
        initHeaderViews();
        ViewGroup.MarginLayoutParams lvp = (ViewGroup.MarginLayoutParams) headerImage.getLayoutParams();
        // Visible header height: the image height plus both margins, which are negative, so 1080
        // with margins of -237 gives 606.
        return headerImage.getHeight() + 2 * lvp.topMargin;
    }

    public void resetHeader() {
        // Callers must call this after each refresh or load-more finishes; it is the only place
        // state returns to IDLE, and until then no new refresh or load-more starts.
        progressView.clearAnimation();
        progressView.setVisibility(View.GONE);
        state = RefreshState.IDLE;
    }

    final void triggerRefresh() {
        if (state == RefreshState.IDLE) {
            state = RefreshState.REFRESHING;
            progressView.startAnimation(rotateAnimation);

            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

    private void loadMore() {
        // Needs hasMore, and the IDLE check keeps repeated scroll callbacks from starting a second
        // load while one is running.
        if (hasMore && state == RefreshState.IDLE) {
            state = RefreshState.LOADING_MORE;

            initHeaderViews();
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }

            if (refreshListener != null) {
                refreshListener.onLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored for the top check in dispatchTouchEvent. Load-more fires when the last visible
        // item is within 5 of the end: first 12 and 3 visible out of 20 gives 15 >= 15; the total
        // > 0 check keeps an empty list from loading.
        this.firstVisibleItem = firstVisibleItem;

        // check load more
        if (firstVisibleItem + visibleItemCount >= totalItemCount - 5 && totalItemCount > 0)
            loadMore();
    }

    /**
     * Does its lookups only once, the first time headerView is set while headerImage is still
     * null; headerView must hold views with the id names in headBackgroundId and progressId.
     */
    public void initHeaderViews() {
        if (headerImage == null && headerView != null) {
            Context c = getContext();
            Resources r = c.getResources();
            int resId = r.getIdentifier(headBackgroundId, "id", c.getPackageName());
            headerImage = (ImageView) headerView.findViewById(resId);

            // update bg view layout params
            ViewGroup.MarginLayoutParams lvp = (ViewGroup.MarginLayoutParams) headerImage.getLayoutParams();
            // The image becomes a square of screen width with 22 percent hidden by each margin,
            // and the rest threshold is 56 percent: on a 1080 px screen the margins are -237 and
            // the threshold 604.
            lvp.width = getResources().getDisplayMetrics().widthPixels;
            lvp.height = lvp.width;
            lvp.topMargin = -(lvp.height * 22 / 100);
            lvp.bottomMargin = -(lvp.height * 22 / 100);
            refreshThreshold = lvp.height * 56 / 100;
            // use progressView for add rotate animation
            resId = r.getIdentifier(progressId, "id", c.getPackageName());
            progressView = (ImageView) headerView.findViewById(resId);
            // Measuring with 0 specs, which are UNSPECIFIED, gives the icon's wanted size even
            // before layout, so the pivot can be set now.
            progressView.measure(0, 0);

            pivotX = Math.round(progressView.getMeasuredWidth() / 2.0f);
            pivotY = Math.round(progressView.getMeasuredHeight() / 2.0f);

            rotateMatrix = new Matrix();
            progressView.setScaleType(ImageView.ScaleType.MATRIX);
            progressView.setImageMatrix(rotateMatrix);
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Distance from the last down point; a down event itself does not use it.
        int offsetY = y - downPoint.y;
        boolean result = true;

        initHeaderViews();
        if (this.headerView == null) {
            result = super.dispatchTouchEvent(ev);
        } else {
            if (action == MotionEvent.ACTION_DOWN) {
                downPoint.x = x;
                downPoint.y = y;
                headerActionSent = false;

                // The header's top at or below the list's top edge means nothing has been scrolled
                // past it.
                atTopOnDown = firstVisibleItem == 0 && headerView.getTop() >= 0;
                result = super.dispatchTouchEvent(ev);
            } else if (action == MotionEvent.ACTION_MOVE) {
                // && binds tighter than ||: a pull starts at the top of the list, in a gesture that
                // began there, when moving down by more than 5 px since the last pulled move, and
                // continues while PULLING_DOWN.
                if ((firstVisibleItem == 0)
                        && headerView.getTop() >= 0
                        && atTopOnDown
                        && y > downPoint.y
                        && Math.abs(y - movePoint.y) > 5
                        || pullState == PullState.PULLING_DOWN) {
                    int headerHeight = getHeaderHeight();
                    // The header is back at rest and the finger is above where it went down, so
                    // the gesture goes back to the list: one move is sent as a down so the list
                    // starts a fresh gesture here, and later moves pass through. pullState stays
                    // PULLING_DOWN, so this branch keeps taking the moves.
                    if (headerHeight <= refreshThreshold && y < downPoint.y) {
                        if (!headerActionSent) {
                            headerActionSent = true;

                            // send down event
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            result = super.dispatchTouchEvent(ev);
                        } else {
                            result = super.dispatchTouchEvent(ev);
                        }
                    } else {
                        // The 5 px check that starts a pull compares against this point.
                        movePoint.y = (int) ev.getY();
                        movePoint.x = (int) ev.getX();
                        headerActionSent = false;

                        pullState = PullState.PULLING_DOWN;

                        // Half the drag distance is added to the rest height, so the header grows
                        // at half the finger's speed.
                        adjustHeader(refreshThreshold + offsetY / 2, offsetY, true);
                        progressView.setVisibility(View.VISIBLE);

                        // send cancel
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        // The list gets a cancel instead of the move, so it does not scroll or
                        // keep a pressed item while the header is pulled.
                        result = super.dispatchTouchEvent(ev);
                    }
                } else {
                    result = super.dispatchTouchEvent(ev);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (pullState == PullState.PULLING_DOWN) {
                    // A refresh starts only if the header was pulled past 1.3 times the rest
                    // height: with threshold 604 that is more than 785 px, a drag of roughly 364
                    // px.
                    if (progressView.getVisibility() == View.VISIBLE && getHeaderHeight() > refreshThreshold * 1.3) {
                        progressView.setVisibility(View.VISIBLE);
                        settleHeader(true);
                    } else {
                        progressView.clearAnimation();
                        progressView.setVisibility(View.GONE);
                        settleHeader(false);
                    }
                }
                // Every up or cancel ends the pull, and it still reaches the list.
                pullState = PullState.IDLE;
                result = super.dispatchTouchEvent(ev);
            } else {
                result = super.dispatchTouchEvent(ev);
            }
        }
        return result;
    }

    /**
     * Load-more does nothing while this is false.
     */
    public void setHaveMore(boolean haveMore) {
        hasMore = haveMore;
    }

    /**
     * The listener gets onRefresh when a pull refresh starts and onLoadMore when the list nears
     * its end.
     */
    public void setOnRefreshListener(PullListener onRefreshListener) {
        this.refreshListener = onRefreshListener;
    }
}
