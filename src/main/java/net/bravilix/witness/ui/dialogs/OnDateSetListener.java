/*
 * Callback that receives the dialog and the chosen time as a long.
 */
package net.bravilix.witness.ui.dialogs;

import android.content.DialogInterface;

public interface OnDateSetListener {

	public void onDateSet(DialogInterface d, long time);

}
