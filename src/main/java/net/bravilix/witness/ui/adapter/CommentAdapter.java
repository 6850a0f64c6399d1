/*
 * Backs a pull-to-refresh comment list that works in one of two modes, sharing its reply data and
 * view holders between them. In collapsed mode each row is one reply with up to two inline
 * sub-replies, plus a "more" block when the reply has more than two. In expanded mode the adapter
 * shows a single top reply as a header, then each of its sub-replies as a separate row, with
 * optional "more" rows above and below. getView sends each row to bindFirst, bindSub or bindEnd,
 * which fill the views and attach handlers for likes, profiles, replying and paging. In expanded
 * mode, paging goes through loadReplySubs: it marks an edge as loading and sends a request, whose
 * answer reaches onResponse and, one second later, onReplySubListResult, which updates the loaded
 * list and the remaining counts and then redraws.
 */
package net.bravilix.witness.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.bravilix.witness.BuildFlags;
import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.LikeRequest;
import net.bravilix.witness.protocol.bean.LikeResponse;
import net.bravilix.witness.protocol.bean.PublishReplyResponse;
import net.bravilix.witness.protocol.bean.ReplySubListRequest;
import net.bravilix.witness.protocol.bean.ReplySubListResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.json_obj.Reply;
import net.bravilix.witness.protocol.json_obj.ReplySub;
import net.bravilix.witness.protocol.json_obj.Topic;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.activity.ViewUserInfoActivity;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshBaseAdapter;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;
import net.bravilix.witness.util.ImageLoader;
import net.bravilix.witness.util.ImageUrlHelper;
import net.bravilix.witness.util.LongComparator;
import net.bravilix.witness.util.UiUtils;
import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.helper.DensityUtil;
import com.fenlevo.utils.helper.StringHelper;
import com.fenlevo.utils.network.NetworkUtils;

public class CommentAdapter extends SwipeRefreshBaseAdapter implements ResponseHandler {

	/**
	 * The adapter's own list: the constructor and setReplies copy entries into it, so later
	 * changes to the caller's list do not show here, though the Reply objects themselves are
	 * shared.
	 */
	List<Reply> replies = new ArrayList<Reply>();
	Context context;

	/**
	 * True when one reply's sub-replies are shown; getCount, getView and the bind methods all
	 * branch on it, and only the constructor sets it.
	 */
	AtomicBoolean expanded = new AtomicBoolean(false);

	int loadCount = 0;
	int pageSize = 0;

	ReplyClickListener replyListener;

	boolean isReady = false;

	/**
	 * Debounces the "more" row: a tap sets it and the handler clears it one second later, so
	 * further taps in that window are ignored.
	 */
	AtomicBoolean clickBusy = new AtomicBoolean(false);

	/**
	 * Per-edge in-flight flags: loadReplySubs sets one, onReplySubListResult clears the one
	 * matching the request, and bindEnd shows a spinner while it is set.
	 */
	AtomicBoolean loadingTop = new AtomicBoolean(false);
	AtomicBoolean loadingBottom = new AtomicBoolean(false);
	/**
	 * Counts of sub-replies not yet loaded above and below the loaded ones, taken from the
	 * server's remain fields; in expanded mode each positive value adds one "more" row.
	 */
	int topRemain = 0;
	int bottomRemain = 0;

	/**
	 * The reply whose sub-replies are paged; in expanded mode it is the header row and the target
	 * of every sub-list load.
	 */
	public Reply topReply;

	private long topicId;
	private Topic topic;

	/**
	 * Tied to the looper of the thread that builds the adapter; used to release clickBusy after a
	 * delay.
	 */
	Handler handler;

	private SwipeRefreshListView listView;

	/**
	 * With isExpand the first reply becomes topReply, and a bottom load starts at once if fewer
	 * sub-replies are loaded than its count says. Because topRemain is still 0 at this point,
	 * downloadOld makes that request start from 0, so its result replaces the list instead of
	 * appending to it.
	 */
	public CommentAdapter(Context context, final List<Reply> replies, ReplyClickListener replyListener,
			boolean isExpand) {

		this.context = context;
		handler = new Handler();
		if (replies != null) {
			this.replies.addAll(replies);

			if (isExpand) {
				topReply = replies.get(0);
			}
		}

		if (isExpand) {
			expanded.set(true);
			int size = topReply.getReplySubs() == null ? 0 : topReply.getReplySubs().size();
			if (size < topReply.getReplySubCount()) {
				// 2: load from the bottom
				loadReplySubs(2, true);
			}
		}

		this.replyListener = replyListener;
	}

