/*
 * Single callback that SortDialog calls after saving the chosen order.
 */
package net.bravilix.witness.ui.dialogs;

import net.bravilix.witness.common.OrderBy;

/**
 * Told the order the user chose in SortDialog.
 */
public interface SortChangeListener {
	void onSortChanged(OrderBy order);
}
