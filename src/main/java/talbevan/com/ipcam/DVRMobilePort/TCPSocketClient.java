/*
 * Holds one socket to a DVR. connect opens it with a ten-second connect and read timeout and wraps
 * its input once in a buffered stream. receive hands out that same stream each time, so bytes
 * already buffered are not lost between reads, while send writes and flushes directly on the
 * socket. Both throw before connect and after close.
 */
package talbevan.com.ipcam.DVRMobilePort;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import talbevan.com.camera_control.CameraInfo;

/**
 * The TCP connection to a DVR: the camera's host (its URL without the scheme) and port.
 */
public class TCPSocketClient {
	private static final int TIMEOUT = 10000;
	private Socket socket;
	private InputStream in;

	public TCPSocketClient() {
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public void close() throws SocketException {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			throw new SocketException("close failed", e);
		}
	}

	public void connect(CameraInfo cam) throws IOException, SocketException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(Uri.parse(cam.URL).getHost(), cam.PORT), TIMEOUT);
		// A read that waits over ten seconds throws SocketTimeoutException.
		socket.setSoTimeout(TIMEOUT);
		in = new BufferedInputStream(socket.getInputStream());
	}

	public void send(byte[] data) throws IOException, SocketException {
		if (!isConnected())
			throw new SocketException("not connected");
		socket.getOutputStream().write(data);
		socket.getOutputStream().flush();
	}

	public InputStream receive() throws IOException, SocketException {
		if (!isConnected())
			throw new SocketException("not connected");
		return in;
	}
}
