package talbevan.com.ipcam.DVRMobilePort;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The DVR's OWSP packages: the login request and the TLVs of what the DVR sends. A package is a
 * 4-byte length (big-endian, as every number here) and that many bytes of TLVs; a TLV is a
 * 2-byte type, a 4-byte length and the value. The login request is TLV 40: user, password,
 * version and device name in 32-byte fields, then the channel. The DVR answers with TLV 41, a
 * 2-byte result (1 = accepted), then sends H.264 NAL units without their start codes, those of key
 * frames in TLVs 100 and the others in TLVs 102.
 */
public class OwspPackage {
	public static final int TLV_LOGIN_REQUEST = 40, TLV_LOGIN_ANSWER = 41, LOGIN_OK = 1;
	private static final int FIELD = 32, MAX_LENGTH = 4 * 1024 * 1024;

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

	public byte[] composeLoginPackage(String user, String pass, byte channel, String version, String device) {
		int len = 4 * FIELD + 1;
		ByteBuffer b = ByteBuffer.allocate(4 + 6 + len);
		b.putInt(6 + len).putShort((short) TLV_LOGIN_REQUEST).putInt(len);
		for (String s : new String[] { user, pass, version, device })
			b.put(Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), FIELD));
		b.put(channel);
		return b.array();
	}

	/** The TLVs of the next package; null at the end of the stream or when the login is refused. */
	public List<TLV> parseOwspPackage(InputStream in) throws IOException, SocketException {
		DataInputStream din = new DataInputStream(in);
		int len;
		try {
			len = din.readInt();
		} catch (EOFException e) {
			return null;
		}
		if (len < 0 || len > MAX_LENGTH)
			throw new SocketException("bad package length " + len);
		byte[] body = new byte[len];
		din.readFully(body);
		ByteBuffer b = ByteBuffer.wrap(body);
		List<TLV> tlvs = new ArrayList<TLV>();
		while (b.remaining() >= 6) {
			TLV tlv = new TLV();
			tlv.header.tlv_type = b.getShort() & 0xffff;
			tlv.header.tlv_len = b.getInt();
			if (tlv.header.tlv_len < 0 || tlv.header.tlv_len > b.remaining())
				throw new SocketException("bad TLV length " + tlv.header.tlv_len);
			tlv.value = new byte[tlv.header.tlv_len];
			b.get(tlv.value);
			if (tlv.header.tlv_type == TLV_LOGIN_ANSWER && (tlv.value.length < 2 || ByteBuffer.wrap(tlv.value).getShort() != LOGIN_OK))
				return null;
			tlvs.add(tlv);
		}
		return tlvs;
	}
}
