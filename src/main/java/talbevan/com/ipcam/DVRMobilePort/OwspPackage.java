package talbevan.com.ipcam.DVRMobilePort;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The DVR's OWSP packages: the login request and the TLVs of what the DVR sends.
 */
public class OwspPackage {

	public static class TLVHeader {
		public int tlv_type;
		public int tlv_len;
	}

	public static class TLV {
		public TLVHeader header = new TLVHeader();
		public byte[] value;
	}

	public OwspPackage() {
	}

	// [dvr]
	public byte[] composeLoginPackage(String user, String pass, byte channel, String version, String device) { throw new UnsupportedOperationException("[dvr]"); }
	public List<TLV> parseOwspPackage(InputStream in) throws IOException, SocketException { throw new UnsupportedOperationException("[dvr]"); }
}