	/**
	 * Works two ways. With a null holder, it returns v unchanged if v already carries a holder
	 * tagged under this layout id; otherwise it inflates the layout and builds a new holder. With
	 * a given holder, it fills that holder from the existing view v, which is how the collapsed
	 * row wires its embedded blocks. Holders are stored with setTag keyed by layout id, so the end
	 * and end_top layouts stay apart even though both use EndViewHolder.
	 */
	private View prepareView(View v, int layout, Object holder) {
		if (holder == null) {
			if (v == null || v.getTag(layout) == null) {
				v = View.inflate(context, layout, null);
			} else {
				return v;
			}
		}

		if (layout == R.layout.adapter_comment_first) {
			FirstViewHolder firstHolder;
			if (holder == null) {
				firstHolder = new FirstViewHolder();
			} else {
				firstHolder = (FirstViewHolder) holder;
			}
			firstHolder.root = v;
			firstHolder.headImage = (ImageView) v.findViewById(R.id.head_image);
			firstHolder.name = (TextView) v.findViewById(R.id.name);
			firstHolder.time = (TextView) v.findViewById(R.id.time);
			firstHolder.content = (TextView) v.findViewById(R.id.content);
			firstHolder.praiseRoot = v.findViewById(R.id.praise_root);
			firstHolder.praiseImage = (ImageView) v.findViewById(R.id.praise_image);
			firstHolder.praiseText = (TextView) v.findViewById(R.id.praise_text);
			firstHolder.divider = v.findViewById(R.id.divider);
			v.setTag(layout, firstHolder);
		} else if (R.layout.adapter_comment_middle == layout) {
			MiddleViewHolder middleHolder;
			if (holder == null) {
				middleHolder = new MiddleViewHolder();
			} else {
				middleHolder = (MiddleViewHolder) holder;
			}
			middleHolder.root = v;
			middleHolder.address = (TextView) v.findViewById(R.id.address);
			middleHolder.name = (TextView) v.findViewById(R.id.name);
			middleHolder.comment = (TextView) v.findViewById(R.id.comment);
			middleHolder.floor = (TextView) v.findViewById(R.id.floor);
			v.setTag(layout, middleHolder);
		} else if (R.layout.adapter_comment_end == layout || R.layout.adapter_comment_end_top == layout) {
			EndViewHolder endHolder;
			if (holder == null) {
				endHolder = new EndViewHolder();
			} else {
				endHolder = (EndViewHolder) holder;
			}
			endHolder.more = (TextView) v.findViewById(R.id.more);
			endHolder.progress = (ImageView) v.findViewById(R.id.prog);
			endHolder.divider = v.findViewById(R.id.divider);
			v.setTag(layout, endHolder);
		}
		return v;
	}

	/**
	 * The collapsed-mode row holder is cached under the view's default tag rather than a layout
	 * key, so a recycled row is reused as it is. A new row gets its header, two sub slots and end
	 * block wired through prepareView.
	 */
	private ItemViewHolder getItemHolder(View convertView) {
		ItemViewHolder holder = null;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ItemViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.adapter_comment, null);
			holder = new ItemViewHolder();
			holder.root = convertView;
			convertView.setTag(holder);
			holder.first = convertView.findViewById(R.id.first);
			holder.contents[0] = convertView.findViewById(R.id.content1);
			holder.contents[1] = convertView.findViewById(R.id.content2);
			holder.end = convertView.findViewById(R.id.end);

			prepareView(holder.first, R.layout.adapter_comment_first, new FirstViewHolder());
			prepareView(holder.contents[0], R.layout.adapter_comment_middle, new MiddleViewHolder());
			prepareView(holder.contents[1], R.layout.adapter_comment_middle, new MiddleViewHolder());
			prepareView(holder.end, R.layout.adapter_comment_end, new EndViewHolder());

