/*
 * Plays audio from an RTSP url through the native FFmpegAudio player. start() creates an 8 kHz
 * mono 16-bit AudioTrack, hands it to the player and launches run(), which initializes the player
 * with the url and starts playback on that thread. stop() finishes the player, then flushes and
 * stops the track.
 */
package talbevan.com.ipcam.audionew;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import talbevan.com.nativelibs.FFmpegAudio;

public class AudioVideo extends AudioClient implements Runnable {
    public AudioVideo(String url) {
        this.url = url;
        ffmpegAudio = new FFmpegAudio();
    }

    @Override
    public void start() {
        int minbufferSize = AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                minbufferSize, AudioTrack.MODE_STREAM);
        track.play();
        // The track goes to the player before the thread starts, since run() passes only the url.
        ffmpegAudio.set_track(track);
        running = true;
        new Thread(this).start();
    }

    @Override
    public void stop() {
        // run() never reads running, so stopping the native playback is left to finish().
        ffmpegAudio.finish();
        running = false;
        track.flush();
        track.stop();
    }

    @Override
    public void run() {
        ffmpegAudio.naInitRtsp(url);
        ffmpegAudio.playRtsp();
    }
}
