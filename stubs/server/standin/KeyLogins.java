package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the login pages of cameras whose picture paths need a key: GeoVision (POST
 * /webcam_login gives an IDKey), Nuvico (/login.cgi gives a session) and Panasonic
 * (/cgi-bin/start.cgi gives a login key, /cgi-bin/ulogin.cgi the UID), on a {@link StandInCamera}.
 * Each checks the camera's user and password in the form the app sends them and issues a key of
 * its own; the picture paths answer only with a key it issued.
 */
public class KeyLogins {
	public static final int W = 352, H = 288;
	private final StandInCamera cam;
	private final Set<String> keys = ConcurrentHashMap.newKeySet();
	private final Set<String> loginKeys = ConcurrentHashMap.newKeySet();

	public KeyLogins(StandInCamera cam) {
		this.cam = cam;
	}

	private static String issue(Set<String> to) {
		String k = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		to.add(k);
		return k;
	}

	/** The user and password come as a url-encoded form: id and pwd. */
	public void geovision() {
		cam.handle("/webcam_login", ex -> {
			Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
			String page = "<html><body><form action=\"/cgi-bin/view\">";
			if (cam.user.equals(f.get("id")) && cam.password.equals(f.get("pwd")))
				page += "<input type=\"hidden\" id=\"IDKey\" name=\"IDKey\" value=\"" + issue(keys) + "\">";
			StandInCamera.send(ex, 200, "text/html", (page + "</form></body></html>").getBytes(StandardCharsets.UTF_8));
		});
		pictures("/PictureCatch.cgi", "/VideoStream.cgi", "IDKey");
	}

	/** The user and password come Base64-coded; the password's value starts with an extra '='. */
	public void nuvico() {
		cam.handle("/login.cgi", ex -> {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery(), false);
			boolean ok = cam.user.equals(base64(q.get("username"))) && cam.password.equals(base64(q.get("password")));
			StandInCamera.sendText(ex, ok ? "GRANT&" + issue(keys) + "&" : "DENY&");
		});
		pictures("/cgi-bin/jpeg.cgi", "/cgi-bin/mjpeg.cgi", "session");
	}

	/** The user and password come encoded with the login key that start.cgi gave. */
	public void panasonic() {
		cam.handle("/cgi-bin/start.cgi", ex -> StandInCamera.sendText(ex,
				"<script>var strKey = \"" + issue(loginKeys) + "\";</script>"));
		cam.handle("/cgi-bin/ulogin.cgi", ex -> {
			Map<String, String> q = StandInCamera.query(ex);
			String k = q.get("KEY");
			boolean ok = k != null && loginKeys.remove(k) && encode(cam.user, k).equals(q.get("USER"))
					&& encode(cam.password, k).equals(q.get("PASS"));
			StandInCamera.sendText(ex, ok ? "<a href=\"/ViewerFrame?UID=" + issue(keys) + "&Mode=Motion\">" : "Login failed");
		});
		pictures("/SnapshotJPEG", "/nphMotionJpeg", "UID");
	}

	/**
	 * The camera's encoding of a credential: 32 characters (zero padded), each XORed with the
	 * encoded one before it, then XORed with and reduced by each character of the key in turn; as
	 * two hex digits a byte.
	 */
	static String encode(String s, String key) {
		StringBuilder out = new StringBuilder();
		int prev = 0;
		for (int i = 0; i < 32; i++) {
			int c = (i < s.length() ? s.charAt(i) : 0) ^ prev;
			for (char k : key.toCharArray())
				c = ((c ^ k) - k) & 0xFF;
			prev = c;
			out.append(String.format("%02x", c));
		}
		return out.toString();
	}

	private static String base64(String v) {
		try {
			return v == null ? null : new String(Base64.getDecoder().decode(v.replaceFirst("^=+", "")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** name=value pairs split at the first '=' of each; the values url-decoded when so sent. */
	private static Map<String, String> form(String raw, boolean urlEncoded) {
		Map<String, String> m = new ConcurrentHashMap<String, String>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(kv.substring(0, i), urlEncoded ? URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8) : kv.substring(i + 1));
		}
		return m;
	}

	private void pictures(String jpeg, String mjpeg, String keyName) {
		cam.handle(jpeg, ex -> {
			if (keyed(ex, keyName))
				StandInCamera.send(ex, 200, "image/jpeg", StandInCamera.jpeg(cam.nextFrame(W, H)));
		});
		cam.handle(mjpeg, ex -> {
			if (keyed(ex, keyName))
				cam.streamMjpeg(ex, W, H);
		});
	}

	private boolean keyed(HttpExchange ex, String keyName) throws IOException {
		if (keys.contains(StandInCamera.query(ex).get(keyName)))
			return true;
		StandInCamera.send(ex, 403, "text/plain", "no valid key".getBytes(StandardCharsets.US_ASCII));
		return false;
	}
}
