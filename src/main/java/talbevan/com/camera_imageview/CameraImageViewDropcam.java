/*
 * Shows a Dropcam camera through the inherited MJPEG reading, adding a session cookie fetched with
 * the camera's user and password. play() sets tried_jpeg and picks a daemon thread by mode_view.
 * The list thread fetches one JPEG per cycle and then stops updating. The full-view thread keeps
 * reading MJPEG frames, tracks fps and recording, and requests a reconnect after failures. Both
 * threads share cookieStore and instream with the parent class, and once a cookie is obtained it
 * is kept for later requests.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.util.GetIdKeyUtil;
import talbevan.com.ipcam.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageViewDropcam extends CameraImageViewMjpeg{
    public CameraImageViewDropcam(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CameraImageViewDropcam(Context context) {
        super(context);
    }

    public CameraImageViewDropcam(Context context, CameraInfo mCameraInfoView, Handler mMainHandler, int position,int count_reconnect,int mode_view) throws IOException,SocketException {
        super(context, mCameraInfoView, mMainHandler, position,count_reconnect,mode_view);
    }

    @Override
    public void play() {
        tried_jpeg = true;
        pause = (mode_view == CameraFactory.TYPE_MODE_IN_LIST);
        running = true;
        if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
            thread_view = new Thread(new LocalThread_ListCamera());
        } else {
            thread_view = new Thread(new LocalThread());
        }
        thread_view.setDaemon(true);
        thread_view.start();
    }

    class LocalThread_ListCamera implements Runnable {
        private boolean first_load = true;

        @Override
        public void run() {
            // The initial stagger plus the per-loop sleep means the first fetch waits twice:
            // position 2 waits 1400 ms and then another 1400 ms.
            try {Thread.sleep(1000 + position * 200);} catch(InterruptedException e1) {e1.printStackTrace();}

            while (running) {
                try {Thread.sleep(1000 + position * 200);} catch(InterruptedException e1) {e1.printStackTrace();}
                if (!pause) {

                    if (first_load) {
                        if (Utils.memoryCache.getBitmap("LIST_" + mCameraInfoView.ID) == null && Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID) != null) {
                            setImage(Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID));
                        }
                        first_load = false;
                    }
                    // The session cookie is fetched as in the full view: only while none is held
                    // and only for a non-empty user name.
                    if (cookieStore == null && !mCameraInfoView.USER.equals(""))
                        cookieStore = GetIdKeyUtil.getCookieDropcam(mCameraInfoView.USER, mCameraInfoView.PASS);
                    if (cookieStore != null) {
                        // With a cookie, the stream is opened through the cookie-aware HTTP
                        // client; otherwise a plain request with the credentials is used.
                        instream = MjpegInputStream.read_http_client(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS, cookieStore);
                    } else {
                        instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
                    }


                    if (instream != null) {

                        try {
                            // Only one JPEG is read per cycle. stop_update() then runs whether or
                            // not a frame was decoded, followed by a 3 s pause.
                            if (readJpegBitmap() && running) {
                                setImage();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        stop_update();
                        try {
                            Thread.sleep(3000);
                        }catch (Exception e){}
                    }else {

                        // On failure the placeholder is posted only if nothing is cached. No extra
                        // pause is added, so the retry comes after the normal stagger.
                        if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    setImageResource(R.drawable.camera_not_available);
                                }
                            });
                        }

                    }
                }
            }

            // The last opened stream is closed once the thread leaves the loop.
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    private class LocalThread implements Runnable {

        /**
         * True until the first decoded frame records width and height and resets count_reconnect.
         */
        private boolean first_image = true;
        /**
         * Records that an open or read failed; it is never cleared during this run.
         */
        private boolean do_reconnect = false;

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            while (running) {
                // While paused, the loop spins without sleeping until pause clears or running
                // drops.
                if (pause) {
                    continue;
                }

                if (!running) {
                    break;
                }

                if(cookieStore==null && !mCameraInfoView.USER.equals("")){
                    cookieStore = GetIdKeyUtil.getCookieDropcam(mCameraInfoView.USER,mCameraInfoView.PASS);
                }


                // instream is replaced on every pass, using the cookie when one is held.
                if(cookieStore!=null){
                    instream = MjpegInputStream.read_http_client(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS,cookieStore);
                }else{
                    instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
                }



                if (instream == null) {
                    // A failed open is retried at once, without the 250 ms sleep, and marks the
                    // run for a reconnect.
                    do_reconnect = true;
                    continue;
                }

                if (!running) {
                    break;
                }

                try {

                    if (readMjpegBitmap()) {
                        if (first_image) {
                            first_image = false;
                            count_reconnect = 0;
                            // The size comes from the bitmap cached under KEY_BITMAP.
                            width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
                            height = Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight();
                            Utils.Log(TAG,"w= "+width+"h= "+height);
                        }

                        if(fps==0)
                        {
                            count_frame++;
                        }
                        setImage();
                        // As in the DVR view, fps becomes the number of frames counted in the 1 s
                        // after the first full-view frame.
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
                        // Recording also requires running, and recording stays true only during
                        // write_frame.
                        if (is_record && running) {
                            recording = true;
                            bitmaptemp = Utils.memoryCache.getBitmap(KEY_BITMAP);
                            if (bitmaptemp != null) {
                                write_frame(bitmaptemp);
                            }
                            recording = false;

                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    do_reconnect = true;

                }

                try {
                    // Waiting 250 ms between frames limits this loop to about 4 reads per second,
                    // plus read time.
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // After the loop, the stream is closed and the field cleared.
            if (instream != null) {
                try {
                    instream.close();

                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
            instream = null;
            // A reconnect is requested only if a failure was recorded and running is true at this
            // point.
            if (do_reconnect && running) {
                stop_may_reconnect();
            }
        }
    }
}
