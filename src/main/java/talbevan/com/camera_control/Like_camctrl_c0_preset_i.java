package talbevan.com.camera_control;

import android.os.Handler;

/**
 * Cameras with camctrl.cgi on channel 0 and presets recalled by index i; the model's commands
 * carry both, and a preset is added by name (ADDPRESET ends with "addpos=").
 */
public class Like_camctrl_c0_preset_i extends CameraControl {

	public Like_camctrl_c0_preset_i(CameraInfo camInfo, Handler handler) {
		super(camInfo, handler);
	}
}
