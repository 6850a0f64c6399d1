/*
 * Callback a saved place list uses to report that a row's delete button was pressed.
 */
package net.bravilix.witness.ui.adapter;

import net.bravilix.witness.data.db.bean.Position;

/**
 * Told when the delete button of a saved place's row is pressed; index is the row.
 */
public interface OnItemDeleteListener {
	void onItemDelete(Position position, int index);
}
