/*
 * Shows a camera's live picture in this view by running one background thread that fetches frames
 * over HTTP, stores each decoded bitmap in the shared memory cache under KEY_BITMAP and then calls
 * setImage. play picks the worker: a slow snapshot poller for list mode, a reader that keeps one
 * MJPEG stream open, or a loop that fetches single JPEGs. The workers share the instream field
 * with stop_update and loop while the inherited running flag is set. When a worker gives up it
 * calls stop_may_reconnect, which retries once as JPEG for MJPEG_JPEG cameras and otherwise asks
 * the handler to reconnect.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.util.GetIdKeyUtil;
import talbevan.com.ipcam.util.NetworkUtils;
import talbevan.com.ipcam.util.Utils;

import java.io.IOException;
import java.net.URL;

import libs.ipcam.cameraapp.R;

import org.apache.http.client.CookieStore;

public class CameraImageViewMjpeg extends CameraImageView {
	protected String TAG = "CameraImageViewMjpeg";
	/**
	 * Stream the worker thread is reading from; it is written by the workers and closed by
	 * stop_update, and is null when no connection is open.
	 */
	protected MjpegInputStream instream = null;

	protected CookieStore cookieStore = null;

	/**
	 * Set when the JPEG worker is chosen, so stop_may_reconnect falls back from MJPEG to JPEG at
	 * most once before it asks for a reconnect.
	 */
	protected boolean tried_jpeg = false;

	/**
	 * Decoder sample size taken from a good frame and applied to each new stream so later frames
	 * decode at the same scale; -1 means none has been learned yet.
	 */
	protected int sample_size_bitmap = -1;

	public CameraImageViewMjpeg(Context context) {
		super(context);
	}

	public CameraImageViewMjpeg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraImageViewMjpeg(Context context, CameraInfo cameraInfo,
			Handler handler, int position, int count_reconnect, int mode_view)
			throws IOException, SocketException {
		super(context, cameraInfo, handler, position, count_reconnect,
				mode_view);
		// Streaming starts as soon as the view is built with camera details.
		play();
	}

	public boolean check_null_inputstream() {
		return instream == null;

	}

	public void play() {
		super.play();

		// List mode always uses the snapshot poller whatever FLAG_MOTION says; MJPEG and
		// MJPEG_JPEG use the continuous reader, and any other flag uses the JPEG loop.
		if (mode_view == CameraFactory.TYPE_MODE_IN_LIST)
			thread_view = new Thread(new LocalThread_ListCamera());
		else if (mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG
				|| mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG_JPEG)
			thread_view = new Thread(new LocalThread_Mjpeg());
		else {
			tried_jpeg = true;
			thread_view = new Thread(new LocalThread_Jpeg());
		}

		thread_view.setDaemon(true);
		thread_view.start();
	}

	public void stop_may_reconnect() {
		super.stop_may_reconnect();
		// Example: an MJPEG_JPEG camera whose stream fails first has its shared flag switched to
		// JPEG, and play starts the JPEG worker, which sets tried_jpeg; the next failure then goes
		// to sendMessage_reconnect.
		if (!tried_jpeg && mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG_JPEG) {
			// fall back to the JPEG stream
			mCameraInfoView.FLAG_MOTION = CameraInfo.JPEG;
			play();
		} else
			sendMessage_reconnect();
	}

	@Override
	public void stop_update() {
		if (instream != null) {
			try {
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Opens a new HTTP request for every frame, reads one JPEG, closes the stream, sleeps 100 ms
	 * and repeats; nums_try counts consecutive failures and is reset by each good frame.
	 */
	class LocalThread_Jpeg implements Runnable {
		private boolean first_image = true;
		private int nums_try = 0;
		private boolean do_reconnect = false;

		public void run() {
			Utils.Log("Jpeg", "jpeg");
			URL url = null;
			// For brand ids 46 and 94 with a matching host, the redirect target replaces the base
			// of URL_FULL_JPEG; if the lookup throws or returns null the stored URL is kept.
			if (mCameraInfoView.BRAND.id == 46
					&& mCameraInfoView.URL.toLowerCase().contains("easyn.hk")) {
				try {
					url = NetworkUtils.get_location_redirect(mCameraInfoView.URL);

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (url != null) {
					mCameraInfoView.URL_FULL_JPEG = url.toString() + "/"
							+ mCameraInfoView.MOTION_JPEG;
					Utils.Log("mCameraInfoView.URL_FULL_JPEG", mCameraInfoView.URL_FULL_JPEG);
				}
			} else if (mCameraInfoView.BRAND.id == 94
					&& mCameraInfoView.URL.toLowerCase().contains("com")) {
				try {
					url = NetworkUtils.get_location_redirect(mCameraInfoView.URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (url != null) {
					mCameraInfoView.URL_FULL_JPEG = url.toString() + "/"
							+ mCameraInfoView.MOTION_JPEG;
					Utils.Log("mCameraInfoView.URL_FULL_JPEG", mCameraInfoView.URL_FULL_JPEG);
				}
			}
			// A brace marks a URL template that GetKey fills in from host, port, user and
			// password.
			if (mCameraInfoView.URL_FULL_JPEG.contains("{"))
				mCameraInfoView.URL_FULL_JPEG = GetIdKeyUtil.GetKey(
						mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.URL,
						mCameraInfoView.PORT, mCameraInfoView.USER,
						mCameraInfoView.PASS);

			// The stored URL itself is rewritten, so the larger size also applies to later runs.
			if (mCameraInfoView.URL_FULL_JPEG.contains("320x240"))
				mCameraInfoView.URL_FULL_JPEG = mCameraInfoView.URL_FULL_JPEG
						.replace("320x240", "640x480");

			if(mode_view == CameraFactory.TYPE_MODE_FULL)
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			while (running) {
				instream = MjpegInputStream.read_http_client(
						mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER,
						mCameraInfoView.PASS, null);

				Utils.Log(TAG, mCameraInfoView.URL_FULL_JPEG);
				if (instream != null) {
					// A learned sample size is applied before decoding so that every connection
					// scales frames alike.
					if (sample_size_bitmap != -1)
						instream.set_sample_size(sample_size_bitmap);

					// Checked again after connecting, because the view may have stopped while the
					// request was open.
					if (!running)
						break;
					try {
						boolean got_frame = readJpegBitmap();

						if (got_frame) {
							nums_try = 0;
							// On the first good frame the reconnect counter is reset and the
							// sample size and the picture size are taken from the stream and the
							// cached bitmap.
							if (first_image) {
								first_image = false;
								count_reconnect = 0;
								if (instream != null)
									sample_size_bitmap = instream.get_sample_size();
								else
									sample_size_bitmap = 1;
					
								width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
								height = Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight();
							}
							if (fps == 0)
								count_frame += 1;

							setImage();

							// On the first frame in full mode, saving and recording are enabled
							// and a one-shot thread copies count_frame into fps after 1 s, so
							// frames counted in that second become the rate.
							if(first_time_cal_fps && mode_view == CameraFactory.TYPE_MODE_FULL)
							{
								sendMessage_SaveAble(true);
								sendMessage_RecordAble(true);
								first_time_cal_fps = false;
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try
										{
											Thread.sleep(1000);
										}catch(Exception e)
										{}
										fps = count_frame ;
									}
								}).start();
							}
							
							// recording is true only while write_frame runs on the cached bitmap.
							if (is_record && running) {
								recording = true;
								bitmaptemp = Utils.memoryCache.getBitmap(KEY_BITMAP);
								if(bitmaptemp != null)
									write_frame(bitmaptemp);
								recording = false;
							}

						} else {
							Utils.Log(TAG, "nums_try "+nums_try);
							// Post-increment: the first failure sees 0, bumps it to 1 and retries;
							// a second failure in a row sees 1 and ends the loop with do_reconnect
							// set.
							if (nums_try++ > 0) {
								do_reconnect = true;

								break;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						Utils.Log(TAG, "nums_try "+nums_try);
						if (nums_try++ > 0) {
							do_reconnect = true;
							Utils.Log("2", "2");
							break;
						}
							
					}
				} else {
					Utils.Log(TAG, "nums_try "+nums_try);
					if (nums_try++ > 0) {
						do_reconnect = true;
						Utils.Log("3", "3");
						break;
					}

				}
				// The stream is closed after every attempt, whether it succeeded or failed.
				if (instream != null) {
					try {

						instream.close();
						Utils.Log(TAG, "close stream");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				instream = null;

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Utils.Log(TAG, do_reconnect + " " + running);
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			instream = null;
			
			// A reconnect is requested only after a failure while the view is still running; a
			// loop that ends because running was cleared stops quietly.
			if (do_reconnect && running)
				stop_may_reconnect();
		}
	}

	/**
	 * Decodes the next JPEG at a size chosen by mode (full 640x480, list 160x120, otherwise
	 * 480x360) and returns what putBitmap reports.
	 */
	protected boolean readJpegBitmap() throws IOException {
		boolean stored;
		switch (mode_view) {
		case CameraFactory.TYPE_MODE_FULL:
			stored = Utils.memoryCache.putBitmap(KEY_BITMAP,
					instream.readJpegFrame(640, 480));
			break;
		case CameraFactory.TYPE_MODE_IN_LIST:
			stored = Utils.memoryCache.putBitmap(KEY_BITMAP,
					instream.readJpegFrame(160, 120));
			break;
		default:
			stored = Utils.memoryCache.putBitmap(KEY_BITMAP,
					instream.readJpegFrame(480, 360));
			break;
		}
		return stored;
	}

	// real-time local thread
	class LocalThread_Mjpeg implements Runnable {
		private boolean first_image = true;
		private boolean do_reconnect = false;

		public void run() {
			URL url = null;
			if (mCameraInfoView.BRAND.id == 46
					&& mCameraInfoView.URL.toLowerCase().contains("easyn.hk")) {
				try {
					url = NetworkUtils.get_location_redirect(mCameraInfoView.URL);

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (url != null) {
					mCameraInfoView.URL_FULL_MJPEG = url.toString() + "/"
							+ mCameraInfoView.MOTION_MJPEG;
					Utils.Log("mCameraInfoView.URL_FULL_MJPEG", mCameraInfoView.URL_FULL_MJPEG);
				}
			} else if (mCameraInfoView.BRAND.id == 94
					&& mCameraInfoView.URL.toLowerCase().contains("com")) {
				try {
					url = NetworkUtils.get_location_redirect(mCameraInfoView.URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (url != null) {
					mCameraInfoView.URL_FULL_MJPEG = url.toString() + "/"
							+ mCameraInfoView.MOTION_MJPEG;
					Utils.Log("mCameraInfoView.URL_FULL_MJPEG", mCameraInfoView.URL_FULL_MJPEG);
				}
			}

			if (mCameraInfoView.URL_FULL_MJPEG.contains("{")) {
				mCameraInfoView.URL_FULL_MJPEG = GetIdKeyUtil.GetKey(
						mCameraInfoView.URL_FULL_MJPEG, mCameraInfoView.URL,
						mCameraInfoView.PORT, mCameraInfoView.USER,
						mCameraInfoView.PASS);
			}

			// Opened only while running; if the result is null the loop's first pass requests a
			// reconnect.
			if (running)
				instream = MjpegInputStream.read(
						mCameraInfoView.URL_FULL_MJPEG, mCameraInfoView.USER,
						mCameraInfoView.PASS);
			while (running) {

				if (instream != null && !pause) {

					if (!running)
						break;

					try {
						boolean got_frame = readMjpegBitmap();

						if (got_frame) {
							// Frames are counted only until fps has been set.
							if (fps == 0)
								count_frame += 1;
							if (first_image) {
								first_image = false;
								count_reconnect = 0;
							
								width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
								height = Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight();
							}

							setImage();

							if(first_time_cal_fps && mode_view == CameraFactory.TYPE_MODE_FULL)
							{
								sendMessage_SaveAble(true);
								sendMessage_RecordAble(true);
								first_time_cal_fps = false;
								// Example: 12 frames counted in the 2 s wait give fps = 12 / 2 =
								// 6; integer division drops any fraction.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try
										{
											Thread.sleep(2000);
										}catch(Exception e)
										{}
										fps = count_frame/2;
									}
								}).start();
							}						

							if (is_record && running) {
								// num_frames counts the frames passed to the recorder.
								num_frames++;
								recording = true;
								bitmaptemp = Utils.memoryCache.getBitmap(KEY_BITMAP);
								if (bitmaptemp != null) {
									Utils.Log(TAG, "write frame");
									write_frame(bitmaptemp);
								}
								recording = false;
							}

						} else {
							do_reconnect = true;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						do_reconnect = true;
						break;
					}
				} else if (instream == null) {
					do_reconnect = true;
					break;
				}
			}

			if (instream != null) {
				Utils.Log(TAG, "close stream");
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
					Utils.Log(TAG, "IOException");
				} catch (Exception e) {
					e.printStackTrace();
					Utils.Log(TAG, "Exception");
				}
			}
			instream = null;

			if (do_reconnect && running) {
				stop_may_reconnect();
				Utils.Log(TAG, "do_reconnect");
			}
		}
	}

	/**
	 * Same sizes by mode as readJpegBitmap, but it reads the next frame of the open MJPEG stream.
	 */
	protected boolean readMjpegBitmap() throws IOException {
		boolean stored;

		switch (mode_view) {
		case CameraFactory.TYPE_MODE_FULL:
			stored = Utils.memoryCache.putBitmap(KEY_BITMAP,
					instream.readMjpegFrame(640, 480));
			break;
		case CameraFactory.TYPE_MODE_IN_LIST:
			stored = Utils.memoryCache.putBitmap(KEY_BITMAP,
					instream.readMjpegFrame(160, 120));
			break;
		default:
			stored = Utils.memoryCache.putBitmap(KEY_BITMAP,
					instream.readMjpegFrame(480, 360));
			break;
		}
		return stored;}

	/**
	 * Polls one snapshot at a time; each pass waits 200 * position + 500 ms, so position 3 waits
	 * 1100 ms, and a further 3 s after each fetch, spreading list cameras apart.
	 */
	class LocalThread_ListCamera implements Runnable {
		private boolean first_load = true;

		public void run() {
			URL url = null;
			if (mCameraInfoView.BRAND.id == 46
					&& mCameraInfoView.URL.toLowerCase().contains("easyn.hk")) {
				try {
					url = NetworkUtils.get_location_redirect(mCameraInfoView.URL);

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (url != null) {
					if (!mCameraInfoView.MOTION_JPEG.equals("")) {
						mCameraInfoView.URL_FULL_JPEG = url.toString() + "/"
								+ mCameraInfoView.MOTION_JPEG;
					}
					if (!mCameraInfoView.MOTION_MJPEG.equals("")) {
						mCameraInfoView.URL_FULL_MJPEG = url.toString() + "/"
								+ mCameraInfoView.MOTION_MJPEG;
					}
					Utils.Log("mCameraInfoView.URL_FULL_JPEG", mCameraInfoView.URL_FULL_JPEG);
				}
			} else if (mCameraInfoView.BRAND.id == 94
					&& mCameraInfoView.URL.toLowerCase().contains("com")) {
				try {
					url = NetworkUtils.get_location_redirect(mCameraInfoView.URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (url != null) {
					if (!mCameraInfoView.MOTION_JPEG.equals(""))
						mCameraInfoView.URL_FULL_JPEG = url.toString() + "/"
								+ mCameraInfoView.MOTION_JPEG;
					if (!mCameraInfoView.MOTION_MJPEG.equals(""))
						mCameraInfoView.URL_FULL_MJPEG = url.toString() + "/"
								+ mCameraInfoView.MOTION_MJPEG;
					Utils.Log("mCameraInfoView.URL_FULL_JPEG", mCameraInfoView.URL_FULL_JPEG);
				}
			}

			String URL_HTTP_CLIENT = "";
			// Only an MJPEG flag takes the MJPEG URL; JPEG and MJPEG_JPEG cameras start with the
			// JPEG URL.
			if (mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG)
				URL_HTTP_CLIENT = mCameraInfoView.URL_FULL_MJPEG;
			else
				URL_HTTP_CLIENT = mCameraInfoView.URL_FULL_JPEG;

			if (URL_HTTP_CLIENT.contains("{"))
				URL_HTTP_CLIENT = GetIdKeyUtil.GetKey(URL_HTTP_CLIENT,
						mCameraInfoView.URL, mCameraInfoView.PORT, mCameraInfoView.USER,
						mCameraInfoView.PASS);

			while (running) {
				try {
					Thread.sleep(200 * position + 500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (!pause) {
					// On the first pass a cached full-screen bitmap is shown if no list bitmap is
					// cached for this camera.
					if (first_load) {
						if (Utils.memoryCache.getBitmap("LIST_" + mCameraInfoView.ID) == null)
							if (Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID) != null)
								setImage(Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID));
						first_load = false;
					}

					instream = MjpegInputStream.read_http_client(
							URL_HTTP_CLIENT, mCameraInfoView.USER, mCameraInfoView.PASS,
							null);

					if (instream != null) {
						if (sample_size_bitmap != -1)
							instream.set_sample_size(sample_size_bitmap);

						try {
							boolean got_frame = readJpegBitmap();

							if (got_frame && running) {

								// The sample size of a good snapshot is kept for the next
								// connection.
								sample_size_bitmap = instream.get_sample_size();
								setImage();

							} else {
								// After a failed read, an MJPEG_JPEG camera switches to its MJPEG
								// URL for later polls; GetKey is called even when the URL has no
								// brace.
								if (mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG_JPEG)
									URL_HTTP_CLIENT = GetIdKeyUtil.GetKey(
											mCameraInfoView.URL_FULL_MJPEG,
											mCameraInfoView.URL, mCameraInfoView.PORT,
											mCameraInfoView.USER, mCameraInfoView.PASS);
							}

						} catch (IOException e) {
							e.printStackTrace();
						}

						// stop_update closes the stream but leaves instream pointing to the closed
						// stream.
						stop_update();
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
					} else {
						// The placeholder is shown only when no bitmap is cached, and it is set
						// through post because this code runs off the view's thread.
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
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
