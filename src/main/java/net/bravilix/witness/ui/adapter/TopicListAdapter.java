/*
 * Lists topic summaries, one recycled row each. A row shows a title, a heat icon, an optional
 * cover image, the author's name and post date, an address, and a distance from an optional
 * reference point. The adapter keeps its own copy of the topic list, which the constructors and
 * setTopics refill. When built as deletable, a long press on a row hands that topic to the
 * TopicItemListener so removal can be confirmed.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.BuildFlags;
import net.bravilix.witness.R;
import net.bravilix.witness.geo.GeoPoint;
import net.bravilix.witness.protocol.json_obj.TopicLite;
import net.bravilix.witness.protocol.json_obj.TopicLite1;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshBaseAdapter;
import net.bravilix.witness.util.ImageDisplayUtil;
import net.bravilix.witness.util.ImageUrlHelper;
import net.bravilix.witness.util.UiUtils;
import com.fenlevo.utils.helper.DensityUtil;

public class TopicListAdapter extends SwipeRefreshBaseAdapter implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * The adapter's own list; constructors and setTopics copy the caller's elements into it
	 * instead of keeping the caller's list.
	 */
	List<TopicLite> topics = new ArrayList<TopicLite>();
	
	private Context context;
	
	/**
	 * Reference point for row distances; while null, every row's distance text is empty.
	 */
	private GeoPoint distanceCalculator;
	
	// set by the 4-argument form (a user's favourites): a long press on a row asks to remove it
	private boolean deletable;
	private TopicItemListener itemListener;

	/**
	 * Delegates first, so the list is copied before the delete mode and listener are set.
	 */
	public TopicListAdapter(Context context, List<? extends TopicLite> topics, boolean deletable, TopicItemListener itemListener) {
		this(context, topics);
		this.deletable = deletable;
		this.itemListener = itemListener;
	}

	public TopicListAdapter(Context context, List<? extends TopicLite> topics) {
		this.context = context;
		
		// A null list leaves the adapter empty.
		if (topics != null) {
			this.topics.clear();
			this.topics.addAll(topics);
		}
	}
	
	/**
	 * The distance is taken as metres and picks one of three formats. Example: 850.7 shows 850
	 * through the metres string, 2345 passes 2.345 to distance_kilometers, and 23456 is truncated
	 * to 23 for distance_kilometers1.
	 */
	private String formatDistance(double lon, double lat) {
		if (distanceCalculator == null) return "";
		float distance = distanceCalculator.distanceTo(lon, lat);
		String result;
		
		if (distance < 1000) {
			result = context.getResources().getString(R.string.distance_meters, (int)distance);
		} else if (distance < 10000) {
			result = context.getResources().getString(R.string.distance_kilometers, distance / 1000);
		} else {
			result = context.getResources().getString(R.string.distance_kilometers1, (int)(distance / 1000));
		}
		return result;
	}
	
	private void bindTopicBase(TopicListItemHolder holder, TopicLite item) {
	}
	
	/**
	 * Anonymous topics show the shared anonymous name. The date is prefixed with three spaces and
	 * measured with unspecified constraints to get its natural width. The name then gets a right
	 * margin of that width and the time an equal negative left margin, so the time sits over the
	 * space reserved at the end of the name.
	 */
	private void bindTopicMeta(TopicListItemHolder holder, TopicLite item, int timeOffset) {
		String timeStr = ImageUrlHelper.formatTime(item.getPostTime(), false, R.string.format_md);
		if (item.getAnonymous() != 0) {
			UiUtils.setAnonymousName(holder.usrName);
		} else {
			holder.usrName.setText(item.getNickname());
		}
		holder.time.setText("   " + timeStr);
		holder.time.measure(0, 0);
		int width = holder.time.getMeasuredWidth();
		((ViewGroup.MarginLayoutParams) holder.usrName.getLayoutParams()).rightMargin = width;
		((ViewGroup.MarginLayoutParams) holder.time.getLayoutParams()).leftMargin = -width;
	}
	
	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return position < topics.size() ? topics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicListItemHolder holder = null;
		// Rows are tagged with their holder when first inflated, so any tagged recycled view is
		// reused without further lookups.
		if (convertView != null && convertView.getTag() != null) {
			holder = (TopicListItemHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_topic_list, null);
			holder = new TopicListItemHolder();
			
			holder.root = convertView;
			holder.contentRoot = convertView.findViewById(R.id.content_root);
			holder.picWrapper = convertView.findViewById(R.id.pic_wrapper);
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = convertView.findViewById(R.id.content);
			holder.hot = (ImageView) convertView.findViewById(R.id.hot);
			holder.usrTime = convertView.findViewById(R.id.usr_time);
			holder.usrName = (TextView) convertView.findViewById(R.id.usr_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.addressRoot = convertView.findViewById(R.id.address_root);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.divider = convertView.findViewById(R.id.divider);

			convertView.setTag(holder);
		}
		
		// The last row hides its divider; it is set both ways because rows are recycled.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		final TopicLite item = topics.get(position);
		// The long-press listener is set on the parent list on every bind while deletable.
		if (deletable) {
			((AdapterView<?>) parent).setOnItemLongClickListener(this);
		}
		
		bindTopicBase(holder, item);

		holder.title.setText(item.getTitle());
		int[] srcs = new int[] {
				R.drawable.hot1,
				R.drawable.hot2,
				R.drawable.hot3,
				R.drawable.hot4,
				R.drawable.hot5
		};
		// Heat is clamped to 1 through 5 before indexing. Example: 0 or less shows hot1, 3 shows
		// hot3, and 9 shows hot5.
		int hot = Math.max(Math.min(item.getHot(), srcs.length), 1);
		holder.hot.setImageResource(srcs[hot - 1]);
		
		int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.topic_list_padding_bottom);
		int paddingTop = context.getResources().getDimensionPixelSize(R.dimen.topic_list_padding_top);
		int timeOffset;
		
		// With a cover, the image area shows, content and name/time stretch to the row height, and
		// the bottom padding takes the top-padding dimension. Without one they wrap their content.
		if (!TextUtils.isEmpty(item.getCover())) {
			timeOffset = 12;
			holder.picWrapper.setVisibility(View.VISIBLE);
			holder.content.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.usrTime.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.content.requestLayout();
			// The literal cover value "def" shows the placeholder drawable instead of loading a
			// URL.
			if (!TextUtils.equals(item.getCover(), "def")) {
				String coverUrl = ImageUrlHelper.sizedUrl(item.getCover(), BuildFlags.getThumbnailSize());
				ImageDisplayUtil.displayCover(holder.pic, coverUrl);
			} else {
				holder.pic.setImageResource(R.drawable.cover_loading);
			}

			holder.contentRoot.setPadding(
					holder.contentRoot.getPaddingLeft(), holder.contentRoot.getPaddingTop(),
					holder.contentRoot.getPaddingRight(), paddingTop
					);
		} else {
			timeOffset = 15;
			holder.picWrapper.setVisibility(View.GONE);
			holder.content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.usrTime.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.content.requestLayout();

			// The content's own bottom padding is subtracted so the two add up to the list's
			// bottom padding. Example: a 16px dimension and 4px content padding give 12px here.
			holder.contentRoot.setPadding(
					holder.contentRoot.getPaddingLeft(), holder.contentRoot.getPaddingTop(),
					holder.contentRoot.getPaddingRight(), paddingBottom -  holder.content.getPaddingBottom()
					);
		}
		bindTopicMeta(holder, item, timeOffset);
		
		holder.address.setText(item.getLocation());
		holder.distance.setText(formatDistance(item.getLon(), item.getLat()));
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.addressRoot.getLayoutParams();
		// Caps the address at the screen width minus the address row's side margins and 50dp.
		// Example: 1080px screen, 30px margins each side and density 3 give 1080 - 60 - 150 =
		// 870px.
		int maxWidth = context.getResources().getDisplayMetrics().widthPixels - params.leftMargin - params.rightMargin - DensityUtil.dpToPx(context, 50);
		holder.address.setMaxWidth(maxWidth);

		return convertView;
	}

	/**
	 * A null list is ignored and the current rows stay; otherwise the copy is replaced and the
	 * change is announced.
	 */
	public void setTopics(List<? extends TopicLite> topics) {
		if (topics != null) {
			this.topics.clear();
			this.topics.addAll(topics);
			notifyDataChanged();
		}
	}
	
	public void setDistanceCalculator(GeoPoint distanceCalculator) {
		this.distanceCalculator = distanceCalculator;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only reachable in deletable mode, where the 4-argument constructor supplies
		// itemListener. The row's item must be a TopicLite1 for the cast. Returning true consumes
		// the long press.
		itemListener.confirmDelete((TopicLite1) getItem(position));
		return true;
	}

	@Override
	public void onClick(View v) {

	}

}
