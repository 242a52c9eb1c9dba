/*
 * Runs a DvrServer on a local port and checks how DVR cameras log in over OWSP, decode H.264 and
 * show frames. Cameras are inserted before the grid starts. The grid or the full screen then
 * caches decoded frames in Utils.memoryCache under "FULL_" plus the camera id, and tests poll that
 * cache with DeviceHost.untilTicking so that delayed reconnects come due. Two tests work below the
 * screens: one feeds OwspPackage a stream that gives one byte per read, the other logs in over a
 * raw socket and runs H264Decoder itself. The After method stops every camera view in either
 * activity, then the server.
 */
package talbevan.com.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;

import libs.ipcam.cameraapp.R;
import standin.DvrServer;
import standin.StandInCamera;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.DVRMobilePort.OwspPackage;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.util.Utils;
import talbevan.com.nativelibs.H264Decoder;

/** DVR cameras: OWSP login over TCP, H.264 frames in the grid, the full screen and its strip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DvrTest {
	private DvrServer dvr;
	/**
	 * Both activities are kept so the After method can stop their camera views; either may be null
	 * if a test ended before opening it.
	 */
	private Activity grid, full;

	/** Stops every camera view under v, as leaving the screen would. */
	static void stopViews(View v) {
		// Walks the tree depth-first, stopping each CameraImageView it reaches.
		if (v instanceof CameraImageView)
			((CameraImageView) v).stop();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			stopViews(((ViewGroup) v).getChildAt(i));
	}

	@After
	public void stop() throws Exception {
		for (Activity a : new Activity[] { grid, full })
			if (a != null)
				stopViews(a.getWindow().getDecorView());
		if (dvr != null)
			dvr.stop();
	}

	static int addDvr(DvrServer dvr, String password, int channel, int slot) {
		// The camera logs in as admin with the given password and asks for the given channel; its
		// name carries the slot number.
		Camera c = DeviceHost.camera("DVR " + slot, 150, "DVR", 20, "H.264 DVR", "http://localhost", dvr.port(),
				"admin", password);
		c.Channel = channel;
		c.camera_type = 10;
		return DeviceHost.addCamera(c, slot);
	}

	/** Double-taps the grid's first slot, which opens the full screen. */
	static Activity openFull(Activity grid) throws Exception {
		View v = grid.findViewById(R.id.layout_4), slot = grid.findViewById(R.id.frame_image1);
		int[] at = new int[2], in = new int[2];
		slot.getLocationInWindow(at);
		v.getLocationInWindow(in);
		// The slot's centre is converted into layout_4's coordinates, since that view receives the
		// events. For example, a slot at window (0,100) sized 240x200, inside a layout at (0,80),
		// gives (120,120).
		float x = at[0] - in[0] + slot.getWidth() / 2, y = at[1] - in[1] + slot.getHeight() / 2;
		// Drains the activities started earlier, so follow below returns the full screen.
		while (shadowOf(grid).getNextStartedActivity() != null)
			;
		// Two down-up pairs form the double tap; idling 50 ms moves the looper clock between them.
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		return DeviceHost.follow(grid);
	}

	static Bitmap frame(int id) {
		return Utils.memoryCache.getBitmap("FULL_" + id);
	}

	@Test
	public void dvrShowsInGridFullScreenAndStrip() throws Exception {
		dvr = new DvrServer(320, 240);
		int id = addDvr(dvr, "1234", 2, 1);
		grid = DeviceHost.grid();
		// The first frame decoded by the grid must have the server's size, 320x240.
		DeviceHost.untilTicking(() -> frame(id) != null);
		assertEquals(320, frame(id).getWidth());
		assertEquals(240, frame(id).getHeight());
		// The server records each login as user/password/channel.
		assertEquals("admin/1234/2", dvr.logins.get(0));

		full = openFull(grid);
		// With the cached frame removed, the wait can only pass on a frame decoded after the full
		// screen opened and logged in a second time.
		Utils.memoryCache.remove("FULL_" + id);
		DeviceHost.untilTicking(() -> frame(id) != null && dvr.logins.size() == 2);
		assertEquals(320, frame(id).getWidth());

		full.findViewById(R.id.btt_show).performClick();
		// btt_show opens the strip, whose thumbnails are cached under "LIST_" plus the id.
		DeviceHost.untilTicking(() -> Utils.memoryCache.getBitmap("LIST_" + id) != null);
		Bitmap thumb = Utils.memoryCache.getBitmap("LIST_" + id);
		assertEquals(240, thumb.getHeight());
		// A different bitmap object under the same key shows that the strip keeps refreshing.
		DeviceHost.untilTicking(() -> Utils.memoryCache.getBitmap("LIST_" + id) != thumb);
	}

	@Test
	public void refusedLoginGivesNoFrameAndDropReconnects() throws Exception {
		dvr = new DvrServer(160, 128);
		// With dropAfter set, the server drops the connection, so the good camera must log in
		// again; the wait needs two of its logins.
		dvr.dropAfter = 3;
		int good = addDvr(dvr, "1234", 1, 1);
		int wrongPassword = addDvr(dvr, "nope", 1, 2);
		int noChannel = addDvr(dvr, "1234", 9, 3);
		grid = DeviceHost.grid();
		DeviceHost.untilTicking(
				() -> frame(good) != null && dvr.logins.stream().filter(l -> l.equals("admin/1234/1")).count() >= 2);
		// Refused logins are recorded but never produce a frame.
		assertTrue(dvr.logins.contains("admin/nope/1"));
		assertTrue(dvr.logins.contains("admin/1234/9"));
		assertNull(frame(wrongPassword));
		assertNull(frame(noChannel));
	}

	@Test
	public void recordsFramesAndMeasuresFps() throws Exception {
		dvr = new DvrServer(160, 128);
		addDvr(dvr, "1234", 1, 1);
		full = openFull(grid = DeviceHost.grid());
		CameraImageView view = (CameraImageView) ((ViewGroup) full.findViewById(R.id.frame_image_full)).getChildAt(0);
		// Recording starts only once frames flow, with FPS above 1.
		DeviceHost.untilTicking(() -> view.FPS() > 1);
		full.findViewById(R.id.btt_record).performClick();
		// Recording writes numbered .jpg files into this folder.
		File folder = view.folder_name;
		// 30 pictures at ten a second span a key frame, whose SPS and PPS complete no picture.
		DeviceHost.untilTicking(() -> folder.list().length >= 30);
		int last = -1;
		for (int i = 0; i < 29; i++) {
			Bitmap b = BitmapFactory.decodeFile(new File(folder, i + ".jpg").getPath());
			if (b == null) { // each frame is saved on a thread of its own, which may skip a number
				last = -1;
				continue;
			}
			// A colour is matched on red and blue only, each within 40 of one of the three frame
			// colours.
			int p = b.getPixel(2, 2), colour = -1;
			for (int n = 0; n < 3; n++)
				if (Math.abs(Color.red(p) - StandInCamera.frameColor(n).getRed()) < 40
						&& Math.abs(Color.blue(p) - StandInCamera.frameColor(n).getBlue()) < 40)
					colour = n;
			// Neighbouring decoded pictures must differ, so no frame was saved twice.
			assertTrue("picture " + i + " repeats the one before", colour >= 0 && colour != last);
			last = colour;
		}
	}

	/** A byte at a time, as a slow connection hands it over. */
	static InputStream trickle(byte[] data) {
		return new ByteArrayInputStream(data) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Caps each read at one byte, so the parser must loop to assemble a whole package.
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	@Test
	public void packagesParseWholeAcrossReadsAndRefusalEndsTheReading() throws Exception {
		byte[] data = { 0, 0, 0, 17, 0, 41, 0, 0, 0, 2, 0, 1, 0, 102, 0, 0, 0, 3, 0x65, 1, 2, 0, 0, 0, 0 };
		InputStream in = trickle(data);
		// Even though each read gives a single byte, the first call returns both TLVs of the first
		// package, the next returns an empty list, and the one after returns null.
		List<OwspPackage.TLV> tlvs = new OwspPackage().parseOwspPackage(in);
		assertEquals(2, tlvs.size());
		assertEquals(102, tlvs.get(1).header.tlv_type);
		assertEquals(3, tlvs.get(1).header.tlv_len);
		assertEquals(2, tlvs.get(1).value[2]);
		assertEquals(0, new OwspPackage().parseOwspPackage(in).size());
		assertNull(new OwspPackage().parseOwspPackage(in));

		byte[] refused = { 0, 0, 0, 8, 0, 41, 0, 0, 0, 2, 0, 2 };
		// A refusal package ends the reading with null.
		assertNull(new OwspPackage().parseOwspPackage(trickle(refused)));
	}

	@Test
	public void decodedPixelsHaveTheRenderedFramesColour() throws Exception {
		dvr = new DvrServer(64, 48);
		try (Socket s = new Socket("localhost", dvr.port())) {
			// The login asks for channel 1 with the raw OWSP packet; the first answer must be the
			// login answer.
			s.getOutputStream().write(new OwspPackage().composeLoginPackage("admin", "1234", (byte) 1, "123456", "Android"));
			OwspPackage owsp = new OwspPackage();
			assertEquals(OwspPackage.TLV_LOGIN_ANSWER, owsp.parseOwspPackage(s.getInputStream()).get(0).header.tlv_type);
			// The next package holds the TLVs of the first picture.
			List<OwspPackage.TLV> first = owsp.parseOwspPackage(s.getInputStream());
			for (Bitmap.Config config : new Bitmap.Config[] { Bitmap.Config.RGB_565, Bitmap.Config.ARGB_8888 }) {
				H264Decoder decoder = new H264Decoder(config == Bitmap.Config.RGB_565 ? 1 : 2);
				for (OwspPackage.TLV tlv : first) {
					// Each TLV is given the H.264 start code 0,0,0,1 before it is fed to the
					// decoder.
					ByteBuffer nal = ByteBuffer.allocateDirect(tlv.header.tlv_len + 4).put(new byte[] { 0, 0, 0, 1 }).put(tlv.value);
					decoder.consumeNalUnitsFromDirectBuffer(nal, tlv.header.tlv_len + 4, 0L);
				}
				assertTrue(decoder.isFrameReady());
				ByteBuffer out = ByteBuffer.allocateDirect(decoder.getOutputByteSize());
				decoder.decodeFrameToDirectBuffer(out);
				Bitmap b = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), config);
				b.copyPixelsFromBuffer(out);
				// The pixel at (60,2) lies near the right edge of the 64-wide frame and must be
				// within 40 per channel of frame colour 0.
				int p = b.getPixel(60, 2), c = StandInCamera.frameColor(0).getRGB();
				assertTrue(Math.abs(Color.red(p) - Color.red(c)) < 40 && Math.abs(Color.green(p) - Color.green(c)) < 40
						&& Math.abs(Color.blue(p) - Color.blue(c)) < 40);
			}
		}
	}
}
