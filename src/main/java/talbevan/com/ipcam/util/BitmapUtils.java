package talbevan.com.ipcam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes frames to files.
 */
public class BitmapUtils {

	private static boolean write(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null)
			return false;
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The camera's last frame, shown while it connects next time. */
	public static void save_last_image(String path, Bitmap bitmap) {
		write(path, bitmap, Bitmap.CompressFormat.JPEG, 80);
	}

	/** Saves a thumbnail into the thumb folder; returns its name without folder and ".jpg". */
	public static String save_camera_thumb(Bitmap bitmap) {
		String name = "thumb_" + System.currentTimeMillis();
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 160, 120, true);
		write(FileUtils.get_thumb_folder() + "/" + name + ".jpg", thumb, Bitmap.CompressFormat.JPEG, 80);
		return name;
	}

	/** One frame of a recording. */
	public static void save_image_for_record(String path, Bitmap bitmap) {
		write(path, bitmap, Bitmap.CompressFormat.JPEG, 80);
	}

	/** The grid's screenshot. */
	public static void save_image_for_email(String path, Bitmap bitmap) {
		write(path, bitmap, Bitmap.CompressFormat.JPEG, 90);
	}

	/** A photo, as PNG, made known to the gallery. */
	public static void saveImage(Context context, String path, Bitmap bitmap) {
		if (write(path, bitmap, Bitmap.CompressFormat.PNG, 100))
			MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
