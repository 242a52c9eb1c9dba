package standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.IntFunction;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for a Foscam HD camera (FI98xx), on a StandInCamera; every path checks the user and
 * password. Its CGI, /cgi-bin/CGIProxy.fcgi: setSubStreamFormat (format=1 turns the sub stream to
 * MJPEG, which /cgi-bin/CGIStream.cgi?cmd=GetMJStream then streams; refused when mjpegSubStream
 * is false), setSnapConfig (snapQuality kept) and snapPicture2 (a JPEG). For the SDK stand-in
 * com.ipc.sdk.FSApi: /sdk/login; /sdk/video, H.264 Annex-B of frames it renders, encoded with
 * JCodec, ten a second; /sdk/audio, a 500 Hz tone as 8 kHz 16-bit mono PCM in real time;
 * /sdk/talk, whose uploaded bytes are kept in talk.
 */
public class FoscamHdCamera {
	public volatile boolean mjpegSubStream = true;
	public volatile int subStreamFormat = 0, snapQuality = 2;
	public final ByteArrayOutputStream talk = new ByteArrayOutputStream();
	/** The size of the SDK's video; a change starts a new encoder, so the next frame is a key frame. */
	public volatile int videoWidth, videoHeight;
	private boolean servingMjpeg = false;

	public FoscamHdCamera(StandInCamera cam, int w, int h) {
		videoWidth = w;
		videoHeight = h;
		cam.handle("/cgi-bin/CGIProxy.fcgi", ex -> {
			if (!cam.authorized(ex))
				return;
			Map<String, String> q = StandInCamera.query(ex);
			String cmd = q.getOrDefault("cmd", "");
			int result = 0;
			if (cmd.equals("snapPicture2")) {
				StandInCamera.send(ex, 200, "image/jpeg", StandInCamera.jpeg(cam.nextFrame(w, h)));
				return;
			} else if (cmd.equals("setSubStreamFormat") && mjpegSubStream) {
				subStreamFormat = Integer.parseInt(q.get("format"));
				synchronized (this) {
					if (subStreamFormat == 1 && !servingMjpeg)
						cam.serveMjpeg("/cgi-bin/CGIStream.cgi", w, h);
					servingMjpeg |= subStreamFormat == 1;
				}
			} else if (cmd.equals("setSnapConfig")) {
				snapQuality = Integer.parseInt(q.get("snapQuality"));
			} else {
				result = -1;
			}
			StandInCamera.send(ex, 200, "text/xml",
					("<CGI_Result><result>" + result + "</result></CGI_Result>").getBytes(StandardCharsets.US_ASCII));
		});
		cam.handle("/sdk/login", ex -> {
			if (cam.authorized(ex))
				StandInCamera.sendText(ex, "ok");
		});
		cam.handle("/sdk/video", ex -> {
			H264Encoder[] encoder = new H264Encoder[1];
			int[] size = new int[2];
			stream(cam, ex, 100, n -> {
				if (encoder[0] == null || size[0] != videoWidth || size[1] != videoHeight) {
					encoder[0] = H264Encoder.createH264Encoder();
					size[0] = videoWidth;
					size[1] = videoHeight;
				}
				Picture pic = DvrServer.yuv(StandInCamera.render(size[0], size[1], n));
				ByteBuffer f = encoder[0].encodeFrame(pic, ByteBuffer.allocate(encoder[0].estimateBufferSize(pic))).getData();
				byte[] b = new byte[f.remaining()];
				f.get(b);
				return b;
			});
		});
		cam.handle("/sdk/audio", ex -> stream(cam, ex, 40, n -> tone(n * 320, 320)));
		cam.handle("/sdk/talk", ex -> {
			if (!cam.authorized(ex))
				return;
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;)
				synchronized (talk) {
					talk.write(buf, 0, n);
				}
			StandInCamera.sendText(ex, "ok");
		});
	}

	/** Sends part n, n + 1, ... one every ms milliseconds until the client goes away. */
	private static void stream(StandInCamera cam, HttpExchange ex, int ms, IntFunction<byte[]> part) throws IOException {
		if (!cam.authorized(ex))
			return;
		ex.sendResponseHeaders(200, 0);
		OutputStream os = ex.getResponseBody();
		for (int n = 0; n < 3000; n++) {
			os.write(part.apply(n));
			os.flush();
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** count samples of the tone from sample start, 16-bit little-endian. */
	public static byte[] tone(int start, int count) {
		byte[] b = new byte[count * 2];
		for (int i = 0; i < count; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 500 * (start + i) / 8000));
			b[2 * i] = (byte) v;
			b[2 * i + 1] = (byte) (v >> 8);
		}
		return b;
	}
}
