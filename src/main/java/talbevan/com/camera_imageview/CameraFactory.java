/*
 * Chooses the CameraImageView subclass for a camera by testing its CameraInfo model type, model
 * name and brand id in a fixed order. Callers use one of two creat overloads: the full one passes
 * a handler and reconnect count through, and the shorter one passes a null handler and a reconnect
 * count of zero, so views made that way send no handler messages.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;

import java.io.IOException;

public class CameraFactory {
	
	/**
	 * View modes passed through to every view; Create itself tests only TYPE_MODE_FULL, to choose
	 * between the two Foscam FI98 views.
	 */
	public static final int TYPE_MODE4 = 1, TYPE_MODE2 = 2,TYPE_MODE_FULL = 3, TYPE_MODE_IN_LIST = 4, TYPE_MODE_TEST = 5;
	
	public static CameraImageView creat(Context context, CameraInfo cameraInfoView, Handler handler, int position, int count_reconnect, final int mode_view) throws IOException, SocketException{		
		return Create(context, cameraInfoView, handler,position, count_reconnect, mode_view);
	};
	
	public static CameraImageView creat(Context context, CameraInfo cameraInfoView, int position,final int mode_view) throws IOException, SocketException{
		return Create(context, cameraInfoView, null, position, 0, mode_view);
	};
	private static CameraImageView Create(Context context, CameraInfo cameraInfoView,Handler handler, int position, int count_reconnect, final int mode_view) throws IOException, SocketException {
		// The first matching test wins, so a MODEL_TYPE of 10 gets the DVR view even for brand id
		// 92 or 54, a brand 92 camera named FI9821 gets the H264 view in full mode and the HD view
		// in any other mode, and anything unmatched falls back to plain MJPEG.
		return cameraInfoView.MODEL_TYPE == 10 ? 
						/*DVR*/  new CameraImageViewDVR(context, cameraInfoView, handler, position,  count_reconnect, mode_view) :
				cameraInfoView.MODEL_TYPE == 11 ? 
						/*Dropcam*/  new CameraImageViewDropcam(context, cameraInfoView, handler, position, count_reconnect, mode_view) :
				cameraInfoView.MODEL_NAME.equals("IK-WP41A") ? 
				         new CameraImaveViewToShibaIK_WP41A(context, cameraInfoView, handler, position, count_reconnect, mode_view) :
				cameraInfoView.BRAND.id == 92 && cameraInfoView.MODEL_NAME.contains("FI98") ?
						/*Foscam FI98**/ mode_view == TYPE_MODE_FULL ? 
						  new CameraImageViewFoscamH264(context, cameraInfoView, handler, position, count_reconnect, mode_view)
						:new CameraImageViewFoscamHD(context, cameraInfoView, handler, position, count_reconnect, mode_view)
				:cameraInfoView.BRAND.id == 54 || cameraInfoView.BRAND.id == 145	?
						/* Abus 62000 */ new CameraImageViewAbus62000(context, cameraInfoView, handler, position, count_reconnect, mode_view)
						:
				new CameraImageViewMjpeg(context, cameraInfoView, handler, position, count_reconnect, mode_view);
	}
}
