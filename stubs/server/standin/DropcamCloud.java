package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Dropcam cloud: www.dropcam.com and nexusapi.dropcam.com (mapped to this machine
 * in stubs/hosts), HTTPS on port 443 with a self-signed key that the JDK's keytool makes at start.
 * POST /login/submit sets a session cookie for the right user name and password only; GET
 * /get_image?width=..&uuid=.. answers only with that cookie and only for the camera it knows,
 * with a frame it renders.
 */
public class DropcamCloud {
	private static final char[] PASS = "standin".toCharArray();
	public volatile String user = "watcher", password = "s3cret", uuid = "5fa7b539f5d87892";
	/** Path of every request, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final HttpsServer server;
	private int frames = 0;

	public DropcamCloud() throws Exception {
		File ks = File.createTempFile("dropcam", ".p12");
		ks.delete();
		ks.deleteOnExit();
		// The key pair is self-signed and made anew at each start, unlike the real service's
		// CA-issued certificate, so only a client that trusts this key will accept the connection.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "cloud", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=*.dropcam.com",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "standin")
				.redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, PASS);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = RedirectHost.bound(() -> HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0));
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in cloud");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/login/submit", ex -> answer(ex, "application/json", login(ex)));
		server.createContext("/get_image", ex -> answer(ex, "image/jpeg", image(ex)));
		server.start();
	}

	private void answer(HttpExchange ex, String type, byte[] body) throws IOException {
		if (body != null)
			StandInCamera.send(ex, 200, type, body);
		ex.close();
	}

	/** The answer's body, with the cookie set; null after answering 403. */
	private byte[] login(HttpExchange ex) throws IOException {
		log.add(ex.getRequestURI().toString());
		String u = null, p = null;
		for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String v = URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8);
			if (kv.startsWith("username="))
				u = v;
			else if (kv.startsWith("password="))
				p = v;
		}
		if (!user.equals(u) || !password.equals(p))
			return refuse(ex, 403);
		String session = UUID.randomUUID().toString();
		sessions.add(session);
		ex.getResponseHeaders().add("Set-Cookie", "website_2=" + session + "; Domain=.dropcam.com; Path=/");
		return "{\"status\": 0}".getBytes(StandardCharsets.US_ASCII);
	}

	private byte[] image(HttpExchange ex) throws IOException {
		log.add(ex.getRequestURI().toString());
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		boolean signedIn = false;
		for (String c : cookie == null ? new String[0] : cookie.split(";"))
			signedIn |= c.trim().startsWith("website_2=") && sessions.contains(c.trim().substring(10));
		if (!signedIn)
			return refuse(ex, 403);
		Map<String, String> q = StandInCamera.query(ex);
		if (!uuid.equals(q.get("uuid")))
			return refuse(ex, 404);
		int w = Integer.parseInt(q.get("width"));
		synchronized (this) {
			// Each answer is a frame rendered here from a running counter, not a camera picture,
			// and its height is three quarters of the width: width=640 gives 640x480.
			return StandInCamera.jpeg(StandInCamera.render(w, w * 3 / 4, frames++));
		}
	}

	private static byte[] refuse(HttpExchange ex, int code) throws IOException {
		StandInCamera.send(ex, code, "text/plain", ("refused " + code).getBytes(StandardCharsets.US_ASCII));
		return null;
	}

	public void stop() {
		server.stop(0);
	}
}
