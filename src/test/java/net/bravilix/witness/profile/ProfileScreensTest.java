/*
 * Drives ProfileActivity and the screens it starts under Robolectric, for a fresh logged-in user.
 * Text rows open InputLongTextActivity for a result; the helpers edit there, wait for it to finish
 * and hand its result back by hand, because separately built activities are not linked. After each
 * edit the test checks the row, the cached user in AppState and, where it matters, the server's
 * copy from an alive check. Further tests cover the sex dialog, the date picker, the cached user's
 * birthday and zodiac, and the avatar's upload and its full-screen gallery.
 */
package net.bravilix.witness.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.AliveCheckRequest;
import net.bravilix.witness.protocol.bean.AliveCheckResponse;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.activity.InputLongTextActivity;
import net.bravilix.witness.ui.activity.ProfileActivity;
import net.bravilix.witness.ui.dialogs.SelectDateDialog;
import ru.truba.touchgallery.GalleryUrlActivity;

/**
 * The own profile screen (ProfileActivity) and the screens it opens: the text editor, the sex
 * picker, the date picker, the avatar upload and the full-screen avatar; plus the one-time user
 * number and the birthday's reading and showing.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

	/**
	 * A row id names a container; its value_text child holds the value shown for that row.
	 */
	static String value(Activity a, int row) {
		return ((TextView) a.findViewById(row).findViewById(R.id.value_text)).getText().toString();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static ProfileActivity open() {
		// setup() takes the activity through create, start and resume, so its views are filled
		// when it returns.
		return Robolectric.buildActivity(ProfileActivity.class).setup().get();
	}

	/** Clicks a text row, edits the text in the screen it opens and hands the result back. */
	static InputLongTextActivity editRow(ProfileActivity profile, int row, int requestCode) {
		// Clicking a text row must start the editor for a result, with the row's own request code.
		profile.findViewById(row).performClick();
		ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(InputLongTextActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// The editor is handed the row's current value to start from.
		assertEquals(value(profile, row), started.intent.getStringExtra("content"));
		// Building the editor from the started intent gives it the same extras the profile set.
		return Robolectric.buildActivity(InputLongTextActivity.class, started.intent).setup().get();
	}

	static void save(ProfileActivity profile, InputLongTextActivity editor, String text, int requestCode) {
		((EditText) editor.findViewById(R.id.input)).setText(text);
		// Saving can take a server round trip, so the test waits for the editor to finish before
		// reading its result.
		editor.findViewById(R.id.save).performClick();
		TestSupport.waitFor(editor::isFinishing);
		ShadowActivity shadow = shadowOf(editor);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// Robolectric matches the result to the earlier startActivityForResult by the intent's
		// filter, which ignores extras, so a bare intent for InputLongTextActivity finds the
		// request code.
		shadowOf(profile).receiveResult(new Intent(profile, InputLongTextActivity.class), Activity.RESULT_OK,
				shadow.getResultIntent());
	}

	@Before
	public void login() throws Exception {
		// Each test gets a newly logged-in user, so the profile starts with no birthday and
		// unchanged texts.
		TestSupport.loginFreshUser("secret1");
	}

	@Test
	public void editsTheTextsOnceForTheUserNumber() {
		UserInfo user = AppState.getInstance().getUserInfo();
		ProfileActivity profile = open();
		assertEquals(user.getNickname(), value(profile, R.id.nick));
		assertEquals(user.getUsername(), value(profile, R.id.id));
		assertEquals(string(R.string.unknown_birthday), value(profile, R.id.birthday));

		// Request codes: 10000 for the nickname, 10004 for the description and 10001 for the user
		// number.
		save(profile, editRow(profile, R.id.nick, 10000), "新名字", 10000);
		assertEquals("新名字", value(profile, R.id.nick));
		// The save reaches the cached user in AppState too, not only the row on screen.
		assertEquals("新名字", AppState.getInstance().getUserInfo().getNickname());
		save(profile, editRow(profile, R.id.description, 10004), "你好", 10004);
		assertEquals("你好", value(profile, R.id.description));

		// a user number must start with a letter and may not look like the server's own ones
		InputLongTextActivity editor = editRow(profile, R.id.id, 10001);
		((EditText) editor.findViewById(R.id.input)).setText("witness12345");
		// A refused number shows a toast and keeps the editor open, so the same editor is used
		// again below.
		editor.findViewById(R.id.save).performClick();
		TestSupport.waitFor(() -> string(R.string.input_username_invalid).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(editor.isFinishing());
		// A letter followed by up to nine digits from nanoTime, so repeated runs against one
		// server use differing numbers.
		String number = "u" + System.nanoTime() % 1000000000L;
		save(profile, editor, number, 10001);
		assertEquals(number, value(profile, R.id.id));
		// After one change the user number row is disabled.
		assertFalse(profile.findViewById(R.id.id).isEnabled());
		// once changed, the row opens nothing any more
		profile.findViewById(R.id.id).performClick();
		// Null means the click started no activity at all.
		assertNull(shadowOf(profile).getNextStartedActivityForResult());
		// The alive check returns the server's copy of the user, proving all three edits were
		// stored there.
		AliveCheckResponse server = (AliveCheckResponse) TestSupport.call(ServerConfig.getUrlAliveCheck(),
				new AliveCheckRequest(), AliveCheckResponse.class);
		assertEquals(number, server.getUserinfo().getUsername());
		assertEquals("新名字", server.getUserinfo().getNickname());
		assertEquals("你好", server.getUserinfo().getDescription());
	}

	@Test
	public void picksSexAndBirthday() {
		ProfileActivity profile = open();
		profile.findViewById(R.id.sex).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = TestSupport.find(dialog.getWindow().getDecorView(), ListView.class);
		// Position 1 of the dialog's list is female; picking it closes the dialog and stores the
		// sex value in AppState.
		list.performItemClick(null, 1, 1);
		assertFalse(dialog.isShowing());
		assertEquals(string(R.string.female), value(profile, R.id.sex));
		assertEquals(UserInfo.Sex.FEMALE.getValue(), AppState.getInstance().getUserInfo().getSex());

		profile.findViewById(R.id.birthday).performClick();
		// The birthday row starts SelectDateDialog as a plain activity; no result is handed back
		// in this test, yet the row below changes.
		Intent started = shadowOf(profile).getNextStartedActivity();
		assertEquals(SelectDateDialog.class.getName(), started.getComponent().getClassName());
		SelectDateDialog picker = Robolectric.buildActivity(SelectDateDialog.class, started).setup().get();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(1990, 2, 7);
		// DatePicker months count from zero, so updateDate(1990, 2, 7) is March 7, shown
		// zero-padded as 1990-03-07.
		picker.findViewById(R.id.sure).performClick();
		assertTrue(picker.isFinishing());
		assertEquals("1990-03-07", value(profile, R.id.birthday));

		// shown again from the stored birthday, unpadded; before 1900 it is unknown
		assertEquals("1990-3-7", value(open(), R.id.birthday));
		// Setting a date before 1900 on the cached user makes a new profile screen show the
		// unknown-birthday text.
		AppState.getInstance().getUserInfo().setBirthday("1899-12-31");
		assertEquals(string(R.string.unknown_birthday), value(open(), R.id.birthday));
	}

	@Test
	public void theCachedUserKeepsTheBirthdayAndAClearedOneHasNoSign() {
		// Parsed from JSON holding only userid and birthday, the birthday string is kept as given.
		UserInfo user = UserInfo.parse("{\"userid\":990001,\"birthday\":\"1990-03-07\"}");
		assertEquals("1990-03-07", user.getBirthday());
		String sign = user.getZodiacName();
		user.record();
		// record() stores the user and read(990001) loads it back; an equal zodiac name shows the
		// birthday survived the round trip.
		assertEquals(sign, UserInfo.read(990001).getZodiacName());
		user.setBirthday("");
		// An empty birthday gives the unknown zodiac image.
		assertEquals(R.drawable.unknown_zodiac, user.getZodiacImage());
	}

	@Test
	public void uploadsAndShowsTheAvatar() throws Exception {
		ProfileActivity profile = open();
		File png = File.createTempFile("avatar", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// Called as the picker would call it: one file path and one rotation of 0; the first
		// argument is null here.
		profile.onImagesSelected(null, Arrays.asList(png.getAbsolutePath()), Arrays.asList(0));
		// The upload is asynchronous; its success toast marks the moment the new avatar is in
		// AppState.
		TestSupport.waitFor(() -> string(R.string.modify_avatar_success).equals(ShadowToast.getTextOfLatestToast()));
		String avatar = AppState.getInstance().getUserInfo().getAvatar();
		assertNotNull(avatar);

		profile.findViewById(R.id.head_image).performClick();
		Intent gallery = shadowOf(profile).getNextStartedActivity();
		assertEquals(GalleryUrlActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery gets the avatar under urls when it is an http URL and under files otherwise.
		assertEquals(Arrays.asList(avatar), gallery.getStringArrayListExtra(avatar.startsWith("http://") ? "urls" : "files"));
	}
}
