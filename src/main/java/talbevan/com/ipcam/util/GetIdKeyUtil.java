/*
 * Obtains per-camera login tokens over HTTP and splices them into snapshot URLs. GetKey picks a
 * token fetcher by the placeholder name found in the URL, passes it host:port and the credentials,
 * and substitutes the token it gets back. Each fetcher builds its own client from
 * NetworkUtils.getNewHttpClient, sends a login request, and cuts the token out of the response
 * text between a fixed prefix and the next delimiter. The four token fetchers catch every
 * exception and report failure as null. getCookieDropcam instead posts a login form and hands back
 * the client's cookie store; no state is shared between calls.
 */
package talbevan.com.ipcam.util;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the id keys that some cameras need in their snapshot or video
 * requests.
 */
public class GetIdKeyUtil {

	/**
	 * Only the first placeholder name found is handled, in the order shown. The test looks for the
	 * bare name but the replacement targets the braced form, so a URL holding the name without
	 * braces triggers a login yet comes back unchanged. The URL is returned, not the key, and it
	 * is untouched when the fetcher yields null; a null URL throws.
	 */
	public static String GetKey(String URL_snapshot_, String cam_ip, int cam_port, String username, String pass) {
		String KEY = "";
		if (URL_snapshot_.contains("GeovisionKey")) {
			KEY = GetIdKeyGeoVision(cam_ip + ":" + cam_port, username, pass);
			if (KEY != null)
				URL_snapshot_ = URL_snapshot_.replace("{GeovisionKey}", KEY);
		} else if (URL_snapshot_.contains("NuvicoKey")) {
			KEY = GetSessionIdNuvico(cam_ip + ":" + cam_port, username, pass);
			if (KEY != null)
				URL_snapshot_ = URL_snapshot_.replace("{NuvicoKey}", KEY);
		} else if (URL_snapshot_.contains("PanasonicKey1")) {
			KEY = GetUIDPanasonic(cam_ip + ":" + cam_port, username, pass);
			if (KEY != null)
				URL_snapshot_ = URL_snapshot_.replace("{PanasonicKey1}", KEY);
		}

		return URL_snapshot_;
	}

