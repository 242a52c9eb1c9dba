package talbevan.com.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libs.ipcam.cameraapp.R;
import standin.OneModelCamera;
import standin.StandInCamera;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.util.Utils;

/** Scan a host for camera models, from the settings screen, and add the one found. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	private StandInCamera cam;
	private Activity setting;
	private ScanCamera scan;
	/** Whether scan() leaves the screen and comes back right after starting. */
	private boolean away;

	@After
	public void stop() {
		// The scan screen is finished before the camera stops, so a running scan no longer has a
		// camera to reach.
		if (scan != null)
			scan.finish();
		if (cam != null)
			cam.stop();
	}

	/** The grid's settings button, then the scan button. */
	private void open() throws Exception {
		Activity grid = DeviceHost.grid();
		grid.findViewById(R.id.btt_app_setting).performClick();
		setting = DeviceHost.follow(grid);
		setting.findViewById(R.id.btn_setting_scancamera).performClick();
		scan = (ScanCamera) DeviceHost.follow(setting);
	}

	private void type(int id, String text) {
		((EditText) scan.findViewById(id)).setText(text);
	}

	/** Scans the stand-in and returns the result lines once the scan has ended. */
	private List<String> scan(String host) throws Exception {
		type(R.id.edt_scan_url, host);
		type(R.id.edt_scan_port, cam == null ? "" : "" + cam.port());
		type(R.id.edt_scan_username, "admin");
		type(R.id.edt_scan_password, "1234");
		Button start = scan.findViewById(R.id.btn_startscan);
		start.performClick();
		// Runs the full pause, stop, restart, start and resume sequence right after the scan
		// starts, so the test checks that a running scan survives leaving the screen.
		if (away) {
			Instrumentation phone = new Instrumentation();
			phone.callActivityOnPause(scan);
			phone.callActivityOnStop(scan);
			phone.callActivityOnRestart(scan);
			phone.callActivityOnStart(scan);
			phone.callActivityOnResume(scan);
		}
		// Waits up to 600 rounds of 50 ms (about 30 s) while the button reads "Cancel", that is,
		// while the scan is still running.
		for (int i = 0; i < 600 && start.getText().toString().equals("Cancel"); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		List<String> lines = new ArrayList<>();
		ViewGroup list = scan.findViewById(R.id.layout_list_resultscan);
		// A row is either a RelativeLayout whose second child holds the text, or a TextView
		// itself. Every other view is skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v instanceof RelativeLayout)
				v = ((RelativeLayout) v).getChildAt(1);
			if (v instanceof TextView)
				lines.add(((TextView) v).getText().toString());
		}
		return lines;
	}

	/** Picks result row i and confirms; returns the camera added. */
	private Camera add(int row) {
		ViewGroup list = scan.findViewById(R.id.layout_list_resultscan);
		// Result i is taken as child 2i of the list, so the two are assumed to interleave, one
		// result row per two children.
		list.getChildAt(row * 2).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming finishes the scan screen with RESULT_OK. The new camera is read back as the
		// one with the highest id.
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		return Utils.dbHelperCameraList.get_one_camera(Utils.dbHelperCameraList.get_last_id_camera_list());
	}

	@Test
	public void scanOfABrandFindsTheModelPlayedAndAddsItToTheGrid() throws Exception {
		cam = new StandInCamera();
		OneModelCamera.play(cam, "/video.cgi", "/image.jpg");
		open();
		AutoCompleteTextView brand = scan.findViewById(R.id.autoCompleteBrand);
		// btshow opens the brand list. "Trendnet" is selected, and performCompletion applies it to
		// the field.
		scan.findViewById(R.id.btshow).performClick();
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < brand.getAdapter().getCount(); i++)
			if (brand.getAdapter().getItem(i).equals("Trendnet"))
				brand.setListSelection(i);
		ShadowLooper.idleMainLooper();
		brand.performCompletion();
		scan.findViewById(R.id.radio_deep_mode).performClick();

		away = true;
		// With away set, this scan also goes through the pause and resume. It must still find the
		// one model and probe the snapshot path in deep mode.
		assertEquals(Arrays.asList("Trendnet - TV-IP100"), scan(cam.url()));
		assertFalse(cam.logged("/image.jpg").isEmpty());
		Camera c = add(0);
		assertEquals("Trendnet - TV-IP100", c.name);
		assertEquals(130, c.brand_id);
		assertEquals("TV-IP100", c.model_name);
		assertEquals(cam.port(), c.port);

		// Settings started the scan for a result. Feeding the scan's result back makes settings
		// open the grid, whose first label shows the new camera.
		Intent request = shadowOf(setting).getNextStartedActivityForResult().intent;
		shadowOf(setting).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		Activity grid = DeviceHost.follow(setting);
		assertTrue(grid instanceof MatrixActivity);
		assertEquals(c.name, ((TextView) grid.findViewById(R.id.label_1)).getText().toString());
		grid.finish();
	}

	@Test
	public void allBrandsScanSkipsOtherChannelsAndSavesTheModelsOwnBrand() throws Exception {
		cam = new StandInCamera();
		OneModelCamera.play(cam, "/videostream.cgi?user=admin&pwd=1234", "/snapshot.cgi?user=admin&pwd=1234");
		open();
		assertEquals("All Brands", ((TextView) scan.findViewById(R.id.autoCompleteBrand)).getText().toString());
		scan.findViewById(R.id.radio_deep_mode).performClick();

		assertEquals(Arrays.asList("Foscam - FI8918W"), scan(cam.url()));
		// other brands' paths probed; paths of other channels and key logins left out
		assertFalse(cam.logged("/cgi-bin/CGIStream.cgi").isEmpty());
		assertTrue(cam.logged("/image.jpg").isEmpty());
		assertTrue(cam.logged("/VideoStream.cgi").isEmpty());
		Camera c = add(0);
		// The camera is saved under the model's own brand, id 92 "Foscam", rather than under "All
		// Brands".
		assertEquals(92, c.brand_id);
		assertEquals("Foscam", c.brand_name);
	}

	@Test
	public void fastScanStopsAtTheFirstHitAndCancelStops() throws Exception {
		cam = new StandInCamera();
		// Deep mode is not chosen and no snapshot is played. Fewer than 10 requests shows that the
		// scan stopped at the first stream that answered.
		OneModelCamera.play(cam, "/videostream.cgi?user=admin&pwd=1234", null);
		open();
		assertEquals(Arrays.asList("Foscam - FI8918W"), scan(cam.url()));
		assertTrue(cam.log.size() < 10);

		cam.log.clear();
		// With the stream path unhandled, the scan keeps running. A second press asks it to stop;
		// the button reads "Stopping..." and returns to "Scan" once the scan ends, having made
		// fewer than 10 requests.
		cam.unhandle("/videostream.cgi");
		Button start = scan.findViewById(R.id.btn_startscan);
		type(R.id.edt_scan_url, "localhost");
		start.performClick();
		assertEquals("Cancel", start.getText().toString());
		start.performClick();
		assertEquals("Stopping...", start.getText().toString());
		DeviceHost.until(() -> start.getText().toString().equals("Scan"));
		assertEquals("Scan", start.getText().toString());
		assertTrue(cam.log.size() < 10);
	}

	@Test
	public void emptyHostAsksForTheUrlAndNoAnswerShowsNotFound() throws Exception {
		cam = new StandInCamera();
		OneModelCamera.play(cam, null, null);
		open();
		// An empty host gives no rows and asks for the URL with a toast.
		assertEquals(Arrays.asList(), scan(""));
		assertEquals("Please enter URL", ShadowToast.getTextOfLatestToast());

		// When nothing answers, more than 20 paths are probed, and the only row is "Not found".
		assertEquals(Arrays.asList("Not found"), scan("localhost"));
		assertTrue(cam.log.size() > 20);
	}
}
