/*
 * Callback contract for the reply list, with one method per kind of tap, so an adapter can pass
 * row taps and "more" taps to its host.
 */
package net.bravilix.witness.ui.adapter;

import android.view.View;

import net.bravilix.witness.protocol.json_obj.Reply;
import net.bravilix.witness.protocol.json_obj.ReplySub;

/**
 * Taps in the reply list: on a reply or a sub reply (sub is null for the reply itself), and on a
 * reply's "more" row.
 */
public interface ReplyClickListener {
	void onReplyClick(Reply reply, ReplySub sub);

	void onMoreClick(int type, View row, View container);
}
