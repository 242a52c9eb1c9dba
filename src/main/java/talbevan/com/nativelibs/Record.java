/*
 * Feeds video frames to a native muxer. The constructor calls new_muxing, init supplies the file
 * name, size and frame rate, and stop is native. Each write_frame form ends in
 * write_frame_to_file, either with a Bitmap's pixels copied into a new direct buffer or with a
 * buffer the caller supplies.
 */
package talbevan.com.nativelibs;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Record {

    static {
        System.loadLibrary("muxing");
    }
    private ByteBuffer inBuffer = ByteBuffer.allocateDirect(2000);
     public Record(){this.new_muxing();}



    public native void init(String fileName,int width,int height,int fps);
    public native void write_frame_to_file(ByteBuffer frame);
    public native void new_muxing();
    int bytes=0;
    public void write_frame(Bitmap myBitmap) {
        // RGBA: 4 bytes per pixel
        bytes = myBitmap.getWidth() * myBitmap.getHeight() * 4;
        // A new direct buffer of exactly one frame is allocated per call; for example, 640×480
        // gives 1,228,800 bytes.
        inBuffer = ByteBuffer.allocateDirect(bytes);
        inBuffer.rewind();
        myBitmap.copyPixelsToBuffer(inBuffer);
        write_frame_to_file(inBuffer);
    }
    public void write_frame(ByteBuffer frame) {
      this.write_frame_to_file(frame);
    }
    public void write_frame_buffer(ByteBuffer buffer)
    {
        this.write_frame_to_file(buffer);
    }
        public native void stop();

}
