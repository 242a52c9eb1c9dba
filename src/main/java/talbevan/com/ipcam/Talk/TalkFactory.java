package talbevan.com.ipcam.Talk;

import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;

public class TalkFactory {
	// Talk is offered for AUDIO_ID 3 only, the Foscam TCP protocol, so it gets the Foscam talk
	// client.
	public static TalkClient newTalkClient(CameraInfo cam, Handler handler) {
		return new TalkFoscamNew(cam, handler);
	}
}