	/**
	 * Logs in to a GeoVision camera and reads the IDKey from the login page.
	 * 
	 * @param URL_to_connect
	 *            : host and port of the camera
	 * @param id_
	 *            : UserName
	 * @param pwd_
	 *            : Password
	 * @return the IDKey, or null
	 */
	public static String GetIdKeyGeoVision(String URL_to_connect, String id_, String pwd_) {
		String key = null;
		DefaultHttpClient httpclient = null;
		try {
			httpclient = NetworkUtils.getNewHttpClient();
			HttpPost httppost = new HttpPost(URL_to_connect + "/webcam_login");
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id", id_));
			nameValuePairs.add(new BasicNameValuePair("pwd", pwd_));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			HttpParams http_params = new BasicHttpParams();
			// Two seconds bound both opening the connection and each socket read, so an absent
			// camera fails quickly and yields null; setParams replaces the client's parameters
			// with this fresh set.
			int timeoutMillis = 2000;
			HttpConnectionParams.setConnectionTimeout(http_params, timeoutMillis);
			HttpConnectionParams.setSoTimeout(http_params, timeoutMillis);
			HttpConnectionParams.setTcpNoDelay(http_params, true);
			httpclient.setParams(http_params);
			HttpResponse response = httpclient.execute(httppost);
			// HHP Post Response
			String result = EntityUtils.toString(response.getEntity());
			Utils.Log("String", result);
			// For a page holding "IDKey" name="IDKey" value="A1B2" the index moves past the prefix
			// and the next quote ends the key, giving A1B2; a page without the prefix gives null.
			String begin_String = "\"IDKey\" name=\"IDKey\" value=\"";
			int begin = result.indexOf(begin_String);
			if (begin < 0) {
				key = null;
			} else {
				begin += begin_String.length();
				int end = result.indexOf("\"", begin);
				// end is searched from begin, which is positive here, so this test only rejects
				// the -1 of a missing closing quote.
				if (end > 0)
					try {
						key = result.substring(begin, end);
					} catch (Exception e) {

					}
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		}
		return key;
	}

	/**
	 * Logs in to a Nuvico camera and returns its session id, or null.
	 */
	public static String GetSessionIdNuvico(String URL_to_connect, String id_, String pwd_) {
		String key = null;
		DefaultHttpClient httpclient = null;
		try {
			httpclient = NetworkUtils.getNewHttpClient();
			String base64coded_id = base64Encoder.base64Encode(id_);
			String base64coded_pwd = base64Encoder.base64Encode(pwd_);
			String query = "username=" + base64coded_id + "&password=" + "=" + base64coded_pwd;
			String url_ = URL_to_connect + "/login.cgi?" + query;
			HttpGet httpget = new HttpGet(url_);
			// Execute HTTP Get Request
			HttpParams http_params = new BasicHttpParams();
			int timeoutMillis = 2000;
			HttpConnectionParams.setConnectionTimeout(http_params, timeoutMillis);
			HttpConnectionParams.setSoTimeout(http_params, timeoutMillis);
			HttpConnectionParams.setTcpNoDelay(http_params, true);
			httpclient.setParams(http_params);
			HttpResponse response = httpclient.execute(httpget);
			// HHP Get Response
			String result = EntityUtils.toString(response.getEntity());
			// The reply must hold GRANT& followed by the session id and another &, e.g.
			// GRANT&7c21&ok yields 7c21; without the trailing & the key stays null.
			String begin_String = "GRANT&";
			int begin = result.indexOf(begin_String);
			if (begin < 0) {
				key = null;
			} else {
				begin += begin_String.length();

				int end = result.indexOf("&", begin);

				if (end > 0)
					try {
						key = result.substring(begin, end);
					} catch (Exception e) {
					}
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		}
		return key;
	}

	/**
	 * For some Panasonic cameras: reads the login key, logs in with the
	 * encoded credentials and returns the UID, or null.
	 */
	public static String GetUIDPanasonic(String URL_, String id_, String pwd_) {
		String sessionKey = null;
		DefaultHttpClient httpclient = null;
		try {
			httpclient = NetworkUtils.getNewHttpClient();

			// One client and one parameter set serve both requests below.
			HttpParams http_params = new BasicHttpParams();
			int timeoutMillis = 2000;
			HttpConnectionParams.setConnectionTimeout(http_params, timeoutMillis);
			HttpConnectionParams.setSoTimeout(http_params, timeoutMillis);
			HttpConnectionParams.setTcpNoDelay(http_params, true);
			httpclient.setParams(http_params);

			Random rand = new Random();
			// A random number from 0 to 9999 goes in TEMP, so the query differs from call to call.
			int randomInt = rand.nextInt(10000);
			HttpGet httpget1 = new HttpGet(URL_ + "/cgi-bin/start.cgi?UID=-1&TEMP=" + randomInt);
			HttpResponse response1 = httpclient.execute(httpget1);
			String result1 = EntityUtils.toString(response1.getEntity());

			String key;

			// The first page must contain strKey = "..."; the text up to the next quote is the
			// login key, and failing to find it returns null at once, before the second request.
			String begin_String1 = "strKey = \"";
			int begin1 = result1.indexOf(begin_String1);
			if (begin1 == -1) {
				return null;
			} else {
				begin1 += begin_String1.length();
				int end1 = result1.indexOf("\"", begin1);
				if (end1 > 0)
					try {
						key = result1.substring(begin1, end1);
					} catch (Exception e) {
						return null;
					}
				else
					return null;
			}
			// User name and password are each encoded against that key over 32 positions, giving
			// 64 hex digits apiece, and the key itself is sent back in KEY.
			String userkhmh = Utils.encodePanasonicWjNd(id_, key, 32);
			String passkhmh = Utils.encodePanasonicWjNd(pwd_, key, 32);
			String call = String.format("/cgi-bin/ulogin.cgi?USER=%1$s&PASS=%2$s&KEY=%3$s", userkhmh, passkhmh, key);
			Utils.Log("panasonic", call);
			String url_ = URL_ + call;
			HttpGet httpget = new HttpGet(url_);
			HttpResponse response = httpclient.execute(httpget);
			String result = EntityUtils.toString(response.getEntity());
			Utils.Log("pana1", result);
			// The UID runs from the first ?UID= to the next &; with no & after it, end is -1,
			// substring throws and the result is null.
			String begin_String = "?UID=";
			int begin = result.indexOf(begin_String);
			if (begin == -1) {
				sessionKey = null;
			} else {
				begin += begin_String.length();

				int end = result.indexOf("&", begin);

				try {
					sessionKey = result.substring(begin, end);
				} catch (Exception e) {
					sessionKey = null;
				}
			}
		} catch (ClientProtocolException e) {
			sessionKey = null;
		} catch (IOException e) {
			sessionKey = null;
		} catch (Exception e) {
			sessionKey = null;
		}
		return sessionKey;
	}

	/**
	 * Posts the same id/pwd form to /phoneinfo and reads the key from a ?IDKey=...& fragment, e.g.
	 * ?IDKey=55AA&x gives 55AA. No timeout parameters are set here, so the client's own settings
	 * apply; a missing & makes substring throw and leaves null.
	 */
	public static String GetIdKeyGeoVision2(String URL_to_connect, String id_, String pwd_) {
		String key = null;

		DefaultHttpClient httpclient = null;
		try {
			httpclient = NetworkUtils.getNewHttpClient();
			HttpPost httppost = new HttpPost(URL_to_connect + "/phoneinfo");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id", id_));
			nameValuePairs.add(new BasicNameValuePair("pwd", pwd_));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			String begin_String = "?IDKey=";
			int begin = result.indexOf(begin_String);
			if (begin == -1) {
				key = null;
			} else {
				begin += begin_String.length();
				int end = result.indexOf("&", begin);
				try {
					key = result.substring(begin, end);
				} catch (Exception e) {
				}
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		}
		return key;
	}

	/**
	 * Logs in to Dropcam and returns the session cookies.
	 * 
	 * @param id
	 * @param pwd
	 * @return the cookie store, or null on failure
	 */
	public static CookieStore getCookieDropcam(String id, String pwd) {
		DefaultHttpClient httpclient = NetworkUtils.getNewHttpClient();
		CookieStore cookieStore = null;
		HttpResponse response;
		String data;
		String url = "https://www.dropcam.com/login/submit";
		HttpPost post = new HttpPost(url);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", id));
			nameValuePairs.add(new BasicNameValuePair("password", pwd));
			nameValuePairs.add(new BasicNameValuePair("submit", ""));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpParams http_params = new BasicHttpParams();
			int timeoutMillis = 2000;
			HttpConnectionParams.setConnectionTimeout(http_params, timeoutMillis);
			HttpConnectionParams.setSoTimeout(http_params, timeoutMillis);
			HttpConnectionParams.setTcpNoDelay(http_params, true);
			httpclient.setParams(http_params);

			response = httpclient.execute(post);

			// The store is taken after the request whatever the response status, so a rejected
			// login still returns a non-null store with whatever cookies the server set; null
			// comes only from a caught exception.
			cookieStore = httpclient.getCookieStore();
			data = EntityUtils.toString(response.getEntity());
			// The body and cookie names go straight to android.util.Log, regardless of
			// Utils.DEBUG_MODE.
			Log.i("result", data);
			List<Cookie> cookies = cookieStore.getCookies();
			Log.i("cookies size", cookies.size() + "");
			for (int i = 0; i < cookies.size(); i++) {
				Log.i("cookies", cookies.get(i).getName());
			}
		} catch (ClientProtocolException e) {
			cookieStore = null;
		} catch (IOException e) {
			cookieStore = null;
		} catch (Exception e) {
			cookieStore = null;
		}
		return cookieStore;
	}

}
