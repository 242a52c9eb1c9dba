/*
 * Checks the app's start as a user meets it by driving launches through DeviceHost under
 * Robolectric and seeding the private preferences file the app reads. The first two tests follow
 * the hint screen into the grid. The rating tests answer the prompt that appears after boot(11)
 * and the creation of FULL_1.jpg. The last test checks the banner and cart button while no
 * purchase is recorded. The start field is set by ratingPrompt and read by answer, so answer works
 * only after ratingPrompt has run.
 */
package talbevan.com.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import libs.ipcam.cameraapp.R;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.util.Utils;

/** The start: launcher, hint or rating prompt, then the grid with the saved settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The tests write settings into this file before a launch and read it back after a prompt is
	 * answered, to see what the app stored.
	 */
	private SharedPreferences prefs() {
		return DeviceHost.context().getSharedPreferences("Talbevan", Context.MODE_PRIVATE);
	}

	@Test
	public void launcherShowsHintThenGridWithSavedSettings() throws Exception {
		// Slot 1 holds this camera, so the grid's first label, label_1, should come to read
		// "Porch".
		Camera cam = new Camera();
		cam.name = "Porch";
		cam.url = "http://localhost";
		cam.port = 9;
		DeviceHost.addCamera(cam, 1);
		// MODE2 with labels on should give the layout_2 grid, with no layout_4 and a visible
		// label.
		prefs().edit().putInt("MODE_VIEW", Utils.MODE2).putBoolean("SHOW_LABLE", true).apply();
		DeviceHost.boot(1);

		Activity hint = DeviceHost.launch();
		assertTrue(hint instanceof Hint_at_Start);
		assertNotNull(hint.findViewById(R.id.webviewhint));
		Activity grid = DeviceHost.closeHint(hint);
		assertTrue(grid instanceof MatrixActivity);
		assertNotNull(grid.findViewById(R.id.layout_2));
		assertNull(grid.findViewById(R.id.layout_4));
		TextView label = (TextView) grid.findViewById(R.id.label_1);
		// The label text is filled in after the grid opens, so the check polls with until instead
		// of asserting at once.
		DeviceHost.until(() -> label.getText().toString().equals("Porch"));
		assertEquals(View.VISIBLE, label.getVisibility());
		// Finishing the grid lets the next launch build a new one that reads the changed
		// preferences.
		grid.finish();

		// The same camera under MODE4 with labels off should give layout_4, with label_1 turning
		// INVISIBLE.
		prefs().edit().putInt("MODE_VIEW", Utils.MODE4).putBoolean("SHOW_LABLE", false).apply();
		grid = DeviceHost.closeHint(DeviceHost.launch());
		assertNotNull(grid.findViewById(R.id.layout_4));
		View label4 = grid.findViewById(R.id.label_1);
		DeviceHost.until(() -> label4.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void dontShowAgainSkipsTheHintNextTime() throws Exception {
		DeviceHost.boot(1);
		Activity hint = DeviceHost.launch();
		((CheckBox) hint.findViewById(R.id.cb_dont_show_again)).setChecked(true);
		// The box is checked before the hint is followed, so the choice is in place when the hint
		// closes.
		assertTrue(DeviceHost.follow(hint) instanceof MatrixActivity);

		Activity again = DeviceHost.launch();
		// The second launch shows no hint web view and finishes at once, going straight on to the
		// grid.
		assertNull(again.findViewById(R.id.webviewhint));
		assertTrue(again.isFinishing());
		assertTrue(DeviceHost.follow(again) instanceof MatrixActivity);
	}

	private Activity start;

	private AlertDialog ratingPrompt() throws Exception {
		DeviceHost.boot(11);
		// This file, together with boot(11), is the setup under which the launch shows the rating
		// prompt.
		new File(DeviceHost.context().getFilesDir(), "FULL_1.jpg").createNewFile();
		start = DeviceHost.launch();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent answer(AlertDialog prompt, int button) {
		prompt.getButton(button).performClick();
		// Idling runs the click's work on the main thread, so the started intent is recorded
		// before it is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void ratingPromptAfterTenDaysOpensTheStoreOnYes() throws Exception {
		AlertDialog prompt = ratingPrompt();
		assertNotNull(prompt);
		Intent store = answer(prompt, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getData().toString().contains("details?id=libs.ipcam.cameraapp"));
		assertTrue(prefs().getBoolean("Rating", false));

		// After the reset, a null latest dialog means the next launch showed no prompt, and the
		// hint appeared in its place.
		ShadowAlertDialog.reset();
		Activity hint = DeviceHost.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(hint.findViewById(R.id.webviewhint));
	}

	@Test
	public void ratingPromptNoGoesToTheGrid() throws Exception {
		AlertDialog prompt = ratingPrompt();
		// Back does not dismiss the prompt, so the user must choose Yes or No.
		prompt.onBackPressed();
		assertTrue(prompt.isShowing());
		Intent next = answer(prompt, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MatrixActivity.class.getName(), next.getComponent().getClassName());
		// No also sets Rating, so the prompt should not come back.
		assertTrue(prefs().getBoolean("Rating", false));
	}

	@Test
	public void purchaseCheckStaysInForceAtStart() throws Exception {
		Activity grid = DeviceHost.grid();
		assertEquals(View.VISIBLE, grid.findViewById(R.id.img_banner).getVisibility());
		// With no purchase recorded, the take-picture button shows the cart drawable and the
		// banner stays visible.
		assertEquals(R.drawable.cart,
				shadowOf(grid.findViewById(R.id.btt_takepicture_camera).getBackground()).getCreatedFromResId());
		assertFalse(Utils.get_purchase_status(grid));
	}
}
