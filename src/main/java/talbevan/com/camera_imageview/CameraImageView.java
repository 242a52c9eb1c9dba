/*
 * Base ImageView for one camera stream: the constructor derives a cache key from view mode and
 * camera id, shows the last cached or saved frame or a loading image, and builds the mirror and
 * rotation matrix. Subclasses put frames into the shared memory cache under that key and call
 * setImage, which flips, posts and saves them. Recording runs through start_record, write_frame
 * and stop_record, and state changes reach the screen as Handler messages.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.util.BitmapUtils;
import talbevan.com.ipcam.util.FileTxt;
import talbevan.com.ipcam.util.HandlerUtil;
import talbevan.com.ipcam.util.Utils;
import talbevan.com.nativelibs.Record;

import java.io.File;
import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageView extends ImageView{

	/**
	 * saved makes setImage write the disk copy and thumbnail only once per view; running and pause
	 * are the stop and hold flags this class exposes to the frame loop.
	 */
	protected boolean pause = false, running = true, saved = false;
	protected int position = 0;
	protected Bitmap bitmaptemp = null;
	protected Thread thread_view;
	protected CameraInfo mCameraInfoView = null;
	protected String TAG = "ImageView";
	protected Matrix matrix = new Matrix();
	protected int  count_time_out, count_frame = 0;
	/**
	 * Volatile so that start_record, which spins until this turns non-zero, sees a value set from
	 * another thread.
	 */
	protected volatile int fps = 0;
	
	protected boolean first_time_cal_fps = true;
	
	protected boolean is_record = false;
	protected int num_file = 0;
	public File folder_name = null;
	public String file_name = null;
	
	protected String PREFIX_KEY_BITMAP = "", KEY_BITMAP = "";
	protected boolean recording = false;
	protected int mode_view, count_reconnect;
	protected File file_image;
	protected Handler handler;
	protected Record recorder;
	/**
	 * Frame size handed to the MPEG recorder in start_record; 1280 by 960 unless a subclass
	 * changes it.
	 */
	protected int width = 1280, height= 960;
	protected boolean hight_frame_rate = false;
	protected  long num_frames = 0;
	protected boolean record_jpeg = true;
	
	public CameraImageView(Context context) {
		super(context);
	}
	
	public CameraImageView(Context context, AttributeSet attr){
		super(context, attr);
	}
	
	public CameraImageView(Context context, CameraInfo cameraInfoView,Handler handler, final int position, int count_reconnect, final int mode_view) throws IOException, SocketException {
		super(context);
		this.mode_view = mode_view;
		this.count_reconnect = count_reconnect;
		this.position = position;
		this.handler = handler;
		mCameraInfoView = cameraInfoView;
		// Every mode except the list one resets the label to white and uses the FULL_ prefix, so
		// camera 7 gets key FULL_7 in full screen and LIST_7 in the list, while test mode always
		// uses TEST and so shares one cache slot and one file.
		if(mode_view != CameraFactory.TYPE_MODE_IN_LIST){
			sendMessage_change_lable_white();
			PREFIX_KEY_BITMAP = "FULL_";
		} else{
			PREFIX_KEY_BITMAP = "LIST_";
		}
		
		KEY_BITMAP = mode_view == CameraFactory.TYPE_MODE_TEST ? "TEST" : PREFIX_KEY_BITMAP + mCameraInfoView.ID;
		
		FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.FILL_PARENT,//
				android.widget.FrameLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(params);
		setScaleType(Utils.SCALE_TYPE);
		file_image = new File(context.getFilesDir() + "/"+ KEY_BITMAP + ".jpg");
		
		// Shows the freshest frame available: the in-memory one, then the copy saved as
		// KEY_BITMAP.jpg in the app files folder, then a loading image; an out-of-memory decode is
		// swallowed and leaves whatever the cache then holds.
		if(Utils.memoryCache.getBitmap(KEY_BITMAP) != null){
			setImageBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP));
		} else if(file_image.exists()){
			try{
				Utils.memoryCache.putBitmap(KEY_BITMAP, BitmapFactory.decodeFile(file_image.getAbsolutePath()));
			} catch(OutOfMemoryError e){}
			setImageBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP));
		} else if(mode_view != CameraFactory.TYPE_MODE_TEST ){
			Utils.Log("mode_view", ""+mode_view);
			if(mode_view != CameraFactory.TYPE_MODE_IN_LIST){
				setImageResource(R.drawable.loading_640);
			} else{
				setImageResource(R.drawable.loading);
			}
		}
		// With both flags set the image is mirrored and then turned 180 degrees, which together
		// flip it top to bottom.
		if(mCameraInfoView.MIRROR == 1){
			matrix.preScale(-1, 1);
		}
		if(mCameraInfoView.INVERT_IMAGE == 1){
			matrix.postRotate(180);
		}
	}
	
	public void play(){
		running = true;
		pause = mode_view == CameraFactory.TYPE_MODE_IN_LIST; /*true => In list play will deleye start*/
		
	}
	
	public boolean check_null_bitmap(){
		return Utils.memoryCache.getBitmap(KEY_BITMAP) == null;
	}
	
	public Bitmap get_bitmap() {
		return Utils.memoryCache.getBitmap(KEY_BITMAP);
	}

	public CameraInfo get_camera(){
		return mCameraInfoView;
	}
	
	public boolean get_status_pause (){
		return pause;
	}
	
	public void set_pause(boolean paused){
		pause = paused;
	}
	
	/**
	 * In full-screen mode this also tells the handler to turn off the save and record controls.
	 */
	public void stop_may_reconnect(){
		running = false;
		pause = true;
		if(mode_view == CameraFactory.TYPE_MODE_FULL){
			sendMessage_SaveAble(false);
			sendMessage_RecordAble(false);
		}
	}
	
	public void stop(){
		running = false;
		pause = true;
	}
	
	public void save_last_image(){
		if(Utils.memoryCache.getBitmap(KEY_BITMAP) != null 
				&&! Utils.memoryCache.getBitmap(KEY_BITMAP).isRecycled()){
			// ALPHA is a static field of View, so this lock is shared by every view and saves made
			// here run one at a time.
			synchronized (ALPHA) {
				BitmapUtils.save_last_image(file_image.getAbsolutePath(), Utils.memoryCache.getBitmap(KEY_BITMAP));
			}
			
					
		}
	}
	
	public boolean is_stopped(){
		return !running;
	}
	
	public int get_num_file_record(){
		return num_file;
	}
	
	public void reset_num_file(){
		num_file = 0;
		
	}
	
	public void set_folder_save(final File folder_name){
		this.folder_name = folder_name;
	}
	
	public void set_name_save(String name){
		file_name = name;
	}
	
	/**
	 * Needs folder_name set first, since the rate is written there; it then sleeps 100 ms at a
	 * time until recording is false, and only then stops the MPEG recorder.
	 */
	public void stop_record(Context context){
		is_record = false;
		Utils.Log(TAG, "fps="+fps);
		FileTxt.WriteFpsToFile(""+fps, folder_name.getAbsolutePath());
		while(recording) 
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		if(Utils.MODE_RECORD == Utils.RECORD_MPEG){
			recorder.stop();
		}
	}
	
	public void start_record(){
		reset_num_file();
		is_record = true;
		num_frames = 0;
		num_file = 0;
		if(Utils.MODE_RECORD == Utils.RECORD_MPEG){
			// Blocks the calling thread until a frame rate is known, because the recorder is sized
			// by it.
			while(fps == 0)
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			Utils.Log(TAG, "fps= "+ fps);
			int _fps = fps;
			if(_fps == 0){
				_fps = 1;
			} else if(_fps >= 20){
				hight_frame_rate = true;
				_fps /= 2;	
				Utils.Log(TAG, "_fps= "+ _fps);
			}
			Utils.Log(TAG, "width= "+ width);
			recorder.init(file_name, width, height, _fps);
		}
	}
	
	public void set_status_record(boolean record){
		is_record = record;
	}
	
	public boolean get_status_record(){
		return is_record;
	}
	
	public int FPS(){
		return fps == 0 ? 1 : fps;
	}
	
	synchronized protected void setImage() {
		// The cached frame is replaced by a copy drawn through the matrix, so later readers of the
		// cache get the flipped image.
		if(mCameraInfoView.MIRROR == 1 || mCameraInfoView.INVERT_IMAGE == 1)
			Utils.memoryCache.put(KEY_BITMAP, Bitmap.createBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP), 0,0,
					Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth(), Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight(), matrix,
							false));
		setImage(Utils.memoryCache.getBitmap(KEY_BITMAP));		
		// Happens once per view: the first shown frame becomes the saved last image, and in list
		// mode also the camera's thumbnail when the database holds an empty one.
		if(!saved && mode_view != CameraFactory.TYPE_MODE_TEST){
			BitmapUtils.save_last_image(file_image.getAbsolutePath(), Utils.memoryCache.getBitmap(KEY_BITMAP));
			if(mode_view == CameraFactory.TYPE_MODE_IN_LIST && Utils.dbHelperCameraList.get_thumb(mCameraInfoView.ID).equals("")){
				String tumb = BitmapUtils.save_camera_thumb(Utils.memoryCache.getBitmap(KEY_BITMAP));
				Utils.dbHelperCameraList.update_thumb(mCameraInfoView.ID, tumb);
			}
			saved = true;
		}
	}
	
	synchronized protected void setImage(final Bitmap bm) {
		// post runs setImageBitmap on the view's UI thread, so this may be called from a
		// frame-reading thread.
		post(new Runnable() {		
			@Override
			public void run() {
				setImageBitmap(bm);	
			}
		});
	}
	
	public void stop_update(){};
	
	public void pause_list(){
		pause = true;
	}
	
	public void play_list(){
		pause = false;
	}
	
	public void finish_list(){
		running = false;
		pause_list();
	}
	
	public void sendMessage_reconnect(){
		if(handler != null){
			Message message = handler.obtainMessage();
			message.what = HandlerUtil.CHANGE_TEXT_LABEL_RED;
			Bundle data = new Bundle();
			// Position 0 is left out, and Bundle.getInt returns 0 for a missing key, so the
			// receiver reads the same value either way.
			if(position != 0){
				data.putInt("position", position);
			}
			data.putInt("id_camera", mCameraInfoView.ID);
			data.putInt("count_reconnect", count_reconnect);
			message.setData(data);
			handler.sendMessage(message);
		}
	}
	
	public void sendMessage_change_lable_white(){
		if(handler != null){
			Message message = handler.obtainMessage();
			message.what = HandlerUtil.CHANGE_TEXT_LABEL_WHITE;
			Bundle data = new Bundle();
			if(position != 0){
				data.putInt("position", position);
			}
			message.setData(data);
			handler.sendMessage(message);
		}
	}
	
	public void sendMessage_SaveAble(boolean able){
		if(handler != null){
    		Message msgObj = handler.obtainMessage();
    		msgObj.what = HandlerUtil.SAVE_ABLE;
			Bundle b = new Bundle();
			b.putBoolean("able", able);
			msgObj.setData(b);
			handler.sendMessage(msgObj);
    	}		
	}
	
	public void sendMessage_RecordAble(boolean record_able){
		if(handler != null){
    		Message msgObj = handler.obtainMessage();
    		msgObj.what = HandlerUtil.RECORD_ABLE;
			Bundle b = new Bundle();
			b.putBoolean("record_able", record_able);
			msgObj.setData(b);
			handler.sendMessage(msgObj);
    	}		
	}
	
	public boolean is_foscam_h264(){
		return false;
	}
	
	public void write_frame(final Bitmap bitmap){
		// MPEG mode hands frames to the native recorder; otherwise each frame becomes its own
		// numbered JPEG, 0.jpg, 1.jpg and so on, written on a new thread so the caller does not
		// wait on disk.
		if(Utils.MODE_RECORD == Utils.RECORD_MPEG){
			recorder.write_frame(bitmap);
		} else{
			// The number is taken on the calling thread, so no two frames get the same name.
			final String path = folder_name.getAbsolutePath()  + "/"+ num_file++ +".jpg";
			new Thread(){
				public void run() {
					BitmapUtils.save_image_for_record(path, bitmap);
				};
			}.start();
		}
	}
	
}
