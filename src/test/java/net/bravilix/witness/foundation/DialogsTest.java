package net.bravilix.witness.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import net.bravilix.witness.R;
import net.bravilix.witness.ui.activity.accounts.LoginActivity;
import net.bravilix.witness.ui.activity.accounts.RegisterActivity;
import net.bravilix.witness.ui.dialogs.AlertDialogBuilder;
import net.bravilix.witness.ui.dialogs.ConfirmDialog;
import net.bravilix.witness.ui.dialogs.LoginDialog;
import net.bravilix.witness.ui.dialogs.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The dialogs' buttons reach their listeners, a dialog marked not cancelable stays up on back, and
 * the login prompt opens the login or register screen for the result codes the profile tab reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void confirmButtonsReachTheirListenersAndCancelableIsKept() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final StringBuilder clicked = new StringBuilder();
		ConfirmDialog confirm = new ConfirmDialog(activity);
		confirm.setMessage(R.string.login_dialog_message);
		confirm.setNegativeButton(R.string.login_dialog_register, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clicked.append("negative");
			}
		});
		confirm.setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clicked.append("positive");
			}
		});
		confirm.setCancelable(false);
		confirm.show();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.onBackPressed();
		assertTrue("not cancelable: back keeps it", dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("positive", clicked.toString());
		assertFalse(dialog.isShowing());

		AlertDialogBuilder notice = new AlertDialogBuilder(activity);
		notice.setMessage("x");
		notice.setConfirmButton(R.string.login_dialog_login, null);
		notice.show();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.onBackPressed();
		assertFalse("cancelable by default", dialog.isShowing());
	}

	@Test
	public void loginPromptOpensLoginOrRegisterForResult() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		new LoginDialog().show(activity, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(2008, login.requestCode);

		new LoginDialog().show(activity, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult register = shadow.getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
		assertEquals(2009, register.requestCode);
	}

	@Test
	public void progressDialogShowsItsMessage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog dialog = new ProgressDialog(activity, R.layout.dialog_progress_text, R.string.login_dialog_message);
		dialog.show();
		assertEquals(activity.getString(R.string.login_dialog_message),
				((TextView) dialog.findViewById(R.id.text)).getText().toString());
	}
}
