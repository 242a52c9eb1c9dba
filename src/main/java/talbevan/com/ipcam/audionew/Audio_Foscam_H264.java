/*
 * Polls audio from the FSApi SDK for the stream id given at construction and writes it to an 8 kHz
 * mono 16-bit AudioTrack. start() creates and plays the track, then runs run() on a new thread.
 * run() loops while isThreadRun is set, writing each non-empty block and sleeping 10 ms when none
 * is ready. stop() stops and releases the track and ends the loop.
 */
package talbevan.com.ipcam.audionew;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ipc.sdk.AVStreamData;
import com.ipc.sdk.FSApi;

import talbevan.com.ipcam.util.Utils;

public class Audio_Foscam_H264 implements Runnable {

    /**
     * One buffer reused for every poll; each getAudioStreamData call overwrites its data and
     * dataLen.
     */
    private AVStreamData audioStreamData = new AVStreamData();
    private AudioTrack mAudioTrack;
    private boolean hasPlayStart = false;
    /**
     * Starts true and only stop() clears it, so a thread started after stop() leaves its loop at
     * once.
     */
    private volatile boolean isThreadRun = true;
    private int id = 0;

    public Audio_Foscam_H264(int id) {
        this.id = id;
    }

    public void start() {
        int minbufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minbufferSize * 2,
                AudioTrack.MODE_STREAM);
        mAudioTrack.play();
        hasPlayStart = true;
        new Thread(this).start();
    }

    public void stop() {
        // The flag keeps a second stop(), or one made before start(), from touching a track that
        // is already released or was never made.
        if (hasPlayStart) {
            hasPlayStart = false;
            mAudioTrack.stop();
            mAudioTrack.release();
        }
        isThreadRun = false;
    }

    @Override
    public void run() {
        while (isThreadRun) {
            try {
                // A failed poll retries at once, with no sleep.
                FSApi.getAudioStreamData(audioStreamData, this.id);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            Utils.Log("audio", "" + audioStreamData.dataLen);
            if (audioStreamData.dataLen > 0) {
                try {
                    mAudioTrack.write(audioStreamData.data, 0, audioStreamData.dataLen);
                    Utils.Log("mAudioTrack", "mAudioTrack");
                } catch (Exception e) {
                }
            } else {
                // Nothing is ready, so a 10 ms sleep keeps the poll from spinning.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
