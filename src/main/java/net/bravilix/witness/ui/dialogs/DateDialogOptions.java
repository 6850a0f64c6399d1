/*
 * Holds the starting timestamp and callback of a date dialog.
 */
package net.bravilix.witness.ui.dialogs;

public class DateDialogOptions extends DialogItemOptions{
	
	long timestamp;
	
	OnDateSetListener listener;
}
