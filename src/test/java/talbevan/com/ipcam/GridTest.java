package talbevan.com.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import libs.ipcam.cameraapp.R;
import standin.StandInCamera;
import talbevan.com.camera_imageview.CameraImageViewAbus62000;
import talbevan.com.camera_imageview.CameraImaveViewToShibaIK_WP41A;
import talbevan.com.ipcam.util.Utils;

/** The main grid against the stand-in camera, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
	static final int W = 352, H = 288;
	static final int[] FRAMES = { R.id.frame_image1, R.id.frame_image2, R.id.frame_image3, R.id.frame_image4 };
	StandInCamera cam;
	Activity grid;
	/**
	 * Shared event clock: 50 ms per event and a further 1000 ms before each gesture.
	 */
	static long eventTime = 0;

	@Before
	public void setUp() throws Exception {
		cam = new StandInCamera();
		DeviceHost.boot(1);
	}

	@After
	public void tearDown() {
		// Pausing first stops the camera views before their server goes away.
		if (grid != null)
			leave(grid);
		cam.stop();
	}

	/** A camera of the model on the stand-in, shown in slot (0: none); returns its id. */
	static int camera(StandInCamera cam, String name, int brand, int model, String modelName, String pass, int slot) {
		// All cameras log in as "admin"; slot 0 registers a camera without placing it.
		return DeviceHost.addCamera(
				DeviceHost.camera(name, brand, "", model, modelName, cam.url(), cam.port(), "admin", pass), slot);
	}

	/** Pauses the activity, which stops its camera views. */
	static void leave(Activity a) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
	}

	static void mode(int m) {
		// Stored in the app's preferences; tests call it before launching so the grid reads it at
		// start.
		DeviceHost.context().getSharedPreferences("Talbevan", Context.MODE_PRIVATE).edit().putInt("MODE_VIEW", m).apply();
	}

	static ImageView view(Activity a, int frame) {
		ViewGroup f = a.findViewById(frame);
		// null means the slot is empty.
		return f.getChildCount() == 0 ? null : (ImageView) f.getChildAt(0);
	}

	/** True when the view shows a frame the stand-in rendered. */
	static boolean shows(ImageView v) {
		// Samples pixel (2,2) and accepts any of the first three frame colours when the summed
		// channel difference is under 60; for example, (200,10,10) against (210,0,0) gives 30 and
		// passes.
		if (v == null || !(v.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int p = b.getPixel(2, 2);
		for (int n = 0; n < 3; n++) {
			int c = StandInCamera.frameColor(n).getRGB();
			if (Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c))
					+ Math.abs(Color.blue(p) - Color.blue(c)) < 60)
				return true;
		}
		return false;
	}

	/** Where the view lies in its window. */
	static Rect rect(Activity a, int id) {
		View v = a.findViewById(id);
		int[] at = new int[2];
		// Window coordinates let views in different parents be compared for overlap.
		v.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	static TextView text(Activity a, int id) {
		return a.findViewById(id);
	}

	static void touch(View v, int action, float x, float y) {
		// Each event uses its own time as down time; it is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(eventTime, eventTime, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		eventTime += 50;
	}

	static void tap(View v, float x, float y) {
		// The 1000 ms gap keeps this tap from pairing with an earlier gesture.
		eventTime += 1000;
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Four evenly spaced moves then an up; from 195 to 0 the moves land at 146.25, 97.5, 48.75 and
	 * 0, and the gesture spans 250 ms.
	 */
	static void fling(View v, float x1, float x2, float y) {
		eventTime += 1000;
		touch(v, MotionEvent.ACTION_DOWN, x1, y);
		for (int i = 1; i <= 4; i++)
			touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y);
		touch(v, MotionEvent.ACTION_UP, x2, y);
	}

	static Point size(Activity a) {
		Point p = new Point();
		// The display size gives touch points as fractions of the screen.
		a.getWindowManager().getDefaultDisplay().getSize(p);
		return p;
	}

	static AlertDialog alert(String message) {
		// Fails unless the latest alert shows exactly this message.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idles so work the click posts runs before the next check.
		ShadowLooper.idleMainLooper();
	}

	@Test
	@Config(qualifiers = "w400dp-h800dp")
	public void fourLiveCamerasEachWithItsLabelAndView() throws Exception {
		cam.serveMjpeg("/cgi-bin/stream.mjpg", W, H);
		cam.serveJpeg("/cgi-bin/still.jpg", W, H);
		cam.serveMjpeg("/img/video.mjpeg", W, H);
		cam.serveJpeg("/jpg/snap.jpg", W, H);
		String[] names = { "Stream", "Snap", "Toshiba", "Abus" };
		camera(cam, names[0], 1, 8, "Generic PTZ", "1234", 1);
		camera(cam, names[1], 1, 9, "Generic JPEG", "1234", 2);
		// Brands 120 and 54 must get their own view classes, checked at the end.
		camera(cam, names[2], 120, 10, "IK-WP41A", "1234", 3);
		camera(cam, names[3], 54, 11, "TVIP62000", "1234", 4);
		grid = DeviceHost.closeHint(DeviceHost.launch());
		int[] labels = { R.id.label_1, R.id.label_2, R.id.label_3, R.id.label_4 };
		for (int i = 0; i < 4; i++) {
			int f = FRAMES[i];
			DeviceHost.until(names[i], () -> shows(view(grid, f)));
			assertEquals(names[i], text(grid, labels[i]).getText().toString());
			// No label may lie under the banner.
			assertFalse(names[i] + " under the banner", Rect.intersects(rect(grid, R.id.img_banner), rect(grid, labels[i])));
		}
		assertTrue(view(grid, FRAMES[2]) instanceof CameraImaveViewToShibaIK_WP41A);
		assertTrue(view(grid, FRAMES[3]) instanceof CameraImageViewAbus62000);
	}

	@Test
	public void failingMjpegPathFallsBackToJpeg() throws Exception {
		// The stream path fails with 500 and an empty body while stills still work.
		cam.handle("/cgi-bin/stream.mjpg", ex -> StandInCamera.send(ex, 500, "text/plain", new byte[0]));
		cam.serveJpeg("/cgi-bin/snapshot.jpg", W, H);
		camera(cam, "Porch", 1, 8, "Generic PTZ", "1234", 1);
		mode(Utils.MODE2);
		grid = DeviceHost.closeHint(DeviceHost.launch());
		DeviceHost.until("a snapshot", () -> shows(view(grid, FRAMES[0])));
		// The stream is tried once and not retried, and the fallback leaves the label uncoloured.
		assertEquals(1, cam.logged("/cgi-bin/stream.mjpg").size());
		assertTrue(text(grid, R.id.label_1).getCurrentTextColor() != Color.RED);
	}

	@Test
	public void addChangeEditAndRemoveSlotsAcrossRestarts() throws Exception {
		cam.serveJpeg("/cgi-bin/still.jpg", W, H);
		camera(cam, "Gate", 1, 9, "Generic JPEG", "1234", 1);
		int yard = camera(cam, "Yard", 1, 9, "Generic JPEG", "1234", 0);
		camera(cam, "Shed", 1, 9, "Generic JPEG", "1234", 0);
		mode(Utils.MODE2);
		grid = DeviceHost.closeHint(DeviceHost.launch());
		// Slot 2 is empty, so its add button shows.
		assertEquals(View.VISIBLE, grid.findViewById(R.id.addviewcamera2).getVisibility());
		grid.findViewById(R.id.addviewcamera2).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Three cameras plus one more row; picking row 3 opens EditCamera for slot 2 (position 2).
		assertEquals(4, list.getCount());
		list.performItemClick(null, 3, 0);
		Intent add = shadowOf(grid).getNextStartedActivity();
		assertEquals(EditCamera.class.getName(), add.getComponent().getClassName());
		assertEquals(2, add.getIntExtra("position", -1));

		grid.findViewById(R.id.addviewcamera2).performClick();
		list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		TextView gate = list.getAdapter().getView(0, null, list).findViewById(R.id.rowtext);
		// Gate, already on screen, is greyed and cannot be picked: the dialog stays open.
		assertEquals(Color.parseColor("#cfcfcf"), gate.getCurrentTextColor());
		list.performItemClick(null, 0, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		list.performItemClick(null, 1, 0);
		DeviceHost.until("Yard in slot 2", () -> shows(view(grid, FRAMES[1])));
		assertEquals("Yard", text(grid, R.id.label_2).getText().toString());

		// Relaunching checks the slot choice was stored.
		leave(grid);
		grid = DeviceHost.closeHint(DeviceHost.launch());
		DeviceHost.until("Yard after a restart", () -> shows(view(grid, FRAMES[1])));
		grid.findViewById(R.id.btt_setup_camera).performClick();
		assertEquals(View.VISIBLE, grid.findViewById(R.id.ll_group1).getVisibility());
		// Puts the third camera, Shed, into slot 1.
		grid.findViewById(R.id.btt_change_1).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 2, 0);
		DeviceHost.until("Shed in slot 1", () -> "Shed".equals(text(grid, R.id.label_1).getText().toString()));
		grid.findViewById(R.id.btt_edit2).performClick();
		Intent edit = shadowOf(grid).getNextStartedActivity();
		assertTrue(edit.getBooleanExtra("Edit", false));
		// Editing slot 2 passes Yard's id with Edit true.
		assertEquals(yard, edit.getIntExtra("CameraID", 0));
		grid.findViewById(R.id.btt_del2).performClick();
		DeviceHost.until("slot 2 empty", () -> ((ViewGroup) grid.findViewById(FRAMES[1])).getChildCount() == 0);

		leave(grid);
		grid = DeviceHost.closeHint(DeviceHost.launch());
		DeviceHost.until("Shed after a restart", () -> shows(view(grid, FRAMES[0])));
		assertEquals("Shed", text(grid, R.id.label_1).getText().toString());
		// After removal and a restart slot 2 has no label and offers add again.
		assertEquals(View.INVISIBLE, grid.findViewById(R.id.label_2).getVisibility());
		assertEquals(View.VISIBLE, grid.findViewById(R.id.addviewcamera2).getVisibility());
	}

	/** Opens the grid on cameras One in slot 1 and Five in slot 5, the first slot of group 2. */
	private void twoGroups() throws Exception {
		cam.serveJpeg("/cgi-bin/still.jpg", W, H);
		camera(cam, "One", 1, 9, "Generic JPEG", "1234", 1);
		// Slot 5 is the first slot of group 2.
		camera(cam, "Five", 1, 9, "Generic JPEG", "1234", 5);
		grid = DeviceHost.closeHint(DeviceHost.launch());
	}

	@Test
	public void flingPagesThroughGroupsAndWraps() throws Exception {
		twoGroups();
		View grid4 = grid.findViewById(R.id.layout_4);
		Point p = size(grid);
		// A tap shows the menu; on group 1 only "next" is offered.
		tap(grid4, p.x / 4, p.y / 4);
		assertEquals(View.VISIBLE, grid.findViewById(R.id.ll_menu).getVisibility());
		assertEquals(View.VISIBLE, grid.findViewById(R.id.btt_next).getVisibility());
		assertEquals(View.GONE, grid.findViewById(R.id.btt_previous).getVisibility());
		// A leftward fling from just left of the centre pages forward.
		fling(grid4, p.x / 2 - 5, 0, p.y / 3);
		DeviceHost.until("group 2", () -> "Five".equals(text(grid, R.id.label_1).getText().toString()));
		DeviceHost.until("its frame", () -> shows(view(grid, FRAMES[0])));
		tap(grid4, p.x / 4, p.y / 4);
		assertEquals(View.GONE, grid.findViewById(R.id.btt_next).getVisibility());
		assertEquals(View.VISIBLE, grid.findViewById(R.id.btt_previous).getVisibility());
		// The same fling on the last group wraps to group 1.
		fling(grid4, p.x / 2 - 5, 0, p.y / 3);
		DeviceHost.until("back to group 1", () -> "One".equals(text(grid, R.id.label_1).getText().toString()));
	}

	@Test
	public void menuNextAndPrevPageTheGrid() throws Exception {
		twoGroups();
		Point p = size(grid);
		tap(grid.findViewById(R.id.layout_4), p.x / 4, p.y / 4);
		grid.findViewById(R.id.btt_next).performClick();
		DeviceHost.until("group 2", () -> "Five".equals(text(grid, R.id.label_1).getText().toString()));
		grid.findViewById(R.id.btt_previous).performClick();
		DeviceHost.until("group 1", () -> "One".equals(text(grid, R.id.label_1).getText().toString()));
	}

	@Test
	public void stoppedCameraGoesRedAndReconnects() throws Exception {
		AtomicBoolean up = new AtomicBoolean(true);
		AtomicInteger failed = new AtomicInteger();
		// While down, each request is counted and answered 503; while up, only authorised requests
		// get a fresh frame.
		cam.handle("/cgi-bin/still.jpg", ex -> {
			if (!up.get()) {
				failed.incrementAndGet();
				StandInCamera.send(ex, 503, "text/plain", new byte[0]);
			} else if (cam.authorized(ex))
				StandInCamera.send(ex, 200, "image/jpeg", StandInCamera.jpeg(cam.nextFrame(W, H)));
		});
		camera(cam, "Door", 1, 9, "Generic JPEG", "1234", 1);
		mode(Utils.MODE2);
		grid = DeviceHost.closeHint(DeviceHost.launch());
		DeviceHost.until("a frame", () -> shows(view(grid, FRAMES[0])));
		up.set(false);
		TextView label = text(grid, R.id.label_1);
		// Each failure turns the label red; three seconds of looper time let the next retry run.
		for (int i = 0; i < 3; i++) {
			DeviceHost.until("red label", () -> label.getCurrentTextColor() == Color.RED);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		DeviceHost.until("not available", () -> shadowOf(view(grid, FRAMES[0]).getDrawable())
				.getCreatedFromResId() == R.drawable.camera_not_available_640);
		// The run of failures ends on the not-available image after exactly eight failed requests.
		assertEquals(8, failed.get());
		up.set(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		DeviceHost.until("back live", () -> shows(view(grid, FRAMES[0])) && label.getCurrentTextColor() != Color.RED);
	}

	@Test
	public void wrongPasswordShowsNoFrameAndARedLabel() throws Exception {
		cam.serveMjpeg("/cgi-bin/stream.mjpg", W, H);
		cam.serveJpeg("/cgi-bin/snapshot.jpg", W, H);
		camera(cam, "Hall", 1, 8, "Generic PTZ", "4321", 1);
		mode(Utils.MODE2);
		grid = DeviceHost.closeHint(DeviceHost.launch());
		DeviceHost.until("red label", () -> text(grid, R.id.label_1).getCurrentTextColor() == Color.RED);
		assertFalse(shows(view(grid, FRAMES[0])));
		assertFalse(cam.logged("/cgi-bin/stream.mjpg").isEmpty());
		assertFalse(cam.logged("/cgi-bin/snapshot.jpg").isEmpty());
	}

	@Test
	public void doubleTapOpensFullScreenAndBackAsksToExit() throws Exception {
		camera(cam, "Top", 1, 9, "Generic JPEG", "1234", 1);
		int bottom = camera(cam, "Bottom", 1, 9, "Generic JPEG", "1234", 2);
		mode(Utils.MODE2);
		grid = DeviceHost.closeHint(DeviceHost.launch());
		View grid2 = grid.findViewById(R.id.layout_2);
		Point p = size(grid);
		// A tap then a down 50 ms later on the lower half form a double tap on slot 2, which opens
		// Bottom full screen.
		tap(grid2, p.x / 2, p.y * 3 / 4);
		touch(grid2, MotionEvent.ACTION_DOWN, p.x / 2, p.y * 3 / 4);
		Intent full = shadowOf(grid).getNextStartedActivity();
		assertEquals(ActivityModeFull.class.getName(), full.getComponent().getClassName());
		assertEquals(bottom, full.getIntExtra("id", 0));

		// Back asks first; No keeps the grid and Yes finishes it.
		grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(alert("Are you sure you want to exit?"), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(grid.isFinishing());
		grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(alert("Are you sure you want to exit?"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(grid.isFinishing());
	}

	@Test
	public void unpaidScreenshotAndBannerOpenThePurchaseThatEndsUnpaid() throws Exception {
		camera(cam, "Lot", 1, 9, "Generic JPEG", "1234", 1);
		mode(Utils.MODE2);
		grid = DeviceHost.closeHint(DeviceHost.launch());
		grid.findViewById(R.id.btt_takepicture_camera).performClick();
		press(alert("Purchase full version?"), AlertDialog.BUTTON_NEGATIVE);
		// Clears earlier dialogs so alert() reads only the banner's.
		ShadowAlertDialog.reset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		grid.findViewById(R.id.img_banner).performClick();
		press(alert("Purchase full version?"), AlertDialog.BUTTON_POSITIVE);
		// Accepting the purchase leaves the app unpaid and the banner shown.
		assertFalse(Utils.get_purchase_status(grid));
		assertEquals(View.VISIBLE, grid.findViewById(R.id.img_banner).getVisibility());
	}

	@Test
	public void paidScreenshotWithoutStorageIsPreviewedAndEmailed() throws Exception {
		cam.serveJpeg("/cgi-bin/still.jpg", W, H);
		camera(cam, "Lot", 1, 9, "Generic JPEG", "1234", 1);
		mode(Utils.MODE2);
		// Without external storage the screenshot goes to app storage under SaveImages.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Utils.set_is_purchase(DeviceHost.context());
		grid = DeviceHost.closeHint(DeviceHost.launch());
		DeviceHost.until("a frame", () -> shows(view(grid, FRAMES[0])));
		grid.findViewById(R.id.btt_takepicture_camera).performClick();
		// The screenshot opens a preview activity; the test waits for it to start.
		DeviceHost.until("the preview", () -> shadowOf(grid).peekNextStartedActivity() != null);
		Activity preview = DeviceHost.follow(grid);
		File shot = new File(DeviceHost.context().getFilesDir(), "SaveImages/ScreenShot.jpg");
		assertTrue(shot.length() > 0);
		assertNotNull(((ImageView) preview.findViewById(R.id.imagescreenshot)).getDrawable());
		preview.findViewById(R.id.btn_right).performClick();
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The preview's send button mails that file as a file Uri inside a chooser.
		assertEquals(Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
