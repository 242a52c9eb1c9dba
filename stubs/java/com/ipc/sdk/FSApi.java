package com.ipc.sdk;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the Foscam HD camera SDK. id is the SDK slot. It speaks HTTP to the camera's SDK
 * paths, with the user and password in the query: /sdk/login (the login's status, 1000 connected
 * or 1001 not, is queued for getStatusId), /sdk/video (an H.264 Annex-B feed, handed out a NAL
 * unit at a time with its start code; a broken feed queues 1001), /sdk/audio (8 kHz 16-bit mono
 * PCM, handed out 640 bytes at a time) and /sdk/talk (an upload of the talk's PCM).
 */
public class FSApi {
	public static final int CONNECTED = 1000, NOT_CONNECTED = 1001;
	private static final int TIMEOUT = 10000, AUDIO_CHUNK = 640;
	private static final byte[] START = { 0, 0, 0, 1 };
	private static Session[] sessions;

	private static class Session {
		String base, auth;
		final ConcurrentLinkedQueue<Integer> status = new ConcurrentLinkedQueue<Integer>();
		volatile boolean video, audio;
		HttpURLConnection videoCon, audioCon, talkCon;
		InputStream videoIn;
		DataInputStream audioIn;
		OutputStream talkOut;
	}

	public static synchronized void Foscam_Sdk_Init() {
		if (sessions != null)
			return;
		sessions = new Session[4];
		for (int i = 0; i < sessions.length; i++)
			sessions[i] = new Session();
	}

	public static void usrLogIn(int type, String host, String user, String pass, int streamType, int webPort, int mediaPort, String uid, int id) {
		Session s = sessions[id];
		s.base = "http://" + host + ":" + mediaPort + "/sdk/";
		s.auth = "?usr=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&pwd="
				+ URLEncoder.encode(pass, StandardCharsets.UTF_8);
		int status = NOT_CONNECTED;
		try {
			HttpURLConnection con = open(s, "login");
			if (con.getResponseCode() == 200)
				status = CONNECTED;
			con.disconnect();
		} catch (IOException e) {
			// not connected
		}
		s.status.add(status);
	}

	public static void usrLogOut(int id) {
		stopVideoStream(id);
		stopAudioStream(id);
		stopTalk(id);
		sessions[id].status.clear();
	}

	/** The next status of slot id; -1 when there is none. */
	public static int getStatusId(int id) {
		Integer status = sessions[id].status.poll();
		return status == null ? -1 : status;
	}

	private static HttpURLConnection open(Session s, String path) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(s.base + path + s.auth).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		return con;
	}

	private static InputStream feed(HttpURLConnection con) throws IOException {
		if (con.getResponseCode() != 200)
			throw new IOException("HTTP " + con.getResponseCode());
		return new BufferedInputStream(con.getInputStream());
	}

	public static void startVideoStream(int id) {
		sessions[id].video = true;
	}

	public static void stopVideoStream(int id) {
		Session s = sessions[id];
		s.video = false;
		if (s.videoCon != null)
			s.videoCon.disconnect();
		s.videoCon = null;
		s.videoIn = null;
	}

	public static void startAudioStream(int id) {
		sessions[id].audio = true;
	}

	public static void stopAudioStream(int id) {
		Session s = sessions[id];
		s.audio = false;
		if (s.audioCon != null)
			s.audioCon.disconnect();
		s.audioCon = null;
		s.audioIn = null;
	}

	/** The next NAL unit, with a 4-byte start code; no data while the video is not started. */
	public static void getVideoStreamData(AVStreamData data, int id) {
		Session s = sessions[id];
		data.dataLen = 0;
		if (!s.video)
			return;
		try {
			InputStream in = s.videoIn;
			if (in == null) {
				s.videoCon = open(s, "video");
				s.videoIn = in = feed(s.videoCon);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(START);
			int zeros = 0;
			while (true) {
				int c = in.read();
				if (c < 0)
					throw new EOFException("video feed ended");
				if (c == 1 && zeros >= 2) {
					if (out.size() - zeros > START.length)
						break;
					out.reset();
					out.write(START);
					zeros = 0;
					continue;
				}
				out.write(c);
				zeros = c == 0 ? zeros + 1 : 0;
			}
			int len = out.size() - zeros;
			if (data.data == null || data.data.length < len)
				data.data = new byte[len];
			System.arraycopy(out.toByteArray(), 0, data.data, 0, len);
			data.dataLen = len;
		} catch (IOException e) {
			if (s.video) {
				stopVideoStream(id);
				s.status.add(NOT_CONNECTED);
			}
		}
	}

	/** The next 640 bytes of PCM; no data while the audio is not started. */
	public static void getAudioStreamData(AVStreamData data, int id) {
		Session s = sessions[id];
		data.dataLen = 0;
		if (!s.audio)
			return;
		try {
			DataInputStream in = s.audioIn;
			if (in == null) {
				s.audioCon = open(s, "audio");
				s.audioIn = in = new DataInputStream(feed(s.audioCon));
			}
			if (data.data == null || data.data.length < AUDIO_CHUNK)
				data.data = new byte[AUDIO_CHUNK];
			in.readFully(data.data, 0, AUDIO_CHUNK);
			data.dataLen = AUDIO_CHUNK;
		} catch (IOException e) {
			stopAudioStream(id);
		}
	}

	public static synchronized void startTalk(int id) {
		Session s = sessions[id];
		try {
			HttpURLConnection con = open(s, "talk");
			con.setDoOutput(true);
			con.setChunkedStreamingMode(0);
			s.talkOut = con.getOutputStream();
			s.talkCon = con;
		} catch (IOException e) {
			// no talk
		}
	}

	public static synchronized void sendTalkData(byte[] data, int len, int id) {
		Session s = sessions[id];
		try {
			if (s.talkOut != null) {
				s.talkOut.write(data, 0, len);
				s.talkOut.flush();
			}
		} catch (IOException e) {
			stopTalk(id);
		}
	}

	public static synchronized void stopTalk(int id) {
		Session s = sessions[id];
		if (s.talkCon == null)
			return;
		try {
			s.talkOut.close();
			s.talkCon.getResponseCode();
		} catch (IOException e) {
			// the camera went away
		}
		s.talkCon.disconnect();
		s.talkCon = null;
		s.talkOut = null;
	}
}
