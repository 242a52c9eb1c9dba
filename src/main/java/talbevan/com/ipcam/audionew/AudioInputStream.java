/*
 * Opens an HTTP audio stream and splits it into parts. read_http_client sends the request, rejects
 * error statuses, stores the multipart subtype and boundary from the response headers in static
 * fields, and wraps the body. Each readdata() call finds the part header that ends in a blank
 * line. It takes the part length from Content-Length or, failing that, from the distance to the
 * boundary, and returns that many bytes after the header. When no header or length is found, the
 * stream switches for good to fixed 512-byte blocks.
 */
package talbevan.com.ipcam.audionew;

import talbevan.com.ipcam.util.NetworkUtils;
import talbevan.com.ipcam.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

public class AudioInputStream extends DataInputStream {
    /**
     * Block size used in single-part mode.
     */
    private static final int DEFAULT_LENGTH = 512;
    private static final int HEADER_MAX_LENGTH = 100;
    /**
     * Caps the part size, the length of each byte scan and the buffer size.
     */
    private static final int FRAME_MAX_LENGTH = 3100;
    private static String string_mp_subtype = null;
    private final String CONTENT_LENGTH = "Content-Length";
    byte[] header = null;
    byte[] frameData = null;
    int headerLen = -1;
    int headerLenPrev = -1;
    private String TAG = "MjpegInputStream";
    /**
     * Static, like string_mp_subtype: the last read_http_client that finds a multipart header sets
     * both for every instance, and a response without one leaves the earlier values. readdata's
     * fallback scans for this boundary.
     */
    private static String myboundary = null;

    private final byte[] HEADER_END_MARKER = {'\r', '\n', '\r', '\n'};

    private static DefaultHttpClient httpclient;
    private boolean is1Part = false;
    private int mContentLength = -1;
    private static int TIME_OUT = 5 * 1000;
    private int inSampleSize = -1;


    public AudioInputStream(InputStream in) {
        // The buffer grows up to the mark limit that readdata sets, so reset() can rewind over its
        // scans.
        super(new BufferedInputStream(in, FRAME_MAX_LENGTH));
    }

    public static AudioInputStream read(String url, String username, String password) {
        return read_http_client(url, username, password, null);
    }

    public String get_boundary() {
        return myboundary;
    }

    public String get_string_mp_subtype() {
        return string_mp_subtype;
    }

    public static AudioInputStream read_http_client(String url, String username, String password, CookieStore cookieStore) {
        Utils.Log("url", url);
        HttpResponse res;
        try {
            res = NetworkUtils.send_gethttpclient_mjpeg_stream(url, username, password, cookieStore);
            int Status_code = res.getStatusLine().getStatusCode();
            // 401, 403, 404 and any status of 500 or more give null; other statuses, such as 400
            // or 302, still have their body read.
            if (Status_code == 401 || Status_code == 403 || Status_code == 404 || Status_code >= 500) {
                return null;
            }
            if (res.getEntity() == null)
                return null;

            // take the multipart subtype and boundary from the response headers
            Header[] headers = res.getAllHeaders();
            for (Header h : headers) {
                String header_line = h.getName() + " = " + h.getValue();
                // Header lines are rebuilt as "name = value". For "Content-Type =
                // multipart/x-mixed-replace;boundary=abc", "multipart" is at 15, so the subtype
                // starts at 25, just past "multipart/", and runs to the ';', giving
                // "x-mixed-replace". The boundary is everything after "boundary=", here "abc". A
                // multipart value with no ';' throws in substring, and the catches below turn that
                // into null.
                int index = header_line.toLowerCase(Locale.getDefault()).indexOf("multipart");
                if (index > 0) {
                    int index_semicolon = header_line.toLowerCase(Locale.getDefault()).indexOf(";");
                    string_mp_subtype = header_line.substring(index + 10, index_semicolon);
                    index = header_line.toLowerCase(Locale.getDefault()).indexOf("boundary=");
                    myboundary = header_line.substring(index + 9);
                    Utils.Log("myboundary", myboundary);
                    break;
                }
            }
            return new AudioInputStream(res.getEntity().getContent());
        } catch (ClientProtocolException e) {

        } catch (IllegalArgumentException e) {

        } catch (IOException e) {

        } catch (Exception e) {
        } catch (OutOfMemoryError ex) {

        }
        // Every failure, OutOfMemoryError included, ends here with null; the connection manager is
        // shut down only when the static httpclient has been set.
        if (httpclient != null && httpclient.getConnectionManager() != null)
            httpclient.getConnectionManager().shutdown();


        return null;
    }

