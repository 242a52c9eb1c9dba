/*
 * Carries a string to an Android Handler: sendMessage puts the text in the message Bundle under
 * the key msg and sets what to one of the codes declared here, so a receiver can read it back with
 * getData().getString("msg").
 */
package talbevan.com.ipcam.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class HandlerUtil {
	// ########SPECIAL MESSAGE#################
	public static final int RESULT_CONTROL = 1;
	/**
	 * Codes 0 to 9 are each used once; receivers can tell messages apart only by these values, so
	 * a new code must not reuse one.
	 */
	public static final int CHANGE_IMAGE_BUTTON_PAN = 0;
	public static final int CHANGE_TEXT_LABEL_RED = 2;
	public static final int CHANGE_TEXT_LABEL_WHITE = 3;
	public static final int LOAD_CONTROL_DONE = 4;
	public static final int SAVE_ABLE = 5;
	public static final int LOAD_PRESET_DONE = 6;
	public static final int RECORD_ABLE = 7;
	public static final int STOP_AUDIO = 8;
	public static final int STOP_TALK = 9;

	// ########################################
	public static void sendMessage(Handler handler, String message, int what) {
		// A null handler makes the call a no-op rather than throwing.
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = what;
		Bundle b = new Bundle();
		b.putString("msg", message);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
