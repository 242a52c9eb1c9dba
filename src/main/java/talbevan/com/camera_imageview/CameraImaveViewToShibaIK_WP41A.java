/*
 * Camera view for one Toshiba model that keeps the inherited MJPEG and JPEG loops but swaps in the
 * model's own frame decoders, sized by the view mode. Each read stores the decoded frame in the
 * shared cache under KEY_BITMAP and returns what putBitmap returns, which the loops treat as
 * success or failure.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.util.Utils;

import java.io.IOException;

public class CameraImaveViewToShibaIK_WP41A extends CameraImageViewMjpeg {
	
	public CameraImaveViewToShibaIK_WP41A(Context context,
			CameraInfo cameraInfoView, Handler handler, int position,
			int count_reconnect, int mode_view) throws IOException,
			SocketException {
		super(context, cameraInfoView, handler, position, count_reconnect,
				mode_view);
		
	}
	
	@Override
	protected boolean readMjpegBitmap() throws IOException {
		
		// Full screen decodes at 640x480, a list thumbnail at 160x120, and any other mode at
		// 480x360.
		switch (mode_view) {
		case CameraFactory.TYPE_MODE_FULL:
			return Utils.memoryCache.putBitmap(
					KEY_BITMAP,
					instream.readMjpegFrame_toshiba_IK_WP41A(
							640,
							480));

		case CameraFactory.TYPE_MODE_IN_LIST:
			return Utils.memoryCache.putBitmap(
					KEY_BITMAP,
					instream.readMjpegFrame_toshiba_IK_WP41A(
							160,
							120));

		default:
			return Utils.memoryCache.putBitmap(
					KEY_BITMAP,
					instream.readMjpegFrame_toshiba_IK_WP41A(
							480,
							360));
		}

	}
	
	@Override
	protected boolean readJpegBitmap() throws IOException {
		
		// Uses the same size table as readMjpegBitmap(), so both paths cache frames of matching
		// size for a given mode.
		switch (mode_view) {
		case CameraFactory.TYPE_MODE_FULL:
			return Utils.memoryCache.putBitmap(
					KEY_BITMAP,
					instream.readJpegFrame_toshiba_IK_WP41A(
							640,
							480));

		case CameraFactory.TYPE_MODE_IN_LIST:
			return Utils.memoryCache.putBitmap(
					KEY_BITMAP,
					instream.readJpegFrame_toshiba_IK_WP41A(
							160,
							120));

		default:
			return Utils.memoryCache.putBitmap(
					KEY_BITMAP,
					instream.readJpegFrame_toshiba_IK_WP41A(
							480,
							360));
		}

	}

}
