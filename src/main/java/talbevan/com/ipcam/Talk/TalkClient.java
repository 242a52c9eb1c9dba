package talbevan.com.ipcam.Talk;

import android.media.AudioRecord;
import android.os.Handler;

/**
 * Base for the talk clients, which send the microphone's sound to a camera. Subclasses fill the
 * protected fields and override start, stop and run, which do nothing here.
 */
public class TalkClient implements Runnable {
	public volatile boolean running = false;
	protected String url;
	protected String username;
	protected String password;
	protected int port;
	protected Handler handler;
	protected AudioRecord record;

	public void start() {
	}

	public void stop() {
	}

	@Override
	public void run() {
	}
}
