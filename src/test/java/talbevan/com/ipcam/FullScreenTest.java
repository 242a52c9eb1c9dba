package talbevan.com.ipcam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import libs.ipcam.cameraapp.R;
import standin.StandInCamera;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.util.FileUtils;
import talbevan.com.ipcam.util.Utils;

/** Full screen: live view, switching camera, photo, recording, the recordings list and playback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FullScreenTest {
	/**
	 * Set by the tests and stopped in stop(); grid is set by openFull() and later receives the
	 * full screen's result in the purchase test.
	 */
	private StandInCamera cam1, cam2;
	private Activity grid;

	private StandInCamera camera(String name, int slot) throws Exception {
		StandInCamera s = new StandInCamera();
		s.serveJpeg("/cgi-bin/still.jpg", 320, 240);
		DeviceHost.addCamera(
				DeviceHost.camera(name, 0, "", 9, "Generic JPEG", s.url(), s.port(), s.user, s.password), slot);
		return s;
	}

	/**
	 * Each event carries the gesture's down time and its own event time, with meta state 0.
	 */
	private static void send(View v, int action, long down, long at, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	/** A touch from (x0,y0) to (x1,y1); the same point twice is a tap. */
	static void swipe(View v, float x0, float y0, float x1, float y1) {
		// All events share one down time so the view reads them as one gesture; the single
		// midpoint move is only sent when the ends differ, so a tap has no move.
		long t = SystemClock.uptimeMillis();
		send(v, MotionEvent.ACTION_DOWN, t, t, x0, y0);
		if (x0 != x1 || y0 != y1)
			send(v, MotionEvent.ACTION_MOVE, t, t + 10, (x0 + x1) / 2, (y0 + y1) / 2);
		send(v, MotionEvent.ACTION_UP, t, t + 20, x1, y1);
		// Advancing the clock half a second lets work the gesture posts with a delay run before
		// the caller asserts.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/**
	 * Two down/up pairs 100 ms apart, each pair with its own down time, form a double tap; the
	 * idle runs only work that is already due.
	 */
	static void doubleTap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		send(v, MotionEvent.ACTION_DOWN, t, t, x, y);
		send(v, MotionEvent.ACTION_UP, t, t + 10, x, y);
		send(v, MotionEvent.ACTION_DOWN, t + 100, t + 100, x, y);
		send(v, MotionEvent.ACTION_UP, t + 100, t + 110, x, y);
		ShadowLooper.idleMainLooper();
	}

	/** From the launcher to the grid, then a double tap on slot 1 opens it full screen. */
	ActivityModeFull openFull() throws Exception {
		// The tap point is half of slot 1's width and height, given in layout_4's coordinates;
		// follow() returns the activity the grid started.
		grid = DeviceHost.grid();
		View slot = grid.findViewById(R.id.frame_image1);
		doubleTap(grid.findViewById(R.id.layout_4), slot.getWidth() / 2, slot.getHeight() / 2);
		ActivityModeFull full = (ActivityModeFull) DeviceHost.follow(grid);
		// Waits for the first frame so tests start with a live picture.
		DeviceHost.until(() -> live(full).get_bitmap() != null);
		return full;
	}

	static CameraImageView live(Activity full) {
		// The live camera view is the first child of the full-screen frame.
		return (CameraImageView) ((ViewGroup) full.findViewById(R.id.frame_image_full)).getChildAt(0);
	}

	static String label(Activity a) {
		return ((TextView) a.findViewById(R.id.label_full)).getText().toString();
	}

	static View frame(Activity a) {
		return a.findViewById(R.id.frame_image_full);
	}

	static void tap(Activity a) {
		swipe(frame(a), 100, 100, 100, 100);
	}

	static boolean near(Bitmap b, int n) {
		int c = b.getPixel(b.getWidth() - 2, 2);
		java.awt.Color f = StandInCamera.frameColor(n);
		return Math.abs(Color.red(c) - f.getRed()) + Math.abs(Color.green(c) - f.getGreen())
				+ Math.abs(Color.blue(c) - f.getBlue()) < 40;
	}

	/** The picture is one the stand-in rendered: its corner has a frame colour. */
	static void assertCameraFrame(Bitmap b) {
		assertTrue(near(b, 0) || near(b, 1) || near(b, 2));
	}

	@After
	public void stop() {
		if (cam1 != null)
			cam1.stop();
		if (cam2 != null)
			cam2.stop();
	}

	@Test
	public void liveViewSwitchesByFlingAndStripAndReturnsOnDoubleTap() throws Exception {
		cam1 = camera("Porch", 1);
		cam2 = camera("Garage", 2);
		ActivityModeFull full = openFull();
		assertEquals("Porch", label(full));
		assertCameraFrame(live(full).get_bitmap());

		// A rightward swipe on the first camera only shows a toast; a leftward one moves to
		// Garage.
		swipe(frame(full), 100, 200, 400, 200);
		assertEquals("This is the first camera", ShadowToast.getTextOfLatestToast());
		swipe(frame(full), 400, 200, 100, 200);
		assertEquals("Garage", label(full));
		// Waits for Garage to get a new request after the switch, so its picture is its own.
		int before = cam2.log.size();
		DeviceHost.until(() -> cam2.log.size() > before && live(full).get_bitmap() != null);
		// Downward swipe goes back to Porch; the first upward swipe returns to Garage and the
		// second, on the last camera, shows the toast.
		swipe(frame(full), 200, 100, 200, 400);
		assertEquals("Porch", label(full));
		swipe(frame(full), 200, 400, 200, 100);
		swipe(frame(full), 200, 400, 200, 100);
		assertEquals("This is the last camera", ShadowToast.getTextOfLatestToast());

		View show = full.findViewById(R.id.btt_show);
		// The strip button stays hidden until a tap brings the controls up.
		assertEquals(View.GONE, show.getVisibility());
		tap(full);
		assertEquals(View.VISIBLE, show.getVisibility());
		show.performClick();
		ViewGroup strip = full.findViewById(R.id.lay_listcamera);
		// The strip has one entry per camera, and the current camera (Garage, index 1) has a red
		// background.
		assertEquals(2, strip.getChildCount());
		assertEquals(Color.RED, ((ColorDrawable) strip.getChildAt(1).getBackground()).getColor());
		strip.getChildAt(0).performClick();
		assertEquals("Porch", label(full));
		assertEquals(Color.RED, ((ColorDrawable) strip.getChildAt(0).getBackground()).getColor());
		show.performClick();

		// A double tap with no recording running closes the full screen.
		doubleTap(frame(full), 100, 100);
		assertTrue(full.isFinishing());
	}

	@Test
	public void aCameraThatStopsReconnects() throws Exception {
		cam1 = camera("Porch", 1);
		ActivityModeFull full = openFull();
		// Removing the handler makes the still requests fail until the view reports itself
		// stopped.
		cam1.unhandle("/cgi-bin/still.jpg");
		DeviceHost.until(() -> live(full).is_stopped());
		cam1.serveJpeg("/cgi-bin/still.jpg", 320, 240);
		int before = cam1.log.size();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		DeviceHost.until(() -> cam1.log.size() > before && !live(full).is_stopped());
	}

	@Test
	public void takePhotoUnpaidSendsTheGridToThePurchase() throws Exception {
		cam1 = camera("Porch", 1);
		ActivityModeFull full = openFull();
		full.findViewById(R.id.btt_take_photo).performClick();
		assertTrue(full.isFinishing());
		// Without a purchase the photo button ends the full screen with RESULT_OK instead of
		// taking a photo.
		assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
		// Delivers that result to the grid by hand, which then asks to buy.
		shadowOf(grid).receiveResult(shadowOf(grid).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		AlertDialog buy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Purchase full version?", shadowOf(buy).getMessage().toString());
	}

	@Test
	public void takePhotoPaidSavesAPngAndEmailsIt() throws Exception {
		Utils.set_is_purchase(DeviceHost.context());
		cam1 = camera("Porch", 1);
		ActivityModeFull full = openFull();
		full.findViewById(R.id.btt_take_photo).performClick();
		android.app.Dialog photo = ShadowDialog.getLatestDialog();
		// The photo dialog previews the captured frame.
		Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.image_takephoto)).getDrawable()).getBitmap();
		assertCameraFrame(shown);
		photo.findViewById(R.id.btt_takephotosave).performClick();
		File[] saved = new File(FileUtils.getFolderSave()).listFiles((d, n) -> n.endsWith(".png"));
		assertEquals(1, saved.length);
		assertCameraFrame(android.graphics.BitmapFactory.decodeFile(saved[0].getPath()));

		full.findViewById(R.id.btt_take_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btt_takephotomail).performClick();
		Intent chooser = shadowOf(full).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail intent sits inside a chooser; dropping the first five characters of its stream
		// Uri text gives a path that must exist.
		assertTrue(new File(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(5)).exists());
	}

	@Test
	public void recordingIsListedAndPlayedBack() throws Exception {
		cam1 = camera("Porch", 1);
		ActivityModeFull full = openFull();
		// Brings up the controls so the record button can be clicked.
		tap(full);
		full.findViewById(R.id.btt_record).performClick();
		TextView label = full.findViewById(R.id.label_full);
		assertEquals("REC", label.getText().toString());
		// While recording the label reads a red "REC".
		assertEquals(Color.RED, label.getCurrentTextColor());
		File[] rec = FileUtils.getFolderRootRecord().listFiles();
		assertEquals(1, rec.length);
		// Each recording is a folder under the record root, named after the camera.
		assertTrue(rec[0].getName().startsWith("Porch_"));
		// Frames are numbered from 0, so 2.jpg means at least three frames were written.
		DeviceHost.until(() -> new File(rec[0], "2.jpg").exists());
		doubleTap(frame(full), 100, 100);
		// Unlike the live case, a double tap during recording keeps the full screen open.
		assertFalse(full.isFinishing());
		full.findViewById(R.id.btn_stoprecord).performClick();
		assertEquals("Porch", label.getText().toString());
		assertTrue(new File(rec[0], "0.jpg").exists());
		// fps.txt holds the recording's frame rate as a positive integer.
		assertTrue(Integer.parseInt(new String(java.nio.file.Files.readAllBytes(new File(rec[0], "fps.txt").toPath()))) > 0);

		tap(full);
		tap(full);
		View videos = full.findViewById(R.id.btt_view_video);
		// After two taps the video button must be visible.
		assertEquals(View.VISIBLE, videos.getVisibility());
		videos.performClick();
		Activity list = DeviceHost.follow(full);
		// The list shows only this recording.
		assertArrayEquals(new String[] { rec[0].getName() }, rows(list));
		// Action 0 on a row opens playback.
		action(list, 0, 0);
		Activity play = DeviceHost.follow(list);
		ImageView shown = play.findViewById(R.id.image_view_record);
		DeviceHost.until(() -> shown.getDrawable() instanceof BitmapDrawable);
		assertCameraFrame(((BitmapDrawable) shown.getDrawable()).getBitmap());
		play.findViewById(R.id.btn_left).performClick();
		full.finish();
	}

	@Test
	public void recordWithoutStorageSaysSo() throws Exception {
		cam1 = camera("Porch", 1);
		ActivityModeFull full = openFull();
		// Removing external storage after opening makes the record button report it by toast and
		// leaves the label on the camera name.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(full);
		full.findViewById(R.id.btt_record).performClick();
		assertEquals(full.getString(R.string.cannot_find_external_storage), ShadowToast.getTextOfLatestToast());
		assertEquals("Porch", label(full));
	}

	private File recording(String name, long modified, int frames) throws Exception {
		// Builds a recording folder holding frames 0..frames-1 as 64x48 JPEGs and an fps of 10.
		File f = new File(FileUtils.getFolderRootRecord(), name);
		f.mkdirs();
		for (int n = 0; n < frames; n++)
			java.nio.file.Files.write(new File(f, n + ".jpg").toPath(), StandInCamera.jpeg(StandInCamera.render(64, 48, n)));
		talbevan.com.ipcam.util.FileTxt.WriteFpsToFile("10", f.getPath());
		// The time is set last because writing frames into the folder changes its modification
		// time.
		f.setLastModified(modified);
		return f;
	}

	private static String[] rows(Activity list) {
		ListView rows = list.findViewById(R.id.list_video);
		// Rows come from the adapter, not the visible children, so rows off screen are counted
		// too.
		String[] out = new String[rows.getAdapter().getCount()];
		for (int i = 0; i < out.length; i++)
			out[i] = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.title)).getText().toString();
		return out;
	}

	private static AlertDialog action(Activity list, int row, int action) {
		// A row click opens a menu; item 0 plays, 1 renames and 2 deletes in the tests below.
		shadowOf((ListView) list.findViewById(R.id.list_video)).performItemClick(row);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		ShadowLooper.idleMainLooper();
		// Returns the dialog the chosen item opened, such as the rename box.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void rename(AlertDialog dialog, String to) {
		((android.widget.EditText) shadowOf(dialog).getView()).setText(to);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void recordingsSortFourWaysRenameAndDelete() throws Exception {
		DeviceHost.boot(1);
		// Door_1 is dated between Yard_2 and Gate_3; Yard_2 is a plain 8-byte file, not a folder,
		// and is still listed.
		recording("Door_1", 2000000000000L, 1);
		File yard = new File(FileUtils.getFolderRootRecord(), "Yard_2");
		java.nio.file.Files.write(yard.toPath(), new byte[8]);
		yard.setLastModified(1000000000000L);
		recording("Gate_3", 3000000000000L, 1);
		Activity list = DeviceHost.start(new Intent(DeviceHost.context(), ListVideo.class));
		// Index by sort choice: 0 is by name ascending, 1 by time oldest first, 2 by name
		// descending and 3 by time newest first.
		String[][] orders = { { "Door_1", "Gate_3", "Yard_2" }, { "Yard_2", "Door_1", "Gate_3" },
				{ "Yard_2", "Gate_3", "Door_1" }, { "Gate_3", "Door_1", "Yard_2" } };
		assertArrayEquals(orders[0], rows(list));
		// Ends on choice 0 so the later steps see name order.
		for (int way : new int[] { 1, 2, 3, 0 }) {
			list.findViewById(R.id.btn_right).performClick();
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
			assertArrayEquals(orders[way], rows(list));
		}

		// Renaming Door_1 (row 0 in name order) to an existing name gives a "File Exist" alert
		// whose OK opens a new rename box.
		rename(action(list, 0, 1), "Gate_3");
		AlertDialog exists = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File Exist", shadowOf(exists).getTitle().toString());
		exists.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNotSame(exists, ShadowAlertDialog.getLatestAlertDialog());
		rename((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), "Attic_4");
		assertArrayEquals(new String[] { "Attic_4", "Gate_3", "Yard_2" }, rows(list));

		// Deletes row 0 three times, each time waiting until the folder holds one entry fewer;
		// once nothing is left the list closes.
		for (int left = 2; left >= 0; left--) {
			action(list, 0, 2);
			int n = left;
			DeviceHost.until(() -> FileUtils.getFolderRootRecord().list().length == n);
		}
		DeviceHost.until(() -> list.isFinishing());
	}

	private static void assertFrame(Activity play, int n) {
		assertTrue(near(((BitmapDrawable) ((ImageView) play.findViewById(R.id.image_view_record)).getDrawable()).getBitmap(), n));
	}

	@Test
	public void playbackPausesDoublesSpeedAndSeeks() throws Exception {
		DeviceHost.boot(1);
		File rec = recording("Porch_1", 1000000000000L, 30);
		Activity play = DeviceHost.start(new Intent(DeviceHost.context(), ViewRecord.class).putExtra("file_name", rec.getPath()));
		android.widget.SeekBar seek = play.findViewById(R.id.progressVideo);
		// Thirty frames give a seek range of 0 to 29.
		assertEquals(29, seek.getMax());
		TextView pause = play.findViewById(R.id.txt_stop_video), speed = play.findViewById(R.id.txt_double_speed);
		// Playback runs by itself to the last frame and then offers "Play".
		DeviceHost.until(() -> seek.getProgress() == 29 && pause.getText().toString().equals("Play"));
		assertFrame(play, 29);
		pause.performClick();
		assertEquals("Pause", pause.getText().toString());
		// Playing again starts from before the last frame.
		DeviceHost.until(() -> seek.getProgress() < 29);
		pause.performClick();
		assertEquals("Play", pause.getText().toString());
		// Two samples 300 ms apart must match while paused.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		int at = seek.getProgress();
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(at, seek.getProgress());
		// Seeking shows the chosen frame at once.
		seek.setProgress(4);
		assertFrame(play, 4);
		speed.performClick();
		assertEquals("1X", speed.getText().toString());
		long t = System.currentTimeMillis();
		pause.performClick();
		DeviceHost.until(() -> seek.getProgress() == 29);
		// Playing from frame 4 to 29 is 25 steps, each taking no less than 45 ms at this speed.
		assertTrue(System.currentTimeMillis() - t >= 25 * 45);
		assertEquals("Play", pause.getText().toString());
		speed.performClick();
		assertEquals("2X", speed.getText().toString());
		play.findViewById(R.id.btn_left).performClick();
		assertTrue(play.isFinishing());

		// A second player run from start to destroy must leave no thread running code of
		// ViewRecord's nested classes.
		org.robolectric.Robolectric.buildActivity(ViewRecord.class, play.getIntent()).setup().pause().stop().destroy();
		DeviceHost.until(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith(ViewRecord.class.getName() + "$")));
	}
}
