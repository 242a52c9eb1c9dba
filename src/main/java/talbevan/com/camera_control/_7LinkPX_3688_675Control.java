/*
 * Camera control for one model that reuses the Foscam MJPEG parent for each pan and zoom command
 * and, right after every parent call, sends a second decoder_control.cgi request from its own
 * fields through do_control_no_toast, so each press produces two requests in a fixed order.
 */
package talbevan.com.camera_control;

import android.os.Handler;

import talbevan.com.ipcam.util.Utils;

public class _7LinkPX_3688_675Control extends FoscamMjpegControl {
	
	/**
	 * Each of these fields belongs to one override below, which sends it only after the parent's
	 * command for the same move has been issued.
	 */
	private String STOP_LEFT         = "decoder_control.cgi?command=5";
	private String STOP_RIGHT        = "decoder_control.cgi?command=7";
	private String STOP_UP           = "decoder_control.cgi?command=1";
	private String STOP_DOW          = "decoder_control.cgi?command=3";
	private String STOP_ZOOM_IN 	 = "decoder_control.cgi?command=17";
	private String STOP_ZOOM_OUT	 = "decoder_control.cgi?command=19";

	public _7LinkPX_3688_675Control(CameraInfo camera, Handler hanler) {
		super(camera, hanler);
	}

	@Override
	public void PAN_LEFT() {
		super.PAN_LEFT();
		Utils.Log("PAN_LEFT", "PAN_LEFT");
		do_control_no_toast(STOP_LEFT);
	}
	@Override
	public void PAN_RIGHT() {
		super.PAN_RIGHT();
		do_control_no_toast(STOP_RIGHT);
	}
	@Override
	public void PAN_UP() {
		super.PAN_UP();
		do_control_no_toast(STOP_UP);
	}
	@Override
	public void PAN_DOWN() {
		super.PAN_DOWN();
		do_control_no_toast(STOP_DOW);
	}
	
	@Override
	public void DO_ZOOM_IN() {
		super.DO_ZOOM_IN();
		do_control_no_toast(STOP_ZOOM_IN);
	}

	@Override
	public void DO_ZOOM_OUT() {
		super.DO_ZOOM_OUT();
		do_control_no_toast(STOP_ZOOM_OUT);
	}
	
}
