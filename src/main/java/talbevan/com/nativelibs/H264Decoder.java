package talbevan.com.nativelibs;

import android.graphics.Bitmap;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;

import java.nio.ByteBuffer;
import java.util.Collections;

import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.util.Utils;

/**
 * Decodes H.264 NAL units into pixels: ARGB_8888 for H264Decoder(2), RGB_565 for H264Decoder(1).
 * The NAL units come in Annex-B form (each after its start code); JCodec's decoder does the work.
 * The pixels of the last decoded picture are written in Bitmap.copyPixelsFromBuffer's byte order
 * (for ARGB_8888 as a Bitmap lays it out), from the buffer's position, which stays where it is.
 */
public class H264Decoder {

	private final org.jcodec.codecs.h264.H264Decoder decoder = new org.jcodec.codecs.h264.H264Decoder();
	private final int bytesPerPixel;
	/** Where red, green, blue and alpha go in each 4 bytes of an ARGB_8888 bitmap's buffer. */
	private final int[] at = new int[4];
	private byte[][] planes = new byte[3][0];
	private Picture picture;
	/** Whether the data consumed last completed a picture. */
	private boolean ready;

	public H264Decoder(int colorFormat) {
		bytesPerPixel = colorFormat == 1 ? 2 : 4;
		if (bytesPerPixel == 4) {
			Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			probe.setPixel(0, 0, 0xff010203);
			ByteBuffer b = ByteBuffer.allocate(4);
			probe.copyPixelsToBuffer(b);
			for (int i = 0; i < 4; i++)
				at[(b.get(i) & 0xff) == 0xff ? 3 : b.get(i) - 1] = i;
		}
	}

	public void _consumeNalUnitsFromDirectBuffer(ByteBuffer buffer, int len, int pos) throws SocketException {
		try {
			consume(buffer, len);
		} catch (RuntimeException e) {
			throw new SocketException("H.264 data not decodable", e);
		}
	}

	public void _decodeFrameToDirectBuffer(ByteBuffer buffer) throws SocketException {
		decodeFrameToDirectBuffer(buffer);
	}

	public void consumeNalUnitsFromDirectBuffer(ByteBuffer buffer, int len, long pts) {
		try {
			consume(buffer, len);
		} catch (RuntimeException e) {
			Utils.Log("H264Decoder", "" + e);
		}
	}

	private void consume(ByteBuffer buffer, int len) {
		ready = false;
		ByteBuffer data = ByteBuffer.allocate(len);
		data.put(buffer.duplicate().position(0).limit(len)).flip();
		for (ByteBuffer nal : H264Utils.splitFrame(data)) {
			if (!nal.hasRemaining())
				continue;
			if ((nal.get(nal.position()) & 0x1f) == 7) {
				ByteBuffer sps = nal.duplicate();
				sps.get();
				Size size = H264Utils.getPicSize(SeqParameterSet.read(sps));
				if (planes[0].length < size.getWidth() * size.getHeight())
					planes = new byte[3][size.getWidth() * size.getHeight()];
			}
			Picture p = decoder.decodeFrameFromNals(Collections.singletonList(nal), planes);
			if (p != null) {
				picture = p;
				ready = true;
			}
		}
	}

	/** True when the data consumed last completed a picture, which is then there to fetch. */
	public boolean isFrameReady() {
		return ready;
	}

	/** The last picture, from BT.601 video-range YUV 4:2:0. */
	public void decodeFrameToDirectBuffer(ByteBuffer buffer) {
		if (picture == null)
			return;
		int w = getWidth(), h = getHeight(), x0 = picture.getStartX(), y0 = picture.getStartY();
		int pw = picture.getPlaneWidth(0), cw = picture.getPlaneWidth(1);
		byte[] y = picture.getPlaneData(0), u = picture.getPlaneData(1), v = picture.getPlaneData(2);
		byte[] out = new byte[w * h * bytesPerPixel];
		int o = 0;
		for (int j = y0; j < y0 + h; j++) {
			for (int i = x0; i < x0 + w; i++) {
				int c = 298 * (y[j * pw + i] + 128 - 16) + 128;
				int d = u[(j >> 1) * cw + (i >> 1)], e = v[(j >> 1) * cw + (i >> 1)];
				int r = clip((c + 409 * e) >> 8), g = clip((c - 100 * d - 208 * e) >> 8), b = clip((c + 516 * d) >> 8);
				if (bytesPerPixel == 4) {
					out[o + at[0]] = (byte) r;
					out[o + at[1]] = (byte) g;
					out[o + at[2]] = (byte) b;
					out[o + at[3]] = (byte) 0xff;
					o += 4;
				} else {
					int p = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
					out[o++] = (byte) p;
					out[o++] = (byte) (p >> 8);
				}
			}
		}
		buffer.duplicate().put(out);
	}

	private static int clip(int c) {
		return c < 0 ? 0 : c > 255 ? 255 : c;
	}

	public int getOutputByteSize() {
		return getWidth() * getHeight() * bytesPerPixel;
	}

	public int getWidth() {
		return picture == null ? 0 : picture.getCroppedWidth();
	}

	public int getHeight() {
		return picture == null ? 0 : picture.getCroppedHeight();
	}
}
