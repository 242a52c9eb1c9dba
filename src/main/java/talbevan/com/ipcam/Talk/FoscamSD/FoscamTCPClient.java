package talbevan.com.ipcam.Talk.FoscamSD;

import java.io.IOException;
import java.io.InputStream;

import talbevan.com.ipcam.DVRMobilePort.SocketException;

/**
 * The Foscam camera's TCP control and data protocol.
 */
public class FoscamTCPClient {

	// [audio]
	public FoscamTCPClient(String url, int port) throws IOException, SocketException { throw new UnsupportedOperationException("[audio]"); }
	public boolean Login(String user, String pass) throws IOException { throw new UnsupportedOperationException("[audio]"); }
	public byte[] Audio_Start_Resp() throws IOException { throw new UnsupportedOperationException("[audio]"); }
	public InputStream LoginReq_MO_V(byte[] connectionId) throws IOException, SocketException { throw new UnsupportedOperationException("[audio]"); }
	public byte[] Get_Audio_Data(InputStream in) throws IOException { throw new UnsupportedOperationException("[audio]"); }
	public void Keep_Alive() throws IOException { throw new UnsupportedOperationException("[audio]"); }
	public void Audio_End() throws IOException { throw new UnsupportedOperationException("[audio]"); }
	public void close() throws SocketException { throw new UnsupportedOperationException("[audio]"); }
}
