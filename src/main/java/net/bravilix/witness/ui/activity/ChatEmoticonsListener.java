package net.bravilix.witness.ui.activity;

class ChatEmoticonsListener implements com.keyboard.view.a.a_2 {
	
	final ChatActivity activity;
	
	ChatEmoticonsListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.keyboard.b.a_2 emoticonBean) {
		if (emoticonBean.a() == 2L) {
		}
	}

	@Override
	public void b(com.keyboard.b.a_2 emoticonBean) {
		
	}

	@Override
	public void a(int i) {
		
	}
}
