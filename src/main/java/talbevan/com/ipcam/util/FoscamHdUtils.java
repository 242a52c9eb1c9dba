package talbevan.com.ipcam.util;

import android.net.Uri;

import talbevan.com.camera_control.CameraInfo;

/**
 * CGI settings of a Foscam HD camera.
 */
public class FoscamHdUtils {

	/** The sub stream as MJPEG (format 1), which the camera's MJPEG path streams. */
	public static void set_sub_streamtype(CameraInfo cam) {
		send_cgi(cam, "setSubStreamFormat&format=1");
	}

	/** Snapshots at low quality (0), which are smaller to fetch. */
	public static void set_snap_quality_low(CameraInfo cam) {
		send_cgi(cam, "setSnapConfig&snapQuality=0");
	}

	private static void send_cgi(CameraInfo cam, String cmd) {
		try {
			NetworkUtils.get_string_from_conection(cam.URL + ":" + cam.PORT + "/cgi-bin/CGIProxy.fcgi?cmd=" + cmd
					+ "&usr=" + Uri.encode(cam.USER) + "&pwd=" + Uri.encode(cam.PASS), cam.USER, cam.PASS);
		} catch (Exception e) {
			Utils.Log("FoscamHdUtils", cmd + ": " + e);
		}
	}
}
