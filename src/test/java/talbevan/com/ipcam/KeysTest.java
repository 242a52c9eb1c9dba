package talbevan.com.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talbevan.com.ipcam.GridTest.FRAMES;
import static talbevan.com.ipcam.GridTest.camera;
import static talbevan.com.ipcam.GridTest.shows;
import static talbevan.com.ipcam.GridTest.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import libs.ipcam.cameraapp.R;
import standin.DropcamCloud;
import standin.KeyLogins;
import standin.RedirectHost;
import standin.StandInCamera;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.util.Utils;

/** Cameras that need a login key, a redirect or a cloud login, shown in the grid. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {
	/**
	 * LABELS[i] is read together with GridTest.FRAMES[i], which the tests pair with the camera
	 * added with last argument i + 1.
	 */
	static final int[] LABELS = { R.id.label_1, R.id.label_2, R.id.label_3 };
	StandInCamera cam;
	Activity grid, full;

	@Before
	public void setUp() throws Exception {
		cam = new StandInCamera();
		DeviceHost.boot(1);
	}

	@After
	public void tearDown() {
		// The full screen is stopped before the grid is left. The null checks cover tests that
		// never opened one of them.
		if (full != null)
			ShadowInstrumentation.getInstrumentation().callActivityOnStop(full);
		if (grid != null)
			GridTest.leave(grid);
		cam.stop();
	}

	private void keyCameras(String pass) {
		KeyLogins logins = new KeyLogins(cam);
		logins.geovision();
		logins.nuvico();
		logins.panasonic();
		camera(cam, "GeoVision", 36, 12, "GV-BX1300", pass, 1);
		camera(cam, "Nuvico", 66, 13, "EV-2100", pass, 2);
		camera(cam, "Panasonic", 33, 14, "BL-C111", pass, 3);
	}

	@Test
	public void keyLoginsLeadToFrames() throws Exception {
		keyCameras("1234");
		grid = DeviceHost.closeHint(DeviceHost.launch());
		// Waits for each of the three frames in turn, so a slot that never shows a frame fails
		// with its own message.
		for (int i = 0; i < 3; i++) {
			int f = FRAMES[i];
			DeviceHost.until("frame " + i, () -> shows(view(grid, f)));
		}
		// Each brand must have requested its own login path at least once.
		assertFalse(cam.logged("/webcam_login").isEmpty());
		assertFalse(cam.logged("/login.cgi").isEmpty());
		assertFalse(cam.logged("/cgi-bin/ulogin.cgi").isEmpty());
	}

	@Test
	public void wrongPasswordGivesNoKeyAndNoFrame() throws Exception {
		keyCameras("4321");
		grid = DeviceHost.closeHint(DeviceHost.launch());
		for (int i = 0; i < 3; i++) {
			TextView label = grid.findViewById(LABELS[i]);
			// The label turning red is the visible sign that the login failed, so the test waits
			// for it before checking that the frame stays empty.
			DeviceHost.until("red label " + i, () -> label.getCurrentTextColor() == Color.RED);
			assertFalse(shows(view(grid, FRAMES[i])));
		}
		// With the wrong key, each login path is requested exactly twice, and neither the stream
		// path nor the snapshot path is ever asked for.
		assertEquals(2, cam.logged("/webcam_login").size());
		assertEquals(2, cam.logged("/login.cgi").size());
		assertEquals(2, cam.logged("/cgi-bin/ulogin.cgi").size());
		assertTrue(cam.logged("/VideoStream.cgi").isEmpty() && cam.logged("/PictureCatch.cgi").isEmpty());
	}

	@Test
	public void redirectHostsLeadToTheCamera() throws Exception {
		// Both stream paths are served, so each of the two redirected cameras finds the path that
		// its model asks for.
		cam.serveMjpeg("/videostream.cgi", GridTest.W, GridTest.H);
		cam.serveMjpeg("/stream/video.mjpeg", GridTest.W, GridTest.H);
		RedirectHost ddns = new RedirectHost("http://localhost:" + cam.port());
		try {
			moveTo("http://cam.easyn.hk", camera(cam, "EasyN", 46, 15, "F-M166", "1234", 1));
			moveTo("http://camera.example.com", camera(cam, "Far", 94, 16, "RC-100", "1234", 2));
			GridTest.mode(Utils.MODE2);
			grid = DeviceHost.closeHint(DeviceHost.launch());
			DeviceHost.until("EasyN", () -> shows(view(grid, FRAMES[0])));
			DeviceHost.until("brand 94", () -> shows(view(grid, FRAMES[1])));
			assertTrue(ddns.log.contains("cam.easyn.hk/") && ddns.log.contains("camera.example.com/"));
		} finally {
			// Stopped in finally, so a failed wait does not leave the redirect host running.
			ddns.stop();
		}
	}

	/**
	 * Loads the stored camera by id, replaces only its url, and writes it back.
	 */
	private static void moveTo(String url, int id) {
		Camera c = Utils.dbHelperCameraList.get_one_camera(id);
		c.url = url;
		Utils.dbHelperCameraList.update_camera(c);
	}

	/**
	 * The cloud's uuid goes where other cameras keep their URL. camera_type 11 is set before
	 * addCamera, so the stored row carries it.
	 */
	private int dropcam(DropcamCloud cloud, String pass) {
		Camera c = DeviceHost.camera("Nursery", 5, "", 19, "Dropcam HD", cloud.uuid, 0, cloud.user, pass);
		c.camera_type = 11;
		int id = DeviceHost.addCamera(c, 1);
		GridTest.mode(Utils.MODE2);
		return id;
	}

	@Test
	public void dropcamInTheGridFullScreenAndStrip() throws Exception {
		DropcamCloud cloud = new DropcamCloud();
		try {
			dropcam(cloud, cloud.password);
			grid = DeviceHost.closeHint(DeviceHost.launch());
			DeviceHost.until("grid frame", () -> shows(view(grid, FRAMES[0])));
			View grid2 = grid.findViewById(R.id.layout_2);
			Point p = GridTest.size(grid);
			// A tap, and then a touch-down, at half the width and a quarter of the height of the
			// grid's size on layout_2. DeviceHost.follow then picks up the activity that this
			// started.
			GridTest.tap(grid2, p.x / 2, p.y / 4);
			GridTest.touch(grid2, MotionEvent.ACTION_DOWN, p.x / 2, p.y / 4);
			full = DeviceHost.follow(grid);
			DeviceHost.until("full screen frame", () -> shows(view(full, R.id.frame_image_full)));
			// btt_show opens the strip of cameras. The test waits until its first child image
			// shows a frame.
			full.findViewById(R.id.btt_show).performClick();
			ViewGroup strip = full.findViewById(R.id.lay_listcamera);
			DeviceHost.until("strip frame", () -> strip.getChildCount() > 0 && shows((ImageView) strip.getChildAt(0)));
			assertTrue(cloud.log.contains("/login/submit"));
			assertTrue(cloud.log.contains("/get_image?width=400&uuid=" + cloud.uuid));
		} finally {
			cloud.stop();
		}
	}

	@Test
	public void dropcamWrongPasswordGetsNoFrame() throws Exception {
		DropcamCloud cloud = new DropcamCloud();
		try {
			dropcam(cloud, "guess");
			grid = DeviceHost.closeHint(DeviceHost.launch());
			// More than five cloud requests means the app kept asking after its login was refused.
			// The first request logged must be the login.
			DeviceHost.until("refused images", () -> cloud.log.size() > 5);
			assertFalse(shows(view(grid, FRAMES[0])));
			assertEquals("/login/submit", cloud.log.get(0));
		} finally {
			cloud.stop();
		}
	}
}
