package standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a DVR speaking OWSP over TCP on loopback. A package is a 4-byte length and that
 * many bytes of TLVs (2-byte type, 4-byte length, value; big-endian). It reads the login TLV 40
 * (user, password, version, device in 32-byte fields, then the channel), checks user, password
 * and channel (1..channels), answers with TLV 41 (result 1 accepted, 2 refused) and then sends
 * ten frames a second that it renders itself, H.264-encoded with JCodec: one package a frame, one
 * NAL unit (start code dropped) a TLV, type 100 in key frames and 102 in the others. After
 * dropAfter frames it closes the connection.
 */
public class DvrServer {
	public volatile String user = "admin", password = "1234";
	public volatile int channels = 4, dropAfter = Integer.MAX_VALUE;
	/** "user/password/channel" of every login, in order. */
	public final List<String> logins = Collections.synchronizedList(new ArrayList<String>());
	public final int width, height;
	private final ServerSocket server;

	public DvrServer(int width, int height) throws IOException {
		this.width = width;
		this.height = height;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					daemon(() -> serve(s));
				}
			} catch (IOException e) {
				// stopped
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stand-in DVR");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			ByteBuffer b = ByteBuffer.wrap(body);
			int type = b.getShort();
			b.getInt();
			String u = field(b), p = field(b);
			field(b);
			field(b);
			int channel = b.get() & 0xff;
			logins.add(u + "/" + p + "/" + channel);
			boolean ok = type == 40 && user.equals(u) && password.equals(p) && channel >= 1 && channel <= channels;
			send(out, Collections.singletonList(new byte[] { 0, (byte) (ok ? 1 : 2) }), 41);
			if (!ok)
				return;
			H264Encoder encoder = H264Encoder.createH264Encoder();
			for (int n = 0; n < dropAfter; n++) {
				Picture pic = yuv(StandInCamera.render(width, height, n));
				VideoEncoder.EncodedFrame f = encoder.encodeFrame(pic, ByteBuffer.allocate(encoder.estimateBufferSize(pic)));
				send(out, nals(f.getData()), f.isKeyFrame() ? 100 : 102);
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException e) {
			// the app went away
		}
	}

	private static String field(ByteBuffer b) {
		byte[] f = new byte[32];
		b.get(f);
		int n = 0;
		while (n < f.length && f[n] != 0)
			n++;
		return new String(f, 0, n, StandardCharsets.UTF_8);
	}

	private static void send(DataOutputStream out, List<byte[]> values, int type) throws IOException {
		ByteArrayOutputStream tlvs = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(tlvs);
		for (byte[] v : values) {
			d.writeShort(type);
			d.writeInt(v.length);
			d.write(v);
		}
		out.writeInt(tlvs.size());
		tlvs.writeTo(out);
		out.flush();
	}

	/** The NAL units of an Annex-B frame, without their start codes. */
	static List<byte[]> nals(ByteBuffer frame) {
		byte[] a = new byte[frame.remaining()];
		frame.get(a);
		List<byte[]> out = new ArrayList<byte[]>();
		int start = -1;
		for (int i = 0; i + 2 < a.length; i++) {
			if (a[i] == 0 && a[i + 1] == 0 && a[i + 2] == 1) {
				if (start >= 0) {
					int end = i;
					while (end > start && a[end - 1] == 0)
						end--;
					out.add(Arrays.copyOfRange(a, start, end));
				}
				start = i + 3;
				i += 2;
			}
		}
		if (start >= 0)
			out.add(Arrays.copyOfRange(a, start, a.length));
		return out;
	}

	/** BT.601 video-range YUV 4:2:0 of an image (chroma from each 2x2 block's top-left pixel). */
	static Picture yuv(BufferedImage img) {
		int w = img.getWidth(), h = img.getHeight();
		Picture pic = Picture.create(w, h, ColorSpace.YUV420J);
		byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int rgb = img.getRGB(i, j), r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, bl = rgb & 0xff;
				y[j * w + i] = (byte) (((66 * r + 129 * g + 25 * bl + 128) >> 8) + 16 - 128);
				if (i % 2 == 0 && j % 2 == 0) {
					u[j / 2 * (w / 2) + i / 2] = (byte) ((-38 * r - 74 * g + 112 * bl + 128) >> 8);
					v[j / 2 * (w / 2) + i / 2] = (byte) ((112 * r - 94 * g - 18 * bl + 128) >> 8);
				}
			}
		}
		return pic;
	}
}
