package talbevan.com.camera_control;

import android.os.Handler;

// [ptz]
public class TrendnetLikeTV_IP100 extends CameraControl {

	public TrendnetLikeTV_IP100(CameraInfo camInfo, Handler handler) {
		super(camInfo, handler);
	}
}
