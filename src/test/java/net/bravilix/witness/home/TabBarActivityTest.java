/*
 * Builds TabBarActivity with only an "errMsg" extra and checks that it shows an alert with a fixed
 * title and the extra as its message, adds no tabs to the tab host, and stays open when Back is
 * pressed.
 */
package net.bravilix.witness.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.bravilix.witness.ui.activity.TabBarActivity;

/**
 * The old tab screen (nothing starts it): an "errMsg" extra shows only the error, and Back keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class TabBarActivityTest {

	@Test
	public void errorExtraShowsOnlyTheErrorAndBackKeepsTheScreen() {
		Intent intent = new Intent().putExtra("errMsg", "no network");
		TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class, intent).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Compared with the fixed title string the activity sets.
		assertEquals("错误", shadowOf(dialog).getTitle().toString());
		assertEquals("no network", shadowOf(dialog).getMessage().toString());
		// No tab widgets shows that the error path built no tabs.
		assertEquals(0, ((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildCount());

		tabs.onBackPressed();
		assertFalse(tabs.isFinishing());
	}
}
