/*
 * Supplies list rows that each show a label from the options' entries beside the icon at the same
 * index in icons.
 */
package net.bravilix.witness.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.bravilix.witness.R;

public class ImageItemAdapter extends BaseAdapter{

	Context context;
	DialogItemOptions items;
	int[] icons;
	public ImageItemAdapter(Context context, DialogItemOptions items, int[] icons){
		this.context = context;
		this.items = items;
		this.icons = icons;
	}
	@Override
	public int getCount() {
		// The row count comes from entries, so icons needs at least as many ids, because getView
		// reads icons[pos] for every row.
		return items.entries.length;
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		if(view == null){
			// A new row view is inflated only when no recycled view is passed in.
			view = View.inflate(context, R.layout.dialog_adapter_select_image, null);
		}
		TextView text = (TextView) view.findViewById(R.id.text);
		
		text.setCompoundDrawablesWithIntrinsicBounds(icons[pos], 0, 0, 0);
		text.setText(items.entries[pos]);
		return view;
	}

}
