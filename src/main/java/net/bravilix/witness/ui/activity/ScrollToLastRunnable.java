package net.bravilix.witness.ui.activity;

class ScrollToLastRunnable implements Runnable {
	
	final ChatKeyboardListener listener;
	
	ScrollToLastRunnable(ChatKeyboardListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.activity.layoutManager.d(listener.activity.adapter.getItemCount() - 1);
		listener.activity.messageList.a(listener.activity.adapter.getItemCount() - 1);
	}
}
