/*
 * Bridges Java and a native audio decoder. decode_raw_data copies encoded bytes into a direct
 * buffer and hands them to native decode. Native code calls back didReceivedPcmData with PCM,
 * which is written to the AudioTrack supplied by set_track, so the track must be set before
 * decoding yields output. getDecodedData separately drains a queue of byte arrays.
 */
package talbevan.com.nativelibs;

import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FFmpegAudio {
    static {
        System.loadLibrary("audioffmpeg");
    }
    private int cdata;
    boolean play = false;
    private AudioTrack track;
    byte[] default_byte={0};
    private ByteBuffer inBuffer = ByteBuffer.allocateDirect(2000);
    BlockingQueue<byte[]> decoded_queue = new LinkedBlockingQueue<byte[]>();
    public byte[] getDecodedData() {
        // An empty queue yields the shared one-byte default_byte array rather than null, so
        // callers always receive an array.
        return (decoded_queue.size() > 0) ? decoded_queue.poll() : default_byte;
    }

    public int get_queue_size()
    {
         return decoded_queue.size();
    }
    public void set_track(AudioTrack track)
    {
        this.track=track;
    }
    public void decode_raw_data(byte[] data,int size)
    {
        // A direct buffer lets native code reach its memory. Its capacity equals size, and only the
        // first size bytes of data are taken.
        inBuffer = ByteBuffer.allocateDirect(size);
        inBuffer.put(data, 0, size);
        Log.e("inBuffer","" +inBuffer.capacity());
        if(inBuffer==null)
        {
            Log.e("inbuffer null","");
        }
        // The length passed is the capacity, which equals size.
        decode(inBuffer,inBuffer.capacity());
    }
    public     native int naInit(int codec_id,int bit_per_coded_sample,int channels,int sample_rate);
    public    native  int naInitRtsp(String rtspaddress);
    public    native  void playRtsp();
    public  native  void getdata_from_native();
    public  native  void decode(ByteBuffer inBuffer, int inBufferLen);
    public  native void finish();
    // Called from native code with decoded PCM samples; plays them on the track.
    public void didReceivedPcmData(byte[] pcmData, int pcmLength) {
        // Zero-length callbacks are skipped so nothing is written to the track.
        if(pcmLength != 0) {
            Log.e("pcmLength",""+pcmLength);
            track.write(pcmData, 0, pcmLength);
            Log.i("pcmdata",bytesToHex(pcmData));
        }
    }
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xFF keeps
     * negative bytes in 0..255; for example, 0x3A gives v>>>4 = 3 and v&0x0F = 10, which produces
     * "3A".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
