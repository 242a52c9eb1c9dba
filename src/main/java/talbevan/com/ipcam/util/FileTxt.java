package talbevan.com.ipcam.util;

/**
 * The fps.txt file beside a recording's frames.
 */
public class FileTxt {
	// [full]
	public static void WriteFpsToFile(String fps, String folderPath) { throw new UnsupportedOperationException("[full]"); }
	public static int ReadFile(String path) { throw new UnsupportedOperationException("[full]"); }
}
