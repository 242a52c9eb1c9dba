package talbevan.com.ipcam;

import static org.junit.Assert.*;
import static talbevan.com.ipcam.FullScreenTest.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libs.ipcam.cameraapp.R;
import standin.PtzCamera;
import standin.StandInCamera;
import talbevan.com.camera_control.CameraControl;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_control.Control;
import talbevan.com.ipcam.Object.Camera;

/** Camera control in full screen: each control class's commands reach the camera. */
@RunWith(RobolectricTestRunner.class)
public class PtzTest {
	private final StandInCamera cam;
	private final PtzCamera ptz;
	/**
	 * Stream paths already served, so a path shared by two cameras is registered only once.
	 */
	private final java.util.Set<String> streams = new java.util.HashSet<String>();
	/**
	 * Index of the first entry in cam.log that expect has not yet examined. It only grows during a
	 * test.
	 */
	private int seen = 0;

	public PtzTest() throws Exception {
		cam = new StandInCamera();
		ptz = new PtzCamera(cam, "/decoder_control.cgi", "/cgi-bin/ptz.cgi", "/cgi-bin/image.cgi", "/cgi-bin/io.cgi",
				"/cgi-bin/CGIProxy.fcgi", "/cgi-bin/camctrl/", "/cgi-bin/operator/", "/PANTILTCONTROL.CGI",
				"/cgi-bin/camctrl.cgi", "/cgi-bin/recall.cgi");
	}

	@After
	public void stop() {
		cam.stop();
	}

	private int add(int brand, String brandName, int model, String modelName, String stream, int invert) {
		if (streams.add(stream))
			cam.serveMjpeg(stream, 160, 120);
		Camera c = DeviceHost.camera(modelName, brand, brandName, model, modelName, cam.url(), cam.port(), cam.user,
				cam.password);
		// Pan and tilt get the same invert value. In the generic test, the camera added with 1
		// turns left and up into right and down.
		c.InvertPan = c.InvertTilt = invert;
		return DeviceHost.addCamera(c, 0);
	}

	private ActivityModeFull open(int id) throws Exception {
		DeviceHost.boot(1);
		ActivityModeFull full = (ActivityModeFull) DeviceHost
				.start(new Intent(DeviceHost.context(), ActivityModeFull.class).putExtra("id", id));
		// Waits for the live view's first bitmap, so that later button presses act on a running
		// stream.
		DeviceHost.until(() -> live(full).get_bitmap() != null);
		return full;
	}

	/** Taps for the buttons and opens the control pad, which must be offered. */
	private static void control(Activity full) throws Exception {
		DeviceHost.until(() -> live(full).get_bitmap() != null);
		// Taps only when btt_show is hidden, so buttons that are already shown stay as they are.
		if (full.findViewById(R.id.btt_show).getVisibility() != View.VISIBLE)
			tap(full);
		assertEquals(View.VISIBLE, full.findViewById(R.id.btt_control).getVisibility());
		full.findViewById(R.id.btt_control).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void group(Activity full, String name) {
		Spinner s = full.findViewById(R.id.spin_group_control);
		// Selects every item equal to name, so the last match wins. If nothing matches, the
		// selection is left unchanged. Idling afterwards lets the selection's listener run.
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(name))
				s.setSelection(i);
		ShadowLooper.idleMainLooper();
	}

	private static void click(Activity full, int... ids) {
		for (int id : ids)
			full.findViewById(id).performClick();
	}

