/*
 * Base map overlay that keeps the topic markers, a single tap/location marker and a single info
 * marker, and turns them into Android views and marker icons. Callers place markers through
 * showLocation, moveTo, showInfoWindow and showDragMarkerTip. Each of these reuses its marker
 * object, calls remove() on the old one and passes it to addItem. Tip views are built from a
 * TopicMarker's topic and positioned in screen pixels with the subclass's toPoint/pointToGeo and
 * map size, then converted back to a geo position. Location listeners are held as weak references
 * in a list shared by all instances; cleared entries are pruned while iterating.
 */
package net.bravilix.witness.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevo.utils.FileLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.App;
import net.bravilix.witness.BuildFlags;
import net.bravilix.witness.R;
import net.bravilix.witness.geo.GeoPoint;
import net.bravilix.witness.geo.LabeledPoint;
import net.bravilix.witness.geo.TopicMarker;
import net.bravilix.witness.protocol.json_obj.TopicLite;
import net.bravilix.witness.ui.views.MaxWidthLinearLayout;
import net.bravilix.witness.util.ImageUrlHelper;
import net.bravilix.witness.util.ImageLoader;
import net.bravilix.witness.util.LongComparator;
import net.bravilix.witness.util.UiUtils;

public abstract class BaseMarkerOverlay implements MapView2 {
	protected List<TopicMarker> markers = new ArrayList<TopicMarker>();
	/**
	 * Static, so every overlay instance notifies and edits the same list; identity decides
	 * duplicates.
	 */
	protected static List<WeakReference<PointListener>> listeners = new ArrayList<WeakReference<PointListener>>();
	/**
	 * Reused by showLocation and moveTo; level 1 for a plain location, level 2 for a draggable
	 * one.
	 */
	protected TopicMarker tapMarker;
	protected MarkerClickListener eventListener;
	/**
	 * Reused for the topic tip (level 5) and the drag tip (level 3); hideInfoWindow drops it so
	 * the next show creates a fresh one.
	 */
	protected TopicMarker infoMarker;
	protected int locationIconWidth;
	protected int locationIconHeight;
	protected android.support.v4.app.FragmentActivity activity;
	/**
	 * Cached tip view, tagged with the topic id it was built for so buildTopicTipView can reuse
	 * it.
	 */
	protected View tipView;
	/**
	 * Zero means initIconSizes has not run yet.
	 */
	protected int lbsIconWidth = 0;
	protected int lbsIconHeight = 0;
	/**
	 * One blank view shared by levels 1, 2 and 4, detached from its old parent before each reuse.
	 */
	protected View nullView;
	boolean loading = false;
	private boolean showingDragTip = false;
	boolean gpsEnabled = false;
	
	private int idCounter = 0;
	
