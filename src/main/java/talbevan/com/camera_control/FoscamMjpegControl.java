package talbevan.com.camera_control;

import android.os.Handler;

/**
 * Foscam MJPEG cameras (decoder_control.cgi): a move runs until a stop command, so each move is
 * followed by the model's STOP.
 */
public class FoscamMjpegControl extends CameraControl {

	public FoscamMjpegControl(CameraInfo camInfo, Handler handler) {
		super(camInfo, handler);
	}

	@Override
	protected void move(String cmd, String name) {
		super.move(cmd, name);
		do_control_no_toast(STOP);
	}
}
