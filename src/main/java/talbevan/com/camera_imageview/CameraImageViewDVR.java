/*
 * Shows a DVR camera's H.264 stream by logging in over TCP, reading OWSP packages and turning
 * their video TLVs into bitmaps. play() picks one of two daemon threads by mode_view. In list mode
 * a loop reconnects every few seconds, shows one decoded frame, then closes. In other modes one
 * session streams until an error, then asks for a reconnect. Both threads share client,
 * localInputStream, inBuffer and outbuffer with the decode methods, which put a start code before
 * each payload, feed the native decoder and publish finished frames through Utils.memoryCache
 * under KEY_BITMAP.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.OwspPackage;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.DVRMobilePort.TCPSocketClient;
import talbevan.com.ipcam.util.Utils;
import talbevan.com.nativelibs.H264Decoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import libs.ipcam.cameraapp.R;

public class CameraImageViewDVR extends CameraImageView{

    /**
     * Native decoder, created with argument 2. The list view passes position as the last argument
     * of each feed call, while the full view passes 0.
     */
    protected H264Decoder decoder;
    /**
     * One connection serves whichever thread is running. stop and stop_may_reconnect close it only
     * when isConnected() reports true.
     */
    protected TCPSocketClient client;
    protected String TAG = "ImageInDVR";
    /**
     * Set by the reader threads from client.receive() and then read by parseOwspPackage on the
     * same thread.
     */
    protected InputStream localInputStream;
    /**
     * Decoder output, sized from getOutputByteSize(). decode_frame reuses it while it is large
     * enough; decode_frame_listCamera replaces it on every ready frame.
     */
    protected ByteBuffer outbuffer = null;
    // H.264 Annex-B start code placed before each NAL unit
    protected final static byte[] prefix = new byte[]{0, 0, 0, 1};
    /**
     * Input staging buffer that starts at 2 KiB. It is replaced by a larger direct buffer whenever
     * a payload plus its 4-byte prefix does not fit, and it never shrinks.
     */
    protected ByteBuffer inBuffer = ByteBuffer.allocateDirect(2 * 1024);
    /**
     * True until the full-view decoder shows its first frame, which then records width and height.
     * LocalThread_DVR resets it each time it starts.
     */
    private boolean first_image = true;
    /**
     * Set by decode_frame_listCamera once a frame is shown, so the list loop stops reading and
     * closes the connection. It is cleared at the start of each cycle.
     */
    private boolean stop_loop_dvr = false;

    public CameraImageViewDVR(Context context) {
        super(context);
    }

    public CameraImageViewDVR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraImageViewDVR(Context context, CameraInfo mCameraInfoView, Handler mMainHandler, int position,int count_reconnect,int mode_view) throws IOException,SocketException {
        super(context, mCameraInfoView, mMainHandler,position,count_reconnect,mode_view);
        // The client and decoder must exist before play(), because play() starts a thread that
        // uses both.
        client = new TCPSocketClient();
        decoder = new H264Decoder(2);
        play();
    }

    @Override
    public void stop() {
        super.stop();
        if (client.isConnected()) {
            try {
                client.close();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop_may_reconnect() {
        super.stop_may_reconnect();
        if (client.isConnected()) {
            try {
                client.close();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        // Unlike stop(), this calls sendMessage_reconnect() after the socket is closed.
        sendMessage_reconnect();
    }

    @Override
    public void play() {
        // List mode starts paused, so the list thread only sleeps until something clears pause;
        // other modes stream at once.
        pause = (mode_view == CameraFactory.TYPE_MODE_IN_LIST);
        running = true;
        if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
            thread_view = new Thread(new LocalThread_ListCamera());
        } else {
            thread_view = new Thread(new LocalThread_DVR());
        }
        // As a daemon thread, the reader does not keep the process alive on its own.
        thread_view.setDaemon(true);
        thread_view.start();
    }

    // for list-camera view
    class LocalThread_ListCamera implements Runnable {
        /**
         * Limits the cached full-view fallback to the first unpaused cycle.
         */
        private boolean first_load = true;

        @Override
        public void run() {
            while (running) {
                stop_loop_dvr = false;
                try {
                    // Staggers cells by position so they do not all connect at once: position 3
                    // waits 1000 + 3*200 = 1600 ms.
                    Thread.sleep(1000 + position * 200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!pause) {
                    if (first_load) {
                        // Until a list snapshot exists, shows the last full-view frame, cached
                        // under FULL_ plus the camera ID.
                        if (Utils.memoryCache.getBitmap("LIST_" + mCameraInfoView.ID) == null && Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID) != null) {
                            setImage(Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID));
                        }
                        first_load = false;
                    }
                    try {
                        client.connect(mCameraInfoView);
                        // The login carries the user, the password and the channel narrowed to a
                        // byte; the server's reply becomes the stream that is read below.
                        byte[] loginPackage = new OwspPackage().composeLoginPackage(mCameraInfoView.USER, mCameraInfoView.PASS, (byte) mCameraInfoView.CHANNEL, "123456", "Android");
                        client.send(loginPackage);

                        localInputStream = client.receive();

                        // A null stream while running ends the thread for good, not just this
                        // cycle.
                        if (localInputStream == null && running) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                        // The unavailable image is posted to the UI thread and shown only when no
                        // frame has been cached for this view.
                        if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    setImageResource(R.drawable.camera_not_available);
                                }
                            });
                        }
                        if (running) {
                            return;
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                        if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    setImageResource(R.drawable.camera_not_available);
                                }
                            });
                        }
                        if (running) {
                            return;
                        }
                    } catch (Exception e) {
                        if (running) {
                            return;
                        }
                    }
                    // Reads packages until decode_frame_listCamera shows a frame or a read fails.
                    // Types 100 and 102 go to the decoder; every other TLV is skipped.
                    while (!stop_loop_dvr) {

                        OwspPackage owspPackage = new OwspPackage();
                        List<OwspPackage.TLV> tlvs = null;
                        try {
                            tlvs = owspPackage.parseOwspPackage(localInputStream);
                            if (tlvs != null && tlvs.size() >= 0) {

                                for (int index = 0; index < tlvs.size(); index++) {
                                    OwspPackage.TLV tlv = tlvs.get(index);
                                    switch (tlv.header.tlv_type) {
                                        case 100:
                                            decode_frame_listCamera(tlvs.get(index));
                                            break;
                                        case 102:
                                            decode_frame_listCamera(tlvs.get(index));
                                            break;
                                        default:
                                            break;
                                    }
                                }


                            } else {
                                // A null package list returns from run(), which ends the list
                                // thread.
                                return;
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            break;
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        } catch (SocketException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    // The connection is closed after every cycle, so each snapshot needs a fresh
                    // login.
                    try {
                        client.close();
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Pause between snapshots. Together with the stagger, a cell at position 0
                    // refreshes about every 4 s plus connect and decode time.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    class LocalThread_DVR  implements Runnable{
        @Override
        public void run() {

            // Reset so that a restarted session records the new frame size.
            first_image = true;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                client.connect(mCameraInfoView);
                byte[] loginPackage = new OwspPackage().composeLoginPackage(mCameraInfoView.USER, mCameraInfoView.PASS, (byte) mCameraInfoView.CHANNEL, "123456", "Android");
                client.send(loginPackage);

                localInputStream = client.receive();
                if (localInputStream == null && running) {
                    stop_may_reconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
                // An error after the view has stopped just ends the thread. While still running,
                // it requests a reconnect instead of retrying here.
                if (!running) {
                    return;
                } else {
                    stop_may_reconnect();
                    return;
                }
            } catch (SocketException e) {
                e.printStackTrace();
                if (!running) {
                    return;
                } else {
                    stop_may_reconnect();
                    return;
                }
            } catch (Exception e) {
                if (!running) {
                    return;
                } else {
                    stop_may_reconnect();
                    return;
                }
            }

            try {
                // A second pause after login, before parsing starts.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // One parser object is reused for the whole session.
            OwspPackage owspPackage = new OwspPackage();
            while (running) {

                List<OwspPackage.TLV> tlvs = null;
                try {
                    tlvs = owspPackage.parseOwspPackage(localInputStream);
                    if (tlvs != null && tlvs.size() >= 0) {
                        for (int index = 0; index < tlvs.size(); index++) {
                            OwspPackage.TLV tlv = tlvs.get(index);
                            switch (tlv.header.tlv_type) {
                                case 100:
                                    decode_frame(tlvs.get(index));
                                    break;
                                case 102:
                                    decode_frame(tlvs.get(index));
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        break;
                    }
                } catch (OutOfMemoryError e) {
                    // OutOfMemoryError is caught along with I/O errors, so an oversized frame
                    // leads to a reconnect instead of ending the process.
                    e.printStackTrace();
                    stop_may_reconnect();
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    stop_may_reconnect();
                    break;
                } catch (SocketException e) {
                    e.printStackTrace();
                    stop_may_reconnect();
                    break;
                }
            }
            // Leaving the loop while still running means the package stream ended, which also
            // triggers a reconnect.
            if (running) {
                stop_may_reconnect();
            }
        }
    }

    /**
     * Feeds one video TLV to the decoder. When a whole picture is ready, it converts the picture
     * to a bitmap, shows it, and updates fps, the save/record state and recording.
     */
    private void decode_frame(OwspPackage.TLV tlv) {

        // Rejects payloads whose declared length is negative or larger than the bytes actually
        // held, so the copy below stays in bounds.
        if (tlv.value == null || tlv.header.tlv_len < 0 || tlv.header.tlv_len > tlv.value.length) {
            return;
        }
        // Example: a tlv_len of 5000 needs 5004 bytes, more than the initial 2048, so a 5004-byte
        // direct buffer replaces the old one.
        if (inBuffer.capacity() < tlv.header.tlv_len + 4) {
            inBuffer = ByteBuffer.allocateDirect(tlv.header.tlv_len + 4);
        }
        // Rewinding moves the position to 0, so each payload overwrites the previous one, starting
        // with the 0,0,0,1 start code.
        inBuffer.rewind();
        inBuffer.put(prefix);
        inBuffer.put(tlv.value, 0, tlv.header.tlv_len);

        try {
            // Passes the exact filled length, because the buffer can hold stale bytes beyond it
            // from a longer earlier payload.
            decoder._consumeNalUnitsFromDirectBuffer(inBuffer, tlv.header.tlv_len + 4, 0);
        } catch (SocketException e) {
            e.printStackTrace();
            stop_may_reconnect();
        }

        // A NAL unit does not always complete a picture, so output is produced only when the
        // decoder reports a ready frame.
        if (decoder.isFrameReady()) {
            Utils.Log("isFrameReady", "isFrameReady");

            if (outbuffer == null || outbuffer.capacity() < decoder.getOutputByteSize()) {
                outbuffer = ByteBuffer.allocateDirect(decoder.getOutputByteSize());
            }
            outbuffer.rewind();

            try {
                decoder._decodeFrameToDirectBuffer(outbuffer);
            } catch (SocketException e) {
                stop_may_reconnect();
            }

            // ARGB_8888 uses 4 bytes per pixel, so a 640x480 frame copies 640*480*4 = 1,228,800
            // bytes from outbuffer.
            bitmaptemp = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);

            bitmaptemp.copyPixelsFromBuffer(outbuffer);
            Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);
            // The frame is shown only when the cache returns a bitmap for KEY_BITMAP and the view
            // is still running.
            if (Utils.memoryCache.getBitmap(KEY_BITMAP) != null && running) {

                setImage();

                // Frames are counted only while fps is still 0, which covers the first second of
                // display.
                if(fps==0)
                {
                    count_frame++;
                }
                if(first_image){
                    width = decoder.getWidth();
                    height = decoder.getHeight();
                    first_image = false;
                    Utils.Log(TAG,"width height = "+width+height);
                }
                // On the first full-view frame, save and record are enabled and a helper thread
                // reads count_frame after 1 s. fps therefore equals the frames shown in that first
                // second: 15 frames give an fps of 15.
                if (first_time_cal_fps && mode_view == CameraFactory.TYPE_MODE_FULL) {
                    sendMessage_SaveAble(true);
                    sendMessage_RecordAble(true);
                    first_time_cal_fps = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            }catch (Exception e){}
                            fps = count_frame;
                        }
                    }).start();

                }
                // recording is true only while write_frame handles the cached frame.
                if (is_record) {
                    recording = true;
                    Bitmap bitmaptemp = Utils.memoryCache.getBitmap(KEY_BITMAP);
                    if (bitmaptemp != null) {
                        write_frame(bitmaptemp);
                    }
                    recording = false;

                }
            }
        }
    }

    //for listcam
    private void decode_frame_listCamera(OwspPackage.TLV tlv) {

        if (tlv.value == null || tlv.header.tlv_len < 0 || tlv.header.tlv_len > tlv.value.length) {
            return;
        }
        if (inBuffer.capacity() < tlv.header.tlv_len + 4) {
            inBuffer = ByteBuffer.allocateDirect(tlv.header.tlv_len + 4);
        }
        inBuffer.rewind();
        inBuffer.put(prefix);
        inBuffer.put(tlv.value, 0, tlv.header.tlv_len);

        try {
            decoder._consumeNalUnitsFromDirectBuffer(inBuffer, tlv.header.tlv_len + 4, position);
        } catch (SocketException e) {
            e.printStackTrace();
            try {
                client.close();
            } catch (SocketException ee) {
                ee.printStackTrace();
            }
        }

        if (decoder.isFrameReady()) {
            // A new output buffer is allocated for every ready frame here, unlike the reuse in
            // decode_frame.
            outbuffer = ByteBuffer.allocateDirect(decoder.getOutputByteSize());
            outbuffer.rewind();

            try {
                decoder._decodeFrameToDirectBuffer(outbuffer);
            } catch (SocketException e) {
                e.printStackTrace();
                try {
                    client.close();
                    // Returns only if the close succeeds; if the close also fails, the bitmap is
                    // still built from outbuffer.
                    return;
                } catch (SocketException ee) {
                    ee.printStackTrace();
                }
            }

            bitmaptemp = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
            bitmaptemp.copyPixelsFromBuffer(outbuffer);

            Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);
            if (Utils.memoryCache.getBitmap(KEY_BITMAP) != null && running) {
                setImage();
                stop_loop_dvr = true;
            }
        }
    }

}
