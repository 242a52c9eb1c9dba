package talbevan.com.camera_control;

import android.os.Handler;

// [ptz]
public class FoscamH264HDControl extends CameraControl {

	public FoscamH264HDControl(CameraInfo camInfo, Handler handler) {
		super(camInfo, handler);
	}
}
