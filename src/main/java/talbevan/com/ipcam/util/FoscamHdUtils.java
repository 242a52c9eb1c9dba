package talbevan.com.ipcam.util;

import talbevan.com.camera_control.CameraInfo;

/**
 * CGI settings of a Foscam HD camera.
 */
public class FoscamHdUtils {
	// [foscamhd]
	public static void set_sub_streamtype(CameraInfo cam) { throw new UnsupportedOperationException("[foscamhd]"); }
	public static void set_snap_quality_low(CameraInfo cam) { throw new UnsupportedOperationException("[foscamhd]"); }
}
