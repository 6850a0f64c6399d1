/*
 * Loads a topic by id and drives its two pages, the like and favourite calls, and reply posting,
 * all through one onResponse that dispatches on the request type. replyTo and replySubTo hold the
 * target of the next reply; onReplyClick sets them along with the input hint. They return to the
 * topic after each sent reply or when the sub reply panel closes. The panel shows one reply with
 * its sub replies through subAdapter, and the back key closes it before anything else.
 */
package net.bravilix.witness.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import java.util.Arrays;

import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.PublishReplyRequest;
import net.bravilix.witness.protocol.bean.PublishReplyResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.bean.TopicDetailRequest;
import net.bravilix.witness.protocol.bean.TopicDetailResponse;
import net.bravilix.witness.protocol.bean.TopicFavAddRequest;
import net.bravilix.witness.protocol.bean.TopicFavAddResponse;
import net.bravilix.witness.protocol.bean.TopicLikeRequest;
import net.bravilix.witness.protocol.bean.TopicLikeResponse;
import net.bravilix.witness.protocol.json_obj.Reply;
import net.bravilix.witness.protocol.json_obj.ReplySub;
import net.bravilix.witness.protocol.json_obj.Topic;
import net.bravilix.witness.ui.adapter.CommentAdapter;
import net.bravilix.witness.ui.adapter.ReplyClickListener;
import net.bravilix.witness.ui.adapter.TopicAdapterListener;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.discussion.ReplyListFragment;
import net.bravilix.witness.ui.discussion.TopicDetailFragment;

/**
 * One topic (extra "tid"): its detail and its replies on two pages, liking and keeping it as a
 * favourite, and replying to it or to a reply. A reply's "more" row opens all its sub replies.
 */