    /**
     * Closes the stream and logs any IOException, then shuts down the shared client's connection
     * manager when one is set.
     */
    public void safeclose() {
        try {
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (httpclient != null && httpclient.getConnectionManager() != null)
            httpclient.getConnectionManager().shutdown();
    }

    /**
     * Reads byte by byte, at most FRAME_MAX_LENGTH bytes, and returns how many it consumed through
     * the last byte of sequence; for "ab\r\n\r\n" and a CRLFCRLF sequence that is 6. It returns -1
     * if no match appears within the limit, and at end of stream it returns the count read so far
     * rather than -1. Bytes read stay consumed, so callers rewind with mark and reset.
     */
    private int getEndOfSeqeunce(DataInputStream in, byte[] sequence) throws IOException {
        int seqIndex = 0;
        byte c;
        for (int i = 0; i < FRAME_MAX_LENGTH; i++) {
            try {
                c = (byte) in.readUnsignedByte();
            } catch (EOFException e) {
                return i;
            }
            if (c == sequence[seqIndex]) {
                seqIndex++;
                if (seqIndex == sequence.length)
                    return i + 1;
                Utils.Log("index", i + "");
            } else
                // the byte that broke a partial match may start the sequence again
                seqIndex = c == sequence[0] ? 1 : 0;
        }
        return -1;
    }

    /**
     * Turns the end count into the offset where the sequence starts: an end of 6 with a 4-byte
     * sequence gives 2, and -1 passes through.
     */
    private int getStartOfSequence(DataInputStream in, byte[] sequence) throws IOException {
        int end = getEndOfSeqeunce(in, sequence);
        return (end < 0) ? (-1) : (end - sequence.length);
    }

    /**
     * Parses the header as a properties file, where "Content-Length: 320" becomes the key
     * Content-Length with the value 320, matched case-sensitively. A missing key makes parseInt
     * see null and throw NumberFormatException, and a malformed escape makes load throw
     * IllegalArgumentException.
     */
    private int parseContentLength(byte[] headerBytes) throws IOException, NumberFormatException, IllegalArgumentException {
        ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);
        Properties props = new Properties();
        props.load(headerIn);
        return Integer.parseInt(props.getProperty(CONTENT_LENGTH));
    }

    public byte[] readdata() throws IOException {
        byte[] frameData = null;
        if (!is1Part) {
            // The header scan, and the boundary scan after the header, are undone by reset(), which
            // needs both to stay within twice FRAME_MAX_LENGTH bytes.
            mark(2 * FRAME_MAX_LENGTH);

            // Counts the header bytes up to and including the blank line; reset() then rewinds so
            // the header can be read again in full.
            int headerLen = getEndOfSeqeunce(this, HEADER_END_MARKER);
            Utils.Log("headerLen", "" + headerLen);
            reset();
            if (headerLen >= 0) {

                byte[] header = new byte[headerLen];
                readFully(header);

                try {
                    mContentLength = parseContentLength(header);
                    Utils.Log("mContentLength1", "" + mContentLength);
                } catch (NumberFormatException nfe) {
                    // Without a usable Content-Length, the length is the count of bytes from the
                    // end of the header through the end of the next boundary, so the returned part
                    // then includes the boundary bytes.
                    mContentLength = getEndOfSeqeunce(this, myboundary.getBytes());
                    Utils.Log("mContentLength2", "" + mContentLength);
                } catch (IllegalArgumentException e) {
                    mContentLength = getEndOfSeqeunce(this, myboundary.getBytes());
                    Utils.Log("mContentLength3", "" + mContentLength);
                }
                // A longer part ends reading with an IOException, which MultiPartClient treats as
                // the end of the stream.
                if (mContentLength > FRAME_MAX_LENGTH) {
                    throw new IOException("Part length " + mContentLength + " exceeds " + FRAME_MAX_LENGTH);
                }
                if (mContentLength > 0) {
                    // Rewinds to the mark and skips the header again, because the boundary scan
                    // may have moved past the part's start, and then reads exactly the part.
                    reset();
                    frameData = new byte[mContentLength];
                    skipBytes(headerLen);
                    readFully(frameData);

                } else
                    // no usable part length: treat the stream as a single raw part
                    is1Part = true;
            } else
                // no header end: the stream is a single raw part too
                is1Part = true;
        } else {
            // readFully waits for all 512 bytes and throws EOFException if the stream ends sooner.
            frameData = new byte[DEFAULT_LENGTH];
            readFully(frameData);
        }
        // Returns null on the call that switches to single-part mode.
        return frameData;
    }

}
