/*
 * start opens the microphone and hands the work to run on a new thread. run logs in on the control
 * connection, starts talk there to get a connection id, and logs the data connection in with it;
 * then it loops reading, encoding and sending packets until running is cleared. stop ends talk,
 * closes both connections and stops recording.
 */
package talbevan.com.ipcam.Talk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.Talk.FoscamSD.Adpcm;
import talbevan.com.ipcam.Talk.FoscamSD.FoscamTCPClient;
import talbevan.com.ipcam.util.HandlerUtil;

import java.io.IOException;

/**
 * Sends the microphone's 8 kHz mono 16-bit PCM, encoded to ADPCM, to a Foscam camera over two
 * Foscam TCP connections: a control one (MOO) and a data one (MOV). The counterpart of
 * AudioFoscamNew.
 */
public class TalkFoscamNew extends TalkClient {
	private FoscamTCPClient foscamTCPClientMOO = null;
	private FoscamTCPClient foscamTCPClientMOV = null;

	public TalkFoscamNew(CameraInfo cam, Handler handler) {
		username = cam.USER;
		password = cam.PASS;
		url = cam.URL;
		port = cam.PORT;
		this.handler = handler;
	}

	@Override
	public void start() {
		int minbufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minbufferSize);
		record.startRecording();
		running = true;
		new Thread(this).start();
	}

	@Override
	public void stop() {
		// Cleared first, so the IOException that the closed sockets raise in run ends its loop
		// without a Stop talk message.
		running = false;
		try {
			if (foscamTCPClientMOO != null) {
				foscamTCPClientMOO.Talk_End();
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
		record.stop();
	}

	@Override
	public void run() {
		try {
			foscamTCPClientMOO = new FoscamTCPClient(url, port);
			foscamTCPClientMOO.Login(username, password);
			byte[] byConnectionId = foscamTCPClientMOO.Talk_Start_Resp();
			foscamTCPClientMOV = new FoscamTCPClient(url, port);
			// Throws SocketException when the camera refuses the id, ending run before any sound
			// is sent.
			foscamTCPClientMOV.LoginReq_MO_V(byConnectionId);
		} catch (IOException e) {
			e.printStackTrace();
			HandlerUtil.sendMessage(handler, "Can't connect", HandlerUtil.STOP_TALK);
			return;
		} catch (SocketException e) {
			e.printStackTrace();
			HandlerUtil.sendMessage(handler, "Can't connect", HandlerUtil.STOP_TALK);
			return;
		}
		Adpcm adpcm = new Adpcm();
		Adpcm.AdpcmState stateencode = adpcm.new AdpcmState();
		// One state for the whole talk: each packet's encoding continues from the last sample of
		// the packet before.
		adpcm.initState(stateencode);
		// 320 samples, 40 ms at 8 kHz, make one 160-byte packet.
		short[] shorts = new short[320];
		byte[] data_encoded = new byte[160];
		long time_start = System.currentTimeMillis();
		while (running) {
			try {
				// keep the control connection alive every 12 seconds
				if ((System.currentTimeMillis() - time_start) / 1000 > 12) {
					// KEEP_ALIVE gets no answer, so nothing is read back here.
					foscamTCPClientMOO.Keep_Alive();
					time_start = System.currentTimeMillis();
				}
				int read = record.read(shorts, 0, shorts.length);
				if (read > 0) {
					adpcm.encode(stateencode, shorts, 0, read, data_encoded, 0);
					// encode gives one byte per two samples, so a full read of 320 samples makes
					// 160 bytes; an odd last sample is dropped.
					foscamTCPClientMOV.Send_Talk_Data(data_encoded, read / 2);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (running) {
					HandlerUtil.sendMessage(handler, "Stop talk", HandlerUtil.STOP_TALK);
				}
				break;
			}
		}
	}
}
