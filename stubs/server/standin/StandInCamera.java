package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for an IP camera on this machine: an HTTP server on loopback that checks the
 * camera's user and password, logs every request for the tests to read, and renders its own
 * frames. Each feature (snapshots, MJPEG, PTZ CGI, key logins, ...) registers its paths with
 * {@link #handle}. Tests and RunApp start it in-process.
 */
public class StandInCamera {
	public static final String HOST = "localhost";

	public volatile String user = "admin";
	public volatile String password = "1234";
	/** Request path and query of every request, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private int frameCount = 0;

	public StandInCamera() throws IOException {
		server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in camera");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The address a user types in as the camera's host. */
	public String url() {
		return "http://" + HOST;
	}

	public void handle(String path, HttpHandler handler) {
		server.createContext(path, exchange -> {
			log.add(exchange.getRequestURI().toString());
			try {
				handler.handle(exchange);
			} catch (IOException e) {
				// the app closed the connection
			} finally {
				exchange.close();
			}
		});
	}

	/** Serves a JPEG snapshot of the next frame at path, to the right credentials. */
	public void serveJpeg(String path, int w, int h) {
		handle(path, ex -> {
			if (authorized(ex))
				send(ex, 200, "image/jpeg", jpeg(nextFrame(w, h)));
		});
	}

	/**
	 * Serves an MJPEG stream (multipart/x-mixed-replace) at path, to the right credentials: a new
	 * frame every 100 ms until the client goes away.
	 */
	public void serveMjpeg(String path, int w, int h) {
		handle(path, ex -> {
			if (authorized(ex))
				streamMjpeg(ex, w, h);
		});
	}

	/** Answers with an MJPEG stream: a new frame every 100 ms until the client goes away. */
	public void streamMjpeg(HttpExchange ex, int w, int h) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=frame");
		ex.sendResponseHeaders(200, 0);
		OutputStream os = ex.getResponseBody();
		for (int i = 0; i < 3000; i++) {
			byte[] jpg = jpeg(nextFrame(w, h));
			os.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpg.length + "\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			os.write(jpg);
			os.write("\r\n".getBytes(StandardCharsets.US_ASCII));
			os.flush();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void unhandle(String path) {
		server.removeContext(path);
	}

	public void stop() {
		server.stop(0);
	}

	public List<String> logged(String prefix) {
		List<String> out = new ArrayList<String>();
		synchronized (log) {
			for (String s : log)
				if (s.startsWith(prefix))
					out.add(s);
		}
		return out;
	}

	public static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	/**
	 * True when the request carries this camera's user and password, as Basic auth or as one of
	 * the query forms cameras take (user/pwd, usr/pwd, user/password, username/password).
	 * Otherwise answers 401 and returns false.
	 */
	public boolean authorized(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			if (up.equals(user + ":" + password))
				return true;
		}
		Map<String, String> q = query(ex);
		String u = first(q, "user", "usr", "username", "loginuse");
		String p = first(q, "pwd", "password", "pass", "loginpas");
		if (user.equals(u) && password.equals(p))
			return true;
		ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
		send(ex, 401, "text/plain", "401 Unauthorized".getBytes(StandardCharsets.US_ASCII));
		return false;
	}

	private static String first(Map<String, String> q, String... keys) {
		for (String k : keys)
			if (q.containsKey(k))
				return q.get(k);
		return null;
	}

	public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.flush();
		}
	}

	public static void sendText(HttpExchange ex, String text) throws IOException {
		send(ex, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
	}

	/** The next frame: a coloured picture that differs from the one before. */
	public synchronized BufferedImage nextFrame(int w, int h) {
		return render(w, h, frameCount++);
	}

	/** Frame n: a background whose colour follows n, with a white square moving across it. */
	public static BufferedImage render(int w, int h, int n) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(frameColor(n));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		int s = Math.max(4, h / 4);
		g.fillRect((n * 8) % Math.max(1, w - s), (h - s) / 2, s, s);
		g.dispose();
		return img;
	}

	public static Color frameColor(int n) {
		Color[] colors = { new Color(200, 40, 40), new Color(40, 160, 40), new Color(40, 60, 200) };
		return colors[Math.floorMod(n, colors.length)];
	}

	public static byte[] jpeg(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
