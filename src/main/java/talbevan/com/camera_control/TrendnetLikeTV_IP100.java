package talbevan.com.camera_control;

import android.os.Handler;

/**
 * Cameras that take their PTZ commands like the TV-IP100: each command is POSTed as a form
 * (PANTILTCONTROL.CGI with its fields).
 */
public class TrendnetLikeTV_IP100 extends CameraControl {

	public TrendnetLikeTV_IP100(CameraInfo camInfo, Handler handler) {
		super(camInfo, handler);
	}

	@Override
	protected void do_control(String cmd, String name) {
		do_control_post(cmd, name);
	}
}
