package talbevan.com.ipcam.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Answers true to a touch event only when it completes a double tap.
 */
public class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {

	public DoubleTapGestureDetector() {
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}
}
