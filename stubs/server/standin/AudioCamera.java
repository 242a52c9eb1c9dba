package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for a camera's audio, in the two forms the app plays:
 * <ul>
 * <li>A Foscam MJPEG camera's TCP audio and talk protocol, in the framing the app's
 * FoscamTCPClient describes: login against the HTTP camera's user and password, audio and talk
 * start with a connection id, a data connection that sends {@link #tone} as IMA ADPCM packets of
 * 160 bytes (40 ms) or takes talk packets, which it decodes into {@link #heard}. Like a camera it
 * shares one port with its HTTP side: a connection that does not open with the protocol's sync
 * byte is passed on to the {@link StandInCamera}.</li>
 * <li>A multipart HTTP audio endpoint ({@link #serveMultipart}) sending parts of the same tone
 * as G.711 mu-law, A-law or 16-bit PCM, or the tone as one raw PCM stream ({@link #serveRaw}).</li>
 * </ul>
 * Its codecs are written here, apart from the app's.
 */
public class AudioCamera {
	static final int SYNC = 0xA5, LOGIN = 1, AUDIO_START = 2, TALK_START = 4, DATA_LOGIN = 7, AUDIO_DATA = 8,
			TALK_DATA = 9;
	/** FFmpeg codec ids of the multipart endpoint's encodings. */
	public static final int PCM = 65536, MULAW = 65542, ALAW = 65543;

	/** Op codes received on control connections, in order. */
	public final List<Integer> ops = Collections.synchronizedList(new ArrayList<Integer>());
	/** The talk received, decoded. */
	public final List<Short> heard = Collections.synchronizedList(new ArrayList<Short>());
	/** The camera ends a data connection after this many audio packets. */
	public volatile int dropAfter = Integer.MAX_VALUE;

	private final StandInCamera http;
	private final ServerSocket server;
	private final Map<Integer, Integer> started = new ConcurrentHashMap<Integer, Integer>();
	private final AtomicInteger lastId = new AtomicInteger(0x5150);

	public AudioCamera(StandInCamera http) throws IOException {
		this.http = http;
		server = new ServerSocket(0, 50, InetAddress.getByName(StandInCamera.HOST));
		daemon(() -> {
			while (true) {
				Socket s = server.accept();
				daemon(() -> serve(s));
			}
		});
	}

	/** The port of both the TCP protocol and, passed on, the HTTP camera. */
	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	/** Sample n of the camera's sound: a 500 Hz tone at 8 kHz. */
	public static short tone(int n) {
		return (short) Math.round(6000 * Math.sin(2 * Math.PI * 500 * n / 8000.0));
	}

	private void serve(Socket s) throws IOException {
		try (s) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			int sync = in.read();
			if (sync >= 0 && sync != SYNC) {
				passOn(s, sync);
				return;
			}
			boolean logged = false;
			for (; sync == SYNC; sync = in.read()) {
				int op = in.readUnsignedByte();
				byte[] p = new byte[in.readUnsignedShort()];
				in.readFully(p);
				if (op == DATA_LOGIN) {
					Integer kind = started.remove(ByteBuffer.wrap(p).getInt());
					send(out, DATA_LOGIN, new byte[] { (byte) (kind == null ? 1 : 0) });
					if (kind != null && kind == AUDIO_START)
						sendTone(out);
					else if (kind != null)
						listen(in);
					return;
				}
				ops.add(op);
				if (op == LOGIN) {
					logged = new String(p, StandardCharsets.UTF_8).equals(http.user + "\0" + http.password);
					send(out, LOGIN, new byte[] { (byte) (logged ? 0 : 1) });
				} else if (op == AUDIO_START || op == TALK_START) {
					int id = lastId.incrementAndGet();
					if (logged)
						started.put(id, op);
					send(out, op, logged ? ByteBuffer.allocate(5).put((byte) 0).putInt(id).array() : new byte[] { 1 });
				}
			}
		}
	}

	private void sendTone(OutputStream out) throws IOException {
		int[] st = { 0, 0 };
		for (int n = 0, packets = 0; packets < dropAfter; packets++) {
			byte[] packet = new byte[160];
			for (int i = 0; i < 320; i++, n++)
				packet[i / 2] |= encode(st, tone(n)) << (i % 2 == 0 ? 4 : 0);
			send(out, AUDIO_DATA, packet);
			pause(40);
		}
	}

	private void listen(DataInputStream in) throws IOException {
		int[] st = { 0, 0 };
		while (in.read() == SYNC) {
			int op = in.readUnsignedByte();
			byte[] p = new byte[in.readUnsignedShort()];
			in.readFully(p);
			for (int i = 0; op == TALK_DATA && i < p.length * 2; i++)
				heard.add((short) decode(st, (p[i / 2] >> (i % 2 == 0 ? 4 : 0)) & 15));
		}
	}

	private void passOn(Socket s, int first) throws IOException {
		try (Socket h = new Socket(StandInCamera.HOST, http.port())) {
			h.getOutputStream().write(first);
			daemon(() -> s.getInputStream().transferTo(h.getOutputStream()));
			h.getInputStream().transferTo(s.getOutputStream());
		}
	}

	private static void send(OutputStream out, int op, byte[] p) throws IOException {
		out.write(new byte[] { (byte) SYNC, (byte) op, (byte) (p.length >> 8), (byte) p.length });
		out.write(p);
		out.flush();
	}

	// ---- IMA ADPCM: st = {predicted sample, step index}

	private static final int[] STEPS = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41,
			45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337,
			371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
			2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493,
			10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };

	static int decode(int[] st, int code) {
		int step = STEPS[st[1]], mag = code & 7;
		int d = (step >> 3) + ((mag & 4) > 0 ? step : 0) + ((mag & 2) > 0 ? step >> 1 : 0) + ((mag & 1) > 0 ? step >> 2 : 0);
		st[0] = Math.max(-32768, Math.min(32767, st[0] + (code > 7 ? -d : d)));
		st[1] = Math.max(0, Math.min(88, st[1] + (mag < 4 ? -1 : 2 * mag - 6)));
		return st[0];
	}

	/** The code whose decoded sample comes closest to s. */
	static int encode(int[] st, int s) {
		int best = 0;
		for (int c = 1; c < 16; c++)
			if (Math.abs(decode(st.clone(), c) - s) < Math.abs(decode(st.clone(), best) - s))
				best = c;
		decode(st, best);
		return best;
	}

	// ---- multipart HTTP audio

	/**
	 * Serves multipart HTTP audio at path, to the right credentials: a 40 ms part of the tone in
	 * codec (PCM, MULAW or ALAW) every 40 ms, until the client goes away.
	 */
	public static void serveMultipart(StandInCamera cam, String path, int codec) {
		serve(cam, path, codec, true);
	}

	/** Serves the tone as one raw 16-bit PCM stream, with no parts, in real time. */
	public static void serveRaw(StandInCamera cam, String path) {
		serve(cam, path, PCM, false);
	}

	private static void serve(StandInCamera cam, String path, int codec, boolean multipart) {
		cam.handle(path, ex -> {
			if (!cam.authorized(ex))
				return;
			ex.getResponseHeaders().set("Content-Type", multipart ? "multipart/x-mixed-replace;boundary=audio" : "audio/basic");
			ex.getResponseHeaders().set("Connection", "close");
			ex.sendResponseHeaders(200, 0);
			OutputStream os = ex.getResponseBody();
			for (int n = 0;;) {
				ByteArrayOutputStream part = new ByteArrayOutputStream();
				for (int i = 0; i < 320; i++, n++) {
					int s = tone(n);
					if (codec == PCM) {
						part.write(s);
						part.write(s >> 8);
					} else
						part.write(codec == MULAW ? mulaw(s) : alaw(s));
				}
				if (multipart)
					os.write(("--audio\r\nContent-Type: audio/basic\r\nContent-Length: " + part.size() + "\r\n\r\n")
							.getBytes(StandardCharsets.US_ASCII));
				part.writeTo(os);
				if (multipart)
					os.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				os.flush();
				pause(40);
			}
		});
	}

	/** G.711 mu-law of a 16-bit sample. */
	static int mulaw(int s) {
		int sign = s < 0 ? 0x80 : 0;
		s = Math.min(Math.abs(s), 32635) + 0x84;
		int exp = 31 - Integer.numberOfLeadingZeros(s) - 7;
		return ~(sign | exp << 4 | (s >> (exp + 3)) & 15) & 0xff;
	}

	/** G.711 A-law of a 16-bit sample. */
	static int alaw(int s) {
		int sign = s < 0 ? 0 : 0x80;
		s = Math.min(Math.abs(s), 32767);
		int exp = Math.max(0, 31 - Integer.numberOfLeadingZeros(s) - 7);
		return (sign | exp << 4 | (s >> (exp == 0 ? 4 : exp + 3)) & 15) ^ 0x55;
	}

	private static void pause(int ms) throws IOException {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private interface Job {
		void run() throws IOException;
	}

	private static void daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (IOException e) {
				// the other side went away
			}
		}, "stand-in audio camera");
		t.setDaemon(true);
		t.start();
	}
}
