/*
 * Robolectric tests of listen and talk, run end to end. The samples the app writes to AudioTrack
 * are captured in played and compared with AudioCamera's tone, and microphone samples fed in
 * through ShadowAudioRecord must show up in cam.heard. Most tests boot DeviceHost, register a
 * camera, open ActivityModeFull, click the speaker or talk button, then poll with
 * DeviceHost.until. The last test drives AudioFactory directly, without an activity. tearDown
 * shuts the activity down before stopping both servers.
 */
package talbevan.com.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import libs.ipcam.cameraapp.R;
import standin.AudioCamera;
import standin.StandInCamera;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.audionew.AudioClient;
import talbevan.com.ipcam.audionew.AudioFactory;
import talbevan.com.ipcam.util.Utils;

/** Listen and talk in full screen: Foscam TCP audio and talk, multipart HTTP audio. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioTest.Speaker.class)
public class AudioTest {

	/** The phone's speaker: the track also takes samples written as shorts (16-bit little-endian). */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		/**
		 * Packs the shorts into little-endian bytes and reuses the byte path, so both write forms
		 * are recorded alike; dividing by 2 turns the byte count back into a sample count.
		 */
		@Implementation
		protected int native_write_short(short[] data, int off, int len, int format, boolean blocking) {
			ByteBuffer b = ByteBuffer.allocate(len * 2).order(ByteOrder.LITTLE_ENDIAN);
			b.asShortBuffer().put(data, off, len);
			return native_write_byte(b.array(), 0, len * 2, format, blocking) / 2;
		}
	}

	/**
	 * Synchronized because the listener fills it from whichever thread writes the track while the
	 * test thread reads it.
	 */
	private final List<Short> played = Collections.synchronizedList(new ArrayList<Short>());
	private StandInCamera http;
	private AudioCamera cam;
	private ActivityController<ActivityModeFull> ctl;
	private Activity full;

	@Before
	public void setUp() throws Exception {
		http = new StandInCamera();
		cam = new AudioCamera(http);
		// Each written chunk is split back into 16-bit little-endian samples and appended in write
		// order.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			ShortBuffer s = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			while (s.hasRemaining())
				played.add(s.get());
		});
	}

	@After
	public void tearDown() throws Exception {
		// ctl stays null in the test that never opens the activity.
		if (ctl != null)
			ctl.pause().stop().destroy();
		cam.stop();
		http.stop();
	}

	/** Samples 200 to 2400 of got follow the tone, within the codec's error. */
	private static void assertFollows(List<Short> got, java.util.function.IntUnaryOperator tone, int tolerance)
			throws InterruptedException {
		// Waits for 2400 samples and skips the first 200, so start-up samples are never compared;
		// a tolerance of 300 accepts 700 where the tone is 1000.
		DeviceHost.until(() -> got.size() >= 2400);
		for (int i = 200; i < 2400; i++)
			assertEquals("sample " + i, tone.applyAsInt(i), got.get(i), tolerance);
	}

	/**
	 * Registers camera Porch at http's address with the given port and admin/1234; the returned id
	 * is what the activity is opened with.
	 */
	private int addCamera(int modelId, String model, int brandId, int port) {
		return DeviceHost.addCamera(
				DeviceHost.camera("Porch", brandId, "", modelId, model, http.url(), port, "admin", "1234"), 0);
	}

	/** Opens the camera in full screen and waits for its speaker button. */
	private View openFull(int cameraId) throws Exception {
		DeviceHost.boot(1);
		// setup() takes the activity through create, start and resume; the speaker button only
		// becomes visible later, hence the wait.
		ctl = Robolectric.buildActivity(ActivityModeFull.class,
				new Intent(DeviceHost.context(), ActivityModeFull.class).putExtra("id", cameraId)).setup();
		full = ctl.get();
		View speaker = full.findViewById(R.id.button_audio);
		DeviceHost.until(() -> speaker.getVisibility() == View.VISIBLE);
		return speaker;
	}

	private View openFoscam() throws Exception {
		// Serves the MJPEG path before the activity opens, so video is available from the start.
		http.serveMjpeg("/videostream.cgi", 320, 240);
		return openFull(addCamera(1, "FI8918W", 92, cam.port()));
	}

	/**
	 * The drawable resource the background was created from, which shows whether a button is in
	 * its muted or active state.
	 */
	private int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void foscamSpeakerPlaysTheCamerasAdpcmUntilTurnedOff() throws Exception {
		View speaker = openFoscam();
		assertEquals(R.drawable.spkmuted, background(speaker));
		assertEquals(R.drawable.talkmuted, background(full.findViewById(R.id.button_talk)));
		speaker.performClick();
		// A tolerance of 300 allows for the ADPCM codec's error.
		assertFollows(played, AudioCamera::tone, 300);
		speaker.performClick();
		// Waits for the camera to log op 3 after the second click before checking the icon.
		DeviceHost.until(() -> cam.ops.contains(3));
		assertEquals(R.drawable.spkmuted, background(speaker));
	}

	@Test
	public void multipartSpeakerPlaysTheModelsMuLawStream() throws Exception {
		http.serveMjpeg("/video1.mjpg", 320, 240);
		AudioCamera.serveMultipart(http, "/audio.cgi", AudioCamera.MULAW);
		View speaker = openFull(addCamera(5, "DCS-2130", 81, http.port()));
		// This model has no talk button at all, only the speaker.
		assertEquals(View.GONE, full.findViewById(R.id.button_talk).getVisibility());
		speaker.performClick();
		assertFollows(played, AudioCamera::tone, 150);
		speaker.performClick();
		int heard = played.size();
		Thread.sleep(300);
		// After the stop click, at most 320 more samples may arrive in 300 ms, so playback has to
		// actually stop.
		assertTrue(played.size() - heard <= 320);
		DeviceHost.until(() -> "Stop audio".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.spkmuted, background(speaker));
	}

	/**
	 * A 300 Hz sine of amplitude 5000 at 8000 samples per second: n=0 gives 0, and n=2 gives
	 * round(5000·sin(0.15π)) = 2270.
	 */
	private static short mic(int n) {
		return (short) Math.round(5000 * Math.sin(2 * Math.PI * 300 * n / 8000.0));
	}

	@Test
	public void talkSendsTheMicrophoneToTheCamera() throws Exception {
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			int n = 0;

			@Override
			public int readInShortArray(short[] a, int off, int len, boolean blocking) {
				try {
					// Sleeping len/8 ms paces reads at 8000 samples per second; a 160-sample read
					// takes 20 ms.
					Thread.sleep(len / 8);
				} catch (InterruptedException e) {
					// When the reading thread is interrupted, the read returns 0 samples.
					return 0;
				}
				for (int i = 0; i < len; i++)
					a[off + i] = mic(n++);
				return len;
			}
		});
		openFoscam();
		View talk = full.findViewById(R.id.button_talk);
		assertEquals(View.VISIBLE, talk.getVisibility());
		talk.performClick();
		// What the camera heard must follow mic within 300 from sample 200 on.
		assertFollows(cam.heard, AudioTest::mic, 300);
		talk.performClick();
		DeviceHost.until(() -> cam.ops.contains(5));
		assertEquals(R.drawable.talkmuted, background(talk));
	}

	@Test
	public void refusedOrDroppedFoscamAudioAndTalkTurnOff() throws Exception {
		View speaker = openFoscam();
		View talk = full.findViewById(R.id.button_talk);
		// With the password on http changed, the app's 1234 is refused, so both buttons fail and
		// stay muted.
		http.password = "changed";
		speaker.performClick();
		DeviceHost.until(() -> "Can't connect".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.spkmuted, background(speaker));
		talk.performClick();
		// Counting toasts tells the talk failure apart from the speaker's toast, which has the
		// same text.
		DeviceHost.until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Can't connect", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.talkmuted, background(talk));

		http.password = "1234";
		cam.dropAfter = 10;
		speaker.performClick();
		DeviceHost.until(() -> "Stop Audio".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.spkmuted, background(speaker));
		// A dropped connection must turn the speaker off with exactly 3200 samples played.
		assertEquals(3200, played.size());
	}

	@Test
	public void multipartDecodesEachCodecOfTheAudioRowAndRefusesOthers() throws Exception {
		CameraInfo info = new CameraInfo(addCamera(5, "DCS-2130", 81, http.port()));
		List<String> msgs = Collections.synchronizedList(new ArrayList<String>());
		// Client messages carry their text under the key msg and are collected, so the refusal can
		// be found later.
		Handler handler = new Handler(Looper.getMainLooper(), m -> msgs.add(m.getData().getString("msg")));
		// Rows 0 and 1 are served as multipart. Row 2 is PCM served as a raw stream with no parts,
		// and it must still play.
		int[] codecs = { AudioCamera.ALAW, AudioCamera.PCM, AudioCamera.PCM };
		for (int i = 0; i < codecs.length; i++) {
			if (i < 2)
				AudioCamera.serveMultipart(http, "/audio" + i + ".cgi", codecs[i]);
			else // a stream with no parts at all
				AudioCamera.serveRaw(http, "/audio" + i + ".cgi");
			// Audio rows 20 to 22 name audio0.cgi to audio2.cgi with their codecs; setting
			// AUDIO_ID makes newAudio use that row.
			Utils.dbHelper.insert_audio(20 + i, "audio" + i + ".cgi", codecs[i]);
			info.AUDIO_ID = 20 + i;
			// Cleared so each client's samples start at index 0 for assertFollows.
			played.clear();
			AudioClient client = AudioFactory.newAudio(info, handler);
			client.start();
			// PCM must match the tone exactly (tolerance 0), while A-law may be off by up to 150.
			assertFollows(played, AudioCamera::tone, codecs[i] == AudioCamera.PCM ? 0 : 150);
			client.stop();
		}
		// Row 29 reuses audio0's path with codec 86017, which the client must refuse.
		Utils.dbHelper.insert_audio(29, "audio0.cgi", 86017);
		info.AUDIO_ID = 29;
		AudioFactory.newAudio(info, handler).start();
		// the stopped clients said "Stop audio"; the refused codec says it can't play
		DeviceHost.until(() -> msgs.contains("Can't play audio"));
	}
}
