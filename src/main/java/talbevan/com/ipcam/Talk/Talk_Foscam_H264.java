/*
 * start runs a thread that loops until stop; startTalk opens the microphone and the SDK's talk for
 * an id, and while talking the loop reads chunks and passes them to FSApi.sendTalkData, otherwise
 * it sleeps.
 */
package talbevan.com.ipcam.Talk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ipc.sdk.FSApi;

/**
 * Sends the microphone's sound to a Foscam HD camera through the camera SDK: 8 kHz mono 16-bit
 * PCM, from startTalk until stopTalk, while the thread that start() runs is alive.
 */
public class Talk_Foscam_H264 implements Runnable {

	private AudioRecord mAudioRecord;
	private volatile boolean isThreadRun = false, isTalking = false;
	private int id = 0;

	public Talk_Foscam_H264() {
	}

	public void start() {
		isThreadRun = true;
		new Thread(this).start();
	}

	public void stop() {
		stopTalk();
		isThreadRun = false;
	}

	public synchronized void startTalk(int id) {
		this.id = id;
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2);
		mAudioRecord.startRecording();
		FSApi.startTalk(id);
		isTalking = true;
	}

	public synchronized void stopTalk() {
		// stop calls this too, so a second call returns here instead of stopping the record again.
		if (!isTalking)
			return;
		isTalking = false;
		mAudioRecord.stop();
		mAudioRecord.release();
		FSApi.stopTalk(id);
	}

	@Override
	public void run() {
		// 640 bytes are 320 16-bit samples, 40 ms at 8 kHz.
		byte[] buffer = new byte[640];
		while (isThreadRun) {
			int n = 0;
			// Reading under the lock keeps stopTalk from releasing the AudioRecord mid-read.
			synchronized (this) {
				if (isTalking)
					n = mAudioRecord.read(buffer, 0, buffer.length);
			}
			if (n > 0) {
				FSApi.sendTalkData(buffer, n, id);
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