	/**
	 * Runs on the main looper whatever thread sends; message 1 passes infoMarker to addItem again
	 * if one exists.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (infoMarker != null) {
					addItem(infoMarker);
				}
				break;
			}
		}
	};

	/**
	 * Measures the tip with unspecified specs, then picks a background arrow and an x/y for the
	 * tip's anchor. Markers in the top half get the tip below them, others above. Example: map
	 * width 1000, tip width 200, x 500 gives leftright 400, leftRoom 300 and right room 300, so
	 * the centered background and x 500 are used.
	 */
	private Point computeTipPosition(Point point, View tipView) {
		Point tipPoint = new Point();
		tipView.measure(0, 0);
		int width = tipView.getMeasuredWidth();
		int height = tipView.getMeasuredHeight();
		int screenWidth = getMapWidth();
		int screenHeight = getMapHeight();
		// Smaller of the free space left and right of a tip centered on the point.
		int leftright = Math.min(point.x - width / 2, screenWidth - (point.x + width / 2));
		int leftRoom = point.x - width;

		if (point.y < screenHeight / 2) {
			tipPoint.y = point.y + height + App.getInstance().getResources().getDimensionPixelSize(R.dimen.map_marker_arrow_margin_top);
			// Centered only if that space beats both the room for a tip placed fully left and one
			// placed fully right; otherwise the half of the screen holding the point chooses the
			// side.
			if (leftright > leftRoom && leftright > screenWidth - (point.x + width)) {
				tipView.setBackgroundResource(R.drawable.tip_background_top_center);
				tipPoint.x = point.x;
			} else if (point.x < screenWidth / 2) {
				tipView.setBackgroundResource(R.drawable.tip_background_top_left);
				tipPoint.x = point.x + width / 2;
			} else {
				tipView.setBackgroundResource(R.drawable.tip_background_top_right);
				tipPoint.x = point.x - width / 2 + 2;
			}

		} else {
			// Above the marker the offset uses the icon height from initIconSizes, not the tip
			// height.
			tipPoint.y = point.y - lbsIconHeight - App.getInstance().getResources().getDimensionPixelSize(R.dimen.map_marker_arrow_margin_bottom);
			if (leftright > leftRoom && leftright > screenWidth - (point.x + width)) {
				tipView.setBackgroundResource(R.drawable.tip_background_bottom_center);
				tipPoint.x = point.x;
			} else if (point.x < screenWidth / 2) {
				tipView.setBackgroundResource(R.drawable.tip_background_bottom_left);
				tipPoint.x = point.x + width / 2 - 2;
			} else {

				tipView.setBackgroundResource(R.drawable.tip_background_bottom_right);
				tipPoint.x = point.x - width / 2 + 2;
			}

		}
		return tipPoint;
	}

	/**
	 * Places the drag tip to the right of the icon. Its left edge sits at 70% of the lbs_icon_w1
	 * width past the point, so the returned center is that x plus half the tip width. Example:
	 * icon 40, tip 100, point x 200 gives 228, then 278.
	 */
	private Point computeIconPosition(Point point, View tipView) {
		Point tipPoint = new Point();
		tipView.measure(0, 0);
		int width = tipView.getMeasuredWidth();
		int height = tipView.getMeasuredHeight();
		int lbsIconWidth = App.getInstance().getResources().getDimensionPixelSize(R.dimen.lbs_icon_w1);
		int lbsIconHeight = App.getInstance().getResources().getDimensionPixelSize(R.dimen.lbs_icon_h1);
		int x = point.x + lbsIconWidth * 70 / 100;
		tipPoint.x = x + width / 2;
		tipPoint.y = point.y;

		return tipPoint;
	}

