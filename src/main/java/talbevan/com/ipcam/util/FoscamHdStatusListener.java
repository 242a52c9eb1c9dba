package talbevan.com.ipcam.util;

import android.os.Handler;

/**
 * Hands the Foscam HD SDK's status codes to the full screen's status handler.
 */
public class FoscamHdStatusListener {

	public FoscamHdStatusListener() {
	}

	// [foscamhd]
	public void OnStatusCbk(int statusId, int arg1, int arg2, int arg3, int arg4, Handler handler) { throw new UnsupportedOperationException("[foscamhd]"); }
}
