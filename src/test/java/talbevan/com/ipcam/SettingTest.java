package talbevan.com.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import libs.ipcam.cameraapp.R;
import standin.UpdateFeed;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.util.Utils;

/** Settings from the grid's menu: grid settings, start in full mode, driver updates. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private UpdateFeed feed;
	private ActivityController<Setting> ctl;

	@After
	public void stop() {
		// leave clears ctl, so only a screen still open at the end of a test is torn down here.
		if (ctl != null)
			ctl.pause().stop().destroy();
		if (feed != null)
			feed.stop();
	}

	/**
	 * Stores a minimal camera, with a name and a local URL only, in the given grid slot and
	 * returns its id.
	 */
	private int camera(String name, int slot) {
		Camera c = new Camera();
		c.name = name;
		c.url = "http://localhost";
		c.port = 9;
		return DeviceHost.addCamera(c, slot);
	}

	/** The grid's settings button. */
	private Setting open(Activity grid) {
		grid.findViewById(R.id.btt_app_setting).performClick();
		ctl = Robolectric.buildActivity(Setting.class, shadowOf(grid).getNextStartedActivity()).setup();
		return ctl.get();
	}

	/** Back to the grid. */
	private Activity leave(Setting s) throws Exception {
		s.findViewById(R.id.btn_left).performClick();
		ctl.pause().stop().destroy();
		ctl = null;
		return DeviceHost.follow(s);
	}

	/**
	 * The grid expected after this test's choices: the mode 2 layout, hidden labels, the fourth
	 * background colour, and no keep-screen-on flag.
	 */
	private void assertGrid(Activity grid) {
		assertNotNull(grid.findViewById(R.id.layout_2));
		assertEquals(View.INVISIBLE, grid.findViewById(R.id.label_1).getVisibility());
		assertEquals(Color.parseColor("#5959b3"),
				((ColorDrawable) grid.findViewById(R.id.layout_2).getBackground()).getColor());
		assertEquals(0, grid.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void settingsChangeTheGridAndSurviveARestart() throws Exception {
		camera("Porch", 1);
		camera("Yard", 5);
		Activity grid = DeviceHost.grid();
		// Switching the mode resets the group to 0.
		Utils.group = 1;
		Setting s = open(grid);
		s.findViewById(R.id.radio_mode2).performClick();
		s.findViewById(R.id.switch_label).performClick();
		s.findViewById(R.id.switch_screen_lock).performClick();
		s.findViewById(R.id.bg_color4).performClick();
		grid = leave(s);
		assertEquals(0, Utils.group);
		assertGrid(grid);
		grid.finish();

		// The static fields are overwritten with other values before the grid is relaunched. The
		// grid still looks the same, so it reads the saved settings rather than these fields.
		Utils.MODE = Utils.MODE4;
		Utils.show_label = Utils.keep_screen = true;
		Utils.bgr_color = 1;
		assertGrid(DeviceHost.grid());
	}

	@Test
	public void startInFullModeOpensTheShownCameraFullScreen() throws Exception {
		int id = camera("Porch", 1);
		Setting s = open(DeviceHost.grid());
		s.findViewById(R.id.switch_fullmode).performClick();
		leave(s).finish();

		// Clearing the in-memory flag does not stop the grid from opening the camera full screen,
		// so the switch was saved.
		Utils.auto_full_mode = false;
		Intent full = shadowOf(DeviceHost.grid()).getNextStartedActivity();
		assertEquals(ActivityModeFull.class.getName(), full.getComponent().getClassName());
		assertEquals(id, full.getIntExtra("id", 0));
	}

	private String check(Setting s) throws Exception {
		// Resets the toasts so the wait can only be satisfied by the toast of this check.
		ShadowToast.reset();
		s.findViewById(R.id.btn_checkforupdate).performClick();
		DeviceHost.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Reads one column from the first command row of the given brand 92 model.
	 */
	private String command(String model, String column) {
		Cursor c = Utils.dbHelper.get_model_commands(Utils.dbHelper.get_model_id(model, 92));
		c.moveToFirst();
		String v = c.getString(c.getColumnIndex(column));
		c.close();
		return v;
	}

	@Test
	public void updateAddsBrandModelAndAudioAndForcesUpdates() throws Exception {
		feed = new UpdateFeed(new File("stubs/server/feed.xml"));
		Setting s = open(DeviceHost.grid());
		// Three drivers: the new Northcam NC-200 with its stream and audio paths, an updated
		// FI8918W, and the new FX-100.
		assertEquals("We have added and updated 3 drivers", check(s));
		int brand = Utils.dbHelper.get_brand_id("Northcam");
		int model = Utils.dbHelper.get_model_id("NC-200", brand);
		assertTrue(brand != 0 && model != 0);
		Cursor paths = Utils.dbHelper.get_motion(model);
		paths.moveToFirst();
		assertEquals("live/stream.mjpg?user={username}&pass={password}", paths.getString(0));
		paths.close();
		assertEquals("live/audio.cgi", Utils.dbHelper.get_audio_infor(Utils.dbHelper.id_audio(model)).audio_url);
		assertEquals(7, Utils.dbHelper.id_audio(model));
		assertTrue(command("FI8918W", "UP").contains("degree=5"));
		assertEquals("decoder_control.cgi?command=2&onestep=1&user={username}&pwd={password}", command("FI8918W", "DOWN"));
		assertTrue(Utils.dbHelper.get_model_id("FX-100", 92) != 0);

		// The same feed with ForceUpdate set to 0 gives "up to date", so the first check applied
		// its drivers because of ForceUpdate 1.
		File later = File.createTempFile("feed", ".xml");
		Files.writeString(later.toPath(), Files.readString(feed.file.toPath())
				.replace("<ForceUpdate>1</ForceUpdate>", "<ForceUpdate>0</ForceUpdate>"));
		feed.file = later;
		assertEquals("Your app is up to date", check(s));
	}

	@Test
	public void oneBrandBuildUpdatesOnlyForANewerDate() throws Exception {
		// Sets up a one-brand build for brand 92 before the feed starts.
		Utils.Init_App(Utils.CAMVIEWER_1BRAND_LITE, 92, null);
		feed = new UpdateFeed(new File("stubs/server/feed.xml"));
		File broken = File.createTempFile("feed", ".xml");
		// Renaming the Brand tags to Make makes the feed unreadable, and the check reports "up to
		// date" instead of an error.
		Files.writeString(broken.toPath(), Files.readString(feed.file.toPath()).replace("Brand>", "Make>"));
		feed.file = broken;
		Setting s = open(DeviceHost.grid());
		assertEquals("Your app is up to date", check(s));
		feed.file = new File("stubs/server/feed.xml");
		feed.log.clear();
		// The one-brand build asks only for Foscam's two pages and never adds Northcam. A third
		// check makes one more request and finds nothing newer.
		assertEquals("We have added and updated 2 drivers", check(s));
		assertEquals(0, Utils.dbHelper.get_brand_id("Northcam"));
		assertEquals("[/IPcam/CameraBrand.aspx?brand=Foscam, /IPcam/camera.aspx?brand=Foscam]", feed.log.toString());

		assertEquals("Your app is up to date", check(s));
		assertEquals(3, feed.log.size());
	}

	@Test
	public void cancellingTheProgressStopsTheUpdateAndALaterCheckRuns() throws Exception {
		feed = new UpdateFeed(new File("stubs/server/feed.xml"));
		// A one-second feed delay keeps the download running while the progress dialog is
		// cancelled. The dialog shown after that closes once the update stops; no toast follows
		// and no brand is added.
		feed.delay = 1000;
		Setting s = open(DeviceHost.grid());
		ShadowToast.reset();
		s.findViewById(R.id.btn_checkforupdate).performClick();
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		Dialog canceling = ShadowDialog.getLatestDialog();
		DeviceHost.until(() -> !canceling.isShowing());
		assertFalse(canceling.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, Utils.dbHelper.get_brand_id("Northcam"));

		feed.delay = 0;
		assertEquals("We have added and updated 3 drivers", check(s));
	}
}
