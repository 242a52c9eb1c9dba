package talbevan.com.ipcam.util;

import android.os.Handler;
import android.os.Message;

/**
 * Hands the Foscam HD SDK's status codes to the full screen's status handler, in msg.arg1.
 */
public class FoscamHdStatusListener {

	public FoscamHdStatusListener() {
	}

	public void OnStatusCbk(int statusId, int arg1, int arg2, int arg3, int arg4, Handler handler) {
		Message msg = handler.obtainMessage();
		msg.arg1 = statusId;
		handler.sendMessage(msg);
	}
}
