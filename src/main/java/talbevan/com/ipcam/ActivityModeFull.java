/*
 * Shows one camera full screen in landscape, chosen by the "id" extra, and layers tap-toggled
 * buttons over it for recording, photos, audio, talk and pan/zoom/preset control. The camera view
 * comes from CameraFactory and is placed in frame_image_full. Status from the view and from
 * CameraControl arrives as messages on handler_Mode_Full, which schedules reconnects and enables
 * buttons. A thumbnail side list or a fling moves to another camera through switch_camera, which
 * always stops the current view, its audio, talk, recording and status polling before building the
 * next one. H.264 views also get a polling thread whose status ids reach mStatusMsgHandler, and
 * onStop tears all of this down.
 */
package talbevan.com.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ipc.sdk.FSApi;

import talbevan.com.camera_control.CameraControl;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_control.Control;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.camera_imageview.CameraImageViewFoscamH264;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.Talk.TalkClient;
import talbevan.com.ipcam.Talk.TalkFactory;
import talbevan.com.ipcam.audionew.AudioClient;
import talbevan.com.ipcam.audionew.AudioFactory;
import talbevan.com.ipcam.util.BitmapUtils;
import talbevan.com.ipcam.util.CustomTheme;
import talbevan.com.ipcam.util.DoubleTapGestureDetector;
import talbevan.com.ipcam.util.FileTxt;
import talbevan.com.ipcam.util.FileUtils;
import talbevan.com.ipcam.util.FoscamHdStatusListener;
import talbevan.com.ipcam.util.HandlerUtil;
import talbevan.com.ipcam.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import libs.ipcam.cameraapp.R;

/**
 * Lifecycle pairs onStart with View_camera and onStop with onStop_ModeFull, so each return to the
 * foreground builds a fresh camera view.
 */
