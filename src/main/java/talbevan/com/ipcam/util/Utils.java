/*
 * Process-wide static state: display settings, databases, the bitmap cache and the
 * edition-specific purchase setup all live in static fields. Init_App needs context set first; it
 * creates and opens the main database, fills AppName and APP_TYPE by edition, then opens the
 * camera list database, makes the memory cache and calls NetworkUtils.trust_https. getSettings
 * loads settings from the shared preferences file and asks dbHelper for the first group, so it
 * must follow Init_App; SetSettings writes the same keys back. Log prints only while DEBUG_MODE is
 * true.
 */
package talbevan.com.ipcam.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.ImageView;

import talbevan.com.cachebitmap.MemoryCache;
import talbevan.com.ipcam.Object.Brand;
import talbevan.com.ipcam.database.CameraListDatabase;
import talbevan.com.ipcam.database.DataBaseHelper;

import java.io.IOException;

public class Utils {
	public static Brand App_Brand;
	public static String AppName;

	public static final int RECORD_JPEG = 0;
	public static final int RECORD_MPEG = 1;

	public static int group = 0;
	public static boolean show_label = true;
	public static int bgr_color = 1;
	public static boolean keep_screen = true;
	public static boolean auto_full_mode = false;


	/**
	 * Current layout, MODE2 or MODE4; getSettings loads it with MODE4 as the default.
	 */
	public static int MODE = 4;
	public static final int MODE2 = 2;
	public static final int MODE4 = 4;

	// mode view video vs picture
	public static final int MODE_JPEG = 1;
	public static final int MODE_MJPEG = 2;
	public static int MODE_VIEW_CAMERA_MJPEG_JPEG = 1;
	// mode record video vs picture
	public static int MODE_RECORD = 0;

	public static ImageView.ScaleType SCALE_TYPE = ImageView.ScaleType.FIT_XY;

	/**
	 * Must be set before Init_App, set_database_version or get_database_version, which use it
	 * directly.
	 */
	public static Context context;

	public static DataBaseHelper dbHelper;
	public static CameraListDatabase dbHelperCameraList;

	public static MemoryCache memoryCache;

	public static boolean DEBUG_MODE = false;

	public Utils() {
	}

	// Encodes a credential with the camera's key, as hex, for Panasonic logins
	public static String encodePanasonicWjNd(String in, String stuffing, int total) {
		String sout = "";
		int khmh = 0;
		// Each of the total positions takes the next input char, or 0 once the input runs out, and
		// XORs it with the previous output byte from the second position on. For every key char it
		// then XORs and subtracts that char, and the low 8 bits become two hex digits, so the
		// result always has 2*total digits. With in "A" (65), key "B" (66), total 2: 65^66=3,
		// 3-66=-63, -63&0xFF=193 gives c1; then 0^193=193, 193^66=131, 131-66=65 gives 41, so
		// "c141".
		for (int i = 0; i < total; i++) {
			int c;
			if (i < in.length()) {
				c = in.charAt(i);
			} else {
				c = 0;
			}
			if (i != 0) {
				c = c ^ khmh;
			}
			for (int j = 0; j < stuffing.length(); j++) {
				int s_int = stuffing.charAt(j);
				c = c ^ s_int;
				c = c - s_int;
			}
			khmh = c & 0xFF;
			String two_chars = Integer.toHexString(khmh);
			// Pads bytes below 16 so every position is exactly two hex digits.
			if (khmh < 16) {
				sout += "0";
			}
			sout += two_chars;
		}
		return sout;
	}

