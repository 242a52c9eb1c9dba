package talbevan.com.ipcam.util;

import android.os.Environment;

import java.io.File;

/**
 * The folders the app keeps its pictures, thumbnails and recordings in.
 */
public class FileUtils {

	public static boolean isSDMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static File folder(File parent, String name) {
		File f = new File(parent, name);
		f.mkdirs();
		return f;
	}

	private static File root() {
		return folder(Environment.getExternalStorageDirectory(), Utils.AppName);
	}

	/** Screenshots and photos; the app's files folder when no storage is mounted. */
	public static String getFolderSave() {
		if (!isSDMounted())
			return folder(Utils.context.getFilesDir(), "SaveImages").getAbsolutePath();
		return folder(root(), "SaveImages").getAbsolutePath();
	}

	public static String get_thumb_folder() {
		return folder(Utils.context.getFilesDir(), "Thumbs").getAbsolutePath();
	}

	public static File getFolderRootRecord() {
		return folder(root(), "Record");
	}
}
