/*
 * Groups a reply row's child views; contents has exactly two slots, both null at first.
 */
package net.bravilix.witness.ui.adapter;

import android.view.View;

/**
 * Child views of one collapsed reply row: the first row, two sub rows and the "more" row.
 */
class ItemViewHolder {
	View root;
	View first;
	View[] contents = new View[2];
	View end;
}
