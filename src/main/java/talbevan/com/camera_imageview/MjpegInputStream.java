package talbevan.com.camera_imageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.ConnectionReleaseTrigger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import talbevan.com.ipcam.util.NetworkUtils;
import talbevan.com.ipcam.util.Utils;

/**
 * Reads JPEG frames from a camera's HTTP answer: a single picture, or a multipart stream of
 * them. A frame runs from the JPEG start marker to its end marker, so part headers and
 * boundaries are skipped whatever their form.
 */
public class MjpegInputStream extends DataInputStream {
	private static final String TAG = "MjpegInputStream";
	private static final int FRAME_MAX_LENGTH = 4 * 1024 * 1024;
	private static final int HEADER_MAX_LENGTH = 64 * 1024;

	private int inSampleSize = -1;
	private String contentType = "";
	private final InputStream raw;

	public MjpegInputStream(InputStream in) {
		super(new BufferedInputStream(in, HEADER_MAX_LENGTH));
		raw = in;
	}

	/** Drops the connection: closing it the plain way would read an endless stream to its end. */
	@Override
	public void close() throws IOException {
		if (raw instanceof ConnectionReleaseTrigger)
			((ConnectionReleaseTrigger) raw).abortConnection();
		super.close();
	}

	public static MjpegInputStream read(String url, String user, String pass) {
		return read_http_client(url, user, pass, null);
	}

	/** Opens the URL; null when it can't be reached or answers with an error. */
	public static MjpegInputStream read_http_client(String url, String user, String pass,
			CookieStore cookieStore) {
		Utils.Log(TAG, url);
		try {
			HttpResponse res = NetworkUtils.send_gethttpclient_mjpeg_stream(url, user, pass, cookieStore);
			int status = res.getStatusLine().getStatusCode();
			if (status >= 300 || res.getEntity() == null)
				return null;
			MjpegInputStream in = new MjpegInputStream(res.getEntity().getContent());
			Header type = res.getFirstHeader("Content-Type");
			if (type != null)
				in.contentType = type.getValue().toLowerCase(Locale.US);
			return in;
		} catch (Exception e) {
			return null;
		}
	}

	public static MjpegInputStream read_for_scan(String url, String user, String pass) {
		return read_http_client(url, user, pass, null);
	}

	/** True when the answer is a picture or a stream of pictures. */
	public boolean is_picture() throws IOException {
		if (contentType.startsWith("image/") || contentType.startsWith("multipart/"))
			return true;
		mark(2);
		int first = read(), second = read();
		reset();
		return first == 0xFF && second == 0xD8;
	}

	public void set_sample_size(int size) {
		inSampleSize = size;
	}

	public int get_sample_size() {
		return inSampleSize;
	}

	/** The bytes of the next JPEG picture, from its start marker to its end marker. */
	private byte[] nextJpeg() throws IOException {
		int prev = -1, c;
		int skipped = 0;
		while (true) {
			c = read();
			if (c < 0)
				throw new EOFException("no picture in the stream");
			if (prev == 0xFF && c == 0xD8)
				break;
			prev = c;
			if (++skipped > HEADER_MAX_LENGTH)
				throw new IOException("no picture start");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(32 * 1024);
		out.write(0xFF);
		out.write(0xD8);
		prev = -1;
		while (true) {
			c = read();
			if (c < 0)
				break;
			out.write(c);
			if (prev == 0xFF && c == 0xD9)
				break;
			prev = c;
			if (out.size() > FRAME_MAX_LENGTH)
				throw new IOException("picture too large");
		}
		return out.toByteArray();
	}

	/**
	 * Decodes a picture scaled down by the sample size. Without one, the sample size is the
	 * largest power of two that keeps the picture at least w x h, and it is kept for the frames
	 * after.
	 */
	private Bitmap decode(byte[] jpeg, int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		if (inSampleSize < 1) {
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
			int size = 1;
			while (o.outWidth / (size * 2) >= w && o.outHeight / (size * 2) >= h)
				size *= 2;
			inSampleSize = size;
			o = new BitmapFactory.Options();
		}
		o.inSampleSize = inSampleSize;
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
	}

	public Bitmap readJpegFrame(int w, int h) throws IOException {
		return decode(nextJpeg(), w, h);
	}

	public Bitmap readMjpegFrame(int w, int h) throws IOException {
		return decode(nextJpeg(), w, h);
	}

	/** The Abus camera's picture, decoded at the given sample size. */
	public Bitmap readJpegFrameAbus62000(int sampleSize) throws IOException {
		inSampleSize = sampleSize;
		return decode(nextJpeg(), 0, 0);
	}

	public Bitmap readMjpegFrame_toshiba_IK_WP41A(int w, int h) throws IOException {
		return readMjpegFrame(w, h);
	}

	public Bitmap readJpegFrame_toshiba_IK_WP41A(int w, int h) throws IOException {
		return readJpegFrame(w, h);
	}

	/** Reads past the next picture without decoding it. */
	public void skipFrame() throws IOException {
		nextJpeg();
	}
}
