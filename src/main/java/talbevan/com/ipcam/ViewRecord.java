/*
 * Plays back a recorded folder of numbered JPEG frames with an fps.txt rate file. A background
 * thread advances current_frame at the stored rate and moves the seek bar. The seek bar listener
 * decodes and shows the matching frame file, for both thread and user moves. Volatile pause and
 * stop flags are shared between the UI and that thread. Reaching the last frame pauses and arms
 * can_repeat, so the next Play click rewinds to frame 0.
 */
package talbevan.com.ipcam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import talbevan.com.ipcam.util.FileTxt;

import java.io.File;

import libs.ipcam.cameraapp.R;

public class ViewRecord extends Activity {
	private Bitmap bitmap = null;
	private int fps = 0;
	private volatile boolean stop = false;
	private volatile boolean pause = false;
	private boolean isDoubleSpeed = false;
	private int num_file = 0;
	private boolean can_repeat = false;
	private SeekBar seekBar;
	private File folder;
	private TextView bt_pause_video, bt_double_speed;
	private ImageView imageview;
	private int current_frame = 0;

	private void play() {
		stop = false;
		Thread view_record = new Thread(new Runnable() {
			public void run() {
				// The file count includes fps.txt. If the folder holds frames 0.jpg to 9.jpg plus
				// fps.txt, num_file is 11 and the highest progress is 9.
				seekBar.setMax(num_file - 2);
				// The loop keeps running while paused or at the end, and only stop ends the
				// thread.
				while (!stop) {
					if (!pause) {
						if (current_frame < num_file - 1) {
							try {
								// The frame delay is 1000 / fps minus 5 ms: fps 10 gives 95 ms,
								// and at double speed (20) it gives 45 ms.
								Thread.sleep(1000 / fps - 5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Setting the progress fires onProgressChanged, which copies it back
							// into current_frame before the increment.
							seekBar.setProgress(current_frame);
							current_frame++;
						}
					
					}	
					
				}
			}
		});
		view_record.start();

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_record_new);

		Intent intent = getIntent();
		String file_name = intent.getExtras().getString("file_name");

		folder = new File(file_name);

		bt_pause_video = (TextView) findViewById(R.id.txt_stop_video);
		bt_double_speed = (TextView) findViewById(R.id.txt_double_speed);
		seekBar = (SeekBar) findViewById(R.id.progressVideo);

		   File[] list_image = folder.listFiles();
		   num_file = list_image.length;

		imageview = (ImageView) findViewById(R.id.image_view_record);

		// The rate is read from fps.txt inside the recording folder and is used directly as the
		// divisor for the delay.
		fps = FileTxt.ReadFile(folder + "/" + "fps.txt");

		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setText("Back");
		
		btn_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stop = true;
				ViewRecord.this.finish();
			
				System.gc();
			}
		});
		
		
		
		play();

		bt_pause_video.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pause) {
					pause = false;
					bt_pause_video.setText("Pause");
				} else {
					pause = true;
					bt_pause_video.setText("Play");
				}
				// Set once the last frame was reached, so this click restarts playback from the
				// first frame.
				if (can_repeat) {
					current_frame = 0;
				}
			}
		});

		bt_double_speed.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isDoubleSpeed) {
					// Increase Speed
					fps = fps * 2;
					isDoubleSpeed = true;
					bt_double_speed.setText("1X");
				} else {
					// Decrease
					fps = fps / 2;
					isDoubleSpeed = false;
					bt_double_speed.setText("2X");
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onProgressChanged(SeekBar arg0, int progress,
					boolean arg2) {
				current_frame = progress;
				can_repeat = false;

				// The previous frame's bitmap is recycled before the next is decoded, so only one
				// frame is held at a time.
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				bitmap = BitmapFactory.decodeFile(folder.getAbsolutePath() + "/"
						+ current_frame + ".jpg");
				imageview.setImageBitmap(bitmap);
				
				
				// At the last frame playback pauses and the button offers Play, with can_repeat
				// set for a rewind.
				if(progress == arg0.getMax()){
					pause = true;
					bt_pause_video.setText("Play");
					can_repeat = true;
				}
			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops the playback thread and finishes; the back key is consumed by returning true.
			stop = true;		
			ViewRecord.this.finish();
			System.gc();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onPause() {
		pause = true;

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Clears pause on every resume, even if the user had paused before leaving.
		pause = false;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		stop = true;
		super.onDestroy();
	}
}
