package talbevan.com.ipcam.Talk;

/**
 * Base for the talk clients, which send the microphone's sound to a camera.
 */
public class TalkClient implements Runnable {
	public boolean running = false;

	public void start() {
	}

	public void stop() {
	}

	@Override
	public void run() {
	}
}