	/**
	 * Returns the cached tipView when its tag equals the topic id; otherwise it inflates a new
	 * one, fills title, time, name and cover, and sizes the text rows by hand. All parts route
	 * clicks to eventListener.onInfoWindowClick, which must be set first.
	 */
	private View buildTopicTipView(final TopicMarker marker) {
		// The tag is always the Long topic id set below, so the cast holds for views built here.
		if (tipView != null && LongComparator.compare(marker.getTopic().getTid(), (Long) tipView.getTag()) == 0) {
			FileLogger.logDebug("maputils", "ViewTip reused" + marker);
			return tipView;
		}
		tipView = activity.getLayoutInflater().inflate(R.layout.tip_browse_topic, null);
		tipView.setTag(marker.getTopic().getTid());
		FileLogger.logDebug("maputils", "ViewTip " + marker);
		ImageView imageView = (ImageView) tipView.findViewById(R.id.mini_pic);
		TextView tTitle = (TextView) tipView.findViewById(R.id.title_text);
		View tUsrTime = tipView.findViewById(R.id.usr_time);
		TextView tName = (TextView) tipView.findViewById(R.id.usr_name);
		TextView tTime = (TextView) tipView.findViewById(R.id.time);
		View arrow = tipView.findViewById(R.id.arrow);
		View viewRoot = tipView.findViewById(R.id.image_root);
		MaxWidthLinearLayout layout = (MaxWidthLinearLayout) tipView
				.findViewById(R.id.tip_browse_topic_layout_content1);

		tTitle.setText("" + marker.getTopic().getTitle());
		tTime.setText( "    " + ImageUrlHelper.formatTime(marker.getTopic().getPostTime(), false, R.string.format_md));
		tTime.setVisibility(View.VISIBLE);

		TopicLite topic = marker.getTopic();

		if (topic.getAnonymous() != 0) {
			UiUtils.setAnonymousName(tName);
		} else {
			tName.setText(topic.getNickname());
		}
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				eventListener.onInfoWindowClick(marker);
				
			}
		};
		tipView.setOnClickListener(onClickListener);
		// Without a cover the image area is hidden and the width rules below change.
		if (!TextUtils.isEmpty(marker.getTopic().getCover())) {
			ImageLoader.displayImage(imageView, ImageUrlHelper.buildImageUrl(marker.getTopic().getCover(), BuildFlags.getThumbnailSize()));
			imageView.setOnClickListener(onClickListener);
			viewRoot.setVisibility(View.VISIBLE);
		} else {
			viewRoot.setVisibility(View.GONE);
		}

		// Measures name, time and title unconstrained. The name then gets a right margin of the
		// time's width and the time a matching negative left margin, so both share one row whose
		// width is nameTimeWidth.
		int nameTimeWidth;
		tName.measure(0, 0);
		tTime.measure(0, 0);
		tTitle.measure(0, 0);
		
		int nameWidth = tName.getMeasuredWidth();
		int timeWidth = tTime.getMeasuredWidth();
		int titleWidth = tTitle.getMeasuredWidth();
		nameTimeWidth = nameWidth + timeWidth;
		FileLogger.logDebug("maputils", String.format("tipSize:%d(%d+%d)", titleWidth, nameWidth, timeWidth));

		((ViewGroup.MarginLayoutParams) tName.getLayoutParams()).rightMargin = timeWidth;
		((ViewGroup.MarginLayoutParams) tTime.getLayoutParams()).leftMargin = -timeWidth;
		// With a cover the width is the wider of the two rows, capped at the layout's max.
		// Example: name 120, time 80, title 300, max 250 gives 250.
		if (!TextUtils.isEmpty(marker.getTopic().getCover())) {
			int width = Math.min(Math.max(nameTimeWidth, titleWidth), layout.getmMaxWidth());
			tTitle.getLayoutParams().width = width;
			tUsrTime.getLayoutParams().width = width;
		} else {
			// Without a cover the cap is tip_max_width1. A longer title is wrapped to 10 px under
			// the cap, but never narrower than the name/time row.
			layout.setmMaxWidth(App.getInstance().getResources().getDimensionPixelSize(R.dimen.tip_max_width1));
			if (titleWidth > layout.getmMaxWidth()) {
				int width = Math.max(layout.getmMaxWidth() - 10, nameTimeWidth);
				tTitle.getLayoutParams().width = width;
				tUsrTime.getLayoutParams().width = width;
			} else {
				// one line
				tTitle.setPadding(tTitle.getPaddingLeft(), tTitle.getPaddingTop() + 2, tTitle.getPaddingRight(),
						tTitle.getPaddingBottom());
				// A one-line title gets 2 px more top padding; its width adds both paddings plus
				// 10 to the wider row.
				int width = Math.max(titleWidth, nameTimeWidth) ;
				tTitle.getLayoutParams().width =  tTitle.getPaddingLeft()+ width + tTitle.getPaddingRight() + 10;
				tUsrTime.getLayoutParams().width = width;
			}
			layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layout.requestLayout();
			tUsrTime.requestLayout();
			tipView.requestLayout();
		}

		tTitle.setOnClickListener(onClickListener);
		tUsrTime.setOnClickListener(onClickListener);
		return tipView;

	}

	/**
	 * Reads the dimensions once; the location icon's pixel size comes from decoding the bitmap
	 * itself.
	 */
	private void initIconSizes() {
		if (lbsIconWidth == 0) {
			Resources resources = App.getInstance().getResources();
			lbsIconWidth = resources.getDimensionPixelSize(R.dimen.lbs_icon_w);
			lbsIconHeight = resources.getDimensionPixelSize(R.dimen.lbs_icon_h);
			Bitmap bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.my_location_icon);
			locationIconWidth = bitmap.getWidth();
			locationIconHeight = bitmap.getHeight();
		}
	}

	/**
	 * Truncates the zoom to an index clamped to 0 and the last slot; args needs at least one
	 * value. Example: 5 values, zoom 7.8 gives args[4] and zoom 2.6 gives args[2].
	 */
	public float valueAt(float[] args, float zoomLevel) {
		return args[(int) Math.min(Math.max(0, zoomLevel), args.length - 1)];
	}

	/**
	 * Scans the tracked markers with the subclass's matchesMarker, then falls back to infoMarker;
	 * returns null if none matches.
	 */
	protected TopicMarker findMatchingMarker(Object key, GeoPoint queryPoint) {
		TopicMarker marker = null;
		for (int i = 0; i < markers.size(); i++) {
			marker = markers.get(i);
			if (matchesMarker(marker.getMarker(), key)) {
				// A list match takes the key as its new platform marker; an infoMarker match keeps
				// its own.
				marker.setMarker(key);
				break;
			} else {
				marker = null;
			}
		}
		if (marker == null && infoMarker != null) {
			if (matchesMarker(infoMarker.getMarker(), key)) {
				marker = infoMarker;
			}
		}
		return marker;
	}

	protected abstract boolean matchesMarker(Object marker, Object key);

	@Override
	public void onStart() {

	}

	@Override
	public void onViewCreated(android.support.v4.app.FragmentActivity activity, Bundle savedInstanceState, View contentView) {
		this.activity = activity;
		initIconSizes();
	}

	/**
	 * Calls every live listener in order, removing cleared references along the way.
	 */
	public void notifyListeners(LabeledPoint point) {
		FileLogger.logDebug("maputils", "notify listener:" + listeners.size() + "-" + point);
		for (int i = 0; i < listeners.size(); i++) {
			WeakReference<PointListener> ref = listeners.get(i);
			if (ref.get() != null) {
				ref.get().onLocationChanged(point);
			} else {
				// Stepping the index back keeps the element shifted into this slot from being
				// skipped.
				listeners.remove(i);
				i--;
			}

		}
	}

	/**
	 * Ignores null; otherwise moves the single tap marker to the point at level 1.
	 */
	@Override
	public void showLocation(GeoPoint point) {
		if (point != null) {
			if (tapMarker == null) {
				tapMarker = new TopicMarker();
			} else {
				tapMarker.remove();
			}
			tapMarker.setLevel(1);
			tapMarker.setPosition(point);

			addItem(tapMarker);
		}
	}

	/**
	 * Like showLocation but level 2 and draggable. It then shows the drag tip or removes any
	 * visible info marker; infoMarker itself is kept.
	 */
	@Override
	public void moveTo(GeoPoint point,boolean showDragMarker) {
		if (point != null) {
			if (tapMarker == null) {
				tapMarker = new TopicMarker();
			} else {
				tapMarker.remove();
			}
			tapMarker.setLevel(2);
			tapMarker.setPosition(point);

			addItem(tapMarker);
			tapMarker.setDraggable(true);
			if (showDragMarker) {
				showingDragTip = true;
				showDragMarkerTip(tapMarker);
			} else {
				if (infoMarker != null) {
					infoMarker.remove();
				}
			}
		}
	}

	@Override
	public void addItem(TopicMarker marker) {
		// only topic markers (level 4) are tracked in the list
		if (marker.getLevel() == 4) {
			markers.add(marker);
		}
	}

	/**
	 * Prunes cleared entries and returns early if this listener object is already present, so it
	 * is never added twice.
	 */
	public void addListener(PointListener listener) {
		int size = listeners.size();
		for (int i = 0; i < listeners.size(); i++) {
			WeakReference<PointListener> ref = listeners.get(i);
			if (ref.get() == null) {
				listeners.remove(i);
				i--;
			}else if (ref.get() == listener){
				return;
			}
		}
		
		listeners.add(new WeakReference<PointListener>(listener));

		FileLogger.logDebug("maputils", "addListener:" + size + "->" + listeners.size());
	}

	@Override
	public void setEventListener(MarkerClickListener listener) {
		this.eventListener = listener;
	}

	@Override
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Picks the drawable for a marker from its level. Levels 3 and 5 get a blank image because
	 * their view is the info window.
	 */
	public int markerIconRes(TopicMarker marker) {
		int iconId = 0;
		if (marker.getLevel() == 5
				|| marker.getLevel() == 3) {
			iconId = R.drawable.null_img;
		} else if (marker.getLevel() == 1) {
			iconId = getLocationIconResId();
		} else if (marker.getLevel() == 2) {
			iconId = R.drawable.my_location_icon1;
		} else {
			if (BuildFlags.isDebug() && (marker.getLevel() == 6 || marker.getLevel() == 7)) {
				iconId = R.drawable.spot_test;
			} else {
				// Topic hotness is clamped to 1..5 for the index. Example: hot 0 gives lbs_icon_1
				// and hot 9 gives lbs_icon_5.
				int hotLevel = Math.min(5, Math.max(1, marker.getTopic().getHot()));
				int[] iconsPin = {
						R.drawable.lbs_a1,
						R.drawable.lbs_a2,
						R.drawable.lbs_a3,
						R.drawable.lbs_a4,
						R.drawable.lbs_a5 };
				int[] icons = {
						R.drawable.lbs_icon_1,
						R.drawable.lbs_icon_2,
						R.drawable.lbs_icon_3,
						R.drawable.lbs_icon_4,
						R.drawable.lbs_icon_5 };
				iconId = icons[hotLevel - 1];
			}
		}
		return iconId;
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void beginUpdate() {

	}

	@Override
	public void endUpdate() {

	}

	@Override
	public void saveState(Bundle outState) {

	}

	/**
	 * Removes every entry for this listener along with any cleared references.
	 */
	public void removeListener(PointListener listener) {
		for (int i = 0; i < listeners.size(); i++) {
			WeakReference<PointListener> ref = listeners.get(i);
			if (ref.get() == null || ref.get() == listener) {
				listeners.remove(i);
				i--;
			}
		}
	}

	@Override
	public void setLocationEnabled(boolean enabled) {
		FileLogger.logDebug("maputils", "gpsEnabled" + enabled);
		gpsEnabled = enabled;
	}


	/**
	 * Maps a marker level to its window view. Null gives an empty View, 3 the drag tip, 1, 2 and 4
	 * the shared blank view, and 5 the topic tip. Any other level is logged and returns null.
	 */
	public View createInfoWindow(TopicMarker marker) {
		FileLogger.logDebug("maputils", "getInfoWindow:" + marker);
		View view = null;
		if (marker == null) {
			view = new View(activity);
		} else if (marker.getLevel() == 3) {
			view = activity.getLayoutInflater().inflate(R.layout.tip_drag_my_location, null);
		} else if (marker.getLevel() == 1 || marker.getLevel() == 4 || marker.getLevel() == 2) {
			// The blank view is inflated once and detached before reuse, since a view can have
			// only one parent.
			if (nullView == null) {
				nullView = activity.getLayoutInflater().inflate(R.layout.null_view, null);
			}
			if (nullView.getParent() != null) {
				((ViewGroup) nullView.getParent()).removeView(nullView);
			}
			view = nullView;
		} else if (5 == marker.getLevel()) {
			// Also stored in tipView, so the cache follows whatever was shown last.
			tipView = buildTopicTipView(marker);
			if (tipView.getParent() != null) {
				((ViewGroup) tipView.getParent()).removeView(tipView);
			}
			view = tipView;
		} else {
			FileLogger.logError("maputils", "unrecognized marker type");
		}
		return view;
	}
	
	public View createCustomInfoContents(TopicMarker marker) {
		return null;
	}

	@Override
	public List<TopicMarker> getMarkers(){
		return markers;
	}

	@Override
	public void onDestroy() {

	}

	/**
	 * Calls remove() on every tracked marker except level 7 ones, but clears the whole list. It
	 * also removes the info and tap markers while keeping the objects, and resets the tip cache.
	 */
	@Override
	public void clearMarkers() {
		for (int i = 0; i < markers.size(); i++) {
			if (markers.get(i).getLevel() != 7) {
				markers.get(i).remove();
			}
		}
		markers.clear();
		if (infoMarker != null) {
			infoMarker.remove();
		}
		tipView = null;
		if (tapMarker != null) {
			tapMarker.remove();
		}
		FileLogger.logDebug("maputils", "clear");
	}

	/**
	 * The argument is only logged; whatever info marker exists is removed and forgotten.
	 */
	@Override
	public void hideInfoWindow(TopicMarker marker) {
		FileLogger.logDebug("maputils", "hideInfoWindow:" + marker);
		if (infoMarker != null) {
			infoMarker.remove();
			infoMarker = null;
		}
	}

	public int getLocationIconResId() {
		return R.drawable.my_location_icon;
	}

	/**
	 * Builds the topic tip, computes where it sits on screen and places the level 5 infoMarker at
	 * the matching geo point. A null marker only removes the previous one.
	 */
	@Override
	public void showInfoWindow(TopicMarker marker) {
		if (infoMarker == null){
			infoMarker = new TopicMarker();
		}else{
			infoMarker.remove();
		}
		if (marker != null) {
			FileLogger.logDebug("maputils", "showInfoWindow:" + marker);
			// Clearing the cache forces a fresh tip view even for the same topic.
			tipView = null;
			View view = buildTopicTipView(marker);
			Point p = toPoint(marker.getPosition());
			p = computeTipPosition(p, view);
			GeoPoint pt = pointToGeo(p);
			
			// copy the fields the tip needs
			TopicLite topic = new TopicLite();
			// infoMarker gets its own new TopicLite with just the shown fields; hotness is not
			// copied, and level 5 does not read it for its icon.
			topic.setTitle(marker.getTopic().getTitle());
			topic.setTid(marker.getTopic().getTid());
			topic.setNickname(marker.getTopic().getNickname());
			topic.setCover(marker.getTopic().getCover());
			topic.setPostTime(marker.getTopic().getPostTime());
			topic.setAnonymous(marker.getTopic().getAnonymous());
			infoMarker.setTopic(topic);

			infoMarker.setPosition(pt);
			infoMarker.setLevel(5);

			addItem(infoMarker);
		}

	}
	
	/**
	 * Turns infoMarker into the level 3 drag tip beside the given marker. The level is set first
	 * so createInfoWindow inflates the drag layout used for measuring.
	 */
	public void showDragMarkerTip(TopicMarker marker) {
		if (infoMarker == null){
			infoMarker = new TopicMarker();
		}else{
			infoMarker.remove();
		}
		if (marker != null) {
			infoMarker.setLevel(3);
			View view = createInfoWindow(infoMarker);
			Point p = toPoint(marker.getPosition());
			p = computeIconPosition(p, view);
			GeoPoint pt = pointToGeo(p);
			
			infoMarker.setPosition(pt);
			addItem(infoMarker);
			FileLogger.logDebug("maputils", "showInfoWindow:" + marker);
		}
	}

	@Override
	public boolean isLoading() {
		return loading;
	}
	
	/**
	 * Pre-increment, so ids for this instance start at 1.
	 */
	protected int nextId(){
		return ++idCounter;
	}
	
}