public class ActivityModeFull extends Activity {
	/**
	 * Camera now on screen; switch_camera replaces it with a CameraInfo rebuilt from the chosen
	 * list entry's ID.
	 */
	private CameraInfo camera_view_in_full;
	/**
	 * Current full-screen view; View_camera recreates it and it is the only child of
	 * frame_image_full.
	 */
	private CameraImageView ImageView_Camera_Full;
	private FrameLayout frame_image_full;
	private LinearLayout layout_listcamera;
	private CameraControl Camera_control;
	private ScrollView layout_list;
	private Button btn_show,btn_mode_normal,btn_take_photo,btn_view_video,btn_record,btnstoprecord,btn_control;
	private Button btn_up,btn_down,btn_left,btn_right,btn_zoom_in,btn_zoom_out;
	private Button btn_preset_1,btn_preset_2,btn_preset_3,btn_preset_4,btn_preset_5,btn_preset_6,btn_preset_7,btn_preset_8; 
	private Button btn_focus_auto,btn_focus_plus,btn_focus_minus,btn_bright_minus,btn_bright_plus,btn_light_off,btn_light_on;
	private Button btn_scan_horz,btn_scan_vert,btn_home,btn_more;
	private ImageView btn_audio, btn_talk;
	private AnimationDrawable banner_Animation;
	private File folder_root_record; //folder chua file anh dang jpg cua chuong trinh
	/**
	 * Folder of the recording in progress, created on each record click; stop_record writes the
	 * FPS text file into it, so it must be set before stop_record runs.
	 */
	private File folder_record = null;
	/**
	 * While true, a double tap does not exit, flings are ignored, and a tap toggles the PTZ panel
	 * instead of the overlay buttons.
	 */
	private boolean is_record=false;
	/**
	 * Whether the overlay buttons are showing; each single tap flips it through show_all_btn or
	 * hide_all_btn.
	 */
	private boolean is_showbutton=false;
	/**
	 * save_able mirrors the last SAVE_ABLE message; ModeSetPreset makes preset buttons store
	 * rather than recall; first_show_list_camera_right stays true until the thumbnails are
	 * attached; flag_show_list is true while the side list is open; have_list tells onStop that
	 * thumbnails exist to finish.
	 */
	private boolean save_able=false, ModeSetPreset=false, show_control=false, first_show_list_camera_right=true, flag_show_list=false, have_list = false;
	/**
	 * Both are true when the feature is off, and the audio and talk buttons toggle on them.
	 */
	private boolean _muted = true, _stoptalk = true;
	/**
	 * count_reconnect is copied from the view's disconnect message and passed to the factory plus
	 * one; current_index_item_in_list indexes both listCameraInfoView and List_ImgView.
	 */
	private int count_reconnect = 0, current_index_item_in_list=0;
	/**
	 * Spinner labels; list_group_control_id holds the group id at the same position, so a spinner
	 * position maps straight to a group.
	 */
	private ArrayList<String> list_group_control;
	private ArrayList<Integer> list_group_control_id;
	private Spinner spiner_group_control;
	private LinearLayout lay_background;
	private TextView label;
	private Toast toast_show_result_control = null;
	/**
	 * Camera list and thumbnail list share indexes, since the thumbnails are built in list order.
	 */
	private ArrayList<CameraInfo> listCameraInfoView;
	private ArrayList<CameraImageView> List_ImgView;
	/**
	 * Set by LOAD_CONTROL_DONE when the control loaded commands, and cleared on every camera
	 * switch until the new control reports.
	 */
	private boolean show_control_able = false;
	/**
	 * Group ids stored in list_group_control_id and dispatched by show_btn_control_child.
	 */
	private static final int LIGHT_CLICK = 1,ZOOM_CLICK = 2,FOCUS_CLICK = 3,SCAN_CLICK = 4,PRESETS_CLICK = 5,SET_PRESETS_CLICK = 6,ADD_PRESETS_CLICK = 7;
	/**
	 * Only carries delayed runnable_reconnect_camera posts, so stop_handler_mode_full can cancel
	 * them with one removeCallbacks.
	 */
	private final Handler handler_reconnect = new Handler();
	/**
	 * True between onResume and onPause; reconnect attempts and the red-label stop are skipped
	 * while it is false.
	 */
	private boolean isRunning = true;
	private int current_id_camera=0;
	/**
	 * Read once in onCreate; when false the photo button becomes a cart that leaves via
	 * purchase_click and the animated banner is shown.
	 */
	private boolean mIs_Purchase=false;
	/**
	 * Login flag driven by mStatusMsgHandler; while false, each status message stops audio, talk
	 * and recording.
	 */
	private boolean foscam_hasConnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout1camera);
		// Screen stays on only when the app-wide setting asks for it.
		if(Utils.keep_screen)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Sensor landscape, which allows both landscape directions, needs API 9, so older devices
		// get fixed landscape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
		//================= kiem tra trang thai purchase===============
		mIs_Purchase = Utils.get_purchase_status(getApplicationContext());
		//=================init ModeFull==============================
		current_id_camera = getIntent().getIntExtra("id", 0);
		// init_modefull reads this for the label text and for CameraControl, so it must be set
		// first.
		camera_view_in_full = new CameraInfo(current_id_camera);
		// init_modefull already loads the camera list, index and status listener, and the next
		// three lines assign them again.
		init_modefull();
		listCameraInfoView=Utils.dbHelperCameraList.get_full_list_camera();
		current_index_item_in_list = find_current_camera_index();
		statusListener = new FoscamHdStatusListener();

	}
	@Override
	protected void onStart() {
		super.onStart();
		// The view is built here rather than in onCreate, so a stop followed by a start reconnects
		// with a new view.
		View_camera();
	}
	@Override
	protected void onResume() {
		super.onResume();
		isRunning=true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isRunning=false;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stops recording, audio, talk, the stream and the polling thread before the activity
		// leaves the screen.
		onStop_ModeFull();
		if (have_list)
			stop_list();
	}
	private void init_modefull(){
		spiner_group_control= (Spinner)findViewById(R.id.spin_group_control);
		list_group_control = new ArrayList<String>();
		list_group_control_id  = new ArrayList<Integer>();
		spiner_group_control.setOnItemSelectedListener(new OnItemSelectedListener() {
		// khi click vao 1 item nao do
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// The spinner position indexes list_group_control_id, which show_btn_control fills in
			// the same order as the labels.
			show_btn_control_child(list_group_control_id.get(arg2));
			}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		// tao folder ghi hinh anh
		folder_root_record = FileUtils.getFolderRootRecord();
		frame_image_full = (FrameLayout) findViewById(R.id.frame_image_full);
		layout_list = (ScrollView)findViewById(R.id.layout_list);
		lay_background = (LinearLayout)findViewById(R.id.lay_background);
		layout_listcamera=(LinearLayout)findViewById(R.id.lay_listcamera);
		btn_audio =  (ImageView) findViewById(R.id.button_audio);
		btn_talk =  (ImageView) findViewById(R.id.button_talk);
		label = (TextView) findViewById(R.id.label_full);
		btn_control=(Button)findViewById(R.id.btt_control);
		btn_record=(Button)findViewById(R.id.btt_record);
		btn_view_video=(Button)findViewById(R.id.btt_view_video);
		btn_take_photo=(Button)findViewById(R.id.btt_take_photo);
		btn_show=(Button)findViewById(R.id.btt_show);
		btn_mode_normal=(Button)findViewById(R.id.btt_view_fours);
		// control up down left right
		btn_up = (Button) findViewById(R.id.btt_up);
		btn_down = (Button) findViewById(R.id.btt_down);
		btn_left = (Button) findViewById(R.id.btt_left);
		btn_right = (Button) findViewById(R.id.btt_right);
		//zoom
		btn_zoom_in = (Button) findViewById(R.id.btt_zoom_in);
		btn_zoom_out = (Button) findViewById(R.id.btt_zoom_out);
		btn_preset_1 = (Button) findViewById(R.id.btt_preset_1);
		btn_preset_2 = (Button) findViewById(R.id.btt_preset_2);
		btn_preset_3 = (Button) findViewById(R.id.btt_preset_3);
		btn_preset_4 = (Button) findViewById(R.id.btt_preset_4);
		btn_preset_5 = (Button) findViewById(R.id.btt_preset_5);
		btn_preset_6 = (Button) findViewById(R.id.btt_preset_6);
		btn_preset_7 = (Button) findViewById(R.id.btt_preset_7);
		btn_preset_8 = (Button) findViewById(R.id.btt_preset_8);
		//focus
		btn_focus_auto = (Button) findViewById(R.id.btt_focus_auto);
		btn_focus_plus = (Button) findViewById(R.id.btt_focus_plus);
		btn_focus_minus = (Button) findViewById(R.id.btt_focus_minus);
		//Bright
		btn_bright_minus = (Button) findViewById(R.id.btt_bright_minus);
		btn_bright_plus = (Button) findViewById(R.id.btt_bright_plus);
		btn_light_on = (Button) findViewById(R.id.btt_light_on);
		btn_light_off = (Button) findViewById(R.id.btt_light_off);
		
		
		//scan
		btn_scan_horz = (Button) findViewById(R.id.btt_scan_horz);
		btn_scan_vert = (Button) findViewById(R.id.btt_scan_vert);
		
		//home
		btn_home = (Button) findViewById(R.id.btt_home);
		// more
		btn_more = (Button) findViewById(R.id.btt_more);
		
		btnstoprecord=(Button)findViewById(R.id.btn_stoprecord);
		// The show button starts with the open-list icon; show_list and hide_btn swap it.
		btn_show.setBackgroundResource(R.drawable.show);
		// The stop-record button stays invisible until a recording starts.
		btnstoprecord.setVisibility(View.INVISIBLE);

		setTheme();
		listCameraInfoView=Utils.dbHelperCameraList.get_full_list_camera();
		current_index_item_in_list = find_current_camera_index();
		statusListener = new FoscamHdStatusListener();
		// flag_show_list is still false here, so every overlay button is hidden at start.
		hide_all_btn();
		//==========init button and menu control=========================================
		if(camera_view_in_full != null){ 
			// Control lookup takes handler_Mode_Full so that control results and LOAD_CONTROL_DONE
			// come back to this activity.
			Camera_control = Control.getControl(camera_view_in_full,handler_Mode_Full);
			init_camera_control();
			// The PTZ panel starts hidden and is opened only by the control button or by a tap
			// while recording.
			hide_btn_control();
		}
		// khi click vao nut stop ghi hinh
		btnstoprecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stop_record();
			}
		});

		// khi click vao nut showmenu
		btn_control.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			if (camera_view_in_full != null) {
				show_btn_control(Camera_control);
				// With the side list open, hide_btn also closes the list and pauses the
				// thumbnails; otherwise only the overlay is hidden.
				if (flag_show_list) hide_btn();
				else
				hide_all_btn();
				show_control = true;
			}
			}
		});

			// khi click vao nut record
			btn_record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FileUtils.isSDMounted()) {
						Calendar today = Calendar.getInstance();
						// The folder name is camera name, month, day, year, hour, minute and
						// second; the month adds one because Calendar.MONTH counts from 0, and no
						// field is zero-padded, so a time of 14:07:09 gives "14h7m9s".
						String file = folder_root_record.getAbsolutePath()+ "/" + camera_view_in_full.NAME + "_"+ (today.get(Calendar.MONTH)+1)+"_"+ today.get(Calendar.DAY_OF_MONTH)
								+"_"+ today.get(Calendar.YEAR) + "_"+ today.get(Calendar.HOUR_OF_DAY) + "h" + today.get(Calendar.MINUTE) + "m"+ today.get(Calendar.SECOND) + "s";
						folder_record = new File(file);
						folder_record.mkdir();
						// The folder is given to the view before start_record so the first frames
						// go into it.
						ImageView_Camera_Full.set_folder_save(folder_record);
						ImageView_Camera_Full.start_record();
						is_record = true;
						if (flag_show_list) hide_btn();
						else
						hide_all_btn();
						// The label shows a red "REC" while recording; stop_record restores the
						// name or hides the label.
						label.setVisibility(View.VISIBLE);
						label.setText("REC");
						label.setTextColor(Color.RED);
						btnstoprecord.setVisibility(View.VISIBLE);
						
					} 
					else {
							Toast.makeText(getApplicationContext(), getString(R.string.cannot_find_external_storage), Toast.LENGTH_SHORT).show();
						 }
				}
				});

					// khi click vao nut view
				btn_view_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				// inten den mh View_record
					Intent intent_view_record = new Intent(ActivityModeFull.this,ListVideo.class);
				// chay view record
				startActivity(intent_view_record);
				}
				});
			// khi click vao nut show cham
				btn_show.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Thumbnails are built only on the first press; later presses reuse
						// List_ImgView.
						if (first_show_list_camera_right)
							show_list_camera();

						if (show_control)
							hide_btn_control();
						// An open list is closed by the hide_btn in the else branch.
						if (!flag_show_list)
						{
							flag_show_list = true;
						 	show_list();
							// All thumbnails are reset to translucent grey with no padding, then
							// the current one gets a red background with 2 px padding, which shows
							// as a red frame.
							for (int i = 0;i<listCameraInfoView.size() ; i++) {
							 	List_ImgView.get(i).setBackgroundColor(Color.parseColor("#44cecece"));
								List_ImgView.get(i).setPadding(0, 0, 0, 0);
						 	}
							List_ImgView.get(current_index_item_in_list).setBackgroundColor(Color.RED);
							List_ImgView.get(current_index_item_in_list).setPadding(2, 2, 2, 2);
						if (first_show_list_camera_right)
						{
							// Thumbnails are added to the layout and given listeners only once,
							// guarded by first_show_list_camera_right.
							layout_list.setBackgroundResource(R.drawable.bg_list_camera);
							have_list = true;
						 	for (int i = 0; i < listCameraInfoView.size() ; i++) {
							 	// j keeps this loop's index for the listener, since the loop
							 	// variable i cannot be captured.
							 	final int j=i;
							 	layout_listcamera.addView(List_ImgView.get(i));
							 	List_ImgView.get(i).setOnClickListener(new View.OnClickListener() {
								 	@Override
								 	public void onClick(View v) {
									 	// Tapping the camera already shown does nothing; otherwise
									 	// the red frame moves before the switch.
									 	if (j != current_index_item_in_list) {
										 	List_ImgView.get(current_index_item_in_list).setPadding(0, 0, 0, 0);
											 List_ImgView.get(current_index_item_in_list).setBackgroundColor(Color.parseColor("#44cecece"));
										 	List_ImgView.get(j).setBackgroundColor(Color.RED);
										 	List_ImgView.get(j).setPadding(2, 2, 2, 2);
										 	if (listCameraInfoView.get(j) != null)
											 	switch_camera(j);
									 		}
								 		}
							 		});

						 		}
							first_show_list_camera_right = false;
					 	}
						else
						{
							// On later opens the thumbnails already exist and are only resumed;
							// show_list has already called continue_list once.
							continue_list();
						}}
						else hide_btn();
				}});
				// khi click vao nut cho ve mode normal
				btn_mode_normal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
				});
				// khi click vao nut btn_take_photo
				btn_take_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Without a purchase the button leaves through purchase_click instead of
					 // taking a photo.
					 if (mIs_Purchase){
						if(FileUtils.isSDMounted())
						{
							if (flag_show_list)
							hide_btn();
						else hide_all_btn();
						take_photo();
						}
						else {
						Toast.makeText(getApplicationContext(), getString(R.string.cannot_find_external_storage), Toast.LENGTH_SHORT).show();
						}
					}
					else purchase_click(); 
					}
				});
		
				
		// xu ly touch,show hide menu ,  doubleTap dong mode full
				frame_image_full.setOnTouchListener(new View.OnTouchListener() {
				// Both detectors are made once per listener, so they keep gesture state across the
				// event stream.
				final GestureDetector mGesDetectfull = new GestureDetector(getApplicationContext(),new DoubleTapGestureDetector());
				final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(),new Fling());
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled=true;
				// double -> thoat mode full
				if (mGesDetectfull.onTouchEvent(event)) {
					// A double tap does not exit while recording, so a recording is never cut off
					// by it.
					if (!is_record)
						finish();
					}
				// fling-> next and previous camera
				else if(gestureDetector.onTouchEvent(event))
					{
						// The fling detector is fed the event a second time here, and its result
						// becomes the return value.
						handled = gestureDetector.onTouchEvent(event) ;
					}
				// touch up -> show or hide menu
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					// During a recording the overlay stays hidden, so a tap opens or closes the
					// PTZ panel instead, and only once controls have loaded.
					if (is_record)
					{
						if (show_control_able && !show_control)
						{
							show_btn_control(Camera_control);
							show_control = true;

						}
						else {
							hide_btn_control();
							show_control = false;
						}
					}
					else {
							// tuong duong voi singletap
							if (is_showbutton) {
												if (flag_show_list) hide_btn();
												else
												hide_all_btn();
												}
							else {
								show_all_btn();
								}
						 }
					}
					return handled;
				}});
				
				
				
				
		////Play Stop Audio
		btn_audio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Devices with the TV system feature get a toast instead of audio.
				if(getPackageManager().hasSystemFeature("com.google.android.tv")){
					Toast.makeText(getApplicationContext(), "Google TV not support native code", Toast.LENGTH_LONG).show();
				}	
				else{
					if(_muted){
						start_play();
					}else {
						stop_play();
					}
				}
			}
		});
		btn_talk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_stoptalk)
				{
					start_talk();
				}
				else {
					stop_talk();	
				}
			}
		});
		//declare image for banner
		ImageView image_banner = (ImageView) findViewById(R.id.img_banner);
		// Unpurchased users see the banner and a cart icon on the photo button; purchased users
		// get the camera icon and no banner.
		if(!mIs_Purchase){
			image_banner.setVisibility(View.VISIBLE);
			btn_take_photo.setBackgroundResource(R.drawable.cart);
		}else {
			image_banner.setVisibility(View.INVISIBLE); 
			btn_take_photo.setBackgroundResource(R.drawable.takepicture);
		}
		if(!mIs_Purchase){
			image_banner.setVisibility(View.VISIBLE);
			image_banner.setBackgroundResource(R.drawable.anim_banner);
			//load animation to play start and stop
			banner_Animation = (AnimationDrawable) image_banner.getBackground(); 
			banner_Animation.start();
			//xu ly khi click vao image Banner
			image_banner.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The shown frame is found by identity against each animation frame; if none
					// matches, frameNumber stays 0.
					Drawable currentFrame = banner_Animation.getCurrent();
				    int frameNumber = 0;
				    String url_banner="";
					// kiem tra hinh dang hien tai cua image banner
				    for (int i= 0 ; i<banner_Animation.getNumberOfFrames() ; i++) {
				    	Drawable checkFrame = banner_Animation.getFrame(i); 
				    	if (checkFrame == currentFrame) {
				    		frameNumber = i;
				    		break;
				    	}
				    }
				    
				    // Frame 2 leaves through purchase_click and returns before the view intent;
				    // the other listed frames open their page with ACTION_VIEW.
				    switch(frameNumber){
				    case 0 : url_banner="https://play.google.com/store/apps/details?id=com.example.bannerapp.one";
				    		break;
				    case 1 : url_banner="https://play.google.com/store/apps/details?id=com.example.bannerapp.two&hl=en";
				    		 break;
				    case 2 : purchase_click();
				    		 return;
				    case 3 : url_banner="https://play.google.com/store/apps/details?id=com.example.bannerapp.three&hl=en";
				    		 break;
				    case 4 : url_banner="https://play.google.com/store/apps/details?id=com.example.bannerapp.four&hl=en";
				    		 break;
				    }
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url_banner));
					startActivity(i);
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	private void setTheme(){
		// Utils.bgr_color indexes the CustomTheme arrays, so it must be a valid index into each of
		// them.
		frame_image_full.setBackgroundResource(CustomTheme.BG_COLOR[Utils.bgr_color]);
		label.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
		label.setBackgroundResource(CustomTheme.LABEL_COLOR[Utils.bgr_color]);
		// Theme 1 gets a dark shadow offset upward; any other theme gets a light shadow offset
		// downward.
		if(Utils.bgr_color==1) label.setShadowLayer(1, 0, -1, Color.parseColor("#232323"));
		else label.setShadowLayer(1, 0, 1, Color.parseColor("#f3f3f3"));
		label.setText(camera_view_in_full.NAME);
		// The label stays invisible when labels are turned off; stop_record follows the same rule.
		if(!Utils.show_label) label.setVisibility(View.INVISIBLE);
	}
	private void show_btn_control_child(int group){
		// Every child button is hidden first, so only the chosen group shows.
		hide_btn_control_child();	
			switch (group){
				case LIGHT_CLICK:
					// Each button shows only when its command string on the control is non-empty;
					// the light pair keys on LIGHTON and the brightness pair on BRIGHTPLUS.
					if(!Camera_control.LIGHTON.equals("")){
						btn_light_off.setVisibility(View.VISIBLE);
						btn_light_on.setVisibility(View.VISIBLE);
					}
					if(!Camera_control.BRIGHTPLUS.equals("")){
						btn_bright_minus.setVisibility(View.VISIBLE);
						btn_bright_plus.setVisibility(View.VISIBLE);
					}
					break;
				case ZOOM_CLICK:
					if(!Camera_control.ZOOMIN.equals("")){
						btn_zoom_in.setVisibility(View.VISIBLE);
						btn_zoom_out.setVisibility(View.VISIBLE);
					}
					break;
				case FOCUS_CLICK:
					if(!Camera_control.FOCUSAUTO.equals("")){
						btn_focus_auto.setVisibility(View.VISIBLE);
					}
					if(!Camera_control.FOCUSMINUS.equals("")){
						btn_focus_minus.setVisibility(View.VISIBLE);
					}
					if(!Camera_control.FOCUSPLUS.equals("")){
						btn_focus_plus.setVisibility(View.VISIBLE);
					}
					break;
				case SCAN_CLICK:
					if(!Camera_control.SCANHO.equals("")){
						btn_scan_horz.setVisibility(View.VISIBLE);
					}
					if(!Camera_control.SCANVE.equals("")){
						btn_scan_vert.setVisibility(View.VISIBLE);
					}
					break;
				case PRESETS_CLICK:
					if(!Camera_control.PRESET1.equals("")){
						btn_preset_1.setVisibility(View.VISIBLE);
					}
					if(!Camera_control.PRESET2.equals("")){
						btn_preset_2.setVisibility(View.VISIBLE);
					}
					if(!Camera_control.PRESET3.equals("")){
						btn_preset_3.setVisibility(View.VISIBLE);
					}
					if(!Camera_control.PRESET4.equals("")){
						btn_preset_4.setVisibility(View.VISIBLE);
					}
					if(!Camera_control.PRESET5.equals("")){
						btn_preset_5.setVisibility(View.VISIBLE);
					}
					if(!Camera_control.PRESET6.equals("")){
						btn_preset_6.setVisibility(View.VISIBLE);
					}
					if(!Camera_control.PRESET7.equals("")){
						btn_preset_7.setVisibility(View.VISIBLE);
					}
					if(!Camera_control.PRESET8.equals("")){
						btn_preset_8.setVisibility(View.VISIBLE);
					}
					// Going to presets clears set mode, so preset clicks recall with GO_PRESET_n.
					ModeSetPreset=false;
					break;
				case SET_PRESETS_CLICK:
					// Set mode shows all eight buttons whether or not a GO command exists, and
					// then clicks call SET_PRESET_n.
					btn_preset_1.setVisibility(View.VISIBLE);
					btn_preset_2.setVisibility(View.VISIBLE);
					btn_preset_3.setVisibility(View.VISIBLE);
					btn_preset_4.setVisibility(View.VISIBLE);
					btn_preset_5.setVisibility(View.VISIBLE);
					btn_preset_6.setVisibility(View.VISIBLE);
					btn_preset_7.setVisibility(View.VISIBLE);
					btn_preset_8.setVisibility(View.VISIBLE);
					ModeSetPreset=true;
					break;
				case ADD_PRESETS_CLICK:
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						final EditText editText = new EditText(this);
						editText.setHint("Preset Name");
						builder.setTitle("Add Preset");
						builder.setView(editText);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The typed name goes to ADD_PRESET as entered, including an empty
								// string.
								Camera_control.ADD_PRESET(editText.getText().toString());
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
							}
						});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
						// The PTZ panel closes as soon as the dialog opens.
						hide_btn_control();
					}
					break;
			}
	}

	private void check_camera_audio(){
		// Both buttons are hidden first, so on devices with the TV feature they stay hidden.
		hide_btn_audio();
		if(!getPackageManager().hasSystemFeature("com.google.android.tv")){ 
			// AUDIO_ID non-zero: audio shows once save_able is true, and talk only when AUDIO_ID
			// is 3. AUDIO_ID 0: both show only for an HD camera with save_able. For example
			// AUDIO_ID 3 with save_able false leaves both hidden.
			if(camera_view_in_full.AUDIO_ID != 0){
				if(save_able){
					btn_audio.setVisibility(View.VISIBLE);
					if(camera_view_in_full.AUDIO_ID == 3){
						btn_talk.setVisibility(View.VISIBLE);
					}
					else{
						btn_talk.setVisibility(View.GONE);
					}
				}
			}
			else{
					if(camera_view_in_full.IS_FOSCAM_HD && save_able){
						btn_audio.setVisibility(View.VISIBLE);
						btn_talk.setVisibility(View.VISIBLE);
					}
					else{
						btn_audio.setVisibility(View.GONE);
						btn_talk.setVisibility(View.GONE);		
					}
			}
		}
	}
	private void show_all_btn(){
	
		// An open PTZ panel is closed before the overlay buttons appear.
		if(show_control)
		hide_btn_control();

		btn_show.setVisibility(View.VISIBLE);
		btn_mode_normal.setVisibility(View.VISIBLE);
		check_camera_audio();
		show_takephoto_control();
		
		// The view-video button needs mounted storage and at least one entry in the record root
		// folder.
		if(FileUtils.isSDMounted()){
			if (folder_root_record != null)
				if (folder_root_record.list().length!=0)
					btn_view_video.setVisibility(View.VISIBLE);
		}
		// These two checks are separate statements: audio shows whenever AUDIO_ID is non-zero and
		// talk whenever it is 3, even when check_camera_audio just hid them.
		if(camera_view_in_full.AUDIO_ID != 0)
			btn_audio.setVisibility(View.VISIBLE);
			if(camera_view_in_full.AUDIO_ID == 3)
				btn_talk.setVisibility(View.VISIBLE);
		is_showbutton=true;
	}

	private void show_takephoto_control()
	{
		// Record and photo need a running view that has produced a bitmap; the control button also
		// needs show_control_able.
		if(!ImageView_Camera_Full.is_stopped()){
			if(ImageView_Camera_Full.get_bitmap() != null){
				btn_record.setVisibility(View.VISIBLE);
				btn_take_photo.setVisibility(View.VISIBLE);
			}
			else{
				btn_record.setVisibility(View.GONE);
				btn_take_photo.setVisibility(View.GONE);
			}
			if(show_control_able){
				if(!ImageView_Camera_Full.is_stopped())
				btn_control.setVisibility(View.VISIBLE);
				else btn_control.setVisibility(View.GONE);
			}
			else
				btn_control.setVisibility(View.GONE);
		}
		else{
			hide_takephoto_control();
		}
	}

	private void hide_btn_control_child(){
		// GONE rather than INVISIBLE, so hidden buttons take no layout space.
		btn_zoom_in.setVisibility(View.GONE);
		btn_zoom_out.setVisibility(View.GONE);
		btn_focus_auto.setVisibility(View.GONE);
		btn_focus_minus.setVisibility(View.GONE);
		btn_focus_plus.setVisibility(View.GONE);
		btn_bright_minus.setVisibility(View.GONE);
		btn_bright_plus.setVisibility(View.GONE);
		btn_light_off.setVisibility(View.GONE);
		btn_light_on.setVisibility(View.GONE);
		btn_scan_horz.setVisibility(View.GONE);
		btn_scan_vert.setVisibility(View.GONE);
		btn_preset_1.setVisibility(View.GONE);
		btn_preset_2.setVisibility(View.GONE);
		btn_preset_3.setVisibility(View.GONE);
		btn_preset_4.setVisibility(View.GONE);
		btn_preset_5.setVisibility(View.GONE);
		btn_preset_6.setVisibility(View.GONE);
		btn_preset_7.setVisibility(View.GONE);
		btn_preset_8.setVisibility(View.GONE);
	}

	private void hide_btn(){
		// The flag is cleared before hide_all_btn, which does nothing while the list is flagged
		// open.
		btn_show.setBackgroundResource(R.drawable.show);
		layout_list.setVisibility(View.GONE);
		flag_show_list = false;
		hide_all_btn();
		// Thumbnails stop streaming while the list is hidden; continue_list resumes them.
		pause_list();
	}

	private void hide_all_btn(){
		// While the side list is open, the overlay buttons are left as they are.
		if (!flag_show_list)
		{
		btn_show.setVisibility(View.GONE);
		btn_mode_normal.setVisibility(View.GONE);
		btn_take_photo.setVisibility(View.GONE);
		btn_control.setVisibility(View.GONE);
		btn_record.setVisibility(View.GONE);
		btn_view_video.setVisibility(View.GONE);
		// Audio and talk buttons stay visible while active, so they can still be switched off.
		if(_muted)
			btn_audio.setVisibility(View.GONE);
		if(_stoptalk)
			btn_talk.setVisibility(View.GONE);
		is_showbutton = false;
		}
	}

	private void hide_btn_control(){
		hide_btn_control_child();
		spiner_group_control.setVisibility(View.GONE);
		btn_up.setVisibility(View.GONE);
		btn_down.setVisibility(View.GONE);
		btn_left.setVisibility(View.GONE);
		btn_right.setVisibility(View.GONE);
		btn_home.setVisibility(View.GONE);
		lay_background.setVisibility(View.GONE);
		btn_more.setVisibility(View.GONE);
		// Clears the flag so the next tap or control click reopens the panel.
		show_control = false;
	}

	private void hide_takephoto_control(){
		btn_take_photo.setVisibility(View.GONE);
		btn_control.setVisibility(View.GONE);
		btn_record.setVisibility(View.GONE);
	}

	/**
	 * The listeners read the Camera_control field at click time, so they act on whichever control
	 * is current; switch_camera calls this again after replacing the control.
	 */
	private void init_camera_control(){
		//up
		btn_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.PAN_UP();			
				}
		});
		
		//down
		btn_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.PAN_DOWN();
				
			}
		});
		
		//left
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.PAN_LEFT();
				
			}
		});
		
		//right
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.PAN_RIGHT();
				
			}
		});
		
		// zoom in
		btn_zoom_in.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.DO_ZOOM_IN();
				
			}
		});
		
		//zoom out
		btn_zoom_out.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.DO_ZOOM_OUT();
				
			}
		});
		
		//preset 1
		btn_preset_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// ModeSetPreset picks store or recall, and show_btn_control_child sets it
					// whenever a preset group is chosen.
					if(ModeSetPreset)
					Camera_control.SET_PRESET_1();
					else
					Camera_control.GO_PRESET_1();
			
			}
		});
		
		//preset 2
		btn_preset_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if(ModeSetPreset)
						Camera_control.SET_PRESET_2();
					else
						Camera_control.GO_PRESET_2();
				
			}
		});
		
		//preset 3
		btn_preset_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if(ModeSetPreset)
						Camera_control.SET_PRESET_3();
					else
						Camera_control.GO_PRESET_3();
				
			}
		});
		
		//preset 4
		btn_preset_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if(ModeSetPreset)
						Camera_control.SET_PRESET_4();
					else
						Camera_control.GO_PRESET_4();
				
			}
		});
		
		//preset 5
		btn_preset_5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if(ModeSetPreset)
						Camera_control.SET_PRESET_5();
					else
						Camera_control.GO_PRESET_5();
				
			}
		});

		//preset 6
		btn_preset_6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if(ModeSetPreset)
						Camera_control.SET_PRESET_6();
					else
						Camera_control.GO_PRESET_6();
				
			}
		});

		//preset 7
		btn_preset_7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if(ModeSetPreset)
						Camera_control.SET_PRESET_7();
					else
						Camera_control.GO_PRESET_7();
				
			}
		});

		//preset 8
		btn_preset_8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if(ModeSetPreset)
						Camera_control.SET_PRESET_8();
					else
						Camera_control.GO_PRESET_8();
				
			}
		});
		
		//focus auto
		btn_focus_auto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.DO_AUTO_FOCUS();
				
			}
		});
		
		//focus plus
		btn_focus_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.DO_FOCUS_PLUS();
				
			}
		});
		
		//focus minus
		btn_focus_minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.DO_FOCUS_MINUS();
				
			}
		});
		
		//bright minus
		btn_bright_minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.DO_BRIGHT_MINUS();
				
			}
		});
		
		//bright plus
		btn_bright_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.DO_BRIGHT_PLUS();
				
			}
		});
		
		//light on
		btn_light_on.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.TURN_LIGHT_ON();
				
			}
		});
		
		//light off
		btn_light_off.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.TURN_LIGHT_OFF();
				
			}
		});
		
		//scan horzotal
		btn_scan_horz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.DO_SCAN_HORZ();
				
			}
		});
		
		//scan vertical
		btn_scan_vert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.DO_SCAN_VERT();
				
			}
		});
		
		//home
		btn_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Camera_control.GO_HOME();
				
			}
		});
		
		//more
		btn_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityModeFull.this);
				alertDialogBuilder.setTitle("More control");
				// Items come from list_more_control_name, and the chosen position is passed to
				// DO_MORE as its index.
				alertDialogBuilder.setItems(Camera_control.list_more_control_name.toArray(new CharSequence[Camera_control.list_more_control_name.size()]), new DialogInterface.OnClickListener() {
				// khi click
				@Override
				public void onClick(DialogInterface dialog, int which) {
						Camera_control.DO_MORE(which);
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}});
		
	}

	
	private void stop_record(){
		// The view stops writing first; the FPS file then goes into the same folder_record the
		// record click created.
		ImageView_Camera_Full.stop_record(getApplicationContext());  //stop ghi hinh
		FileTxt.WriteFpsToFile(""+ImageView_Camera_Full.FPS(),folder_record.getAbsolutePath());
		is_record=false;
		// The overlay returns, with the record button shown again if the view still has a bitmap.
		show_all_btn();
		btnstoprecord.setVisibility(View.INVISIBLE);
		if(Utils.show_label){
		   label.setText(camera_view_in_full.NAME);
		   label.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
		}
		else{
		   label.setVisibility(View.INVISIBLE);
		}
	}

	private void show_btn_control(CameraControl control){
		// Both lists are rebuilt on every open, so the spinner reflects the current control.
		list_group_control.clear();
		list_group_control_id.clear();
			// The direction pad and its backdrop key only on LEFT being non-empty.
			if(!control.LEFT.equals("")){
				btn_up.setVisibility(View.VISIBLE);
				btn_down.setVisibility(View.VISIBLE);
				btn_left.setVisibility(View.VISIBLE);
				btn_right.setVisibility(View.VISIBLE);
				lay_background.setVisibility(View.VISIBLE);
			}
			// Entries are added in a fixed order: zoom, go to preset, set preset, add preset,
			// focus, light, scan. A control with only ZOOMIN and PRESET1 gives ids [2, 5], and
			// setSelection(0) then shows the zoom buttons.
			if(!control.ZOOMIN.equals("")){
				list_group_control.add("Zoom controls");
				list_group_control_id.add(ZOOM_CLICK);
			}
			if(!control.PRESET1.equals("")){
				list_group_control.add("Go to Preset");
				list_group_control_id.add(PRESETS_CLICK);
			}
			if(!control.SETPRESET1.equals("")){
				list_group_control.add("Set Preset");
				list_group_control_id.add(SET_PRESETS_CLICK);
			}
			if(!control.ADDPRESET.equals("")){
				list_group_control.add("Add Preset");
				list_group_control_id.add(ADD_PRESETS_CLICK);
			}
			if(!control.FOCUSAUTO.equals("") || !control.FOCUSMINUS.equals("") || !control.FOCUSPLUS.equals("") ){
				list_group_control.add("Foscus controls");
				list_group_control_id.add(FOCUS_CLICK);
			}
			if(!control.BRIGHTPLUS.equals("") || !control.LIGHTON.equals("") ){
				list_group_control.add("Light controls");
				list_group_control_id.add(LIGHT_CLICK);
			}
			if(!control.SCANHO.equals("")){
				list_group_control.add("Scan controls");
				list_group_control_id.add(SCAN_CLICK);
			}
			if(!control.HOME.equals("")){
				btn_home.setVisibility(View.VISIBLE);
			}else{
				// Home uses INVISIBLE, so it keeps its place in the layout.
				btn_home.setVisibility(View.INVISIBLE);
			}
			// The more button is only shown here; hide_btn_control hides it.
			if(Camera_control.list_more_control_name.size() > 0 ){
				btn_more.setVisibility(View.VISIBLE);
			}
			// With no groups, the spinner keeps the GONE state hide_btn_control gave it.
			if(list_group_control.size() > 0 )
			{
				 spiner_group_control.setVisibility(View.VISIBLE);
				 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, 
					    list_group_control); 
				 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 spiner_group_control.setAdapter(adapter);
				 spiner_group_control.setSelection(0);
			}		
	}

	private void pause_list()
	{
		// Pausing runs on a background thread, so the UI does not block; the caller returns before
		// any thumbnail is paused.
		new Thread()
		{
			@Override
			public void run() {
				super.run();
				for (int i = 0; i < listCameraInfoView.size(); i++) {
						List_ImgView.get(i).pause_list();
				}

			}
		}.start();
	}

	private void show_list()
	{
		// The show button's icon switches to the hide-list icon while the list is open.
		btn_show.setBackgroundResource(R.drawable.hidecamera);
		layout_list.setVisibility(View.VISIBLE);
		continue_list();
	}

	private void continue_list()
	{
		// Resuming runs on a background thread like pause_list, and the two threads are not
		// ordered against each other.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < listCameraInfoView.size(); i++) {
					List_ImgView.get(i).play_list();
				}
			}
		}).start();
	}

	private void show_list_camera(){
		// The list is 212 px wide to fit a 208 px thumbnail plus 2 px margins on each side.
		layout_list.setLayoutParams(new LinearLayout.LayoutParams(212, LinearLayout.LayoutParams.MATCH_PARENT));
		List_ImgView = new ArrayList<CameraImageView>();
		CameraImageView thumbnail = null;
		if (!listCameraInfoView.isEmpty())
		{
			for (int i = 0; i < listCameraInfoView.size(); i++) {

				try {
					// Thumbnails are numbered from 1 (i + 1), and creation errors are only
					// printed.
					thumbnail = CameraFactory.creat(getApplicationContext(), listCameraInfoView.get(i), i + 1, CameraFactory.TYPE_MODE_IN_LIST);
				} catch (IOException | SocketException e) {
					e.printStackTrace();
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(208, 150);
				lp.setMargins(2, 1, 2, 1);
				assert thumbnail != null;
				thumbnail.setLayoutParams(lp);
				thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);

				thumbnail.setBackgroundColor(Color.parseColor("#44cecece"));
				List_ImgView.add(thumbnail);
			}
		}
	}

	private void switch_camera(int index)
	{
		// Pending status messages and reconnects are cleared first, so a late disconnect from the
		// old view cannot stop the new one.
		stop_handler_mode_full();
		// Audio, talk, recording and polling stop while the old view still exists, since each
		// reads ImageView_Camera_Full.
		Stop_camera();
		hide_btn_audio();
		// The camera is rebuilt from the list entry's ID, not reused from the list.
		camera_view_in_full = new CameraInfo(listCameraInfoView.get(index).ID);
		View_camera();
		label.setText(camera_view_in_full.NAME);
		btn_control.setVisibility(View.GONE);
		hide_takephoto_control();
		// Controls stay unavailable until the new control posts LOAD_CONTROL_DONE.
		show_control_able=false;
		Camera_control = Control.getControl(camera_view_in_full, handler_Mode_Full);
		init_camera_control();
		// The index changes last; slide computed its target from the old index.
		current_index_item_in_list = index;
	}

	private void stop_handler_mode_full(){
		// Clears what 0 and the four status types; SAVE_ABLE, STOP_AUDIO and STOP_TALK messages
		// are not removed.
		handler_Mode_Full.removeMessages(0);
		handler_Mode_Full.removeMessages(HandlerUtil.CHANGE_TEXT_LABEL_RED);
		handler_Mode_Full.removeMessages(HandlerUtil.CHANGE_TEXT_LABEL_WHITE);
		handler_Mode_Full.removeMessages(HandlerUtil.RESULT_CONTROL);
		handler_Mode_Full.removeMessages(HandlerUtil.LOAD_CONTROL_DONE);
		handler_reconnect.removeCallbacks(runnable_reconnect_camera);		
	}
	
	private void Stop_camera(){
		// The flags decide what is running, so only active features are stopped.
		if(!_muted) stop_play();
		if(!_stoptalk) stop_talk();
		if(is_record) stop_record();
		ImageView_Camera_Full.stop();
		if(ImageView_Camera_Full.is_foscam_h264()) stop_thread_foscam_h264();
	}
	private void View_camera(){
		// The old view is removed so the frame holds only the new one, and reconnect checks rely
		// on this count.
		if(frame_image_full.getChildCount() > 0){
			frame_image_full.removeAllViews();
		}
		try {
			// count_reconnect + 1 passes the attempt number; after the counter resets to 0, the
			// next build passes 1.
			ImageView_Camera_Full = CameraFactory.creat( getApplicationContext(), camera_view_in_full, handler_Mode_Full, 0, count_reconnect+1, CameraFactory.TYPE_MODE_FULL);
		} catch (IOException | SocketException e) {
			e.printStackTrace();
		}
		frame_image_full.addView(ImageView_Camera_Full);
		// H.264 views have their status polled on a separate thread.
		if(ImageView_Camera_Full.is_foscam_h264()) start_thread_foscam_h264();
	}

	private void stop_play()
	{
		_muted=true;
		// H.264 views play their own audio; other cameras use the static audioClient created in
		// start_play.
		if (ImageView_Camera_Full.is_foscam_h264())
		((CameraImageViewFoscamH264) ImageView_Camera_Full).stop_audio();
		else
		audioClient.stop();
		btn_audio.setBackgroundResource(R.drawable.spkmuted);
	}

	private void stop_talk()
	{
		btn_talk.setBackgroundResource(R.drawable.talkmuted);
		_stoptalk = true;
		// Talk is routed by the camera's HD flag, while audio is routed by the view type.
		if (!camera_view_in_full.IS_FOSCAM_HD)
		talkClient.stop();
		else
		((CameraImageViewFoscamH264) ImageView_Camera_Full).stop_talk();
	}

	private void start_talk()
	{
		btn_talk.setBackgroundResource(R.drawable.anim_talk);
		final AnimationDrawable talkAnimation = (AnimationDrawable) btn_talk.getBackground();
		// Starting the animation is posted so it runs after the new background drawable is
		// attached.
		btn_audio.post(new Runnable() {
			public void run() {
				if(talkAnimation != null){
					talkAnimation.start();
				}
			}
		});
		_stoptalk=false;
		if (!camera_view_in_full.IS_FOSCAM_HD) {
			// A new talk client is made on each start, with replies sent to handler_Mode_Full.
			talkClient = TalkFactory.newTalkClient(camera_view_in_full, handler_Mode_Full);
			talkClient.start();
		}
		else
			((CameraImageViewFoscamH264) ImageView_Camera_Full).start_talk();
	}

	private void start_play()
	{
		// The flag is set before streaming starts, so a STOP_AUDIO message arriving early still
		// finds audio active and stops it.
		_muted = false;
		if (ImageView_Camera_Full.is_foscam_h264())
		{
			((CameraImageViewFoscamH264) ImageView_Camera_Full).start_audio();
		}
		else {
			audioClient = AudioFactory.newAudio(camera_view_in_full, handler_Mode_Full);
			audioClient.start();
		}
		btn_audio.setBackgroundResource(R.drawable.anim_android);
		final AnimationDrawable speakerAnimation = (AnimationDrawable) btn_audio.getBackground();
		btn_audio.post(new Runnable() {
			public void run() {
				if(speakerAnimation != null){
					speakerAnimation.start();
				}
			}
		});
	}

	/**
	 * Volatile because the polling thread reads it while the UI thread sets and clears it.
	 */
	private volatile boolean foscam_h264_is_running = false;
	/** Counts the polling threads started; each one ends once a newer one has started. */
	private volatile int foscam_h264_thread_count = 0;

	private void stop_thread_foscam_h264()
	{
		// The loop sees this on its next check, which may be after one more getStatusId call;
		// nothing waits for it here.
		foscam_h264_is_running = false;
		// Statuses still queued were for the stopped view, which the next view may not be.
		mStatusMsgHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Polls FSApi.getStatusId(0) until foscam_h264_is_running turns false or another polling
	 * thread starts. A negative id is skipped with a 50 ms sleep. Any other id is passed to
	 * statusListener, which reports to mStatusMsgHandler. The loop ends on its next check.
	 */
	private void start_thread_foscam_h264()
	{
		foscam_h264_is_running = true;
		// Each start gets a new number, which retires older threads: thread 1 is running, a
		// restart makes the count 2, and thread 1 exits once it sees 1 ≠ 2.
		final int thread_number = ++foscam_h264_thread_count;
		Thread thread_for_foscam_h264=new Thread(new Runnable() {
			@Override
			public void run() {
				while (foscam_h264_is_running && thread_number == foscam_h264_thread_count){
					int StatusID = FSApi.getStatusId(0);

					if (StatusID < 0){
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					Utils.Log("foscam_h264_is_running", ""+foscam_h264_is_running);
					Utils.Log("StatusID", "" + StatusID);
					// Status ids are not handled on this thread; the listener reports them to
					// mStatusMsgHandler on the main thread.
					statusListener.OnStatusCbk(StatusID, 0, 0,0,0, mStatusMsgHandler);
				}
			}
		});
		thread_for_foscam_h264.start();
	}
	//ham xu ly khi chup hinh
	private void take_photo()
	{
		final Dialog dialog = new Dialog(ActivityModeFull.this,android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.take_photo_new);
		dialog.show();
		// The frame is read once when the dialog opens, so saving or mailing stores that frame
		// even if the stream moves on.
		final Bitmap bitm = ImageView_Camera_Full.get_bitmap();
		ImageView image = (ImageView)dialog.findViewById(R.id.image_takephoto);
		image.setImageBitmap(bitm);
		Button btt_email = (Button)dialog.findViewById(R.id.btt_takephotomail);
		// The file name is the current time in milliseconds with .png, and save and mail share it.
		final String file = FileUtils.getFolderSave()+"/" + System.currentTimeMillis() + ".png";
		btt_email.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The image is written before the share intent is sent, because the intent points
				// at the file by a file: Uri.
				BitmapUtils.saveImage(getApplicationContext(), file, bitm);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.subjectemail));
				intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file:"+file));
				intent.putExtra(Intent.EXTRA_TEXT,getString(R.string.textemail));
				startActivity(Intent.createChooser(intent,"Send file"));	
			}
		});
		Button btt_save =(Button)dialog.findViewById(R.id.btt_takephotosave);
		btt_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				BitmapUtils.saveImage(getApplicationContext(), file, bitm);
					
			}
		});
	}
	
	private void purchase_click(){
		// Returns RESULT_OK to the activity that started this one, then closes.
		setResult(RESULT_OK);
		finish();
	}

	private class Fling extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						float velocityY) {
				
				final int min_distance=150;
				try {
					float dispX=e2.getX()-e1.getX();
					float dispY=e2.getY()-e1.getY();
					// A horizontal swipe needs at least 150 px across and at most 100 px of drift;
					// a vertical swipe is the reverse. For example dx = −200 and dy = 30 gives
					// slide(2), the next camera.
					if (Math.abs(dispX)>=min_distance  && Math.abs(dispY)<=100) {
						if (dispX>0) slide(1);
						else if (dispX<0) slide(2);
					}
					else if (Math.abs(dispX)<=100 && Math.abs(dispY)>=min_distance) {
						if (dispY>0) slide(3);
						else if (dispY<0) slide(4);
					}
					
				} catch (Exception e) {
					// A failure while reading the events returns false, so the fling counts as
					// unhandled.
					return false;
				}
				return true;
			}
	}
	private void slide(int direction){
		// No switching while recording or while the side list is open.
		if (is_record) return;
		if (flag_show_list) return;
			int target_index=-1;
			Utils.Log("Slide", "slide");
			Animation slide_in=null;
			switch(direction) {
			// Swiping right (1) or down (3) goes to the previous camera, and left (2) or up (4) to
			// the next one.
			case 1 :
				target_index=current_index_item_in_list-1;
				slide_in=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.pull_in_from_left);
				break;
			case 2 :
				target_index=current_index_item_in_list+1;
				slide_in=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.pull_in_from_right);
				break;
			case 3 :
				target_index=current_index_item_in_list-1;
				slide_in=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.pull_top_to_down);
				break;
			case 4 :
				target_index=current_index_item_in_list+1;
				slide_in=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.pull_down_to_top);
				break;
			}
			
			// Out-of-range targets only show a toast: at index 0 a right swipe gives target −1 and
			// "This is the first camera".
			if (target_index>=0 && target_index<listCameraInfoView.size()) {
				assert slide_in != null;
				slide_in.setStartOffset(0);
				frame_image_full.startAnimation(slide_in);
				switch_camera(target_index);
			}
			else {
				if (target_index<0) Toast.makeText(getApplicationContext(), "This is the first camera", Toast.LENGTH_SHORT).show();
				else	Toast.makeText(getApplicationContext(), "This is the last camera", Toast.LENGTH_SHORT).show();
			}		
	}
	private final Runnable runnable_reconnect_camera = new Runnable() {
		public void run() {
			// Skips when no view is shown, when the view is running again, or when the activity is
			// paused.
			if(frame_image_full.getChildCount() == 0 || !ImageView_Camera_Full.is_stopped() || !isRunning){
				return;
			}
			// The rebuild runs on the UI thread because View_camera changes views.
			runOnUiThread(new Runnable() {

				
				@Override
				public void run() {
				
					View_camera();
				}
			});
			
		}
	};

	/**
	 * Created on the main thread, so every status message from views and controls is handled on
	 * the UI thread.
	 */
	private final Handler handler_Mode_Full = new Handler(new Handler.Callback() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case HandlerUtil.RESULT_CONTROL:
				// The previous toast is cancelled so rapid control results do not queue up.
				if(toast_show_result_control != null){
				toast_show_result_control.cancel();
				}
				 toast_show_result_control = Toast.makeText(ActivityModeFull.this, msg.getData().getString("message"),  Toast.LENGTH_SHORT);
				toast_show_result_control.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
				toast_show_result_control.show();
				break;
				
			case HandlerUtil.CHANGE_TEXT_LABEL_RED:
				// Polling stops on any disconnect message, and View_camera restarts it for the
				// rebuilt view.
				stop_thread_foscam_h264();
				// The camera is stopped and marked red only if the view is really stopped and the
				// activity is in the foreground.
				if(frame_image_full.getChildCount() != 0 && ImageView_Camera_Full.is_stopped() && isRunning){
					label.setTextColor(Color.RED);
				Stop_camera();
				}
				count_reconnect = msg.getData().getInt("count_reconnect");
				Utils.Log("reconect",""+count_reconnect);
				// Up to the second failure the retry comes after 3 s; from the third on, a
				// placeholder image shows, the retry waits 15 s and the count resets to 0.
				if(count_reconnect<=2)
				handler_reconnect.postDelayed(runnable_reconnect_camera, 3000);
				else {				
					ImageView_Camera_Full.setImageResource(R.drawable.camera_not_available_640);
					handler_reconnect.postDelayed(runnable_reconnect_camera, 15000);
					count_reconnect=0;
				}
				break;
			case HandlerUtil.CHANGE_TEXT_LABEL_WHITE:
				if(!ImageView_Camera_Full.is_stopped()){
				label.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));	
				}
				break;
			case HandlerUtil.LOAD_CONTROL_DONE:
				// Controls become available only when the loaded control reports commands;
				// otherwise the button stays hidden.
				if(Camera_control.isHasControl())
						show_control_able = true;
						else {
							btn_control.setVisibility(View.GONE);
							show_control_able = false;
						}
				break;
			case HandlerUtil.SAVE_ABLE:
				save_able = msg.getData().getBoolean("able");
				if(save_able){
					// Capture buttons are only refreshed if the overlay is showing; audio buttons
					// are rechecked either way.
					if(is_showbutton )
						show_takephoto_control();
					check_camera_audio();
				}
				else{
					hide_takephoto_control();
				}
				break;
			case HandlerUtil.STOP_AUDIO:
				Toast.makeText(getApplicationContext(), msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
				// Audio is stopped only if it is on, since stop_play uses the audio client.
				if(!_muted) stop_play();
				break;
			case HandlerUtil.STOP_TALK:
				Toast.makeText(getApplicationContext(), msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
				stop_talk();
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	private void hide_btn_audio(){
		btn_talk.setVisibility(View.GONE);
		btn_audio.setVisibility(View.GONE);
	}

	private int find_current_camera_index(){
		// Linear search by ID that returns the first match, or the list size when none matches;
		// with IDs [4, 7, 9] and id 7 it returns 1.
		int i=0;
		while (i<listCameraInfoView.size()){
			if (listCameraInfoView.get(i).ID==current_id_camera)
				break;
			i++;
		}
		return i;
	}

	private void onStop_ModeFull(){
		// Pending messages and reconnects go first, so none fires while teardown runs.
		stop_handler_mode_full();
		if(is_record)
			stop_record();
		if(flag_show_list) {
			// hide_btn pauses the thumbnails again and hides the overlay.
			pause_list(); hide_btn();
		}
		else
			hide_all_btn();
		if(!_muted)
		stop_play();
		if(!_stoptalk)
		stop_talk();
		// The view is stopped and polling ends whatever the view type.
		ImageView_Camera_Full.stop();
		stop_thread_foscam_h264();
	}

	private void stop_list()
	{
		// Only called when have_list is true, so List_ImgView exists.
		for (int i = 0; i < listCameraInfoView.size(); i++) {
			List_ImgView.get(i).finish_list();
			}
	}

	/**
	 * Static, so the audio client is shared by all instances of this activity.
	 */
	private static AudioClient audioClient;
	private TalkClient talkClient;
	private FoscamHdStatusListener statusListener;
	
	/**
	 * Built on the main thread, it maps msg.arg1 to a log text and updates the login flag: 0 and
	 * 1000 set it, 1 to 4 and 1001 clear it, and talk codes and unlisted codes leave it as it was.
	 */
	private final Handler mStatusMsgHandler = new Handler()
	{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				String promoteString = "";
				switch(msg.arg1){
						case  0: promoteString = "login_promote_success"; foscam_hasConnected = true; break;
						case  1: promoteString = "login_promote_fail_usr_pwd_error"; foscam_hasConnected = false; break;
						case  2: promoteString = "login_promote_fail_access_deny"; foscam_hasConnected = false; break;
						case  3: promoteString = "login_promote_fail_exceed_max_user"; foscam_hasConnected = false; break;
						case  4: promoteString = "login_promote_fail_connect_fail"; Utils.Log("promoteString", promoteString); foscam_hasConnected = false; break;
						case 48: promoteString = "open_talk_promote_success";break;
						case 50: promoteString = "open_talk_promote_fail";break;
						// Closing talk is logged only while connected; otherwise the text stays
						// empty.
						case 51: if(foscam_hasConnected) promoteString = "close_talk_promote_success";break;
						case 52: promoteString = "close_talk_promote_fail";break;
						// Only code 1000 marks the H.264 view as logged in; the code 0 case sets
						// the flag alone.
						case 1000: foscam_hasConnected = true; promoteString = "connect success";((CameraImageViewFoscamH264)ImageView_Camera_Full).set_login_status(true);break;
						case 1001: foscam_hasConnected = false; promoteString = "connect don't success";break;
				}

				Utils.Log("promoteString",promoteString);
				// This runs after every message, so any status arriving while logged out stops
				// active audio, talk and recording again.
				if(!foscam_hasConnected){
					((CameraImageViewFoscamH264)ImageView_Camera_Full).set_login_status(false);
					if(!_muted) stop_play();
					if(!_stoptalk) stop_talk();
					if(is_record) stop_record();
				}
			}
	};
}
