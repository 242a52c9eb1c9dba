package talbevan.com.camera_control;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a camera's PTZ and other commands. A command string of "" means the camera lacks it.
 */
public class CameraControl {
	public String LEFT = "", ZOOMIN = "", SETPRESET1 = "", ADDPRESET = "", FOCUSAUTO = "", FOCUSMINUS = "",
			FOCUSPLUS = "", BRIGHTPLUS = "", LIGHTON = "", SCANHO = "", SCANVE = "", HOME = "";
	public String PRESET1 = "", PRESET2 = "", PRESET3 = "", PRESET4 = "", PRESET5 = "", PRESET6 = "",
			PRESET7 = "", PRESET8 = "";
	public List<String> list_more_control_name = new ArrayList<String>();
	public List<String> list_more_control_command = new ArrayList<String>();
	protected CameraInfo camInfo;
	protected Handler handler;

	public CameraControl(CameraInfo camInfo, Handler handler) {
		this.camInfo = camInfo;
		this.handler = handler;
	}

	// [ptz]
	public void PAN_UP() { throw new UnsupportedOperationException("[ptz]"); }
	public void PAN_DOWN() { throw new UnsupportedOperationException("[ptz]"); }
	public void PAN_LEFT() { throw new UnsupportedOperationException("[ptz]"); }
	public void PAN_RIGHT() { throw new UnsupportedOperationException("[ptz]"); }
	public void DO_ZOOM_IN() { throw new UnsupportedOperationException("[ptz]"); }
	public void DO_ZOOM_OUT() { throw new UnsupportedOperationException("[ptz]"); }
	public void DO_STOP_ZOOM() { throw new UnsupportedOperationException("[ptz]"); }
	public void SET_PRESET_1() { throw new UnsupportedOperationException("[ptz]"); }
	public void SET_PRESET_2() { throw new UnsupportedOperationException("[ptz]"); }
	public void SET_PRESET_3() { throw new UnsupportedOperationException("[ptz]"); }
	public void SET_PRESET_4() { throw new UnsupportedOperationException("[ptz]"); }
	public void SET_PRESET_5() { throw new UnsupportedOperationException("[ptz]"); }
	public void SET_PRESET_6() { throw new UnsupportedOperationException("[ptz]"); }
	public void SET_PRESET_7() { throw new UnsupportedOperationException("[ptz]"); }
	public void SET_PRESET_8() { throw new UnsupportedOperationException("[ptz]"); }
	public void GO_PRESET_1() { throw new UnsupportedOperationException("[ptz]"); }
	public void GO_PRESET_2() { throw new UnsupportedOperationException("[ptz]"); }
	public void GO_PRESET_3() { throw new UnsupportedOperationException("[ptz]"); }
	public void GO_PRESET_4() { throw new UnsupportedOperationException("[ptz]"); }
	public void GO_PRESET_5() { throw new UnsupportedOperationException("[ptz]"); }
	public void GO_PRESET_6() { throw new UnsupportedOperationException("[ptz]"); }
	public void GO_PRESET_7() { throw new UnsupportedOperationException("[ptz]"); }
	public void GO_PRESET_8() { throw new UnsupportedOperationException("[ptz]"); }
	public void DO_AUTO_FOCUS() { throw new UnsupportedOperationException("[ptz]"); }
	public void DO_FOCUS_PLUS() { throw new UnsupportedOperationException("[ptz]"); }
	public void DO_FOCUS_MINUS() { throw new UnsupportedOperationException("[ptz]"); }
	public void DO_BRIGHT_MINUS() { throw new UnsupportedOperationException("[ptz]"); }
	public void DO_BRIGHT_PLUS() { throw new UnsupportedOperationException("[ptz]"); }
	public void TURN_LIGHT_ON() { throw new UnsupportedOperationException("[ptz]"); }
	public void TURN_LIGHT_OFF() { throw new UnsupportedOperationException("[ptz]"); }
	public void DO_SCAN_HORZ() { throw new UnsupportedOperationException("[ptz]"); }
	public void DO_SCAN_VERT() { throw new UnsupportedOperationException("[ptz]"); }
	public void GO_HOME() { throw new UnsupportedOperationException("[ptz]"); }
	public void DO_MORE(int index) { throw new UnsupportedOperationException("[ptz]"); }
	public void ADD_PRESET(String name) { throw new UnsupportedOperationException("[ptz]"); }
	public boolean isHasControl() { throw new UnsupportedOperationException("[ptz]"); }
	protected void load_done() { throw new UnsupportedOperationException("[ptz]"); }
	protected void do_control(String cmd, String name) { throw new UnsupportedOperationException("[ptz]"); }
	protected void do_control_post(String cmd, String name) { throw new UnsupportedOperationException("[ptz]"); }
	protected void do_control_no_toast(String cmd) { throw new UnsupportedOperationException("[ptz]"); }
}
