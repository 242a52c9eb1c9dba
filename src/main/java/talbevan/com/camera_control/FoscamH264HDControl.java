package talbevan.com.camera_control;

import android.os.Handler;

/**
 * Foscam HD cameras (CGIProxy.fcgi): moves and zooms run until stopped, so each move is followed
 * by the model's STOP and each zoom by its ZOOMSTOP.
 */
public class FoscamH264HDControl extends CameraControl {

	public FoscamH264HDControl(CameraInfo camInfo, Handler handler) {
		super(camInfo, handler);
	}

	@Override
	protected void move(String cmd, String name) {
		super.move(cmd, name);
		do_control_no_toast(STOP);
	}

	@Override
	public void DO_ZOOM_IN() {
		super.DO_ZOOM_IN();
		DO_STOP_ZOOM();
	}

	@Override
	public void DO_ZOOM_OUT() {
		super.DO_ZOOM_OUT();
		DO_STOP_ZOOM();
	}
}