	private static void pick(int item) {
		// Clicks an item of the newest AlertDialog. Here that is the list opened by btt_more.
		Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The commands the camera got since the last call, in order (streams left out). */
	private void expect(String... commands) throws Exception {
		List<String> got = new ArrayList<String>();
		// Polls up to 200 times, 50 ms apart (about 10 s), and stops once at least as many
		// commands as expected have arrived. Idling the main looper each round lets posted work
		// run.
		for (int i = 0; i < 200 && got.size() < commands.length; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			synchronized (cam.log) {
				// Keeps only control requests, which may start with "POST ". For example,
				// "/cgi-bin/ptz.cgi?move=up" matches, while "/cgi-bin/stream.mjpg" does not.
				for (; seen < cam.log.size(); seen++)
					if (cam.log.get(seen).matches("(POST )?/(decoder_control|cgi-bin/(ptz|image|io|CGIProxy|camctrl|operator|recall)|PANTILT).*"))
						got.add(cam.log.get(seen));
			}
		}
		// Every matching entry logged by the last round is collected, so a command beyond those
		// expected also fails the comparison.
		assertEquals(Arrays.asList(commands), got);
	}

	@Test
	public void genericCameraSendsEveryCommandInvertSwapsAndRefusalsShow() throws Exception {
		// Two Generic cameras share one stream, and the second one is inverted. The D-Link follows
		// them, and the test opens the first camera.
		int id = add(1, "Generic", 8, "Generic PTZ", "/cgi-bin/stream.mjpg", 0);
		add(1, "Generic", 8, "Generic PTZ", "/cgi-bin/stream.mjpg", 1);
		add(81, "D-Link", 5, "DCS-2130", "/video1.mjpg", 0);
		ActivityModeFull full = open(id);
		control(full);
		click(full, R.id.btt_up, R.id.btt_down, R.id.btt_left, R.id.btt_right, R.id.btt_home);
		group(full, "Zoom controls");
		click(full, R.id.btt_zoom_in, R.id.btt_zoom_out);
		group(full, "Go to Preset");
		assertEquals(View.VISIBLE, full.findViewById(R.id.btt_preset_8).getVisibility());
		click(full, R.id.btt_preset_1);
		group(full, "Set Preset");
		click(full, R.id.btt_preset_2);
		group(full, "Foscus controls");
		click(full, R.id.btt_focus_auto, R.id.btt_focus_plus, R.id.btt_focus_minus);
		group(full, "Light controls");
		click(full, R.id.btt_bright_minus, R.id.btt_bright_plus, R.id.btt_light_on, R.id.btt_light_off);
		group(full, "Scan controls");
		click(full, R.id.btt_scan_horz, R.id.btt_scan_vert, R.id.btt_more);
		// Item 1 of the more menu sends ir=off.
		pick(1);
		group(full, "Add Preset");
		AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(name).getView()).setText("Front door");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String p = "/cgi-bin/ptz.cgi?";
		expect(p + "move=up", p + "move=down", p + "move=left", p + "move=right", p + "move=home", p + "zoom=in",
				p + "zoom=out", p + "goto=1", p + "set=2", p + "focus=auto", p + "focus=far", p + "focus=near",
				"/cgi-bin/image.cgi?brightness=down", "/cgi-bin/image.cgi?brightness=up", "/cgi-bin/io.cgi?light=on",
				"/cgi-bin/io.cgi?light=off", p + "scan=horizontal", p + "scan=vertical", "/cgi-bin/io.cgi?ir=off",
				p + "addpreset=Front%20door");
		// The toast reports the action and the HTTP status line.
		DeviceHost.until(() -> "Add preset Front door: 200 OK".equals(ShadowToast.getTextOfLatestToast()));

		// A swipe from x 400 to x 100 at y 200 moves to the inverted Generic camera, so left and
		// up are sent as right and down.
		swipe(frame(full), 400, 200, 100, 200);
		control(full);
		click(full, R.id.btt_left, R.id.btt_up);
		expect(p + "move=right", p + "move=down");
		cam.password = "changed";
		click(full, R.id.btt_home);
		expect(p + "move=home");
		DeviceHost.until(() -> "Home: 401 Unauthorized".equals(ShadowToast.getTextOfLatestToast()));

		cam.password = "1234";
		// After the password is restored, the next swipe reaches the D-Link. It offers recording
		// but no control pad.
		swipe(frame(full), 400, 200, 100, 200);
		DeviceHost.until(() -> live(full).get_bitmap() != null);
		tap(full);
		assertEquals(View.VISIBLE, full.findViewById(R.id.btt_record).getVisibility());
		assertEquals(View.GONE, full.findViewById(R.id.btt_control).getVisibility());
		full.finish();
	}

