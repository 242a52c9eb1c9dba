package talbevan.com.camera_control;

import android.os.Handler;

// [ptz]
public class FoscamMjpegControl extends CameraControl {

	public FoscamMjpegControl(CameraInfo camInfo, Handler handler) {
		super(camInfo, handler);
	}
}
