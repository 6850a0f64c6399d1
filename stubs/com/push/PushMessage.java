// Stands in for the push vendor's notification message bean (com.push.PushMessage), which no registry
// serves: what a notification shows and whom it is from.
package com.push;

public class PushMessage {
	public int type;
	public String title;
	public String content;
	public long sender;
}
