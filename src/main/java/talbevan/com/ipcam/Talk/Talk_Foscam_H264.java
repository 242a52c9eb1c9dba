package talbevan.com.ipcam.Talk;

/**
 * Sends the microphone's sound to a Foscam HD camera through the camera SDK.
 */
public class Talk_Foscam_H264 {

	public Talk_Foscam_H264() {
	}

	// [foscamhd]
	public void start() { throw new UnsupportedOperationException("[foscamhd]"); }
	public void stop() { throw new UnsupportedOperationException("[foscamhd]"); }
	public void startTalk(int id) { throw new UnsupportedOperationException("[foscamhd]"); }
	public void stopTalk() { throw new UnsupportedOperationException("[foscamhd]"); }
}
