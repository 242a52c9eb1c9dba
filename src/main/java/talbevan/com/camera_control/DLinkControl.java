package talbevan.com.camera_control;

import android.os.Handler;

// [ptz]
public class DLinkControl extends CameraControl {

	public DLinkControl(CameraInfo camInfo, Handler handler) {
		super(camInfo, handler);
	}
}
