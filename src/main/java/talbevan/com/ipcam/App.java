package talbevan.com.ipcam;

import android.app.Application;

import talbevan.com.ipcam.util.Utils;

/**
 * The start: sets the application context and initialises the lite build.
 */
public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Utils.context = getApplicationContext();
		Utils.Init_App(Utils.TALBEVAN_LITE, 0, null);
	}
}
