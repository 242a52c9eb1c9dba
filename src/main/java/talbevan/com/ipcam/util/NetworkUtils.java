/*
 * Network helpers for camera requests: HTTPS that accepts any certificate and host name, an Apache
 * HttpClient factory, and HttpURLConnection calls for redirects and page bodies, all with 5-second
 * timeouts. trust_https changes the process-wide HttpsURLConnection defaults, so it affects every
 * HttpsURLConnection opened after it, including those made by get_location_redirect and
 * get_string_from_conection. getNewHttpClient builds its own TLS socket factory instead and does
 * not depend on trust_https. Each getNewHttpClient call creates a fresh client and connection
 * pool, and nothing here shares or caches them.
 */
package talbevan.com.ipcam.util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class NetworkUtils {

	/** Cameras use self-signed certificates: HTTPS trusts any certificate and host. */
	public static final TrustManager[] TRUST_ALL = { new X509TrustManager() {
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		// Returning without throwing is what accepts the chain; the client and server checks both
		// do nothing.
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}
	} };

	/**
	 * Only connections opened after this call pick up the new defaults. A failure is only printed,
	 * and the caller gets no signal.
	 */
	public static void trust_https() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, TRUST_ALL, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			// Host names are checked apart from the certificate chain, so they need their own
			// accept-all verifier.
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Five seconds, used as both the connect and the read timeout by every request in this class.
	 */
	private static final int TIME_OUT = 5 * 1000;

	/** Opens HTTPS sockets that trust any certificate. */
	private static class TrustAllSSLSocketFactory extends SSLSocketFactory {
		/**
		 * Runs after the super constructor and before the constructor body, so the context exists
		 * when init is called. getInstance throws a checked exception, which the constructor's
		 * throws clause allows.
		 */
		private final SSLContext sslContext = SSLContext.getInstance("TLS");

		TrustAllSSLSocketFactory(KeyStore truststore) throws Exception {
			super(truststore);
			sslContext.init(null, TRUST_ALL, new SecureRandom());
		}

		/**
		 * Both overrides make their sockets from the trust-all context rather than the truststore
		 * given to super; this form wraps a socket that is already connected.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/** An HTTP client for cameras: HTTPS trusts any certificate and host name. */
	public static DefaultHttpClient getNewHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
		// The socket timeout bounds each wait for data, so a stream that sends nothing for 5 s
		// fails even when it sent data earlier.
		HttpConnectionParams.setSoTimeout(params, TIME_OUT);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) gives an empty store, which super's constructor needs; the
			// overridden createSocket methods use the trust-all context instead.
			trustStore.load(null, null);
			SSLSocketFactory sf = new TrustAllSSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			registry.register(new Scheme("https", sf, 443));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The returned client owns this pool; releasing it is left to the caller.
		ClientConnectionManager ccm = new PoolingClientConnectionManager(registry);
		return new DefaultHttpClient(ccm, params);
	}

	/** GETs a camera URL with Basic credentials, and the session cookies when given. */
	public static HttpResponse send_gethttpclient_mjpeg_stream(String url, String user, String pass,
			CookieStore cookieStore) throws Exception {
		DefaultHttpClient client = getNewHttpClient();
		// A shared cookie store carries a login session's cookies into this request; null keeps
		// the client's own empty store.
		if (cookieStore != null)
			client.setCookieStore(cookieStore);
		// Credentials are set only for a non-empty user, and a null password becomes empty.
		// AuthScope.ANY lets them answer a challenge from any host or realm.
		if (user != null && user.length() > 0)
			client.getCredentialsProvider().setCredentials(AuthScope.ANY,
					new UsernamePasswordCredentials(user, pass == null ? "" : pass));
		// The response is returned with its entity unread; the caller reads the stream from it.
		return client.execute(new HttpGet(url));
	}

	/** Where the URL redirects to (scheme, host and port), or null when it does not. */
	public static URL get_location_redirect(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Without following, the 3xx response itself comes back, so its Location header can be
		// read.
		con.setInstanceFollowRedirects(false);
		con.setConnectTimeout(TIME_OUT);
		con.setReadTimeout(TIME_OUT);
		// Reading a header sends the request. Any response without Location, including a plain
		// 200, yields null, and network errors throw.
		String location = con.getHeaderField("Location");
		con.disconnect();
		if (location == null)
			return null;
		URL to = new URL(new URL(url), location);
		return new URL(to.getProtocol(), to.getHost(), to.getPort(), "");
	}

	/** The body of a camera page, fetched with Basic credentials. */
	public static String get_string_from_conection(String url, String user, String pass) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIME_OUT);
		con.setReadTimeout(TIME_OUT);
		// Basic credentials are sent up front, without waiting for a challenge; a null user or
		// pass is written as the text null.
		con.setRequestProperty("Authorization", "Basic " + base64Encoder.base64Encode(user + ":" + pass));
		StringBuilder sb = new StringBuilder();
		// For error statuses such as 401, getInputStream throws an IOException, so a refused login
		// comes back as an exception, not a body.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
			String line;
			// readLine drops line endings, so each line gets \n added back, the last one included.
			// Decoding uses the platform's default charset.
			while ((line = in.readLine()) != null)
				sb.append(line).append('\n');
		}
		return sb.toString();
	}
}
