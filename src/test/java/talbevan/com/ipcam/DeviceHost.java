package talbevan.com.ipcam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import libs.ipcam.cameraapp.R;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.util.Utils;

/**
 * Does what a phone does for the app and Robolectric does not by default: storage mounted, an
 * install time, launching from the launcher's intent and following started activities. Also the
 * steps the tests share: waiting on the main looper, reaching the grid, adding cameras.
 */
public class DeviceHost {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Mounts external storage and sets the package's install time to daysAgo days ago. */
	public static void boot(long daysAgo) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context c = context();
		PackageInfo info = shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName());
		info.firstInstallTime = System.currentTimeMillis() - daysAgo * 86400000L - 3600000L;
	}

	/** Starts the activity the manifest names as MAIN/LAUNCHER. */
	public static Activity launch() throws Exception {
		Context c = context();
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		return start(intent);
	}

	/**
	 * Builds, creates and resumes the activity an intent names; for the grid, waits until it has
	 * read its slots (its loading task runs in the background).
	 */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent).setup();
		Activity a = ctl.get();
		if (a instanceof MatrixActivity) {
			Field task = MatrixActivity.class.getDeclaredField("init_Camera_Task");
			task.setAccessible(true);
			until("the grid's slots", () -> {
				try {
					AsyncTask<?, ?, ?> t = (AsyncTask<?, ?, ?>) task.get(a);
					return t == null || t.getStatus() == AsyncTask.Status.FINISHED;
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			});
		}
		return a;
	}

	/** Starts the activity that `from` asked to start last. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
		return start(next);
	}

	/** Closes the start's hint (the box left unticked) and follows to the grid. */
	public static Activity closeHint(Activity hint) throws Exception {
		hint.findViewById(R.id.bt_close_hint).performClick();
		return follow(hint);
	}

	/** Boots a day after install, launches the app and closes the hint: the grid. */
	public static Activity grid() throws Exception {
		boot(1);
		return closeHint(launch());
	}

	/** Runs the main looper until ok holds, for at most 15 s, then asserts it. */
	public static void until(BooleanSupplier ok) throws InterruptedException {
		until(null, ok, 0);
	}

	/** The same, failing with "waited for " + what. */
	public static void until(String what, BooleanSupplier ok) throws InterruptedException {
		until(what, ok, 0);
	}

	/**
	 * The same, but each round also moves the main looper's clock 50 ms on, so that what the app
	 * posts with a delay (a reconnect after a refusal or a drop) comes due.
	 */
	public static void untilTicking(BooleanSupplier ok) throws InterruptedException {
		until(null, ok, 50);
	}

	private static void until(String what, BooleanSupplier ok, long tickMs) throws InterruptedException {
		for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
			if (tickMs > 0)
				ShadowLooper.idleMainLooper(tickMs, TimeUnit.MILLISECONDS);
			else
				ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(what == null ? null : "waited for " + what, ok.getAsBoolean());
	}

	/** A camera of the brand and model at url:port with the login; not stored yet. */
	public static Camera camera(String name, int brandId, String brandName, int modelId, String modelName, String url,
			int port, String user, String pass) {
		Camera c = new Camera();
		c.name = name;
		c.brand_id = brandId;
		c.brand_name = brandName;
		c.model_id = modelId;
		c.model_name = modelName;
		c.url = url;
		c.port = port;
		c.username = user;
		c.password = pass;
		return c;
	}

	/** Adds the camera to the camera list and shows it in the grid's slot (0: in none); returns its id. */
	public static int addCamera(Camera c, int slot) {
		Utils.dbHelperCameraList.insert_camera(c);
		int id = Utils.dbHelperCameraList.get_last_id_camera_list();
		if (slot > 0)
			Utils.dbHelperCameraList.insert_show_camera(slot, id);
		return id;
	}

	/** Writes a PNG of the activity's window to target/screens/<name>.png. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsoluteFile();
	}
}