			((EndViewHolder) holder.end.getTag(R.layout.adapter_comment_end)).more.setTag(convertView);
		}

		return holder;
	}

	private void loadAvatar(ImageView imageView, String avatar) {
		String avatarUrl = ImageUrlHelper.getImageUrl(avatar, BuildFlags.getImageSize());
		ImageLoader.display(imageView, avatarUrl);
	}

	private void setTime(TextView timeView, long time) {
		timeView.setText(ImageUrlHelper.formatTime(time, true, R.string.format_ymd));
	}

	/**
	 * Sends the like request with no response handler; the caller updates the count and icon on
	 * screen without waiting for any answer.
	 */
	private void likeReply(Reply reply) {
		LikeRequest request = new LikeRequest();
		request.setRid(reply.getRid());
		NetworkTask task = new NetworkTask(ServerConfig.getUrlReplyLike(), request, LikeResponse.class, null);
		task.execute();
	}

	private void bindFirst(FirstViewHolder firstHolder, final Reply reply, final int pos) {
		// The time view is first set to the formatted date, then rewritten as the location text,
		// four spaces and that date, so these two steps must stay in this order.
		setTime(firstHolder.time, reply.getPostTime().longValue());

		String comFrom = context.getResources().getString(R.string.comfrom, reply.getLocationProCity());

		firstHolder.time.setText(comFrom + "    " + firstHolder.time.getText().toString());

		firstHolder.divider.setVisibility(View.VISIBLE);

		firstHolder.content.setText(ImageUrlHelper.formatContent(reply.getContent()));
		// The name switches to the admin colour for users that AppState marks hidden.
		if (!AppState.getInstance().isHidden((int) reply.getUserid())) {
			firstHolder.name.setTextColor(context.getResources().getColor(R.color.text_gray));
		} else {
			firstHolder.name.setTextColor(context.getResources().getColor(R.color.text_color_admin_name));
		}
		// Anonymous replies get the placeholder name and avatar, and the avatar click below does
		// nothing for them.
		if (reply.getAnonymous() != 0) {
			UiUtils.setAnonymousName(firstHolder.name);
			firstHolder.headImage.setImageResource(R.drawable.anonymous_avatar);
		} else {
			firstHolder.name.setText(reply.getNickname());
			loadAvatar(firstHolder.headImage, reply.getAvatar());
		}

		firstHolder.headImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (reply.getAnonymous() == 0) {
					Intent intent = new Intent(context, ViewUserInfoActivity.class);
					intent.putExtra("uid", reply.getUserid());
					context.startActivity(intent);
				}
			}
		});

		// A zero count hides the number rather than showing 0.
		if (reply.getLikeCount() == 0) {
			firstHolder.praiseText.setVisibility(View.GONE);
		} else {
			firstHolder.praiseText.setVisibility(View.VISIBLE);
			firstHolder.praiseText.setText(reply.getLikeCount() + "");
		}

		// Extra bottom space is used only when this header ends the block, meaning no sub-replies
		// and collapsed mode; otherwise a fixed 8dp gap leads into the sub rows.
		int padding_bottom = (reply.getReplySubCount() == 0 && !expanded.get()) ? context.getResources()
				.getDimensionPixelSize(R.dimen.comment_last_margin_bottom) : DensityUtil.dip2px(context, 8.0F);

		firstHolder.content.setPadding(firstHolder.content.getPaddingLeft(), firstHolder.content.getPaddingTop(),
				firstHolder.content.getPaddingRight(), padding_bottom);

		firstHolder.root.requestLayout();

		Long myId = AppState.getInstance().getUid();
		Long replyUserId = reply.getUserid();
		// The button is live only if neither the server's liked flag nor the local praise cache
		// records a like. A tap does not change liked, so the cache is what keeps a tapped like
		// shown as done when the row is rebound. A user's own reply is shown with the button
		// disabled.
		if (reply.getLiked() == 0 && !AppState.getInstance().isPraiseCached(reply.getRid())) {
			firstHolder.praiseRoot.setEnabled(true);
			// The click handler below reads the reply from this tag, not from the enclosing
			// method.
			firstHolder.praiseRoot.setTag(reply);
			firstHolder.praiseImage.setImageResource(R.drawable.like);
			if (LongComparator.compare(myId, replyUserId) == 0) {
				firstHolder.praiseRoot.setEnabled(false);
			} else {
				firstHolder.praiseRoot.setEnabled(true);
				firstHolder.praiseRoot.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a connection, the tap is only logged and the button stays
						// enabled. Otherwise the request is sent and the views update at once:
						// solid icon, animation, count plus one (4 becomes 5), and the button
						// disabled so it cannot be tapped twice.
						if (NetworkUtils.isConnected(context)) {
							Reply reply = (Reply) v.getTag();
							likeReply(reply);

							TextView textView = (TextView) v.findViewById(R.id.praise_text);
							ImageView imageView = (ImageView) v.findViewById(R.id.praise_image);
							imageView.setImageResource(R.drawable.like_solid);

							Animation animation = AnimationUtils.loadAnimation(context, R.anim.praise);
							imageView.startAnimation(animation);

							reply.setLikeCount((reply.getLikeCount() + 1));
							textView.setVisibility(View.VISIBLE);
							textView.setText(reply.getLikeCount() + "");
							v.setEnabled(false);

							AppState.getInstance().addPraiseCache(reply.getRid());
						} else {
							FileLogger.logError("MyCommentAdapter", "like error network not connected");
						}
					}
				});
			}
		} else {
			// Already liked: solid icon, no tag, and the button disabled.
			firstHolder.praiseRoot.setTag(null);
			firstHolder.praiseImage.setImageResource(R.drawable.like_solid);
			firstHolder.praiseRoot.setEnabled(false);
		}

		// Tapping the text starts a reply to the top-level reply; the null sub tells the listener
		// that no sub-reply is targeted.
		firstHolder.content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (replyListener != null) {
					replyListener.onReplyClick(reply, null);
				}
			}
		});
	}

	/**
	 * Binds the sub-reply at index pos of reply's list; callers keep pos below that list's size.
	 */
	private void bindSub(MiddleViewHolder middleHolder, final Reply reply, int pos) {
		final ReplySub sub = reply.getReplySubs().get(pos);

		final int lightGray = context.getResources().getColor(R.color.text_light_gray);
		final int gray = context.getResources().getColor(R.color.text_gray);

		String from = context.getResources().getString(R.string.comfrom, sub.getLocationProCity());
		middleHolder.address.setText("    " + from);
		middleHolder.address.setTextColor(lightGray);
		// When the sub answers someone, its text is wrapped in the reply-to format with that
		// nickname; in both cases the content is filtered and formatted the same way.
		String ref = sub.getRef_nickname();
		if (!TextUtils.isEmpty(ref)) {
			middleHolder.comment.setText(context.getResources().getString(R.string.reply_someone1, ref,
					ImageUrlHelper.formatContent(StringHelper.filter(sub.getContent()))));
		} else {
			middleHolder.comment.setText(ImageUrlHelper.formatContent(StringHelper.filter(sub.getContent())));
		}
		// Floor numbers appear only in expanded mode.
		if (expanded.get()) {
			middleHolder.floor.setText(sub.getFloor() + "");
		} else {
			middleHolder.floor.setVisibility(View.GONE);
		}

		middleHolder.comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (replyListener != null) {
					replyListener.onReplyClick(reply, sub);
				}
			}
		});

		// Narrowed to int for the isHidden lookup, as bindFirst also does.
		int uid = (int) sub.getUserid().longValue();// uid

		if (sub.getAnonymous() != 0) {
			UiUtils.setAnonymousName(middleHolder.name);
		} else {
			middleHolder.name.setText(sub.getNickname());
		}

		// measure(0, 0) passes unspecified specs, which gives the address text's natural width.
		// The name reserves that width as its right margin and the address is pulled left by the
		// same amount, so the address is drawn into the space left at the name's end.
		middleHolder.address.measure(0, 0);
		int addWidth = middleHolder.address.getMeasuredWidth();

		MarginLayoutParams nameParams = (MarginLayoutParams) middleHolder.name.getLayoutParams();
		nameParams.rightMargin = addWidth;

		MarginLayoutParams addressParams = (MarginLayoutParams) middleHolder.address.getLayoutParams();
		addressParams.leftMargin = -addWidth;

		if (!AppState.getInstance().isHidden(uid)) {
			middleHolder.name.setTextColor(context.getResources().getColor(R.color.text_blue));
		} else {
			middleHolder.name.setTextColor(context.getResources().getColor(R.color.text_color_admin_name));
		}

		middleHolder.name.setTag(sub);
		// Opens the sub-reply author's profile unless the sub is anonymous.
		middleHolder.name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReplySub clicked = (ReplySub) v.getTag();
				if (sub.getAnonymous() == 0) {
					Intent intent = new Intent(context, ViewUserInfoActivity.class);
					intent.putExtra("uid", sub.getUserid());
					context.startActivity(intent);
				}
			}
		});
	}

	// type 1: "more" row at the top, type 2: "more" row at the bottom
	private void bindEnd(EndViewHolder endHolder, final Reply reply, final int pos, final int type) {

		// The number on the bottom label. In expanded mode it is the remaining count for this
		// edge. In collapsed mode it is the total minus the two inline subs, so 7 sub-replies give
		// 5. The top label shows no number.
		int countAll = 0;

		if (expanded.get()) {
			if (type == 1) {
				countAll = topRemain;
			} else {
				countAll = bottomRemain;
			}
		} else {
			countAll = reply.getReplySubCount() - 2;
		}

		// The divider separates blocks only in collapsed mode.
		if (expanded.get()) {
			endHolder.divider.setVisibility(View.GONE);
		} else {
			endHolder.divider.setVisibility(View.VISIBLE);
		}

		// While a load for this row's edge is in flight, the label shows the loading text and the
		// icon spins.
		if (loadingTop.get() && type == 1 || loadingBottom.get() && type == 2) {
			endHolder.progress.setVisibility(View.VISIBLE);
			endHolder.more.setText(R.string.loading_more_comments);
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress_rotate_anim);
			endHolder.progress.startAnimation(animation);
		} else {
			endHolder.progress.clearAnimation();
			endHolder.progress.setVisibility(View.INVISIBLE);
			if (type == 1) {
				String more = context.getResources().getString(R.string.view_more_comments_top);
				endHolder.more.setText(more);
			} else {
				String more = context.getResources().getString(R.string.view_more_comments, countAll);
				endHolder.more.setText(more);
			}
		}

		endHolder.more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A synchronized check-and-set on clickBusy drops taps that arrive within a second
				// of the last accepted one. The finally block schedules the release even when a
				// tap returns early.
				synchronized (clickBusy) {
					try {
						if (clickBusy.get()) {
							return;
						}

						clickBusy.set(true);

						View container = (View) v.getTag();

						// The tapped reply becomes topReply, so a later expanded-mode load or
						// appendReply targets it.
						topReply = reply;

						// Calling getView with no recycled view builds a fresh row for this
						// position. In collapsed mode its end holder sits inside the item holder.
						// In expanded mode it is keyed under the end or end_top layout, depending
						// on which edge this position is.
						View viewChild = getView(pos, null, null);

						EndViewHolder endChildHolder;

						if (!expanded.get()) {
							endChildHolder = (EndViewHolder) ((ItemViewHolder) viewChild.getTag()).end
									.getTag(R.layout.adapter_comment_end);
						} else {
							endChildHolder = (EndViewHolder) viewChild.getTag(R.layout.adapter_comment_end);
							if (endChildHolder == null) {
								endChildHolder = (EndViewHolder) viewChild.getTag(R.layout.adapter_comment_end_top);
							}
						}

						// The fresh row is switched to its loading look before it is handed on.
						endChildHolder.progress.setVisibility(View.VISIBLE);
						Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress_rotate_anim);
						endChildHolder.progress.startAnimation(animation);
						endChildHolder.divider.setVisibility(View.GONE);
						endChildHolder.more.setText(R.string.loading_more_comments);

						// Collapsed mode leaves loading to the listener, passing it the fresh row
						// and the tapped row's container; expanded mode loads the next page for
						// this edge itself.
						if (!expanded.get()) {
							replyListener.onMoreClick(100, viewChild, container);
						} else {
							loadReplySubs(type, false);
						}
					} finally {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								clickBusy.set(false);
							}
						}, 1000);
					}
				}
			}
		});
	}

	/**
	 * Applies a sub-list answer to topReply. The request's get_new tells which edge it was for: 1
	 * is the bottom (newer subs, appended) and 0 is the top (older subs, inserted at the front).
	 * That edge's loading flag is cleared whatever the outcome.
	 */
	final void onReplySubListResult(int type, Object req, Object response) {
		ReplySubListRequest request = (ReplySubListRequest) req;

		if (request.getGet_new() == 1) {
			loadingBottom.set(false);
		} else {
			loadingTop.set(false);
		}

		Response r = (Response) response;

		// Result 100 counts as success. Anything else, including a null response, shows an error
		// through SessionHandler, with the context cast to Activity.
		if (r != null && r.getResult() == 100) {
			ReplySubListResponse subListResponse = (ReplySubListResponse) response;

			if (request.getGet_new() == 1) {
				// A bottom load that started from rsid 0 is a full reload, so the old list is
				// dropped first rather than duplicated.
				if (request.getRsid_from() == 0) {
					topReply.getReplySubs().clear();
				}
				topReply.getReplySubs().addAll(subListResponse.getReplySubs());
				bottomRemain = subListResponse.getRemain_bot();
			} else if (request.getGet_new() == 0) {
				topReply.getReplySubs().addAll(0, subListResponse.getReplySubs());
				topRemain = subListResponse.getRemain_top();
			}

		} else {
			SessionHandler.showError((Activity) context, type, r == null ? 0 : r.getResult());
		}

		// Redraws in every case so that the spinner row returns to its label.
		notifyChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (expanded.get()) {
			count = topReply.getReplySubs().size() + 1;
			if (topRemain > 0) {
				count++;
			}
			if (bottomRemain > 0) {
				count++;
			}
		} else {
			count = replies.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View row = null;
		// Collapsed mode: one composite row per reply.
		if (!expanded.get()) {
			Reply reply = replies.get(pos);
			ItemViewHolder holder = getItemHolder(convertView);
			row = holder.root;

			FirstViewHolder viewHolder = (FirstViewHolder) holder.first.getTag(R.layout.adapter_comment_first);
			bindFirst(viewHolder, reply, 0);

			// Fills at most two inline sub slots, stopping early when the reply has fewer or none;
			// j ends as the number of slots filled.
			int j = 0;
			for (j = 0; reply.getReplySubs() != null && j < reply.getReplySubs().size() && j < 2; j++) {
				holder.contents[j].setVisibility(View.VISIBLE);
				MiddleViewHolder middleViewHolder = (MiddleViewHolder) holder.contents[j]
						.getTag(R.layout.adapter_comment_middle);
				bindSub((MiddleViewHolder) holder.contents[j].getTag(R.layout.adapter_comment_middle), reply, j);

				int padding_bottom = context.getResources().getDimensionPixelSize(R.dimen.comment_sub_margin_bottom);

				middleViewHolder.comment.setPadding(middleViewHolder.comment.getPaddingLeft(),
						middleViewHolder.comment.getPaddingTop(), middleViewHolder.comment.getPaddingRight(),
						padding_bottom);
			}
			MiddleViewHolder latestHolder = null;
			if (j > 0) {
				latestHolder = (MiddleViewHolder) holder.contents[j - 1].getTag(R.layout.adapter_comment_middle);
			}

			// Hides slots left over from a recycled row that showed more subs.
			for (int k = j; k < 2; k++) {
				holder.contents[k].setVisibility(View.GONE);
			}

			// replies count more than 2
			if (reply.getReplySubCount() > 2) {
				// The end block is shown and bound only when there are more than two subs; the
				// else branch closes the block instead.
				EndViewHolder endViewHolder = (EndViewHolder) holder.end.getTag(R.layout.adapter_comment_end);
				endViewHolder.more.setVisibility(View.VISIBLE);
				endViewHolder.progress.setVisibility(View.VISIBLE);
				holder.end.setVisibility(View.VISIBLE);
				bindEnd((EndViewHolder) holder.end.getTag(R.layout.adapter_comment_end), reply, pos, 2);
			} else {
				// With two or fewer subs, the last shown sub gets the larger bottom padding, or
				// the header's divider is hidden when there are no subs.
				EndViewHolder endViewHolder = (EndViewHolder) holder.end.getTag(R.layout.adapter_comment_end);
				if (j > 0) {
					MiddleViewHolder lastSubHolder = (MiddleViewHolder) holder.contents[j - 1]
							.getTag(R.layout.adapter_comment_middle);
					int padding_bottom = context.getResources().getDimensionPixelSize(
							R.dimen.comment_last_margin_bottom);
					lastSubHolder.comment.setPadding(lastSubHolder.comment.getPaddingLeft(),
							lastSubHolder.comment.getPaddingTop(), lastSubHolder.comment.getPaddingRight(),
							padding_bottom);
				} else {
					FirstViewHolder firstHolder = (FirstViewHolder) holder.first
							.getTag(R.layout.adapter_comment_first);
					firstHolder.divider.setVisibility(View.GONE);
				}

				endViewHolder.more.setVisibility(View.GONE);
				endViewHolder.progress.setVisibility(View.GONE);
			}

		} else {
			// Expanded mode: rows map to parts of topReply. subIndex skips the header and, when
			// topRemain is above 0, the top "more" row. With topRemain 3, pos 1 gives -1 (top row)
			// and pos 2 gives sub 0. A subIndex at or past the loaded size falls through to the
			// bottom "more" row.
			Reply reply = topReply;

			int subIndex = pos - 1 - (topRemain > 0 ? 1 : 0);

			FileLogger.logDebug("MyCommentAdapter", "pos:" + pos + ",sub:" + subIndex);

			if (pos == 0) {
				// prepareView reuses convertView only when it was built for this same layout, so a
				// row of one kind is never bound as another.
				row = prepareView(convertView, R.layout.adapter_comment_first, null);
				FirstViewHolder viewHolder = (FirstViewHolder) row.getTag(R.layout.adapter_comment_first);
				bindFirst(viewHolder, reply, 0);
			} else if (subIndex == -1) {
				row = prepareView(convertView, R.layout.adapter_comment_end_top, null);
				EndViewHolder viewHolder = (EndViewHolder) row.getTag(R.layout.adapter_comment_end_top);
				bindEnd(viewHolder, reply, pos, 1);
			} else if (subIndex < reply.getReplySubs().size()) {
				row = prepareView(convertView, R.layout.adapter_comment_middle, null);
				MiddleViewHolder viewHolder = (MiddleViewHolder) row.getTag(R.layout.adapter_comment_middle);
				bindSub(viewHolder, reply, subIndex);

				// The last loaded sub, with nothing left below it, gets the top and bottom margins
				// added together to close the list; other subs get the normal bottom margin.
				int padding_bottom = subIndex == reply.getReplySubs().size() - 1 && bottomRemain == 0 ? context
						.getResources().getDimensionPixelSize(R.dimen.comment_sub_margin_top)
						+ context.getResources().getDimensionPixelSize(R.dimen.comment_sub_margin_bottom) : context
						.getResources().getDimensionPixelSize(R.dimen.comment_sub_margin_bottom);
				viewHolder.comment.setPadding(viewHolder.comment.getPaddingLeft(), viewHolder.comment.getPaddingTop(),
						viewHolder.comment.getPaddingRight(), padding_bottom);
			} else {
				row = prepareView(convertView, R.layout.adapter_comment_end, null);
				EndViewHolder viewHolder = (EndViewHolder) row.getTag(R.layout.adapter_comment_end);
				bindEnd(viewHolder, reply, pos, 2);
			}
		}

		return row;
	}

	/**
	 * Seeds the top count read by getCount before any load result sets it; no redraw is triggered.
	 */
	public void setTopRemain(int topRemain) {
		this.topRemain = topRemain;
	}

	@Override
	public void onResponse(final int type, final Object req, final Object resp) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onReplySubListResult(type, req, resp);
			}
		}, 1000);
	}

	// type 1: load older subs above, type 2: load newer subs below
	public void loadReplySubs(int type, boolean downloadOld) {
		// Each edge allows one request at a time; a call while that edge is loading does nothing.
		if (type == 1 && loadingTop.get()) {
			return;
		}

		if (type == 2 && loadingBottom.get()) {
			return;
		}
		Reply reply = topReply;
		ReplySubListRequest request = new ReplySubListRequest();

		if (reply == null) {
			return;
		}
		// Bottom load: asks for newer subs after the last loaded rsid, or from 0 when none are
		// loaded. downloadOld with topRemain at 0 forces 0, a full reload that
		// onReplySubListResult handles by replacing the list.
		if (type == 2) {
			loadingBottom.set(true);
			request.setGet_new(1);

			long subId = 0;

			if (reply.getReplySubs() != null && reply.getReplySubs().size() != 0) {
				subId = reply.getReplySubs().get(reply.getReplySubs().size() - 1).getRsid();
			}
			if (downloadOld && topRemain == 0) {
				subId = 0;
			}
			request.setRsid_from(subId);
		} else {
			// Top load: asks for older subs, starting from the first loaded rsid.
			loadingTop.set(true);
			request.setGet_new(0);
			long subId = reply.getReplySubs() == null ? 0 : reply.getReplySubs().get(0).getRsid();
			request.setRsid_from(subId);
		}
		request.setRid(reply.getRid());
		NetworkTask task = new NetworkTask(ServerConfig.getUrlReplySubList(), request, ReplySubListResponse.class, this);
		task.execute();
		// Redraws at once so that bindEnd sees the loading flag and shows the spinner.
		notifyChanged();
	}

	/**
	 * Seeds the bottom count read by getCount; no redraw is triggered.
	 */
	public void setBottomRemain(int bottomRemain) {
		this.bottomRemain = bottomRemain;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
		topic = AppState.getInstance().getStorage().getTopic(topicId);
	}

	public void setListView(SwipeRefreshListView listView) {
		this.listView = listView;
	}

	/**
	 * Shows a reply that was just published. In expanded mode the count grows and new subs are
	 * fetched from the server. In collapsed mode, a reply aimed at a reply or sub-reply is built
	 * locally and appended to the matching reply. Otherwise a new top-level reply is built and
	 * placed first.
	 */
	public void appendReply(String content, PublishReplyResponse response, Reply topReply, ReplySub sub,
			boolean networkConnected) {
		List<Reply> repliesList = replies;

		final UserInfo userInfo = AppState.getInstance().getUserInfo();

		// Without the current user's info no local entry can be built, so the call is logged and
		// dropped.
		if (userInfo == null) {
			FileLogger.logError("MyCommentAdapter", "Fatal error Happened, appendReply,null info");
			return;
		}

		if (topReply != null || sub != null || expanded.get()) {
			if (expanded.get()) {
				this.topReply.setReplySubCount(this.topReply.getReplySubCount() + 1);

				// If unloaded subs remain below, the new one is among them, so only the counter
				// rises; otherwise the page after the last loaded sub is fetched to bring it in.
				if (bottomRemain > 0) {
					bottomRemain++;
				} else {
					loadReplySubs(2, false);
				}
			} else {
				ReplySub mReplySub = new ReplySub();
				mReplySub.setContent(content);
				mReplySub.setRsid(response.getId());
				mReplySub.setUserid(userInfo.getUserid());
				mReplySub.setNickname(userInfo.getNickname());
				mReplySub.setLocation(response.getLocation());
				mReplySub.setFloor(response.getFloor());
				// When answering a sub-reply, the new entry records that sub's author as the one
				// referred to.
				if (sub != null) {
					mReplySub.setRef_nickname(sub.getNickname());
					mReplySub.setRef_userid(sub.getUserid());
				}
				if (networkConnected) {
					mReplySub.setStatus(mReplySub.getStatus() | 2);
				}
				Reply reply = null;
				// Matches by ID against the adapter's list; with duplicates the last match wins,
				// and with no match nothing is added.
				for (Reply candidate : repliesList) {
					if (candidate.getID() == topReply.getID()) {
						reply = candidate;
					}
				}

				if (reply != null) {
					reply.append(mReplySub);
				}
			}
		} else {
			Reply reply = new Reply();
			reply.setLocation(response.getLocation());
			reply.setUserid(userInfo.getUserid());
			reply.setAvatar(userInfo.getAvatarDisplay());
			reply.setNickname(userInfo.getNickname());
			reply.setContent(content);
			reply.setPostTime(response.getTs());
			reply.setLiked(0);
			reply.setLikeCount(0);
			if (networkConnected) {
				reply.setStatus(reply.getStatus() | 2);
			}
			reply.setRid(response.getId());
			reply.setReplySubCount(0);

			repliesList.add(0, reply);
		}

		notifyChanged();
	}

	public void clearReplies() {
		replies.clear();
		notifyChanged();
	}

	/**
	 * A null list is ignored and the current replies stay; clearReplies is the way to empty the
	 * list.
	 */
	public void setReplies(List<Reply> newReplies) {
		if (newReplies != null) {
			replies.clear();
			replies.addAll(newReplies);
			notifyChanged();
		}
	}
}
