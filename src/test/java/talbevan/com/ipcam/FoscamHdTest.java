/*
 * Pairs a StandInCamera with a FoscamHdCamera so it answers as a Foscam HD camera, then checks the
 * app's side. In the full screen that is SDK login, H.264 video, strip snapshots, audio and talk,
 * status messages and moving between cameras; in the grid it is MJPEG sub-streams or snapshots.
 * Frames are read through DvrTest.frame, and one counts as decoded from SDK video when its config
 * is RGB_565. The requests the app sent are checked in the server's log through logged. The After
 * method runs the full screen's onStop through Instrumentation, stops the grid's camera views, and
 * then stops both servers.
 */
package talbevan.com.ipcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static talbevan.com.ipcam.DvrTest.frame;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import libs.ipcam.cameraapp.R;
import standin.FoscamHdCamera;
import standin.StandInCamera;
import talbevan.com.ipcam.util.Utils;

/** Foscam HD cameras: H.264 full screen, audio and talk through the SDK; MJPEG or JPEG elsewhere. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoscamHdTest {
	private StandInCamera cam, cam2;
	private Activity grid, full;

	@After
	public void stop() {
		if (full != null)
			new Instrumentation().callActivityOnStop(full);
		if (grid != null)
			DvrTest.stopViews(grid.getWindow().getDecorView());
		for (StandInCamera c : new StandInCamera[] { cam, cam2 })
			if (c != null)
				c.stop();
	}

	static int addFoscamHd(StandInCamera s, String password, int slot) {
		// URL, port and user come from the server, while the password is passed on its own so a
		// test can give a wrong one.
		return DeviceHost.addCamera(
				DeviceHost.camera("HD " + slot, 92, "Foscam", 2, "FI9821W", s.url(), s.port(), s.user, password), slot);
	}

	static boolean decoded(int id) {
		Bitmap b = frame(id);
		return b != null && b.getConfig() == Bitmap.Config.RGB_565;
	}

	@Test
	public void fullScreenDecodesSdkVideoAndStripShowsSnapshots() throws Exception {
		cam = new StandInCamera();
		new FoscamHdCamera(cam, 320, 240);
		// A password holding # and & must still let the login through, and only one login is made.
		cam.password = "Fi98#x&1";
		int id = addFoscamHd(cam, cam.password, 1);
		full = DvrTest.openFull(grid = DeviceHost.grid());
		DeviceHost.untilTicking(() -> decoded(id));
		assertEquals(320, frame(id).getWidth());
		assertEquals(240, frame(id).getHeight());
		assertEquals(1, cam.logged("/sdk/login").size());

		full.findViewById(R.id.btt_show).performClick();
		DeviceHost.untilTicking(() -> Utils.memoryCache.getBitmap("LIST_" + id) != null);
		// The strip fills from snapPicture2 requests rather than SDK video.
		assertTrue(cam.logged("/cgi-bin/CGIProxy.fcgi?cmd=snapPicture2").size() > 0);
	}

	@Test
	public void fullScreenShowsOnlyDecodedPicturesAsTheSizeRises() throws Exception {
		cam = new StandInCamera();
		FoscamHdCamera hd = new FoscamHdCamera(cam, 160, 128);
		int id = addFoscamHd(cam, cam.password, 1);
		grid = DeviceHost.grid();
		List<Bitmap> shown = new java.util.ArrayList<Bitmap>();
		// Replaces the cache with one that records a copy of every RGB_565 full-screen frame put,
		// so the list keeps each picture as it was when put.
		Utils.memoryCache = new talbevan.com.cachebitmap.MemoryCache() {
			@Override
			public synchronized boolean putBitmap(String key, Bitmap b) {
				if (key.equals("FULL_" + id) && b.getConfig() == Bitmap.Config.RGB_565)
					shown.add(b.copy(Bitmap.Config.RGB_565, false));
				return super.putBitmap(key, b);
			}
		};
		full = DvrTest.openFull(grid);
		DeviceHost.untilTicking(() -> decoded(id));
		// Raising the served size mid-stream; the wait passes once frames come out 320 wide.
		hd.videoWidth = 320;
		hd.videoHeight = 240;
		DeviceHost.untilTicking(() -> frame(id).getWidth() == 320);
		// each picture the camera sent is shown once
		synchronized (Utils.memoryCache) {
			for (int i = 1; i < shown.size(); i++)
				assertTrue("picture " + i, !shown.get(i).sameAs(shown.get(i - 1)));
		}
	}

	/** The threads polling the SDK's status for the full screen. */
	private static long pollers() {
		// Counts live threads with any stack frame in a nested class of ActivityModeFull.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
				.anyMatch(f -> f.getClassName().startsWith(ActivityModeFull.class.getName() + "$"))).count();
	}

	@Test
	public void switchingCamerasKeepsOnePollerAndDropsTheOldViewsStatus() throws Exception {
		cam = new StandInCamera();
		cam2 = new StandInCamera();
		new FoscamHdCamera(cam, 160, 128);
		new FoscamHdCamera(cam2, 160, 128);
		addFoscamHd(cam, cam.password, 1);
		int id2 = addFoscamHd(cam2, cam2.password, 2);
		cam.serveMjpeg("/video.cgi", 160, 120);
		// A third camera, of another brand, reads MJPEG from cam's /video.cgi and sits in slot 3.
		DeviceHost.addCamera(DeviceHost.camera("Yard", 130, "Trendnet", 7, "TV-IP100", cam.url(), cam.port(), cam.user,
				cam.password), 3);
		full = DvrTest.openFull(grid = DeviceHost.grid());
		// A right-to-left swipe moves the full screen on to the next camera.
		FullScreenTest.swipe(FullScreenTest.frame(full), 400, 200, 100, 200);
		DeviceHost.untilTicking(() -> decoded(id2) && pollers() == 1);

		// After cam2 stops, a message with what 0 must be queued on the full screen's status
		// handler.
		android.os.Handler status = org.robolectric.util.ReflectionHelpers.getField(full, "mStatusMsgHandler");
		cam2.stop();
		cam2 = null;
		for (int i = 0; i < 200 && !status.hasMessages(0); i++)
			Thread.sleep(50);
		assertTrue(status.hasMessages(0));
		FullScreenTest.swipe(FullScreenTest.frame(full), 400, 200, 100, 200);
		// The next swipe moves on to the MJPEG camera, whose name appears in the label.
		assertEquals("Yard", FullScreenTest.label(full));
	}

	@Test
	public void wrongPasswordGoesThroughStatus1001ToReconnect() throws Exception {
		cam = new StandInCamera();
		new FoscamHdCamera(cam, 160, 128);
		int id = addFoscamHd(cam, "nope", 1);
		full = DvrTest.openFull(grid = DeviceHost.grid());
		// A wrong password leads to repeated logins, never to a video request or a decoded frame.
		DeviceHost.untilTicking(() -> cam.logged("/sdk/login").size() >= 2);
		assertEquals(0, cam.logged("/sdk/video").size());
		assertTrue(!decoded(id));
	}

	@Test
	public void gridSwitchesSubStreamToMjpegOrFallsBackToLowQualitySnapshots() throws Exception {
		cam = new StandInCamera();
		cam2 = new StandInCamera();
		new FoscamHdCamera(cam, 160, 128);
		FoscamHdCamera noMjpeg = new FoscamHdCamera(cam2, 160, 128);
		noMjpeg.mjpegSubStream = false;
		int id = addFoscamHd(cam, cam.password, 1), id2 = addFoscamHd(cam2, cam2.password, 2);
		grid = DeviceHost.grid();
		DeviceHost.untilTicking(() -> frame(id) != null && frame(id2) != null);
		List<String> log = cam.logged("/cgi-bin/CGIS");
		assertTrue(log.get(0).startsWith("/cgi-bin/CGIStream.cgi?cmd=GetMJStream"));
		// The sub-stream format is set before the MJPEG stream is asked for; a camera without an
		// MJPEG sub-stream gets snapshots at snapQuality 0 instead.
		assertTrue(cam.log.indexOf(cam.logged("/cgi-bin/CGIProxy.fcgi?cmd=setSubStreamFormat&format=1").get(0))
				< cam.log.indexOf(log.get(0)));
		assertEquals(0, noMjpeg.snapQuality);
		assertTrue(cam2.logged("/cgi-bin/CGIProxy.fcgi?cmd=snapPicture2").size() > 0);
	}

	@Test
	public void audioPlaysTheSdkStreamAndTalkSendsTheMicrophone() throws Exception {
		cam = new StandInCamera();
		FoscamHdCamera hd = new FoscamHdCamera(cam, 160, 128);
		int id = addFoscamHd(cam, cam.password, 1);
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Collects the bytes written to any AudioTrack; audio is written from another thread,
		// hence the lock.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		// The microphone returns bytes of 7 in every read, one read per 20 ms.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				Arrays.fill(buf, off, off + len, (byte) 7);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				return len;
			}
		});
		full = DvrTest.openFull(grid = DeviceHost.grid());
		DeviceHost.untilTicking(
				() -> decoded(id) && full.findViewById(R.id.button_audio).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, full.findViewById(R.id.button_talk).getVisibility());
		// After a tap shows the buttons, each must be wide enough for its text plus its padding.
		FullScreenTest.tap(full);
		for (int b : new int[] { R.id.btt_show, R.id.btt_view_fours, R.id.btt_take_photo, R.id.btt_record }) {
			Button button = full.findViewById(b);
			assertTrue(button.getWidth() >= button.getPaint().measureText(button.getText().toString())
					+ button.getPaddingLeft() + button.getPaddingRight());
		}

		full.findViewById(R.id.button_audio).performClick();
		DeviceHost.untilTicking(() -> played.size() >= 1280);
		synchronized (played) {
			// The first 1280 bytes played must equal FoscamHdCamera.tone(0, 640).
			assertArrayEquals(FoscamHdCamera.tone(0, 640), Arrays.copyOf(played.toByteArray(), 1280));
		}
		ShadowAudioTrack.removeAudioDataListener(listener);

		full.findViewById(R.id.button_talk).performClick();
		DeviceHost.untilTicking(() -> hd.talk.size() >= 1280);
		// Turning talk off must stop sending: the count stays the same 300 ms later, and every
		// byte sent came from the microphone source.
		full.findViewById(R.id.button_talk).performClick();
		int sent = hd.talk.size();
		Thread.sleep(300);
		assertEquals(sent, hd.talk.size());
		for (byte b : hd.talk.toByteArray())
			assertEquals(7, b);
	}
}
