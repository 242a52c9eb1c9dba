/*
 * Loads the help page bundled in the app's assets folder into the layout's WebView when the
 * activity is created.
 */
package talbevan.com.ipcam;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import libs.ipcam.cameraapp.R;

/**
 * Shows the help page from the assets.
 */
public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_new);
		WebView web = (WebView) findViewById(R.id.webView1);
		web.loadUrl("file:///android_asset/help.htm");
	}
}