	public static void getSettings(Context activity) {
		SharedPreferences sp = activity.getSharedPreferences("Talbevan",
				Context.MODE_PRIVATE);
		// Keys and defaults must match SetSettings, which uses the same spelling SHOW_LABLE.
		Utils.show_label = sp.getBoolean("SHOW_LABLE", true);
		Utils.keep_screen = sp.getBoolean("KEEP_SCREEN", true);
		Utils.auto_full_mode = sp.getBoolean("START_FULL_MODE", false);
		Utils.bgr_color = sp.getInt("BACKGROUND_COLOR", 1);
		Utils.MODE = sp.getInt("MODE_VIEW", MODE4);
		// Needs dbHelper, so calling this before Init_App throws a NullPointerException.
		Utils.group = Utils.dbHelper.get_first_group();
	}
	public static void SetSettings(Context activity) {
		SharedPreferences sp = activity.getSharedPreferences("Talbevan",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("SHOW_LABLE", Utils.show_label);
		e.putBoolean("KEEP_SCREEN", Utils.keep_screen);
		e.putBoolean("START_FULL_MODE", Utils.auto_full_mode);
		e.putInt("BACKGROUND_COLOR",Utils.bgr_color);
		e.putInt("MODE_VIEW", Utils.MODE);
		// apply writes in the background; the static fields already hold the values.
		e.apply();
	}

	public static void Log(String TAG, String string) {
		if (DEBUG_MODE)
			android.util.Log.e(TAG, string);
	}

	public static void set_database_version(int version){
		SharedPreferences sp = context.getSharedPreferences("Talbevan", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putInt("DATABASE_VERSION", version);
		e.apply();
	}
	public static int get_database_version() {
		SharedPreferences sp = context.getSharedPreferences("Talbevan",Context.MODE_PRIVATE);
		// Returns -1 when no version has been stored yet.
		return sp.getInt("DATABASE_VERSION", -1);
	}

	public static void set_is_purchase(Context activity) {
		SharedPreferences sp = activity
				.getSharedPreferences("Talbevan", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("IS_PURCHASE", true);
		e.apply();
	}

	public static void set_is_unpurchase(Context activity) {
		SharedPreferences sp = activity
				.getSharedPreferences("Talbevan", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("IS_PURCHASE", false);
		e.apply();
	}

	public static boolean get_purchase_status(Context activity) {
		SharedPreferences sp = activity.getSharedPreferences("Talbevan",
				Context.MODE_PRIVATE);
		// False until set_is_purchase runs, which Init_App does for the full editions.
		return sp.getBoolean("IS_PURCHASE", false);
	}

	/**
	 * Check if the device runs Honeycomb or later
	 *
	 * @return true when SDK >= 11
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static final int APP_TYPE_ALL_BRAND = 1;
	public static final int APP_TYPE_ONE_BRAND = 2;
	public static int APP_TYPE = 0;

	public static final int TALBEVAN_FULL = 1;
	public static final int TALBEVAN_SHARED = 2;
	public static final int TALBEVAN_LITE = 3;
	public static final int CAMVIEWER_SUITE = 4;

	public static final int CAMVIEWER_1BRAND_FULL = 5;
	public static final int CAMVIEWER_1BRAND_LITE = 6;


	public static final int IP_CAM_VIEWER = 7;
	public static final int IP_CAM_VIEWER_PANASONIC = 8;

	public static void Init_App(int APP_VERSION, int brand_id, String key) {
		dbHelper = new DataBaseHelper(context);
		try {
			dbHelper.CreateDataBase();
		} catch (IOException e1) {
			// A database that cannot be created stops the app with an Error, while a failed open
			// below is only printed and startup carries on.
			throw new Error("unable_to_create_database");
		}

		try {
			dbHelper.openDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Edition codes not listed leave AppName and APP_TYPE as they were.
		switch (APP_VERSION) {

		// Full editions mark themselves purchased on every start instead of configuring
		// UtilsPurchase.
		case TALBEVAN_FULL:
			AppName = "Talbevan";
			APP_TYPE = Utils.APP_TYPE_ALL_BRAND;


			set_is_purchase(context);
			break;
		case TALBEVAN_SHARED:
			AppName = "Talbevan";
			APP_TYPE = Utils.APP_TYPE_ALL_BRAND;
			UtilsPurchase.Init_purchased("fullversion");
			UtilsPurchase.set_key("BASE64_PUBLIC_KEY_PLACEHOLDER_1");
			break;

		case TALBEVAN_LITE:
			AppName = "Talbevan";
			APP_TYPE = APP_TYPE_ALL_BRAND;
			UtilsPurchase.Init_purchased("full_version");
			UtilsPurchase.set_key("BASE64_PUBLIC_KEY_PLACEHOLDER_2");
			break;

		case CAMVIEWER_SUITE:
			AppName = "IpcamSuite";
			APP_TYPE = APP_TYPE_ALL_BRAND;
			UtilsPurchase.Init_purchased("fullversion");
			UtilsPurchase.set_key("BASE64_PUBLIC_KEY_PLACEHOLDER_3");
			break;

		case CAMVIEWER_1BRAND_FULL:
			APP_TYPE = APP_TYPE_ONE_BRAND;
			// One-brand editions take AppName from the brand row read by brand_id from the
			// database just opened.
			App_Brand = dbHelper.get_app_brand(brand_id);
			AppName = App_Brand.name;

			set_is_purchase(context);
			break;
		case CAMVIEWER_1BRAND_LITE:
			APP_TYPE = APP_TYPE_ONE_BRAND;
			App_Brand = dbHelper.get_app_brand(brand_id);
			AppName = App_Brand.name;
			UtilsPurchase.Init_purchased("fullversion");
			// This edition takes its key from the caller instead of a fixed string.
			UtilsPurchase.set_key(key);
			break;
		case IP_CAM_VIEWER:
			AppName = "Ipcamviewer";
			APP_TYPE = APP_TYPE_ALL_BRAND;
			UtilsPurchase.Init_purchased("fullversion");
			UtilsPurchase
					.set_key("BASE64_PUBLIC_KEY_PLACEHOLDER_4");
			break;
		case IP_CAM_VIEWER_PANASONIC:
			APP_TYPE = APP_TYPE_ONE_BRAND;
			UtilsPurchase.Init_purchased("fullversion");
			App_Brand = dbHelper.get_app_brand(33);
			AppName = App_Brand.name;
			UtilsPurchase.set_key("BASE64_PUBLIC_KEY_PLACEHOLDER_4");
			break;
		}
		// Debug logging is forced off here, whatever it was before.
		DEBUG_MODE = false;
		dbHelperCameraList = new CameraListDatabase(context);
		dbHelperCameraList.open();
		memoryCache = new MemoryCache();
		NetworkUtils.trust_https();
	}
}
