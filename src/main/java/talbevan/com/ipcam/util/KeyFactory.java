/*
 * getKey1 returns null for any package name, and the constructor does nothing.
 */
package talbevan.com.ipcam.util;

public class KeyFactory {
	public KeyFactory() {}

	public String getKey1(String _package) {
		return null;
	}
}
