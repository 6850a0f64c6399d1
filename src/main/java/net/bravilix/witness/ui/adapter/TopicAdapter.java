/*
 * Shows one topic as a list: a header row with the title and an optional cover, one row per
 * content entry, and a closing row of share buttons, so there are always two rows more than
 * contents. getView maps each position to a layout resource, and inflateItemView keeps each row's
 * holder in a view tag keyed by that layout, so a recycled view of another kind is inflated again.
 * Content rows show the author only on the first entry, then the text and an image grid. For the
 * current user's own entries the grid can wait on TopicUploadManager and redraw once pending
 * images finish uploading. The share row's listeners read the adapter's topic, context and
 * shareHelper at click time.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.helper.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.bravilix.witness.BuildFlags;
import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.upload.OnUploadTopicListener;
import net.bravilix.witness.data.upload.TopicUploadManager;
import net.bravilix.witness.map.MapContainer;
import net.bravilix.witness.protocol.bean.PublishTopicRequest;
import net.bravilix.witness.protocol.json_obj.Size;
import net.bravilix.witness.protocol.json_obj.Topic;
import net.bravilix.witness.protocol.json_obj.TopicContent;
import net.bravilix.witness.protocol.json_obj.TopicContentImage;
import net.bravilix.witness.ui.activity.MapActivity;
import net.bravilix.witness.ui.activity.ViewUserInfoActivity;
import net.bravilix.witness.ui.views.ImageGridView;
import net.bravilix.witness.ui.views.OnViewActionListener;
import net.bravilix.witness.util.ImageDisplayUtil;
import net.bravilix.witness.util.ImageUrlHelper;
import net.bravilix.witness.util.ShareHelper;
import net.bravilix.witness.util.TimeFormatter;
import net.bravilix.witness.util.UiUtils;

import ru.truba.touchgallery.GalleryUrlActivity;

public class TopicAdapter extends BaseAdapter implements View.OnClickListener {
	Context context;
	TopicAdapterListener listener;
	
	Topic topic;
	/**
	 * The constructor initialises this with the adapter's context; ShareClickListener uses it on
	 * every click.
	 */
	ShareHelper shareHelper = new ShareHelper();
	
	/**
	 * Zero until bindFirstItem shows a cover, then set from the topic_top_cover_height dimension.
	 */
	int coverHeight = 0;
	/**
	 * When set and not recycled, bindFirstItem shows this bitmap directly instead of loading the
	 * cover URL.
	 */
	Bitmap coverBitmap;

	/**
	 * Cover loading options: the same placeholder while loading and on failure, the view cleared
	 * before each load, caching on disk and in memory, exact scaling, RGB_565 decoding (two bytes
	 * per pixel, no alpha) and EXIF orientation applied.
	 */
	DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.cover_loading)
			.showImageOnFail(R.drawable.cover_loading)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.postProcessor(new BitmapProcessor() {

				// Hands the decoded bitmap back unchanged, so the post-processing step does not
				// alter the image.
				@Override
				public Bitmap process(Bitmap bitmap) {
					return bitmap;
				}
			})
			.build();
	
	/**
	 * Holds the most recently inflated end row of this adapter.
	 */
	private View endView;

	/**
	 * shareHelper is initialised here, before any share row can be bound or clicked.
	 */
	public TopicAdapter(Context context, Topic topic,
			TopicAdapterListener listener) {
		this.context = context;
		this.listener = listener;
		shareHelper.init(context);
		this.topic = topic;
	}
	
	/**
	 * Replacing the topic and notifying makes the list ask getCount and getView again for the new
	 * contents.
	 */
	public void setTopic(Topic topic) {
		this.topic = topic;
		notifyDataSetChanged();
	}

	public void setListener(TopicAdapterListener listener) {
		this.listener = listener;
	}

	public boolean isLoading() {
		return false;
	}

	public void release() {

	}

	public MapContainer getLocation() {
		return null;
	}

	/**
	 * Returns convertView unchanged only if it already carries a holder under this layout's key.
	 * Otherwise it inflates a new view and builds and tags the matching holder. A view recycled
	 * from another row kind has no tag under this key, so it is never reused for the wrong layout.
	 */
	private View inflateItemView(View convertView, int resId) {
		View view = convertView;
		if (convertView == null || convertView.getTag(resId) == null) {
			view = View.inflate(context, resId, null);
			if (resId == R.layout.adapter_topic_first) {
				FirstViewHolder firstViewHolder = new FirstViewHolder();

				firstViewHolder.root = view;
				firstViewHolder.titleImage = (ImageView) view.findViewById(R.id.title_image);
				firstViewHolder.title = (TextView) view.findViewById(R.id.title);
				
				view.setTag(resId, firstViewHolder);
			} else if (R.layout.adapter_topic_middle == resId) {
				MiddleViewHolder middleViewHolder = new MiddleViewHolder();

				middleViewHolder.root = view;
				middleViewHolder.headImage = (ImageView) view.findViewById(R.id.head_image);
				middleViewHolder.nameRow = view.findViewById(R.id.name);
				middleViewHolder.nameText = (TextView) view.findViewById(R.id.name_T);
				middleViewHolder.addressIcon = (ImageView) view.findViewById(R.id.address_icon);
				middleViewHolder.timeText = (TextView) view.findViewById(R.id.time);
				
				middleViewHolder.contentText = (TextView) view.findViewById(R.id.content);
				
				middleViewHolder.imageGrid = (ImageGridView) view.findViewById(R.id.grid);

				view.setTag(resId, middleViewHolder);
			}  else if (R.layout.adapter_topic_end == resId) {
				EndViewHolder endViewHolder = new EndViewHolder();
				
				endViewHolder.root = view;
				// Each new end row overwrites this, so it refers to the last one inflated.
				endView = view;
				endViewHolder.shareTitle = (TextView) view.findViewById(R.id.share_title);
				endViewHolder.shareMoment = view.findViewById(R.id.share_moment);
				endViewHolder.shareQzone = view.findViewById(R.id.share_qzone);
				endViewHolder.shareWeibo = view.findViewById(R.id.share_weibo);

				view.setTag(resId, endViewHolder);
			}
		}

		return view;
	}

	@Override
	public int getCount() {
		// A null topic gives zero rows, null contents still give two rows (header and share row),
		// and three contents give five rows.
		return topic == null ? 0 : (topic.getContents() == null ? 0 : topic
				.getContents().size()) + 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private void bindTime(TextView textView, long time, Topic item) {
		new TimeFormatter(time);
		context.getResources().getString(R.string.come_from, item.getLocation());
		// Only this formatted time reaches the view, using the format_ymdhm resource.
		String timeText = ImageUrlHelper.formatTime(time, false, R.string.format_ymdhm);
		textView.setText(timeText);
	}

	/**
	 * Reads contents.get(0); a topic without contents has no images.
	 */
	private boolean hasMultipleImages() {
		return topic.getContents() != null && !topic.getContents().isEmpty()
				&& topic.getContents().get(0).getImages() != null
				&& topic.getContents().get(0).getImages().size() > 1;
	}
	
	/**
	 * Sets the bold title. The cover is shown only when the first content has more than one image
	 * and the topic has a non-empty cover. Example: two images and a cover URL show it; one image,
	 * or an empty cover, hides the view with GONE so it takes no space.
	 */
	private void bindFirstItem(final FirstViewHolder holder, final Topic item) {
		holder.title.setText(item.getTitle());
		holder.title.getPaint().setFakeBoldText(true);
		
		if (hasMultipleImages() && !TextUtils.isEmpty(item.getCover())) {
			holder.titleImage.setVisibility(View.VISIBLE);
			holder.titleImage.measure(0, 0);
			coverHeight = context.getResources().getDimensionPixelSize(R.dimen.topic_top_cover_height);
			// A recycled bitmap can no longer be drawn, so in that case the cover URL is loaded
			// again through ImageLoader with coverOptions.
			if (coverBitmap == null || coverBitmap.isRecycled()) {
				ImageLoader.getInstance().displayImage(item.getCover(), holder.titleImage, coverOptions);
			} else {
				holder.titleImage.setImageBitmap(coverBitmap);
			}
		} else {
			holder.titleImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds content entry index, which is the list position minus one. Because rows are recycled,
	 * every branch sets visibility and margins explicitly, so state from an earlier entry does not
	 * leak into this one.
	 */
	private void bindMiddleItem(final MiddleViewHolder holder, final Topic item, final int index) {
		final TopicContent content = item.getContents().get(index);
		// The avatar URL is built even for anonymous topics, where it goes unused; getUser() must
		// not be null here.
		String avatarUrl = ImageUrlHelper.sizedUrl(item.getUser().getAvatar(), BuildFlags.getAvatarSize());
		// Only the first entry shows the author's avatar and name, with 10dp top margins. Later
		// entries hide them and use 6dp margins so they read as a continuation.
		if (index == 0) {
			holder.headImage.setVisibility(View.VISIBLE);
			holder.nameRow.setVisibility(View.VISIBLE);
			if (item.getAnonymous() != 0) {
				UiUtils.setAnonymousName(holder.nameText);
				holder.headImage.setImageResource(R.drawable.anonymous_avatar);
			} else {
				holder.nameText.setText(item.getUser().getNickname());
				ImageDisplayUtil.displayAvatar(holder.headImage, avatarUrl);
			}
			((ViewGroup.MarginLayoutParams) holder.contentText.getLayoutParams()).topMargin = DensityUtil.dpToPx(context, 10f);
			((ViewGroup.MarginLayoutParams) holder.imageGrid.getLayoutParams()).topMargin = DensityUtil.dpToPx(context, 10f);
			// The click stores the topic's lite form in AppState before starting MapActivity, so
			// the value is in place when the activity opens.
			holder.addressIcon.setTag(item);
			holder.addressIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MapActivity.class);
					AppState.getInstance().topic = item.convertToTopicLite();
					context.startActivity(intent);
				}
			});
			
			holder.headImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Anonymous topics keep this listener but open nothing; otherwise the profile
					// screen gets the topic's user id as the "uid" extra.
					if (item.getAnonymous() == 0) {
						Intent intent = new Intent(context, ViewUserInfoActivity.class);
						intent.putExtra("uid", topic.getUsrID());
						context.startActivity(intent);
					}
				}
			});
		} else {
			// Click listeners set by an earlier first-entry bind stay attached, but the hidden
			// views cannot be clicked.
			holder.headImage.setVisibility(View.GONE);
			holder.nameRow.setVisibility(View.GONE);
			((ViewGroup.MarginLayoutParams) holder.contentText.getLayoutParams()).topMargin = DensityUtil.dpToPx(context, 6f);
			((ViewGroup.MarginLayoutParams) holder.imageGrid.getLayoutParams()).topMargin = DensityUtil.dpToPx(context, 6f);
		}
		bindTime(holder.timeText, content.getCreateTime(), item);

		if (TextUtils.isEmpty(content.getContent())) {
			holder.contentText.setVisibility(View.GONE);
		} else {
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(content.getContent());
		}
		
		List<TopicContentImage> imgs = content.getImgs();
		List<String> images = content.getImages();
		// The author sees the declared image count, which includes images still uploading; others
		// see only images already listed. Example: own entry with imgNum 3 and one listed image
		// starts at 3, anyone else gets 1.
		final AtomicInteger imageCount = new AtomicInteger(item.getUsrID() == AppState.getInstance().getUid()? content.getImgNum() : imgs.size()) ;
		
		// The grid is hidden only when there are no listed images and no declared ones.
		if (imgs.size() == 0 && content.getImgNum() == 0) {
			holder.imageGrid.setVisibility(View.GONE);
		} else {
			holder.imageGrid.setVisibility(View.VISIBLE);
			final OnViewActionListener gridListener = new OnViewActionListener() {
				
				@Override
				public void onViewAction(final int index, final String url, View view) {
					ImageView image = (ImageView) view;
					
					FileLogger.logDebug("TopicAdapter", "render:[" + index + "]" + url);
					// A cell with no URL yet shows the uploading placeholder instead of loading
					// anything.
					if (url != null) {
						// A lone image is requested at its cell's layout size. In a multi-image
						// grid each cell uses the square thumbnail size. Either way the grid
						// records the size it rendered.
						if (holder.imageGrid.getCount() == 1) {
							holder.imageGrid.setRenderedSize(image.getLayoutParams().width, image.getLayoutParams().height);
							String renderedUrl = ImageUrlHelper.sizedUrl(url, image.getLayoutParams().width, image.getLayoutParams().height);
							ImageDisplayUtil.displayImage(image, renderedUrl);
						} else {
							String renderedUrl = ImageUrlHelper.sizedUrl(url, BuildFlags.getThumbnailSize());
							holder.imageGrid.setRenderedSize(BuildFlags.getThumbnailSize(), BuildFlags.getThumbnailSize());
							ImageDisplayUtil.displayImage(image, renderedUrl);
						}
					} else {
						image.setImageResource(R.drawable.image_uploading);
					}
					image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							FileLogger.logDebug("TopicAdapter", "click:[" + index + "]" + index);
							Intent intent = new Intent(context, GalleryUrlActivity.class);
							Bundle bundle = new Bundle();
							List<String> images = content.getImages();
							ArrayList<String> argUrls = new ArrayList<String>();
							for (String image : images) {
								// Each gallery preview URL is sized to the grid's last rendered
								// size, so the gallery can start from images of the size already
								// loaded in the grid.
								argUrls.add(ImageUrlHelper.sizedUrl(image, holder.imageGrid.getRenderedSize().getW(), holder.imageGrid.getRenderedSize().getH()));
							}
							bundle.putStringArrayList("miniUrls", argUrls);
							// Full-size URLs go unchanged; the cast requires getImages() to return
							// an ArrayList.
							bundle.putStringArrayList("urls", (ArrayList<String>) content.getImages());
							bundle.putInt("index",  index);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
				}
			};
			
			// Images still uploading: redraw the grid once the upload is done,
			// otherwise show only the images already uploaded.
			if (imageCount.get() > imgs.size()) {
				OnUploadTopicListener listener = new OnUploadTopicListener() {
					
					@Override
					public void onProgress(int progress, Object id, Object message) {
						
					}
					
					@Override
					public void onPublished(PublishTopicRequest request, int cid, List<String> images) {
						holder.imageGrid.setImgs(content.getImages());
						holder.imageGrid.render(gridListener);
					}
				};
				// The listener is keyed by the content's cid. If registration is refused, the
				// count falls back to the listed images, so the example above shows 1 cell instead
				// of 3.
				if (TopicUploadManager.getInstance().addListener(Long.valueOf(content.getCid()), listener)) {
				} else {
					imageCount.set(imgs.size());
				}
			}
			holder.imageGrid.setImgs(images);
			// Only the first image's width and height are passed to the grid, and only when the
			// width is positive.
			if (!imgs.isEmpty() && content.getImgs().get(0).getW() > 0) {
				holder.imageGrid.getImgSizes().add(new Size(content.getImgs().get(0).getW(), content.getImgs().get(0).getH()));
			}
			// The count set here can be larger than the number of images set above while an upload
			// is still pending.
			holder.imageGrid.setCount(imageCount.get());
			holder.imageGrid.render(gridListener);
		}
	}
	
	private void bindEndItem(final EndViewHolder holder, Topic item) {
		// share target types: 4 moments, 2 Qzone, 3 Weibo
		holder.shareMoment.setOnClickListener(new ShareClickListener(this, 4));
		holder.shareQzone.setOnClickListener(new ShareClickListener(this, 2));
		holder.shareWeibo.setOnClickListener(new ShareClickListener(this, 3));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row layout by position: 0 is the header, 1 through the number of contents are content
		// rows, and the next position is the share row. Example with three contents: 0 header, 1
		// to 3 content, 4 share row.
		View view = null;
		final int middleStart = 1;
		final int middleEnd = topic.getContents() == null ?  0 : topic.getContents().size();
		
		int type = -1;
		if (position == 0) {
			type = R.layout.adapter_topic_first;
		} else if (position <= middleEnd) {
			type = R.layout.adapter_topic_middle;
		} else if (position == middleEnd + 1) {
			type = R.layout.adapter_topic_end;
		}
		
		switch (type) {
		case R.layout.adapter_topic_first:
			// A recycled first-row view is reused and bound again to the current topic.
			if (convertView == null || convertView.getTag(type) == null || type != R.layout.adapter_topic_first) {
				view = inflateItemView(convertView, type);
			} else {
				view = convertView;
			}
			bindFirstItem((FirstViewHolder) view.getTag(type), topic);
			break;
		case R.layout.adapter_topic_middle:
			view = inflateItemView(convertView, type);
			// Subtracting middleStart turns list position 1 into content index 0.
			bindMiddleItem((MiddleViewHolder) view.getTag(type), topic, position - middleStart);
			break;
		case R.layout.adapter_topic_end:
			view = inflateItemView(convertView, type);
			bindEndItem((EndViewHolder) view.getTag(type), topic);
			break;
		}
		return view;
	}

	@Override
	public void onClick(View v) {

	}
}
