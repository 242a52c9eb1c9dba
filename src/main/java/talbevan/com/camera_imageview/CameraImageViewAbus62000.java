/*
 * Abus 62000 view that keeps the parent's MJPEG stream handling and changes only how each frame is
 * read and stored in the cache.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.util.Utils;

import java.io.IOException;

/**
 * MJPEG view that reads frames with readJpegFrameAbus62000. The argument depends on the view mode:
 * 2 for full screen, 4 for list, 3 otherwise.
 */
public class CameraImageViewAbus62000 extends CameraImageViewMjpeg{

	public CameraImageViewAbus62000(Context context,
			CameraInfo cameraInfoView, Handler handler, int position,
			int count_reconnect, int mode_view) throws IOException,
			SocketException {
		super(context, cameraInfoView, handler, position, count_reconnect, mode_view);
	}

	@Override
	protected boolean readJpegBitmap() throws IOException {
		boolean stored;
		switch (mode_view) {
		case CameraFactory.TYPE_MODE_FULL:
			stored = Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrameAbus62000(2));
			break;
		case CameraFactory.TYPE_MODE_IN_LIST:
			stored = Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrameAbus62000(4));
			break;
		// Covers TYPE_MODE4, TYPE_MODE2 and TYPE_MODE_TEST, the remaining modes defined in
		// CameraFactory.
		default:
			stored = Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrameAbus62000(3));
			break;
		}
		return stored;
	}
}
