/*
 * Plays multipart HTTP audio through the native FFmpegAudio decoder. The constructor builds the
 * url from the camera address, port and audio path and keeps the codec settings. start() makes the
 * AudioTrack, gives it to a new decoder and runs run() on a new thread. run() initializes the
 * decoder; get_and_pass_data then reads parts from an AudioInputStream and feeds each one through
 * receivedData until running is cleared or a read fails. The decoder is finished on that same
 * thread, while stop() closes the stream and releases the track.
 */
package talbevan.com.ipcam.audionew;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.util.HandlerUtil;
import talbevan.com.ipcam.util.Utils;
import talbevan.com.nativelibs.FFmpegAudio;

import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

public class MultiPartClient extends AudioClient implements Runnable{

    private ByteArrayBuffer baf;
    AudioInputStream instream = null;
    short[] streamBuffer;
    String content_type, myboundary;
    String cont1;
    private int mpContextPointer;
    protected static final int MAX_BUFFER = 512;
    int bufferSize;
    static {
        System.loadLibrary("multipart");
    }

    public MultiPartClient(CameraInfo camerainfo, AudioInfor audioinfo, Handler handler) {
        url = camerainfo.URL + ":" + camerainfo.PORT + "/" + audioinfo.audio_url;
        Utils.Log("multipar client", url);
        codec_id = audioinfo.audio_codec_id;
        sample_rate = audioinfo.audio_sample_rate;
        bit_per_coded_sample = audioinfo.audio_bit_per_sample;
        channels = audioinfo.audio_nb_channels;
        username = camerainfo.USER;
        password = camerainfo.PASS;
        this.handler = handler;
    }

    public void receivedResponse() {
        Log.e("receivedResponse", "receivedResponse");

    }

    /**
     * Only size bytes of aBuffer go on to the decoder; isFullPart is not read.
     */
    public void didReceiveResponse(byte[] aBuffer, int size, boolean isFullPart) {
        receivedData(aBuffer, size);
    }

    public void didReceiveHeaderString(byte[] headerName, int headerNameLength, byte[] valueHeader, int headerValueLength)
    {
        // The header bytes become strings in the platform charset and are only logged.
        String headerNameText = new String(headerName);
        String headerValueText= new String(valueHeader);
        Log.d("TestAudio","Header : " + headerNameText +" = " + headerValueText);
    }

    @Override
    public void start() {
        int minbufferSize = AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                minbufferSize*4, AudioTrack.MODE_STREAM);
        track.play();
        ffmpegAudio = new FFmpegAudio();
        ffmpegAudio.set_track(track);
        running = true;
        dropNextPacket = false;
        new Thread(this).start();
    }

    @Override
    public void stop() {
        // Clearing running ends the read loop, and the reading thread then finishes the decoder. A
        // read that fails because the stream was closed still sends "Stop audio", since that path
        // does not check running.
        running = false;
        if (instream != null) {
            try {
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        track.flush();
        track.stop();
        track.release();
    }

    /**
     * Opens a stream into instream without starting the loop; get_and_pass_data opens its own and
     * replaces it.
     */
    public void get_inputstream(String url, String username, String password, int port) {
        instream = AudioInputStream.read(url, username, password);
    }
    private void get_and_pass_data() {
        instream = AudioInputStream.read(url, username, password);
        Utils.Log("get_and_pass_data", url);
        if (instream != null) {
            while (running) {
                try {
                    byte[] data = instream.readdata();
                    // The single null from readdata's switch to 512-byte blocks is skipped, and
                    // the loop carries on with raw blocks.
                    if (data != null) {
                            receivedData(data, data.length);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    HandlerUtil.sendMessage(handler, "Stop audio", HandlerUtil.STOP_AUDIO);
                    break;
                }
            }
        } else {
            // A null stream means the request failed or was rejected; nothing is read, and run()
            // still finishes the decoder.
            HandlerUtil.sendMessage(handler, "Can't play audio", HandlerUtil.STOP_AUDIO);
        }

    }
    /**
     * Starts true, but start() clears it before the thread runs, so a started client decodes its
     * first packet. While it is set, only the next packet is skipped, and every later one is
     * decoded.
     */
    boolean dropNextPacket = true;
    // drops the packet while dropNextPacket is set, decodes every other one
    private void receivedData(byte[] aBuffer, int len) {
        if (dropNextPacket) {
            dropNextPacket = false;
        } else {
            ffmpegAudio.decode_raw_data(aBuffer, len);
        }
    }

    @Override
    public void run() {

        // naInit reports success as 1; on any other value nothing is read.
        if (ffmpegAudio.naInit(codec_id, bit_per_coded_sample, channels, sample_rate) == 1){
            get_and_pass_data();
        } else {
            Log.e("Multipartclient", "cant't init audio");
            HandlerUtil.sendMessage(handler, "Can't play audio", HandlerUtil.STOP_AUDIO);
        }
        // Finished here, on the thread that decodes, so no decode is still running.
        ffmpegAudio.finish();
    }

    private native int getPart(int mpContextPointer, byte[] inputBuffer);
    private native void processBuffer(int mpContextPointer, byte[] buffer, int len);
    private native int initMultipartparser(int aCPtr, byte[] boundary, int boundaryLength);
    private native void releaseMultipartParser(int pointer);
}