@LayoutRes(layoutId = R.layout.activity_view_topic)
public class ViewTopicActivity extends BaseActivity implements TopicAdapterListener, ReplyClickListener,
		ResponseHandler {

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;
	@BindView(viewId = R.id.title_text)
	TextView titleText;
	@BindView(viewId = R.id.like, clickable = true)
	View likeButton;
	@BindView(viewId = R.id.fav, clickable = true)
	View favButton;
	@BindView(viewId = R.id.indicator_detail, clickable = true)
	View detailIndicator;
	@BindView(viewId = R.id.indicator_reply, clickable = true)
	View replyIndicator;
	@BindView(viewId = R.id.pager)
	ViewPager pager;
	@BindView(viewId = R.id.sub_panel)
	View subPanel;
	@BindView(viewId = R.id.sub_list)
	ListView subList;
	@BindView(viewId = R.id.reply_input)
	EditText replyInput;
	@BindView(viewId = R.id.send, clickable = true)
	View sendButton;

	Fragment[] fragments = new Fragment[2];
	TopicDetailFragment topicDetailFragment;
	ReplyListFragment replyListFragment;
	TopicAdapterListener topicFilter;
	/**
	 * Stays 0 when the extra is missing, which initViews treats as nothing to show.
	 */
	long topicId;
	Topic topic;

	/**
	 * What the next reply answers: a reply and one of its sub replies, or neither for the topic.
	 */
	Reply replyTo;
	ReplySub replySubTo;
	/**
	 * The sub replies of one reply, while the panel shows them.
	 */
	CommentAdapter subAdapter;

	@Override
	protected void initData() {
		topicId = getIntent().getLongExtra("tid", 0);
	}

	@Override
	protected void initViews() {
		if (topicId == 0) {
			finish();
			return;
		}
		pager.setAdapter(new ViewTopicPagerAdapter(this, getSupportFragmentManager()));
		// A topic already recorded through addPraise starts with the like button disabled.
		likeButton.setEnabled(!AppState.getInstance().isPraised(topicId));
		TopicDetailRequest request = new TopicDetailRequest();
		request.setTid(topicId);
		new NetworkTask(ServerConfig.getUrlTopicDetail(), request, TopicDetailResponse.class, this).execute();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == detailIndicator) {
			pager.setCurrentItem(0);
		} else if (v == replyIndicator) {
			pager.setCurrentItem(1);
		} else if (v == likeButton) {
			TopicLikeRequest request = new TopicLikeRequest();
			request.setTid(topicId);
			// Disabled while the call runs so that a like is not sent twice. A failure turns it
			// back on; a success leaves it off.
			likeButton.setEnabled(false);
			new NetworkTask(ServerConfig.getUrlTopicLike(), request, TopicLikeResponse.class, this).execute();
		} else if (v == favButton) {
			TopicFavAddRequest request = new TopicFavAddRequest();
			request.setTid(topicId);
			new NetworkTask(ServerConfig.getUrlTopicFavAdd(), request, TopicFavAddResponse.class, this).execute();
		} else if (v == sendButton) {
			String content = replyInput.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showToast(R.string.reply_content_empty);
				return;
			}
			PublishReplyRequest request = new PublishReplyRequest();
			request.setTid(topicId);
			request.setContent(content);
			// Sends 0 for a missing target: rid is 0 when answering the topic, and rsid is 0 when
			// no sub reply is answered.
			request.setRid(replyTo == null ? 0 : replyTo.getRid());
			request.setRsid(replySubTo == null ? 0 : replySubTo.getRsid());
			// Blocks a second send until the response arrives. It is turned back on for every
			// reply response, success or not.
			sendButton.setEnabled(false);
			new NetworkTask(ServerConfig.getUrlPublishReply(), request, PublishReplyResponse.class, this).execute();
		}
	}

	@Override
	public void onResponse(int error, Object request, Object response) {
		// Responses arriving after the activity finishes are dropped, so no view or fragment is
		// touched then.
		if (isFinishing()) {
			return;
		}
		Response r = (Response) response;
		if (request instanceof PublishReplyRequest) {
			sendButton.setEnabled(true);
		}
		if (r == null || r.getResult() != 100) {
			if (request instanceof TopicLikeRequest) {
				likeButton.setEnabled(true);
			}
			// Here a missing response is reported as result 0.
			SessionHandler.showError(this, error, r == null ? 0 : r.getResult());
		} else if (request instanceof TopicDetailRequest) {
			topic = ((TopicDetailResponse) response).getTopic();
			// The loaded topic also goes into the shared storage, the same cache that
			// NewTopicActivity fills.
			AppState.getInstance().getStorage().putTopic(topic);
			titleText.setText(topic.getTitle());
			topicDetailFragment.setTopic(topic);
		} else if (request instanceof TopicLikeRequest) {
			AppState.getInstance().addPraise(topicId);
			showToast(R.string.topic_liked);
		} else if (request instanceof TopicFavAddRequest) {
			showToast(R.string.topic_fav_added);
		} else if (request instanceof PublishReplyRequest) {
			String content = ((PublishReplyRequest) request).getContent();
			// A reply to a reply sent while the sub reply panel is open goes to the panel; it shares
			// its reply with the list, which redraws when the panel closes.
			if (subPanel.getVisibility() == View.VISIBLE && replyTo != null) {
				subAdapter.appendReply(content, (PublishReplyResponse) response, replyTo, replySubTo, false);
			} else {
				replyListFragment.onReplyPublished(content, (PublishReplyResponse) response, replyTo, replySubTo, false);
				// Switches to the replies page so the new reply is in view.
				pager.setCurrentItem(1);
			}
			replyInput.setText("");
			// Resets the target to the topic, so the next send does not answer the same reply
			// again.
			onReplyClick(null, null);
		}
	}

	@Override
	public void onReplyClick(Reply reply, ReplySub sub) {
		replyTo = reply;
		replySubTo = sub;
		// A sub reply's author is named over its reply's author, and a missing nickname shows the
		// anonymous string. Without a reply, the topic hint is shown even if sub is set.
		String name = sub != null ? sub.getNickname() : reply != null ? reply.getNickname() : null;
		replyInput.setHint(reply == null ? getString(R.string.reply_topic_hint) : getString(
				R.string.reply_someone_hint, name == null ? getString(R.string.anonymous) : name));
	}

	@Override
	public void onMoreClick(int type, View row, View container) {
		// The arguments are not used. The panel always shows replyListFragment.adapter.topReply,
		// wrapped as a one-element list.
		subAdapter = new CommentAdapter(this, Arrays.asList(replyListFragment.adapter.topReply), this, true);
		subList.setAdapter(subAdapter);
		subPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// An open panel is closed first. Otherwise the detail fragment may consume the back press,
		// and only if it does not does the activity go back.
		if (subPanel.getVisibility() == View.VISIBLE) {
			subPanel.setVisibility(View.GONE);
			// Dropping the adapter and the target means later replies go to the list again.
			subAdapter = null;
			onReplyClick(null, null);
			replyListFragment.adapter.notifyChanged();
		} else if (!topicDetailFragment.handleBackPress()) {
			super.onBackPressed();
		}
	}
}
