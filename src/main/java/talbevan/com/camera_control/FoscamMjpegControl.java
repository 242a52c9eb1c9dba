package talbevan.com.camera_control;

import android.os.Handler;

/**
 * Foscam MJPEG cameras: the model's decoder_control.cgi commands, sent as they are.
 */
public class FoscamMjpegControl extends CameraControl {

	public FoscamMjpegControl(CameraInfo camInfo, Handler handler) {
		super(camInfo, handler);
	}
}
