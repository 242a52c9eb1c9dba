package talbevan.com.ipcam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import java.util.function.BooleanSupplier;

/**
 * Does what a phone does for the app and Robolectric does not by default: storage mounted, an
 * install time, launching from the launcher's intent and following started activities.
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
	public static Activity launch() throws ClassNotFoundException {
		Context c = context();
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		return start(intent);
	}

	/** Builds, creates and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent).setup();
		return ctl.get();
	}

	/** Starts the activity that `from` asked to start last. */
	public static Activity follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
		return start(next);
	}

	/** Runs the main looper until ok holds, for at most 15 s, then asserts it. */
	public static void until(BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(ok.getAsBoolean());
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
