/*
 * Plays a camera's audio over two TCP connections. start() opens an 8 kHz mono 16-bit AudioTrack
 * and launches run() on a new thread. run() logs in on a control connection, asks it to start
 * audio, and uses the connection ID it returns to log in a second connection that carries the
 * audio. Each chunk read there is ADPCM-decoded into the track, and the control connection gets a
 * keep-alive as time passes. stop() clears running, closes both connections and releases the
 * track, so it must follow start(), which creates the track.
 */
package talbevan.com.ipcam.audionew;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.Talk.FoscamSD.Adpcm;
import talbevan.com.ipcam.Talk.FoscamSD.FoscamTCPClient;
import talbevan.com.ipcam.util.HandlerUtil;
import talbevan.com.ipcam.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class AudioFoscamNew extends AudioClient implements Runnable {
    InputStream instream = null;
    private FoscamTCPClient foscamTCPClientMOO = null;
    private FoscamTCPClient foscamTCPClientMOV = null;
    /**
     * Milliseconds since the loop began or since the last keep-alive, recomputed on each pass.
     */
    private long time_connect = 0;

    public AudioFoscamNew(CameraInfo cam, Handler handler) {
        username = cam.USER;
        password = cam.PASS;
        url = cam.URL;
        port = cam.PORT;
        this.handler = handler;
    }

    @Override
    public void start() {
        // The track is created and playing before the thread starts, so run() can write to it from
        // its first chunk; its buffer is the platform minimum for this format.
        int minbufferSize = AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                minbufferSize, AudioTrack.MODE_STREAM);
        track.play();
        running = true;
        new Thread(this).start();
    }

    @Override
    public void stop() {
        // Cleared before the stream is closed, so a read that fails after this point is not
        // reported, because run() checks running before sending STOP_AUDIO.
        running = false;

        if (instream != null) {
            try {
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The control connection is told Audio_End before it is closed, while the audio connection
        // below is only closed. Each has its own try, so a failure on one does not skip the other.
        try {
            if (foscamTCPClientMOO != null) {
                foscamTCPClientMOO.Audio_End();
                foscamTCPClientMOO.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        try {
            if (foscamTCPClientMOV != null) {
                foscamTCPClientMOV.close();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // Flush drops queued samples before stopping; a released track cannot be reused, so a
        // later start() builds a new one.
        track.flush();
        track.stop();
        track.release();
    }

    @Override
    public void run() {
        byte[] byConnectionId;

        try {

            // Login, the audio-start request and the returned connection ID all go over this first
            // connection. Any exception ends the thread with "Can't connect", and the track stays
            // open until stop().
            foscamTCPClientMOO = new FoscamTCPClient(url, port);
            boolean Login_result = foscamTCPClientMOO.Login(username, password);
            Utils.Log("Login_result", "" + Login_result);
            byConnectionId = foscamTCPClientMOO.Audio_Start_Resp();
        } catch (IOException e2) {
            e2.printStackTrace();
            HandlerUtil.sendMessage(handler, "Can't connect", HandlerUtil.STOP_AUDIO);
            return;
        } catch (SocketException e2) {
            e2.printStackTrace();
            HandlerUtil.sendMessage(handler, "Can't connect", HandlerUtil.STOP_AUDIO);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            HandlerUtil.sendMessage(handler, "Can't connect", HandlerUtil.STOP_AUDIO);
            return;
        }
        Adpcm adpcm = new Adpcm();
        // One decoder state serves every chunk, so each decode continues from where the previous
        // one ended; initState resets it once before the loop.
        Adpcm.AdpcmState statedecode = adpcm.new AdpcmState();


        try {
            foscamTCPClientMOV = new FoscamTCPClient(url, port);
            // The connection ID from the control connection is what logs in this second
            // connection; the stream it returns is read by the loop and closed by stop().
            instream = foscamTCPClientMOV.LoginReq_MO_V(byConnectionId);
        } catch (IOException e2) {
            e2.printStackTrace();
            HandlerUtil.sendMessage(handler, "Can't connect", HandlerUtil.STOP_AUDIO);
            return;
        } catch (SocketException e2) {
            e2.printStackTrace();
            HandlerUtil.sendMessage(handler, "Can't connect", HandlerUtil.STOP_AUDIO);
            return;
        }

        try {
            // Waits one second after the audio connection is set up before the first read; an
            // interrupt only cuts the wait short.
            Thread.sleep(1000);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        long time_start = System.currentTimeMillis();
        adpcm.initState(statedecode);
        while (running) {
            time_connect = System.currentTimeMillis() - time_start;
            Log.i("time_connect", "" + time_connect / 1000);
            // keep the control connection alive every 12 seconds
            if (time_connect / 1000 > 12) {
                try {
                    foscamTCPClientMOO.Keep_Alive();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                time_start = System.currentTimeMillis();
            }

            try {
                byte[] data_encoded = foscamTCPClientMOV.Get_Audio_Data(instream);
                // Two output samples per encoded byte: a 160-byte chunk gives 320 shorts, which at
                // 8000 Hz is 40 ms of audio.
                short shorts[] = new short[data_encoded.length * 2];
                Utils.Log("data_encoded", Arrays.toString(data_encoded));
                // Decodes 160 input bytes from the start of the chunk, whatever the chunk's
                // length.
                adpcm.decode(statedecode, data_encoded, 0, 160, shorts, 0);
                track.write(shorts, 0, shorts.length);
                Utils.Log("shorts", Arrays.toString(shorts));

            } catch (IOException e) {
                e.printStackTrace();
                // Only a failure while still running is reported; the loop ends either way.
                if (running) {
                    HandlerUtil.sendMessage(handler, "Stop Audio", HandlerUtil.STOP_AUDIO);
                }
                break;
            }
        }
    }
}
