package talbevan.com.ipcam.Talk.FoscamSD;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import talbevan.com.ipcam.DVRMobilePort.SocketException;

/**
 * The Foscam camera's TCP control and data protocol. Every frame is the byte 0xA5, an op code, a
 * 2-byte big-endian payload length and the payload. On the control connection: LOGIN (user, 0,
 * password), answered by a status byte (0 = ok); AUDIO_START and TALK_START, answered by a status
 * byte and the connection id; AUDIO_END, TALK_END and KEEP_ALIVE, not answered. A data connection
 * opens with DATA_LOGIN carrying a connection id, answered by a status byte, then carries
 * AUDIO_DATA from the camera or TALK_DATA to it: IMA ADPCM, 160 bytes (40 ms) a frame.
 */
public class FoscamTCPClient {
	private static final int SYNC = 0xA5;
	public static final int LOGIN = 1, AUDIO_START = 2, AUDIO_END = 3, TALK_START = 4, TALK_END = 5,
			KEEP_ALIVE = 6, DATA_LOGIN = 7, AUDIO_DATA = 8, TALK_DATA = 9;
	private final Socket socket;

	/** url is the camera's address, with or without its "http://". */
	public FoscamTCPClient(String url, int port) throws IOException, SocketException {
		String host = url.replaceFirst("^[a-zA-Z]+://", "");
		try {
			socket = new Socket(host, port);
		} catch (java.net.SocketException e) {
			throw new SocketException("Can't connect to " + host + ":" + port, e);
		}
	}

	public boolean Login(String user, String pass) throws IOException {
		send(LOGIN, (user + "\0" + pass).getBytes("UTF-8"));
		return receive(socket.getInputStream(), LOGIN)[0] == 0;
	}

	/** Starts the camera's audio; returns the connection id of its data connection. */
	public byte[] Audio_Start_Resp() throws IOException {
		return start(AUDIO_START);
	}

	/** Starts the camera's talk; returns the connection id of its data connection. */
	public byte[] Talk_Start_Resp() throws IOException {
		return start(TALK_START);
	}

	private byte[] start(int op) throws IOException {
		send(op, new byte[0]);
		byte[] resp = receive(socket.getInputStream(), op);
		if (resp[0] != 0)
			throw new IOException("The camera refused to start");
		return Arrays.copyOfRange(resp, 1, resp.length);
	}

	/** Opens this connection as the data connection of connectionId; returns its input. */
	public InputStream LoginReq_MO_V(byte[] connectionId) throws IOException, SocketException {
		send(DATA_LOGIN, connectionId);
		if (receive(socket.getInputStream(), DATA_LOGIN)[0] != 0)
			throw new SocketException("The camera refused the connection id");
		return socket.getInputStream();
	}

	/** The next audio packet on the data connection's input. */
	public byte[] Get_Audio_Data(InputStream in) throws IOException {
		return receive(in, AUDIO_DATA);
	}

	public void Send_Talk_Data(byte[] data, int len) throws IOException {
		send(TALK_DATA, Arrays.copyOf(data, len));
	}

	public void Keep_Alive() throws IOException {
		send(KEEP_ALIVE, new byte[0]);
	}

	public void Audio_End() throws IOException {
		send(AUDIO_END, new byte[0]);
	}

	public void Talk_End() throws IOException {
		send(TALK_END, new byte[0]);
	}

	public void close() throws SocketException {
		try {
			socket.close();
		} catch (IOException e) {
			throw new SocketException("Can't close", e);
		}
	}

	private synchronized void send(int op, byte[] payload) throws IOException {
		byte[] frame = new byte[4 + payload.length];
		frame[0] = (byte) SYNC;
		frame[1] = (byte) op;
		frame[2] = (byte) (payload.length >> 8);
		frame[3] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 4, payload.length);
		OutputStream out = socket.getOutputStream();
		out.write(frame);
		out.flush();
	}

	private static byte[] receive(InputStream stream, int op) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		if (in.readUnsignedByte() != SYNC || in.readUnsignedByte() != op)
			throw new IOException("Unexpected frame from the camera");
		byte[] payload = new byte[in.readUnsignedShort()];
		in.readFully(payload);
		return payload;
	}
}
