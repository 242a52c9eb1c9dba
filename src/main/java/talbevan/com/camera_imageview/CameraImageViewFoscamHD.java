/*
 * Drives a camera view for Foscam HD cameras by running one of three background loops that pull
 * frames over HTTP into the shared bitmap cache and show them. play() picks the loop. List mode
 * gets a slow polling loop that grabs one JPEG per connection. Full mode gets either a continuous
 * MJPEG reader or a repeated-snapshot JPEG reader, depending on FLAG_MOTION. The loops share the
 * inherited running, pause, instream, fps and recording fields with the view, and when the MJPEG
 * or JPEG loop fails while running is still true it calls stop_may_reconnect().
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.util.BitmapUtils;
import talbevan.com.ipcam.util.FoscamHdUtils;
import talbevan.com.ipcam.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageViewFoscamHD extends CameraImageViewMjpeg {


	/**
	 * foscam
	 * */
	class LocalThread_ListCamera_Foscam_HD implements Runnable {
		private String url;
		private boolean first_load = true;

		public void run() {

			// Only the MJPEG flag uses the MJPEG URL here; every other flag, including MJPEG_JPEG,
			// takes the snapshot URL.
			if (mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG) {
				url = mCameraInfoView.URL_FULL_MJPEG;

			} else {
				url = mCameraInfoView.URL_FULL_JPEG;

			}
			while (running) {

				try {
					// Staggers the cameras in a list so they do not all connect at once; position
					// 3 waits 500 + 3 * 200 = 1100 ms.
					Thread.sleep(500 + position * 200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// While paused the loop only sleeps; play() starts list views paused, so nothing
				// is fetched until pause is cleared.
				if (pause) {
					continue;

				}

				// On the first pass, if no thumbnail is cached under LIST_ but a full-size image
				// is cached under FULL_, that image is shown at once.
				if (first_load) {
					if (Utils.memoryCache.getBitmap("LIST_"
							+ mCameraInfoView.ID) == null) {
						if (Utils.memoryCache.getBitmap("FULL_"
								+ mCameraInfoView.ID) != null) {
							setImage(Utils.memoryCache.getBitmap("FULL_"
									+ mCameraInfoView.ID));

						}

					}
					first_load = false;

				}

				instream = MjpegInputStream.read(url, mCameraInfoView.USER,
						mCameraInfoView.PASS);

				if (instream != null) {

					// A value of -1 means no sample size is known yet; once a frame decodes, the
					// stream's sample size is kept and reused on every later connection.
					if (sample_size_bitmap != -1) {
						instream.set_sample_size(sample_size_bitmap);
					}

					boolean read = false;

					try {
						read = readJpegBitmap();
						if (read && running) {
							sample_size_bitmap = instream.get_sample_size();
							setImage();

						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					stop_update();

					try {
						Thread.sleep(3000);
					} catch (Exception e) {
					}

				} else {
					// If the connection failed and nothing is cached for this view, a placeholder
					// is shown; post() moves the call onto the UI thread because this loop runs on
					// a background thread.
					if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
						post(new Runnable() {

							public void run() {
								setImageResource(R.drawable.camera_not_available);
							}

						});
					}

				}
			}
			if (instream != null)
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

		}
	}

	/**
	 * Reads one long-lived MJPEG stream frame by frame until a read fails, then hands off to
	 * stop_may_reconnect().
	 */
	class LocalThread_Foscam_HD_MJpeg implements Runnable {
		private boolean first_image = true;
		private boolean do_reconnect = false;
		

		public void run() {
			FoscamHdUtils.set_sub_streamtype(mCameraInfoView);
			Utils.Log(TAG, mCameraInfoView.NAME + "run mjpeg");
			if (running) {
				instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_MJPEG, mCameraInfoView.USER,
						mCameraInfoView.PASS);
			}
			while (running) {
				// A failed open, or a stream cleared by stop_may_reconnect(), ends the loop and
				// marks it for reconnect.
				if (instream == null) {
					do_reconnect = true;
					break;
				}

				// keep the open stream while paused
				if (pause) {
					continue;
				}
				
				if (!running) {
					break;
				}
				try {
					if (readMjpegBitmap() && running) {

						// count_frame grows only while fps is still 0, so it counts the frames
						// that arrive during the measuring window below.
						if (fps == 0) {
							count_frame++;
						}
						
						// The first decoded frame resets the reconnect counter and records the
						// picture size from the cached bitmap.
						if (first_image) {
							first_image = false;
							count_reconnect = 0;
							width = Utils.memoryCache.getBitmap(KEY_BITMAP)
									.getWidth();
							height = Utils.memoryCache.getBitmap(KEY_BITMAP)
									.getHeight();
							Utils.Log(TAG, "w= " + width + "h= " + height);
						}
						setImage();

						if (!saved) {
							// Set before the save starts, so later frames start no second save.
							saved = true;

							new Thread(new Runnable() {

								public void run() {
									BitmapUtils.save_last_image(
											file_image.getAbsolutePath(),
											Utils.memoryCache.getBitmap(KEY_BITMAP));

								}

							}).start();

						}

						// Runs once, in full mode: it enables save and record and starts a 2 s
						// window, and fps becomes the frames counted in it halved, e.g. 50 frames
						// gives 25.
						if (first_time_cal_fps && mode_view == CameraFactory.TYPE_MODE_FULL) {
							sendMessage_SaveAble(true);
							sendMessage_RecordAble(true);
							first_time_cal_fps = false;
							new Thread(new Runnable() {
								public void run() {
									try {
										Thread.sleep(2000);
									} catch (Exception e) {
									}
									
									fps = count_frame / 2;
									
									
								}

							}).start();

						}

						if (is_record && running) {
							num_frames += 1;
							recording = true;
							bitmaptemp = Utils.memoryCache.getBitmap(KEY_BITMAP);
							if (bitmaptemp != null) {
								write_frame(bitmaptemp);
							}
							recording = false;
							// When this flag is set, one stream frame is skipped after each
							// recorded frame.
							if (hight_frame_rate) {
								instream.skipFrame();
							}
							
						}

					} else {
						// A read that returns false is handled like an exception: the loop is left
						// and a reconnect is requested.
						do_reconnect = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					do_reconnect = true;
					break;
				}
			}

			if (instream != null)
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			instream = null;

			// A reconnect is asked for only if running is still true; a stop that cleared running
			// ends the thread without one.
			if (do_reconnect) {
				if (running) {
					stop_may_reconnect();

				}

			}
		}
	}

	/**
	 * Emulates video by fetching a single JPEG snapshot per connection, with 100 ms between
	 * fetches.
	 */
	class LocalThread_Foscam_HD_Jpeg implements Runnable {
		private boolean first_image = true;
		private int nums_try = 0;
		private boolean do_reconnect = false;
		

		public void run() {

			Utils.Log("Jpeg", "jpeg");
			FoscamHdUtils.set_snap_quality_low(mCameraInfoView);
			while (running) {
				if (!running) {
					break;
				}

				instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_JPEG,
						mCameraInfoView.USER, mCameraInfoView.PASS);
				Utils.Log(TAG, mCameraInfoView.URL_FULL_JPEG);
				if (instream != null) {

					if (sample_size_bitmap != -1) {
						instream.set_sample_size(sample_size_bitmap);
					}

					if (!running) {
						break;
					}
					try {
						if (readJpegBitmap()) {
							nums_try = 0;
							if (first_image) {
								first_image = false;
								count_reconnect = 0;
								if (instream != null) {
									sample_size_bitmap = instream
											.get_sample_size();
								} else {
									sample_size_bitmap = 2;
								}
								width = Utils.memoryCache.getBitmap(KEY_BITMAP)
										.getWidth();
								height = Utils.memoryCache.getBitmap(KEY_BITMAP)
										.getHeight();
								Utils.Log(TAG, "w= " + width + "h= " + height);
							}

							if (fps == 0) {
								count_frame++;
							}
							setImage();
							// Same one-time setup as the MJPEG loop, but over a 1 s window, so fps
							// equals the frames counted, e.g. 8 frames gives 8.
							if (first_time_cal_fps
									&& mode_view == CameraFactory.TYPE_MODE_FULL) {
								sendMessage_SaveAble(true);
								sendMessage_RecordAble(true);
								first_time_cal_fps = false;
								new Thread(new Runnable() {
									public void run() {
										try {
											Thread.sleep(1000);
										} catch (Exception e) {
										}
										fps = count_frame;
									}

								}).start();
							}

							if (is_record && running) {
								recording = true;
								bitmaptemp = Utils.memoryCache.getBitmap(KEY_BITMAP);
								if (bitmaptemp != null) {
									write_frame(bitmaptemp);
								}
								recording = false;

							}
						} else {
							// One failure is tolerated. The first miss moves nums_try from 0 to 1
							// and retries, and a second miss in a row (1 to 2) triggers a
							// reconnect. A success resets the count to 0.
							if (nums_try++ > 0) {
								do_reconnect = true;
								break;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (nums_try++ > 0) {
							do_reconnect = true;
							break;
						}
					}
				} else {
					if (nums_try++ > 0) {
						do_reconnect = true;
						break;
					}
				}

				// Each snapshot gets its own connection, closed here before the 100 ms pause and
				// the next request.
				if (instream != null)
					try {
						instream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				instream = null;

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			if (instream != null)
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			instream = null;

			if (do_reconnect) {
				if (running) {
					stop_may_reconnect();

				}

			}
		}
	}

	

	/**
	 * Stops the current loop and either falls back from MJPEG_JPEG to JPEG snapshots or sends a
	 * reconnect request, disabling save and record first in full mode.
	 */
	@Override
	public void stop_may_reconnect() {
		instream = null;

		running = false;
		pause = true;
		if (mode_view == CameraFactory.TYPE_MODE_FULL) {
			sendMessage_SaveAble(false);
			sendMessage_RecordAble(false);
		}
		// fall back to JPEG snapshots once before asking for a reconnect
		if (!tried_jpeg && mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG_JPEG) {
			// play() then starts the JPEG loop, which sets tried_jpeg, so a later failure goes to
			// sendMessage_reconnect() instead of back here.
			mCameraInfoView.FLAG_MOTION = CameraInfo.JPEG;
			play();

		} else {
			sendMessage_reconnect();
		}
	}

	/**
	 * Builds the loop for the current mode and flag and starts it on a daemon thread, which does
	 * not keep the JVM from exiting.
	 */
	@Override
	public void play() {
		if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
			thread_view = new Thread(new LocalThread_ListCamera_Foscam_HD());

		} else {

			if (mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG
					|| mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG_JPEG) {
				thread_view = new Thread(new LocalThread_Foscam_HD_MJpeg());

			} else {

				tried_jpeg = true;
				thread_view = new Thread(new LocalThread_Foscam_HD_Jpeg());

				
			}
		}

		// running and pause are set before start() so the new loop sees them on its first check.
		running = true;
		pause = false;
		if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
			pause = true;

		}
		thread_view.setDaemon(true);
		thread_view.start();

	}
	
	public CameraImageViewFoscamHD(Context context, CameraInfo cameraInfoView,
			Handler handler, int position, int count_reconnect, int mode_view)
			throws IOException, SocketException {
		super(context, cameraInfoView, handler, position, count_reconnect,
				mode_view);
		TAG = "CameraImageViewFoscamHD";

	}


}
