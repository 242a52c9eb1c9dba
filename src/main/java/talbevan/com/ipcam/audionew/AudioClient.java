/*
 * Base for the audio players: it holds connection settings, decoder format fields, the AudioTrack
 * and a volatile running flag. Its start, stop and run do nothing until a subclass overrides them.
 */
package talbevan.com.ipcam.audionew;

import android.media.AudioTrack;
import android.os.Handler;

import talbevan.com.nativelibs.FFmpegAudio;

public class AudioClient implements Runnable{
    //stopable
    public volatile boolean running = false;
    protected FFmpegAudio ffmpegAudio;
    protected String url;
    protected String username;
    protected String password;
    protected int codec_id, sample_rate, bit_per_coded_sample, channels;
    protected Handler handler;
    AudioTrack track;
    protected int port;
    public void start(){
    }
    public void stop(){

    }
    @Override
    public void run(){
    }
}
