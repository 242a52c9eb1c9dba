import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import libs.ipcam.cameraapp.R;
import standin.StandInCamera;
import talbevan.com.ipcam.DeviceHost;

/**
 * The app's start here: Robolectric is the host. Starts the stand-in camera, launches the app
 * from its launcher intent, closes the hint to reach the main grid, and writes a PNG of each
 * screen to target/screens/. Run it with: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class RunApp {

	@Test
	public void run() throws Exception {
		StandInCamera camera = new StandInCamera();
		System.out.println("stand-in camera at " + camera.url() + ":" + camera.port());
		DeviceHost.boot(1);
		Activity hint = DeviceHost.launch();
		ShadowLooper.idleMainLooper();
		System.out.println("screen: " + DeviceHost.screenshot(hint, "1-hint"));
		hint.findViewById(R.id.bt_close_hint).performClick();
		Activity grid = DeviceHost.follow(hint);
		ShadowLooper.idleMainLooper();
		System.out.println("screen: " + DeviceHost.screenshot(grid, "2-grid"));
		camera.stop();
	}
}
