/*
 * Holds a topic's tid with its hot and pic values. getID returns tid, so callers using
 * Identifiable and callers using getTid see the same id.
 */
package net.bravilix.witness.protocol.json_obj;

import net.bravilix.witness.data.Identifiable;

public class Topic_Activity implements Identifiable {
	
	private long tid;
	private int hot;
	private String pic;

	public int getHot() {
		return hot;
	}

	@Override
	public long getID() {
		return tid;
	}

	public String getPic() {
		return pic;
	}

	public long getTid() {
		return tid;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

}
