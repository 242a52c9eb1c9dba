package talbevan.com.camera_control;

import android.os.Handler;

// [ptz]
public class Like_camctrl_c0_preset_i extends CameraControl {

	public Like_camctrl_c0_preset_i(CameraInfo camInfo, Handler handler) {
		super(camInfo, handler);
	}
}
