/*
 * Parses an int with a fallback: null, empty or malformed text yields the default, e.g. " 42"
 * gives the default because no trimming is done.
 */
package talbevan.com.ipcam.util;

public class StringUtils {

    public static int parseInt(String s, int defaultValue) {
        int result = defaultValue;
        if (s == null || s.length() <= 0) return result;
        try {
            result = Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }
        return result;
    }

}
