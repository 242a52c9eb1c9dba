package talbevan.com.camera_control;

import android.os.Handler;

/**
 * D-Link cameras other than the DCS-5300: the model's commands as they are.
 */
public class DLinkControl extends CameraControl {

	public DLinkControl(CameraInfo camInfo, Handler handler) {
		super(camInfo, handler);
	}
}
