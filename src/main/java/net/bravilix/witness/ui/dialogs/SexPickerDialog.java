/*
 * Wraps a PickerDialog that holds a two-row list, male then female. The click listener is reached
 * through getContent().getList().clickListener on the public dialog field, and the row position is
 * passed as which. getSexValue maps 0 to MALE's value and anything else to FEMALE's.
 */
package net.bravilix.witness.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.UserInfo;

/**
 * A list of the two sexes. A tap hands the row to getList().clickListener and closes the dialog;
 * getSexValue turns the row into the gender code.
 */
public class SexPickerDialog {

	public final PickerDialog dialog;

	public SexPickerDialog(Context context) {
		dialog = new PickerDialog(context, new String[] { context.getString(R.string.male),
				context.getString(R.string.female) });
	}

	public int getSexValue(int which) {
		// Any index other than 0, such as 1 or -1, gives the female value.
		return which == 0 ? UserInfo.Sex.MALE.getValue() : UserInfo.Sex.FEMALE.getValue();
	}

	public static class PickerDialog extends Dialog {
		/**
		 * Created once and read by the click handler at tap time, so a listener set after
		 * construction is still used.
		 */
		final Content content = new Content();

		PickerDialog(Context context, String[] items) {
			super(context);
			ListView listView = new ListView(context);
			listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (content.list.clickListener != null) {
						content.list.clickListener.onClick(PickerDialog.this, position);
					}
					// Dismisses after the listener, whether or not a listener was set.
					dismiss();
				}
			});
			setContentView(listView);
			setTitle(R.string.sex);
		}

		public Content getContent() {
			return content;
		}
	}

	public static class Content {
		final ItemList list = new ItemList();

		public ItemList getList() {
			return list;
		}
	}

	public static class ItemList {
		public DialogInterface.OnClickListener clickListener;
	}
}
