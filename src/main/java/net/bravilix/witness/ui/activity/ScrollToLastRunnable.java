/*
 * Scrolls ChatActivity's list to its last item through both the layout manager and the
 * RecyclerView; ChatKeyboardListener posts it when the keyboard or panel opens.
 */
package net.bravilix.witness.ui.activity;

class ScrollToLastRunnable implements Runnable {
	
	final ChatKeyboardListener listener;
	
	ScrollToLastRunnable(ChatKeyboardListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.activity.layoutManager.scrollToPosition(listener.activity.adapter.getItemCount() - 1);
		listener.activity.messageList.scrollToPosition(listener.activity.adapter.getItemCount() - 1);
	}
}
