/*
 * Encodes a string's default-charset bytes as one-line Base64, with no line breaks.
 */
package talbevan.com.ipcam.util;

import android.util.Base64;

public class base64Encoder {

	public static String base64Encode(String s) {
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}
}
