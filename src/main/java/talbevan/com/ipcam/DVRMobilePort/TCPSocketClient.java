package talbevan.com.ipcam.DVRMobilePort;

import java.io.IOException;
import java.io.InputStream;

import talbevan.com.camera_control.CameraInfo;

/**
 * The TCP connection to a DVR.
 */
public class TCPSocketClient {

	public TCPSocketClient() {
	}

	// [dvr]
	public boolean isConnected() { throw new UnsupportedOperationException("[dvr]"); }
	public void close() throws SocketException { throw new UnsupportedOperationException("[dvr]"); }
	public void connect(CameraInfo cam) throws IOException, SocketException { throw new UnsupportedOperationException("[dvr]"); }
	public void send(byte[] data) throws IOException, SocketException { throw new UnsupportedOperationException("[dvr]"); }
	public InputStream receive() throws IOException, SocketException { throw new UnsupportedOperationException("[dvr]"); }
}
