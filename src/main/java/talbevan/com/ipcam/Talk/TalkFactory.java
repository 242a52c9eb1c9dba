package talbevan.com.ipcam.Talk;

import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;

public class TalkFactory {
	// [audio]
	public static TalkClient newTalkClient(CameraInfo cam, Handler handler) { throw new UnsupportedOperationException("[audio]"); }
}
