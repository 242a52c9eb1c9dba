/*
 * Shows a camera's H.264 video by logging in through the FSApi SDK on a background thread, pulling
 * encoded packets, decoding them with a native decoder into an RGB_565 bitmap, and publishing each
 * frame through the shared memory cache and setImage. The login result arrives later through
 * set_login_status, which either starts the video stream or stops and asks for a reconnect. The
 * decode loop idles until that flag is true. In full mode, audio and talk helpers start and stop
 * together with the video. stop clears running, which ends the loop, then closes the streams and
 * logs out.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.ipc.sdk.AVStreamData;
import com.ipc.sdk.FSApi;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.Talk.Talk_Foscam_H264;
import talbevan.com.ipcam.audionew.Audio_Foscam_H264;
import talbevan.com.ipcam.util.Utils;
import talbevan.com.nativelibs.H264Decoder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CameraImageViewFoscamH264 extends CameraImageView {
    /**
     * Starts sized for a 1280x960 frame at 2 bytes per pixel; the loop swaps in a bigger buffer
     * when the decoder needs one.
     */
    protected ByteBuffer outbuffer = ByteBuffer.allocateDirect (1280 * 960 * 2);
    /**
     * Starts at 2048 bytes and is replaced by one exactly the packet's size when a larger packet
     * arrives, so it never shrinks.
     */
    protected ByteBuffer inBuffer = ByteBuffer.allocateDirect (1024 * 2);
    protected H264Decoder decoder;
    private AVStreamData videoStreamData = new AVStreamData();
    /**
     * Current bitmap size; a decoded frame of a different size makes the loop recycle and recreate
     * the bitmap.
     */
    private int bitmapWidth = 1280;
    private int bitmapHeight = 960;
    private int maxbitmapWidth = 1280;
    private int maxbitmapHeight = 960;

    /**
     * Gates the decode loop; set only through set_login_status.
     */
    private boolean login_success = false;
    private Bitmap bitmaptemp_for_foscam_h264;

    public int id;

    private Talk_Foscam_H264 mTalk = new Talk_Foscam_H264();
    private Audio_Foscam_H264 mAudio;

    public CameraImageViewFoscamH264(Context context, CameraInfo cameraInfoView, Handler handler, int position, int count_reconnect, int mode_view) throws IOException, SocketException {
        super(context, cameraInfoView, handler, position, count_reconnect, mode_view);

        mCameraInfoView = cameraInfoView;
        bitmaptemp_for_foscam_h264 =
                Bitmap.createBitmap(1280, 960, Bitmap.Config.RGB_565);
        // SDK channel id used by every FSApi call: positions 0 and 1 both give 0, position 3 gives
        // 2.
        if (position > 0)
            id = position - 1;
        else
            id = position;
        FSApi.Foscam_Sdk_Init();
        if (mode_view == CameraFactory.TYPE_MODE_FULL) {
            mAudio = new Audio_Foscam_H264(id);
        }
        decoder = new H264Decoder(1);
        // play starts the decode thread, and in full mode mAudio, so mAudio must already exist
        // here.
        play();
    }

    public void play() {
        super.play();
        thread_view = new Thread(new LocalThread_H264());
        thread_view.setDaemon(true);
        thread_view.start();
        // mAudio is only created in full mode, so audio and talk are only touched under this same
        // check.
        if (mode_view == CameraFactory.TYPE_MODE_FULL) {
            mAudio.start();
            mTalk.start();
        }
    }

    public void stop() {
        // Clearing running first lets the decode loop exit before the stream and login are torn
        // down.
        running = false;
        pause = true;
        FSApi.stopVideoStream(id);
        if (mode_view == CameraFactory.TYPE_MODE_FULL) {
            FSApi.stopAudioStream(id);
            mAudio.stop();
            mTalk.stop();
        }
        FSApi.usrLogOut(id);
    }

    public boolean is_foscam_h264() {
        return true;
    }

    public void start_audio() {
        FSApi.startAudioStream(id);
    }

    public void stop_audio() {
        FSApi.stopAudioStream(id);
    }

    public void start_talk() {
        mTalk.startTalk(id);
    }

    public void stop_talk() {
        mTalk.stopTalk();
    }

    /**
     * Logs in, then turns each received packet into a displayed, cached and optionally recorded
     * frame.
     */
    class LocalThread_H264 implements Runnable {
        private boolean first_image = true;
        public void run() {

            // host without the "https://" or "http://" prefix
            FSApi.usrLogIn(1,
                    mCameraInfoView.USE_HTTPS == 1 ? mCameraInfoView.URL.substring(8) : mCameraInfoView.URL.substring(7),
                    mCameraInfoView.USER,
                    mCameraInfoView.PASS,
                    0, mCameraInfoView.PORT,
                    mCameraInfoView.PORT,
                    "", id);

            while (running) {
                if (!login_success) {
                    try {
                        // Polls every 10 ms until the login result sets login_success.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                if (!running) break;

                try {
                    FSApi.getVideoStreamData(videoStreamData, id);
                } catch (Exception e) {
                    // A failed read just skips to the next packet.
                    continue;
                }

                if (videoStreamData.dataLen <= 0) continue;
                if (!running) break;
                if (inBuffer.capacity() < videoStreamData.dataLen)
                    inBuffer = ByteBuffer.allocateDirect(videoStreamData.dataLen);

                // Resets the position so each packet is written from the start; the decoder is
                // told the exact length, so leftover bytes past it are ignored.
                inBuffer.rewind();
                inBuffer.put(videoStreamData.data, 0, videoStreamData.dataLen);

                decoder.consumeNalUnitsFromDirectBuffer(inBuffer, videoStreamData.dataLen, 0L);

                // Only a packet that completes a picture gives a frame to show.
                boolean frame_ready = decoder.isFrameReady();
                if (frame_ready)
                {
                    // The output buffer only grows, to fit the decoded frame at 2 bytes per pixel,
                    // e.g. 1280x960 gives 2,457,600 bytes.
                    if (outbuffer.capacity() < decoder.getOutputByteSize())
                        outbuffer = ByteBuffer.allocateDirect (decoder.getOutputByteSize());
                    outbuffer.rewind();
                    decoder.decodeFrameToDirectBuffer(outbuffer);
                }

                if (frame_ready && decoder.getHeight() > 0 && decoder.getWidth() >0) {
                    // Recycles the old bitmap before replacing it, e.g. 1280x960 then 640x480
                    // frames give a new 640x480 bitmap.
                    if (bitmapWidth != decoder.getWidth() || bitmapHeight != decoder.getHeight()) {
                        bitmaptemp_for_foscam_h264.recycle();
                        bitmapWidth = decoder.getWidth();
                        bitmapHeight = decoder.getHeight();
                        bitmaptemp_for_foscam_h264 = Bitmap.createBitmap(
                                bitmapWidth,
                                bitmapHeight,
                                Bitmap.Config.RGB_565
                        );
                    }

                    // copyPixelsFromBuffer reads from the buffer's current position, so it must
                    // start at zero.
                    outbuffer.rewind();

                    bitmaptemp_for_foscam_h264.copyPixelsFromBuffer(outbuffer);


                    Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp_for_foscam_h264);
                    // Frames are counted only while fps is still unknown.
                    if (fps == 0) count_frame++;
                    if (first_image) {
                        first_image = false;
                        // A first decoded frame means the connection works, so the reconnect count
                        // starts over.
                        count_reconnect = 0;
                        width = bitmapWidth;
                        height = bitmapHeight;
                    }
                    setImage();
                    // Runs once: enables save and record, then after about one second sets fps to
                    // half the frames counted, e.g. 30 counted gives fps 15.
                    if (first_time_cal_fps&&mode_view == CameraFactory.TYPE_MODE_FULL) {
                        sendMessage_SaveAble(true);
                        sendMessage_RecordAble(true);
                        first_time_cal_fps = false;
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                                fps = count_frame / 2;
                                Utils.Log(TAG, "fps=" + fps);
                            }
                        }).start();
                    }


                    if (is_record && running) {
                        num_frames++;
                        recording = true;
                        // Only even-numbered frames are written, e.g. frames 2, 4 and 6, so half
                        // the decoded frames go to the recording.
                        if (Utils.memoryCache.getBitmap(KEY_BITMAP) != null && num_frames % 2 == 0)
                            write_frame(Utils.memoryCache.getBitmap(KEY_BITMAP));
                        recording = false;
                    }
                }
            }
        }
    }

    /**
     * Tears down streams and login, then asks for a reconnect through a message.
     */
    public void stop_may_reconnect() {
        super.stop_may_reconnect();
        stop();
        sendMessage_reconnect();
    }



    /**
     * A successful login starts the video stream that the decode loop reads; a failed one stops
     * everything and requests a reconnect.
     */
    public void set_login_status(boolean stat)
    {
        login_success = stat;
        if (this.login_success)
        {
            FSApi.startVideoStream(id);
        }else
        {
            this.stop_may_reconnect();
        }
    }
    public boolean get_login_status()
    {
        return this.login_success;
    }
}
