/*
 * Holds a compact JSON message with the keys t (type), f (from) and c (content), such as
 * {"t":0,"f":12,"c":"hi"}. The string constructor builds a new instance, parse merges a string
 * into an existing one, and toString writes the same three keys back out.
 */
package net.bravilix.witness.protocol.json_obj;

import com.fenlevo.utils.helper.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SelreRixMessage {

	Long from;
	String content;
	int type = 0;

	public SelreRixMessage() {
	}

	/**
	 * Requires f, because getLong throws JSONException when it is missing. The keys t and c are
	 * optional, and if absent the fields keep 0 and null.
	 */
	public SelreRixMessage(String msg) throws JSONException {
		JSONObject obj = new JSONObject(msg);
		from = obj.getLong("f");
		if (obj.has("t"))
			type = obj.getInt("t");
		if (obj.has("c"))
			content = obj.getString("c");
	}

	public String getContent() {
		return content;
	}

	public Long getFrom() {
		return from;
	}

	public Integer getType() {
		return type;
	}

	/**
	 * Keys missing from msg leave their field unchanged, because each current value is passed as
	 * the fallback. Malformed JSON is printed, and the object stays as it was.
	 */
	public void parse(String msg) {
		try {
			JSONObject obj = new JSONObject(msg);
			type = JsonHelper.optInt(obj, "t", type);
			from = JsonHelper.optBoxedLong(obj, "f", from);
			content = JsonHelper.optString(obj, "c", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFrom(Long from) {
		this.from = from;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * {"t": 0, "f":userid, "c":"内容"}
	 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("t", type);
			obj.put("f", from);
			// c is written only when content is set, which matches the constructor treating it as
			// optional.
			if (content != null) {
				obj.put("c", content);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

}