	@Test
	public void eachControlClassSpeaksItsCameraCgi() throws Exception {
		ptz.presets.addAll(Arrays.asList("Door", "Gate"));
		int id = add(92, "Foscam", 1, "FI8918W", "/videostream.cgi", 0);
		add(40, "7Links", 3, "PX-3688-675", "/videostream.cgi", 0);
		add(140, "Vivotek", 6, "PZ-7122", "/video.mjpg", 0);
		add(130, "Trendnet", 7, "TV-IP100", "/video.cgi", 0);
		add(81, "D-Link", 4, "DCS-5300", "/video/mjpg.cgi", 0);
		ActivityModeFull full = open(id);
		String f = "/decoder_control.cgi?command=", cred = "&user=admin&pwd=1234";
		control(full);
		click(full, R.id.btt_left);
		group(full, "Set Preset");
		click(full, R.id.btt_preset_1);
		// Foscam: left is command 4 with onestep=1, and setting preset 1 is command 30, both with
		// credentials.
		expect(f + "4&onestep=1" + cred, f + 30 + cred);

		swipe(frame(full), 400, 200, 100, 200);
		control(full);
		click(full, R.id.btt_left);
		group(full, "Zoom controls");
		click(full, R.id.btt_zoom_in, R.id.btt_zoom_out);
		// 7Links: each move and each zoom is sent with credentials and followed by a stop command
		// without them, for example 4 then 5, and 16 then 17.
		expect(f + 4 + cred, f + 5, f + 16 + cred, f + 17, f + 18 + cred, f + 19);

		swipe(frame(full), 400, 200, 100, 200);
		control(full);
		group(full, "Go to Preset");
		click(full, R.id.btt_preset_3);
		group(full, "Add Preset");
		AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(name).getView()).setText("Gate");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Vivotek: preset button 3 recalls index 2, because indexes count from zero. Adding a
		// preset sends the name as addpos.
		expect("/cgi-bin/camctrl/recall.cgi?channel=0&index=2", "/cgi-bin/operator/preset.cgi?channel=0&addpos=Gate");

		swipe(frame(full), 400, 200, 100, 200);
		control(full);
		click(full, R.id.btt_right);
		// Trendnet: a plain GET of the control path comes first, and then the POST with
		// single-move degrees.
		expect("/PANTILTCONTROL.CGI", "POST /PANTILTCONTROL.CGI?PanSingleMoveDegree=5&TiltSingleMoveDegree=5&PanTiltSingleMove=5");

		swipe(frame(full), 400, 200, 100, 200);
		// D-Link DCS-5300: the test waits for its single /main.html request before using the pad.
		DeviceHost.until(() -> cam.logged("/main.html").size() == 1);
		control(full);
		group(full, "Go to Preset");
		assertEquals(View.VISIBLE, full.findViewById(R.id.btt_preset_2).getVisibility());
		assertEquals(View.GONE, full.findViewById(R.id.btt_preset_3).getVisibility());
		// Preset 2 recalls "Gate" by name. The hidden preset 3 adds nothing to the expected list,
		// and item 0 of the more menu starts the auto patrol.
		click(full, R.id.btt_preset_2, R.id.btt_preset_3, R.id.btt_more);
		pick(0);
		expect("/cgi-bin/recall.cgi?recall=Gate", "/cgi-bin/camctrl.cgi", "POST /cgi-bin/camctrl.cgi?auto=patrol");
		DeviceHost.until(() -> "Auto patrol: 200 OK".equals(ShadowToast.getTextOfLatestToast()));
		full.finish();
	}

	@Test
	public void foscamHdStopsEachMoveAndZoom() throws Exception {
		DeviceHost.boot(1);
		// Gets the control object directly from Control.getControl, with a handler on the main
		// looper and no activity. The "/x" stream is only registered and never watched.
		CameraControl hd = Control.getControl(new CameraInfo(add(92, "Foscam", 2, "FI9821W", "/x", 0)),
				new Handler(Looper.getMainLooper()));
		assertTrue(hd.isHasControl());
		hd.PAN_RIGHT();
		hd.DO_ZOOM_IN();
		String c = "/cgi-bin/CGIProxy.fcgi?cmd=", cred = "&usr=admin&pwd=1234";
		// Foscam HD: each move and each zoom is followed by its own stop command, and all four
		// carry usr and pwd.
		expect(c + "ptzMoveRight" + cred, c + "ptzStopRun" + cred, c + "zoomIn" + cred, c + "zoomStop" + cred);
	}
}
