/*
 * Sets the owner's requestId to 0 when the progress dialog closes, so onSearchResult ignores the
 * pending result.
 */
package net.bravilix.witness.ui.dialogs;

import android.content.DialogInterface;

class PositionSearchDismissListener implements DialogInterface.OnDismissListener{
	final PositionSearchDialog owner;
	PositionSearchDismissListener(PositionSearchDialog dialog){
		owner = dialog;
		
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// 删除任务
		owner.requestId = 0;
	}
	
}
