package talbevan.com.nativelibs;

import java.nio.ByteBuffer;

import talbevan.com.ipcam.DVRMobilePort.SocketException;

/**
 * Decodes H.264 NAL units into pixels: ARGB_8888 for H264Decoder(2), RGB_565 for H264Decoder(1).
 */
public class H264Decoder {

	public H264Decoder(int colorFormat) {
	}

	// [dvr]
	public void _consumeNalUnitsFromDirectBuffer(ByteBuffer buffer, int len, int pos) throws SocketException { throw new UnsupportedOperationException("[dvr]"); }
	public void _decodeFrameToDirectBuffer(ByteBuffer buffer) throws SocketException { throw new UnsupportedOperationException("[dvr]"); }
	public void consumeNalUnitsFromDirectBuffer(ByteBuffer buffer, int len, long pts) { throw new UnsupportedOperationException("[dvr]"); }
	public void decodeFrameToDirectBuffer(ByteBuffer buffer) { throw new UnsupportedOperationException("[dvr]"); }
	public boolean isFrameReady() { throw new UnsupportedOperationException("[dvr]"); }
	public int getOutputByteSize() { throw new UnsupportedOperationException("[dvr]"); }
	public int getWidth() { throw new UnsupportedOperationException("[dvr]"); }
	public int getHeight() { throw new UnsupportedOperationException("[dvr]"); }
}
