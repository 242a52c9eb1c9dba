/*
 * Shows a grid of two or four live camera feeds, one page ("group") at a time, and lets the user
 * add, swap, remove, edit or enlarge the camera in each slot. Utils.MODE picks the layout and the
 * slot count, and the shared array added records which camera id fills each slot of the current
 * group, with 0 for an empty slot. On resume an Init_Camera_Task loads the group from the
 * database, and view_camera builds a CameraImageView for each filled slot. The views report stream
 * failures through handler_matrix_mode, which schedules the per-slot reconnect runnables. Touch
 * gestures switch groups or open the full-screen activity, and a billing helper, started in
 * onCreate only while the app is unpurchased, unlocks the capture button and hides the banner.
 */
package talbevan.com.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import talbevan.com.adapter.ListCamera_Adapter;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.Object.Camera_for_list;
import talbevan.com.ipcam.util.BitmapUtils;
import talbevan.com.ipcam.util.CustomTheme;
import talbevan.com.ipcam.util.DoubleTapGestureDetector;
import talbevan.com.ipcam.util.FileUtils;
import talbevan.com.ipcam.util.HandlerUtil;
import talbevan.com.ipcam.util.Utils;
import talbevan.com.ipcam.util.UtilsPurchase;
import talbevan.com.ipcam.util.purchased.IabHelper;
import talbevan.com.ipcam.util.purchased.IabResult;
import talbevan.com.ipcam.util.purchased.Inventory;
import talbevan.com.ipcam.util.purchased.Purchase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import libs.ipcam.cameraapp.R;

/**
 * Use CameraImageView or CameraFactory to view two or four IpCameras
 * 
 */
public class MatrixActivity extends Activity {
	private static final String TAG = "CameraVersion5 - MatrixActivity";
	// VIEW 2
	private Button btn_takepicture, btn_addviewcamera1, btn_addviewcamera2,
			btn_addviewcamera3, btn_addviewcamera4, btn_change_1, btn_change_2,
			btn_change_3, btn_change_4, btn_remove_1, btn_remove_2,
			btn_remove_3, btn_remove_4, btn_edit_1, btn_edit_2, btn_edit_3,
			btn_edit_4, btn_next, btn_previous;
	/**
	 * Frames that host each slot's CameraImageView; a frame is emptied or has its old view removed
	 * before a new view is added, which keeps one stream view per slot.
	 */
	private FrameLayout fr1, fr2, fr3, fr4;
	/**
	 * Per-slot control bars (llgroupN) toggled by group_btn and hide_buttons, plus the main menu
	 * bar; the slot-3 and slot-4 bars are looked up only in four-camera mode.
	 */
	private LinearLayout llgroup1, llgroup2, llgroup3, llgroup4,
			ll_menu_main;
	/**
	 * The rlgroup containers are animated by animate4frame; layout2 and layout4 are the root
	 * layouts that receive touches, take the theme background and play the group slide animation.
	 */
	private RelativeLayout rlgroup1, rlgroup2, rlgroup3, rlgroup4 , layout2, layout4;
	private TextView text_label_1, text_label_2, text_label_3, text_label_4;
	/**
	 * Half the display width and height, set once in init_modeMatrix; double taps are mapped to a
	 * slot by comparing the touch point with it.
	 */
	private Point center_screen;
	private View line_divider;
	/**
	 * True while the main menu and next/previous buttons are shown; a single tap toggles it, and a
	 * group reload, the setup item or a screenshot reset it to false.
	 */
	private boolean flag_show_menu = false;

	// VIEW 1
	private CameraImageView ImageView_1, ImageView_2, ImageView_3, ImageView_4;

	// CAMERA
	private CameraInfo Camera_1, Camera_2, Camera_3, Camera_4;
	/**
	 * Cameras of the current group as loaded by Init_Camera_Task in the background; view_camera
	 * reads it on the UI thread, with list index i feeding Camera_(i+1).
	 */
	private ArrayList<CameraInfo> listCameraInfoview;
	// GET CAMERA FOR SHOWS LIST
	private ArrayList<Camera_for_list> ListCameraShort = null;

	private ListView list_viewcamera;
	/**
	 * Color index last applied by setTheme; starting at -1 forces the first load to paint the
	 * theme, and later loads repaint only when Utils.bgr_color has changed.
	 */
	private int m_theme = -1;
	/**
	 * Last keep-screen setting acted on; because it starts false, the window flag is added on the
	 * first resume only when the setting is on.
	 */
	private boolean m_screen = false;
	private Init_Camera_Task init_Camera_Task = null;
	/**
	 * Camera id per slot of the current group, index 0 for slot 1, with 0 marking an empty slot.
	 * It is sized Utils.MODE, so indices 2 and 3 exist only in four-camera mode, and every slot
	 * loop, gesture and failure message checks it before touching that slot's view.
	 */
	private int[] added;
	/**
	 * Request code for the full-screen activity; onActivityResult treats an OK result with this
	 * code as a request to show the purchase dialog, so it has to stay distinct from the billing
	 * request code 10001 used in purchase_click.
	 */
	private final int TO_FULL_MODE_CODE = 1;

	/**
	 * Most recent camera-swap task; a new selection and onPause cancel it, so at most one swap
	 * reaches its UI step.
	 */
	private Change_Camera_Task change_Camera_Task = null;

	/**
	 * Lets only the first resume after creation jump straight to the auto-full-mode camera;
	 * onResume_ModeMatrix clears it at its end.
	 */
	private boolean first_load = true;
	/**
	 * Reconnect attempt counters, one per slot, copied from each failure message; a rebuilt view
	 * is created with the counter plus one.
	 */
	private int count_reconnect1 = 0, count_reconnect2 = 0, count_reconnect3 = 0,
			count_reconnect4 = 0 ;

	/**
	 * Kept so that a quick series of group switches cancels the previous group toast instead of
	 * queueing them one after another.
	 */
	private Toast toast_show_group = null;
	/**
	 * False between onPause and onResume and after onDestroy; the reconnect runnables check it so
	 * no view is rebuilt while the activity is in the background.
	 */
	private boolean isRunning = true;
	
	/**
	 * Posts the delayed reconnect runnables; stop_handler, slot removal and slot changes remove
	 * them again.
	 */
	private final Handler handler_reconnect = new Handler();

	// BANNER
	private ImageView image_banner;
	/**
	 * Frame animation behind the banner; the banner's click handler works out which frame is
	 * showing to decide what a tap does.
	 */
	private AnimationDrawable banner_Animation;
	/**
	 * Whether the full version is unlocked; read from Utils on create and resume, and set true by
	 * the inventory query or a finished purchase.
	 */
	private boolean mIs_Purchase = false;

	// PURCHASE APP HERE
	// The helper object
	private IabHelper mHelper;
	// Provides purchase notification while this app is running
	private IInAppBillingService mService;


	/**
	 * Rebuilds slot 1's stream after a failure, but only if the slot is still filled and the
	 * activity is running. If the old view has stopped, it is replaced by a new one created with
	 * the next attempt number; if it is streaming again, only the label returns to the theme
	 * color.
	 */
	private final Runnable runnable_reconnect_camera1 = new Runnable() {
		@Override
		public void run() {
			
			if (added[0] != 0 && isRunning) {
				if (ImageView_1.is_stopped()) { // make sure it stopped
					fr1.removeView(ImageView_1);
					try {
						// The attempt number passed here is count_reconnect1 + 1; the
						// count_reconnect carried by the next failure message is what
						// handleMessage stores back into the counter.
						ImageView_1 = CameraFactory.creat(getApplicationContext(), Camera_1, handler_matrix_mode, 1, count_reconnect1 + 1, CameraFactory.TYPE_MODE4);
					} catch (IOException | SocketException e) {
						e.printStackTrace();
					}

					fr1.addView(ImageView_1);
				} else {
					text_label_1.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
				}
			}
		}
	};
	
	/**
	 * Same reconnect step as slot 1, using slot 2's frame, view, label and counter.
	 */
	private final Runnable runnable_reconnect_camera2 = new Runnable() {
		@Override
		public void run() {
		
			if (added[1] != 0 && isRunning) {
				if (ImageView_2.is_stopped()) {
					fr2.removeView(ImageView_2);
					try {
						ImageView_2 = CameraFactory.creat(getApplicationContext(), Camera_2, handler_matrix_mode, 2, count_reconnect2 + 1, CameraFactory.TYPE_MODE4);
					} catch (IOException | SocketException e) {
						e.printStackTrace();
					}
					
					fr2.addView(ImageView_2);
				} else {

					text_label_2.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
					
				}
			}
		}
	};

	/**
	 * Same reconnect step as slot 1, for slot 3; it is only posted in four-camera mode, where fr3
	 * and text_label_3 exist.
	 */
	private final Runnable runnable_reconnect_camera3 = new Runnable() {
		@Override
		public void run() {
			if (added[2] != 0 && isRunning) {
				if (ImageView_3.is_stopped()) {
					fr3.removeView(ImageView_3);
					
					try {
						ImageView_3 = CameraFactory.creat(getApplicationContext(), Camera_3, handler_matrix_mode, 3, count_reconnect3 + 1, CameraFactory.TYPE_MODE4);
					} catch (IOException | SocketException e) {
						e.printStackTrace();
					}
					
					fr3.addView(ImageView_3);
				} else {
					text_label_3.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
				}
			}
		}
	};

	/**
	 * Same reconnect step as slot 1, for slot 4; it is only posted in four-camera mode, where fr4
	 * and text_label_4 exist.
	 */
	private final Runnable runnable_reconnect_camera4 = new Runnable() {
		@Override
		public void run() {
			if (added[3] != 0 && isRunning) {
				if (ImageView_4.is_stopped()) {
					fr4.removeView(ImageView_4);
					try {
						ImageView_4 = CameraFactory.creat(getApplicationContext(), Camera_4, handler_matrix_mode, 4, count_reconnect4 + 1, CameraFactory.TYPE_MODE4);
					} catch (IOException | SocketException e) {
						e.printStackTrace();
					}
					
					fr4.addView(ImageView_4);
				} else {
					text_label_4.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
				}
			}
		}
	};

	/**
	 * Receives status messages from the camera views, keyed by the 1-based position each view was
	 * created with. CHANGE_TEXT_LABEL_RED carries position, id_camera and count_reconnect; it acts
	 * only if the id still matches that slot and the view has stopped. Counts up to 2 retry after
	 * 3 seconds; above that the slot shows the not-available image, waits 15 seconds and resets
	 * its counter. So failures with counts 0, 1 and 2 retry quickly, count 3 waits, and the
	 * following view starts again at attempt 1.
	 */
	private final Handler handler_matrix_mode = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case HandlerUtil.CHANGE_TEXT_LABEL_RED:
				switch (msg.getData().getInt("position")) {
				case 1:
					// Comparing with added[0] drops messages from a camera that has since been
					// swapped out of this slot or removed, whose id no longer matches.
					if (msg.getData().getInt("id_camera") == added[0]) {
						if (ImageView_1.is_stopped()) {
							count_reconnect1 = msg.getData().getInt("count_reconnect");
							text_label_1.setTextColor(Color.RED);
							// Counts 0, 1 and 2 schedule a quick retry after 3000 ms.
							if (count_reconnect1 <= 2)
								handler_reconnect.postDelayed(	runnable_reconnect_camera1, 3000);
							else {
								// After three or more failures the slot shows the placeholder
								// image, waits 15000 ms, and counts again from 0.
								ImageView_1.setImageResource(R.drawable.camera_not_available_640);
								handler_reconnect.postDelayed(runnable_reconnect_camera1, 15000);
								count_reconnect1 = 0;
							}
						}
					}
					break;
				case 2:
					if (msg.getData().getInt("id_camera") == added[1]) {
						if (ImageView_2.is_stopped()) {
							count_reconnect2 = msg.getData().getInt("count_reconnect");
							text_label_2.setTextColor(Color.RED);
							if (count_reconnect2 <= 2)
								handler_reconnect.postDelayed(runnable_reconnect_camera2, 3000);
							else {
								ImageView_2.setImageResource(R.drawable.camera_not_available_640);
								handler_reconnect.postDelayed(runnable_reconnect_camera2, 15000);
								count_reconnect2 = 0;
							}
						}
					}
					break;
				case 3:
					if (msg.getData().getInt("id_camera") == added[2]) {
						if (ImageView_3.is_stopped()) {
							count_reconnect3 = msg.getData().getInt("count_reconnect");
							text_label_3.setTextColor(Color.RED);
							if (count_reconnect3 <= 2)
								handler_reconnect.postDelayed(	runnable_reconnect_camera3, 3000);
							else {
								ImageView_3.setImageResource(R.drawable.camera_not_available_640);
								handler_reconnect.postDelayed(
										runnable_reconnect_camera3, 15000);
								count_reconnect3 = 0;
							}
						}
					}
					break;
				case 4:
					if (msg.getData().getInt("id_camera") == added[3]) {
						if (ImageView_4.is_stopped()) {
							count_reconnect4 = msg
									.getData()
									.getInt("count_reconnect");
							text_label_4.setTextColor(Color.RED);
							if (count_reconnect4 <= 2)
								handler_reconnect.postDelayed(	runnable_reconnect_camera4, 3000);
							else {
								ImageView_4.setImageResource(R.drawable.camera_not_available_640);
								handler_reconnect.postDelayed(
										runnable_reconnect_camera4, 15000);
								count_reconnect4 = 0;
							}
						}
					}
					break;
				}
				break;
			// Restores the theme's label color for the given position; the color comes from the
			// same CustomTheme array the theme uses.
			case HandlerUtil.CHANGE_TEXT_LABEL_WHITE:
				switch (msg.getData().getInt("position")) {
				case 1:
					text_label_1.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
					break;
				case 2:
					text_label_2.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
					break;
				case 3:
					text_label_3.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
					break;
				case 4:
					text_label_4.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));

					break;
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, after this
			// callback.
			return false;
		}
	});

	/**
	 * Chooses the four- or two-camera layout from Utils.MODE before init_modeMatrix, because that
	 * method looks up widgets by id in whichever layout was set. It then starts the banner
	 * animation and, only for unpurchased installs, binds the billing service and starts the
	 * asynchronous billing setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Utils.MODE == Utils.MODE4) 
			setContentView(R.layout.main_version_lite);
		else 			
			setContentView(R.layout.mainmode2_version_lite);
		
		init_modeMatrix();
		// init banner
		image_banner = (ImageView) findViewById(R.id.img_banner);
		image_banner.setVisibility(View.VISIBLE);
		image_banner.setBackgroundResource(R.drawable.anim_banner);
		banner_Animation = (AnimationDrawable) image_banner.getBackground();
		// The animation is started from a posted runnable so that it runs once the view is
		// attached; an AnimationDrawable started directly in onCreate may not play.
		image_banner.post(new Runnable() {
			@Override
			public void run() {
				if (banner_Animation != null)
					banner_Animation.start();
			}
		});

		image_banner.setBackgroundResource(R.drawable.anim_banner);
		banner_Animation = (AnimationDrawable) image_banner.getBackground();
		image_banner.post(new Runnable() {
			@Override
			public void run() {
				if (banner_Animation != null)
					banner_Animation.start();
			}
		});

		// Finds which frame is on screen by comparing each frame with the current drawable by
		// identity, then maps the frame index to an action. Frame 2 opens the purchase dialog and
		// returns, while frames 0, 1, 3 and 4 open a store listing in whatever app handles the
		// link.
		image_banner.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int frameNumber = 0;
				// get the current frame
				Drawable currentFrame = banner_Animation.getCurrent();
				// loop through each frame to check
				for (int i = 0; i < banner_Animation.getNumberOfFrames(); i++) {
					Drawable checkFrame = banner_Animation.getFrame(i);
					if (checkFrame == currentFrame) {
						frameNumber = i;
						break;
					}
				}
				String url_banner = "";
				switch (frameNumber) {
				case 0:
					url_banner = "https://play.google.com/store/apps/details?id=com.example.bannerapp1";
					break;

				case 1:
					url_banner = "https://play.google.com/store/apps/details?id=com.example.bannerapp2&hl=en";
					break;

				case 2:
					purchase_click();
					return;
				case 3:
					url_banner = "https://play.google.com/store/apps/details?id=com.example.bannerapp3&hl=en";
					break;

				case 4:
					url_banner = "https://play.google.com/store/apps/details?id=com.example.bannerapp4&hl=en";
					break;

				default:
					break;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url_banner));
				startActivity(i);
			}
		});

		// PURCHASE GOOGLE APP HERE
		mIs_Purchase = Utils.get_purchase_status(getApplicationContext());
		// Billing is set up only when the stored status says unpurchased; otherwise mHelper stays
		// null, and the null checks in the callbacks, onActivityResult and onDestroy skip billing
		// work.
		if (!mIs_Purchase) {
			// PURCHASE GOOGLE APP HERE
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			// mServiceConn fills mService once the bind completes; onDestroy unbinds only if that
			// happened.
			bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

			// Create the helper, passing it our context and the public key to
			// verify signatures with
			UtilsPurchase.print_log(TAG,"Creating IAB helper.");
			mHelper = new IabHelper(this, UtilsPurchase.base64EncodedPublicKey);

			// enable debug logging (for a production application, you should set
			// this to false).
			mHelper.enableDebugLogging(true);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			UtilsPurchase.print_log(TAG, "Starting setup.");
			// Setup completes asynchronously; on success it queries the inventory together with
			// details for the SKUS_PAID items, and mGotInventoryListener then updates the purchase
			// state.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					UtilsPurchase.print_log(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: " + result);
						return;
					}
					// onDestroy may have disposed of and nulled the helper before setup finished.
					if (mHelper != null) {					
						// Have we been disposed of in the meantime? If so,
						// quit.

						UtilsPurchase.print_log(TAG, "Setup successful. Querying inventory.");

						mHelper.queryInventoryAsync(true,Arrays.asList(UtilsPurchase.SKUS_PAID), mGotInventoryListener);
					}
				}
			});
		}
	}

	/**
	 * isRunning is cleared first so any reconnect runnable still queued does nothing; the billing
	 * helper is disposed and nulled so late billing callbacks return early.
	 */
	@Override
	protected void onDestroy() {
		isRunning = false;
		super.onDestroy();

		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}
	   
	/**
	 * Back, and Home wherever that key reaches the activity, open an exit confirmation instead of
	 * leaving at once; returning true consumes the key.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	
	    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {

	   		back_press();
    	   return true;
	    } 
	    else
	    	return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * isRunning is cleared before onPause_ModeMatrix so queued reconnects become no-ops while
	 * handlers, tasks and streams are shut down.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
		onPause_ModeMatrix();
	}

	/**
	 * Reloads the grid for the current group and syncs the banner and the capture button's icon
	 * with the stored purchase status, which another activity may have changed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		onResume_ModeMatrix();
		//CHECK PURCHASE
		mIs_Purchase = Utils.get_purchase_status(getApplicationContext());
		if (!mIs_Purchase) {
			image_banner.setVisibility(View.VISIBLE);
			btn_takepicture.setBackgroundResource(R.drawable.cart);
		}
		else
		{
			image_banner.setVisibility(View.INVISIBLE);
			btn_takepicture.setBackgroundResource(R.drawable.takepicture);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UtilsPurchase.print_log(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// An OK result from the full-screen activity opens the purchase dialog; every other result
		// goes to the billing helper, which claims the purchase-flow result, and only unclaimed
		// results reach the superclass.
		if (requestCode == TO_FULL_MODE_CODE && resultCode == Activity.RESULT_OK) {

			purchase_click();
		} else {
			// Pass on the activity result to the helper for handling
			if (mHelper != null) {
				if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
					// not handled, so handle it ourselves (here's where you'd
					// perform any handling of activity results not related to in-app
					// billing...
					super.onActivityResult(requestCode, resultCode, data);
				} else {
					UtilsPurchase.print_log(TAG, "onActivityResult handled by IABUtil.");
				}
			}
		}
	}

	/**
	 * Looks up the widgets and wires their listeners. Slot-1 and slot-2 widgets exist in both
	 * layouts, while slot-3 and slot-4 widgets are looked up and wired only in four-camera mode
	 * and stay null otherwise. It also locks the orientation, portrait for two cameras and
	 * landscape for four, and records the screen centre used to map double taps to slots.
	 */
	@SuppressLint("NewApi")
	private void init_modeMatrix() {
		// One entry per slot, all 0 until Init_Camera_Task loads the current group.
		added = new int[Utils.MODE]; 

		btn_next = (Button) findViewById(R.id.btt_next);
		btn_previous = (Button) findViewById(R.id.btt_previous);

		Button btn_setupview = (Button) findViewById(R.id.btt_setup_camera);
		Button btn_managercamera = (Button) findViewById(R.id.btt_manager_camera);
		Button btn_setting = (Button) findViewById(R.id.btt_app_setting);
		Button btn_help = (Button) findViewById(R.id.btt_help);

		btn_takepicture = (Button) findViewById(R.id.btt_takepicture_camera);

		btn_next.setVisibility(View.GONE);
		btn_previous.setVisibility(View.GONE);
		btn_remove_1 = (Button) findViewById(R.id.btt_del1);
		btn_remove_2 = (Button) findViewById(R.id.btt_del2);
		btn_change_1 = (Button) findViewById(R.id.btt_change_1);
		btn_change_2 = (Button) findViewById(R.id.btt_change_2);

		btn_edit_1 = (Button) findViewById(R.id.btt_edit1);
		btn_edit_2 = (Button) findViewById(R.id.btt_edit2);

		text_label_1 = (TextView) findViewById(R.id.label_1);
		text_label_2 = (TextView) findViewById(R.id.label_2);		

		btn_addviewcamera1 = (Button) findViewById(R.id.addviewcamera1);
		btn_addviewcamera2 = (Button) findViewById(R.id.addviewcamera2);		

		fr1 = (FrameLayout) findViewById(R.id.frame_image1);
		fr2 = (FrameLayout) findViewById(R.id.frame_image2);	
		ll_menu_main = (LinearLayout) findViewById(R.id.ll_menu);

		ll_menu_main.setVisibility(View.GONE);

		llgroup1 = (LinearLayout) findViewById(R.id.ll_group1);
		llgroup2 = (LinearLayout) findViewById(R.id.ll_group2);	

		rlgroup1 = (RelativeLayout) findViewById(R.id.relayout_1);
		rlgroup2 = (RelativeLayout) findViewById(R.id.relayout_2);

		if (Utils.MODE == Utils.MODE2) {
			// Sensor-based orientations need API level 9; older devices get the fixed orientation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// GET WIDTH, HEIGHT OF SCREEN
			Display display = getWindowManager().getDefaultDisplay();
			// Display.getSize needs API level 14 or above here; older devices use the deprecated
			// width and height getters. Halving gives the centre, for example 720x1280 gives (360,
			// 640).
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				center_screen = new Point(size.x / 2, size.y / 2);
			} else
				center_screen = new Point(display.getWidth() / 2, display.getHeight() / 2);						

			line_divider = findViewById(R.id.line_divider);
			layout2 = (RelativeLayout)findViewById(R.id.layout_2);
			
			// Each touch is tried as a double tap first, then as a fling, and otherwise only
			// ACTION_UP counts, as a single tap that toggles the menu.
			layout2.setOnTouchListener(new OnTouchListener() {

				final GestureDetector mGesDetect1 = new GestureDetector(MatrixActivity.this.getApplicationContext(),new DoubleTapGestureDetector());
				final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new Fling());

				@Override
				public boolean onTouch(View v, MotionEvent e) {
					boolean handled;
					
					if (mGesDetect1.onTouchEvent(e)) {

						// In two-camera mode slot 1 is the top half and slot 2 the bottom half; a
						// tap exactly on the centre line opens nothing. Streams are stopped before
						// the full-screen activity takes over the camera.
						if (e.getY() < center_screen.y) { 
							if (added[0] != 0) {
								stop_all();
								Intent intent = new Intent(MatrixActivity.this,	ActivityModeFull.class);
								intent.putExtra("id", Camera_1.ID);
								startActivityForResult(intent, TO_FULL_MODE_CODE);
							}
						} else if (e.getY() > center_screen.y) { 
							if (added[1] != 0) {
								stop_all();
								Intent intent = new Intent(MatrixActivity.this,	ActivityModeFull.class);
								intent.putExtra("id", Camera_2.ID);
								startActivityForResult(intent, TO_FULL_MODE_CODE);
							}
						}

						handled = true;

					} 
					else if (gestureDetector.onTouchEvent(e)) {
						
						// A fling hides any visible slot control bars; the Fling listener then
						// switches the group.
						if (llgroup1.isShown()) 
							llgroup1.setVisibility(View.INVISIBLE);

						if (llgroup2.isShown()) 
							llgroup2.setVisibility(View.INVISIBLE);
						
						handled =  gestureDetector.onTouchEvent(e);
					} 
					else {

						switch (e.getAction()) {
						case MotionEvent.ACTION_UP:
							// A tap either hides the open menu, or shows it with next/previous
							// only where a later or earlier group exists, and hides the bars of
							// the filled slots.
							if (flag_show_menu) {
								ll_menu_main.setVisibility(View.GONE);
								btn_next.setVisibility(View.GONE);
								btn_previous.setVisibility(View.GONE);
								flag_show_menu = false;
							} 
							else {
								ll_menu_main.setVisibility(View.VISIBLE);

								// get_last_id_camera_view() / Utils.MODE is the last group index;
								// for example last id 5 with two slots gives 2, so next shows in
								// groups 0 and 1.
								if (Utils.group < (Utils.dbHelperCameraList.get_last_id_camera_view() / Utils.MODE))
									btn_next.setVisibility(View.VISIBLE);
								if (Utils.group != 0)
									btn_previous.setVisibility(View.VISIBLE);
								flag_show_menu = true;
								check_added_camera(false, false);
							}
							break;
						}
						
						handled = true;
					}
					return handled;
				}
			});
		} 
				
		else if (Utils.MODE == Utils.MODE4) {

			btn_remove_3 = (Button) findViewById(R.id.btt_del3);
			btn_remove_4 = (Button) findViewById(R.id.btt_del4);		

			btn_change_3 = (Button) findViewById(R.id.btt_change_3);
			btn_change_4 = (Button) findViewById(R.id.btt_change_4);		

			btn_edit_3 = (Button) findViewById(R.id.btt_edit3);
			btn_edit_4 = (Button) findViewById(R.id.btt_edit4);		

			text_label_3 = (TextView) findViewById(R.id.label_3);
			text_label_4 = (TextView) findViewById(R.id.label_4);		

			btn_addviewcamera3 = (Button) findViewById(R.id.addviewcamera3);
			btn_addviewcamera4 = (Button) findViewById(R.id.addviewcamera4);	

			llgroup3 = (LinearLayout) findViewById(R.id.ll_group3);
			llgroup4 = (LinearLayout) findViewById(R.id.ll_group4);		

			rlgroup3 = (RelativeLayout) findViewById(R.id.relayout_3);
			rlgroup4 = (RelativeLayout) findViewById(R.id.relayout_4);

			fr3 = (FrameLayout) findViewById(R.id.frame_image3);
			fr4 = (FrameLayout) findViewById(R.id.frame_image4);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);			

			// GET WIDTH, HEIGHT OF SCREEN
			Display display = getWindowManager().getDefaultDisplay();
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				center_screen = new Point(size.x / 2, size.y / 2);
			} else
				center_screen = new Point(display.getWidth() / 2, display.getHeight() / 2);
			
			layout4 = (RelativeLayout)findViewById(R.id.layout_4);							
			
			// Same gesture order as the two-camera listener, but the screen is split into four
			// quadrants around the centre.
			layout4.setOnTouchListener(new OnTouchListener() {

				final GestureDetector mGesDetect1 = new GestureDetector(
						MatrixActivity.this.getApplicationContext(),
						new DoubleTapGestureDetector());
				final GestureDetector gestureDetector = new GestureDetector(
						getApplicationContext(), new Fling());

				@Override
				public boolean onTouch(View v, MotionEvent e) {
					boolean handled;

					if (mGesDetect1.onTouchEvent(e)) {

						// Quadrants: top-left is slot 1, top-right slot 2, bottom-left slot 3,
						// bottom-right slot 4. On a 1280x720 screen the centre is (640, 360), so a
						// double tap at (900, 200) opens camera 2. A tap on either centre line
						// matches no quadrant.
						if (e.getX() < center_screen.x && e.getY() < center_screen.y) {
							if (added[0] != 0) {
								stop_all();
								Intent intent = new Intent(
										MatrixActivity.this,
										ActivityModeFull.class);
								intent.putExtra("id", Camera_1.ID);
								startActivityForResult(intent,TO_FULL_MODE_CODE);
							}
						} else if (e.getX() > center_screen.x && e.getY() < center_screen.y) {
							if (added[1] != 0) {
								stop_all();
								Intent intent = new Intent(
										MatrixActivity.this,
										ActivityModeFull.class);
								intent.putExtra("id", Camera_2.ID);
								startActivityForResult(intent,TO_FULL_MODE_CODE);
							}
						} else if (e.getX() < center_screen.x && e.getY() > center_screen.y) {
							if (added[2] != 0) {
								stop_all();
								Intent intent = new Intent(
										MatrixActivity.this,
										ActivityModeFull.class);
								intent.putExtra("id", Camera_3.ID);
								startActivityForResult(intent,TO_FULL_MODE_CODE);
							}
						} else if (e.getX() > center_screen.x && e.getY() > center_screen.y) {
							if (added[3] != 0) {
								stop_all();
								Intent intent = new Intent(
										MatrixActivity.this,
										ActivityModeFull.class);
								intent.putExtra("id", Camera_4.ID);
								startActivityForResult(intent,TO_FULL_MODE_CODE);
							}
						}

						handled = true;

					} else if (gestureDetector.onTouchEvent(e)) {
						// All four slot control bars are hidden before the fling switches the
						// group.
						if (llgroup1.isShown()) {
							llgroup1.setVisibility(View.INVISIBLE);
						}
						if (llgroup2.isShown()) {
							llgroup2.setVisibility(View.INVISIBLE);
						}
						if (llgroup3.isShown()) {
							llgroup3.setVisibility(View.INVISIBLE);
						}
						if (llgroup4.isShown()) {
							llgroup4.setVisibility(View.INVISIBLE);
						}
						handled = gestureDetector.onTouchEvent(e);
					} else {

						switch (e.getAction()) {
						case MotionEvent.ACTION_UP:
							
							if (flag_show_menu) {
								ll_menu_main.setVisibility(View.GONE);
								btn_next.setVisibility(View.GONE);
								btn_previous.setVisibility(View.GONE);
								flag_show_menu = false;
							} else {
								ll_menu_main.setVisibility(View.VISIBLE);

								if (Utils.group < (Utils.dbHelperCameraList
										.get_last_id_camera_view() / Utils.MODE)) {
									btn_next.setVisibility(View.VISIBLE);
								}

								if (Utils.group != 0)
									btn_previous.setVisibility(View.VISIBLE);

								flag_show_menu = true;
								check_added_camera(false, false);
							}
							break;
						}
						
						handled = true;
					}
					return handled;
				}
			});
	
			// Add buttons open the camera picker in add mode (true), so Change_Camera_Task neither
			// stops nor removes an earlier view; the change buttons pass false.
			btn_addviewcamera3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {						
					Dialog_Change_Camera(3, true);
				}
			});

			btn_addviewcamera4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog_Change_Camera(4, true);
				}
			});

			// Editing opens the editor for the CameraInfo currently held by that slot.
			btn_edit_3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					edit_camera(Camera_3);
				}
			});

			btn_edit_4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					edit_camera(Camera_4);
				}
			});

			btn_change_3.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {						
						Dialog_Change_Camera(3, false);					

				}
			});

			btn_change_4.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
						Dialog_Change_Camera(4, false);					

				}
			});

			// Removal runs as a task that empties the slot and writes the empty slot to the
			// database.
			btn_remove_3.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					new Remove_camera_task(3).execute();

				}
			});

			btn_remove_4.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					new Remove_camera_task(4).execute();

				}
			});
		}
				
		btn_addviewcamera1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
					Dialog_Change_Camera(1, true);				

			}
		});
		
		btn_addviewcamera2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {					
				Dialog_Change_Camera(2, true);
			}
		});

		// All slot control bars start hidden; the setup menu item shows them.
		hide_buttons();

		// Shows the control bars of the filled slots and closes the menu and navigation buttons.
		btn_setupview.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				flag_show_menu = false;
				check_added_camera(true, false);
				ll_menu_main.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
				btn_previous.setVisibility(View.GONE);
			}
		});

		btn_managercamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cameramanager();
			}
		});

		btn_setting.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				setting();

			}
		});

		btn_help.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				help();

			}
		});

		// Next and previous step one group, like a horizontal fling: 2 moves forward and 1 moves
		// back, and both wrap around.
		btn_next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				slide(2);
			}
		});

		btn_previous.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				slide(1);
			}
		});

		btn_edit_1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				edit_camera(Camera_1);
			}
		});

		btn_edit_2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				edit_camera(Camera_2);
			}
		});

		btn_change_1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
					Dialog_Change_Camera(1, false);					

			}
		});

		btn_change_2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
					Dialog_Change_Camera(2, false);					

			}
		});

		btn_remove_1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new Remove_camera_task(1).execute();

			}
		});

		btn_remove_2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new Remove_camera_task(2).execute();

			}
		});

		// The same button is a purchase prompt while unpurchased (onResume gives it the cart icon)
		// and a screenshot trigger once purchased. With every slot of the current group empty, it
		// only shows a toast.
		btn_takepicture.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mIs_Purchase) {
					if (Utils.MODE == Utils.MODE4) {
						if (added[0] == 0
								&& added[1] == 0
								&& added[2] == 0
								&& added[3] == 0) {
							Toast.makeText(	getApplicationContext(),
									getString(R.string.no_camera_view),
									Toast.LENGTH_LONG).show();
						} else {
							new ScreenShot_Task().execute();
						}
					} else {
						if (added[0] == 0
								&& added[1] == 0) {
							Toast.makeText(	getApplicationContext(),
									getString(R.string.no_camera_view),
									Toast.LENGTH_LONG).show();
						} else {
							new ScreenShot_Task().execute();
						}
					}
				} else {
					// BUY PRO VERSION GOOGLE HERE!
					purchase_click();
				}
			}
		});
	}

	// SECTION UI

	private void setTheme() {

		// Repaints with the widgets of the active layout, since the slot-3 and slot-4 widgets
		// exist only in four-camera mode.
		if (Utils.MODE == Utils.MODE4) {
			setTheme4();
		} else {
			setTheme2();
		}
	}

	/**
	 * Every CustomTheme array is indexed by Utils.bgr_color, so each needs an entry for every
	 * color index in use. Frames use BG_COLOR_MODE2 here, while the four-camera theme uses
	 * BG_COLOR.
	 */
	private void setTheme2() {

		layout2.setBackgroundColor(Color.parseColor(CustomTheme.bgr_main[Utils.bgr_color]));

		btn_addviewcamera1.setTextColor(Color.parseColor(CustomTheme.add_text_color[Utils.bgr_color]));
		btn_addviewcamera2.setTextColor(Color.parseColor(CustomTheme.add_text_color[Utils.bgr_color]));

		text_label_1.setBackgroundResource(CustomTheme.LABEL_COLOR[Utils.bgr_color]);
		text_label_2.setBackgroundResource(CustomTheme.LABEL_COLOR[Utils.bgr_color]);

		text_label_1.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
		text_label_2.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));

		// Color index 1 gives the labels a dark shadow offset upward; every other index gives a
		// light shadow offset downward.
		if (Utils.bgr_color == 1) {
			text_label_1.setShadowLayer(1, 0, -1, Color.parseColor("#232323"));
			text_label_2.setShadowLayer(1, 0, -1, Color.parseColor("#232323"));
		} else {
			text_label_1.setShadowLayer(1, 0, 1, Color.parseColor("#f3f3f3"));
			text_label_2.setShadowLayer(1, 0, 1, Color.parseColor("#f3f3f3"));
		}

		fr1.setBackgroundResource(CustomTheme.BG_COLOR_MODE2[Utils.bgr_color]);
		fr2.setBackgroundResource(CustomTheme.BG_COLOR_MODE2[Utils.bgr_color]);

		line_divider.setBackgroundResource(CustomTheme.BORDER_COLOR[Utils.bgr_color]);

		btn_remove_1.setTextColor(Color.parseColor(CustomTheme.text_color_red[Utils.bgr_color]));
		btn_remove_2.setTextColor(Color.parseColor(CustomTheme.text_color_red[Utils.bgr_color]));

		btn_edit_1.setTextColor(Color.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));
		btn_edit_2.setTextColor(Color.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));

		btn_change_1.setTextColor(Color.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));
		btn_change_2.setTextColor(Color.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));

		btn_remove_1.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_remove_2.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);

		btn_edit_1.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_edit_2.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);

		btn_change_1.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_change_2.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);

		// Color indices 2 and 4 place the button text shadow above the text and the others below;
		// the shadow color comes from the theme in both cases.
		if (Utils.bgr_color == 2 || Utils.bgr_color == 4) {
			btn_remove_1.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_remove_2.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));

			btn_edit_1.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_edit_2.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));

			btn_change_1.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_change_2.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
		} else {
			btn_remove_1.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_remove_2.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));

			btn_edit_1.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_edit_2.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));

			btn_change_1.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_change_2.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
		}
	}

	/**
	 * Same theming as setTheme2, applied to all four slots and with BG_COLOR for the frames; it
	 * must run only in four-camera mode, where the slot-3 and slot-4 widgets exist.
	 */
	private void setTheme4() {
		
		
		layout4.setBackgroundColor(Color.parseColor(CustomTheme.bgr_main[Utils.bgr_color]));
		
		btn_addviewcamera1.setTextColor(Color.parseColor(CustomTheme.add_text_color[Utils.bgr_color]));
		btn_addviewcamera2.setTextColor(Color.parseColor(CustomTheme.add_text_color[Utils.bgr_color]));
		btn_addviewcamera3.setTextColor(Color.parseColor(CustomTheme.add_text_color[Utils.bgr_color]));
		btn_addviewcamera4.setTextColor(Color.parseColor(CustomTheme.add_text_color[Utils.bgr_color]));

		text_label_1.setBackgroundResource(CustomTheme.LABEL_COLOR[Utils.bgr_color]);
		text_label_2.setBackgroundResource(CustomTheme.LABEL_COLOR[Utils.bgr_color]);
		text_label_3.setBackgroundResource(CustomTheme.LABEL_COLOR[Utils.bgr_color]);
		text_label_4.setBackgroundResource(CustomTheme.LABEL_COLOR[Utils.bgr_color]);

		text_label_1.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
		text_label_2.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
		text_label_3.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
		text_label_4.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));

		
		if (Utils.bgr_color == 1) {
			text_label_1.setShadowLayer(1, 0, -1, Color.parseColor("#232323"));
			text_label_2.setShadowLayer(1, 0, -1, Color.parseColor("#232323"));
			text_label_3.setShadowLayer(1, 0, -1, Color.parseColor("#232323"));
			text_label_4.setShadowLayer(1, 0, -1, Color.parseColor("#232323"));
		} else {
			text_label_1.setShadowLayer(1, 0, 1, Color.parseColor("#f3f3f3"));
			text_label_2.setShadowLayer(1, 0, 1, Color.parseColor("#f3f3f3"));
			text_label_3.setShadowLayer(1, 0, 1, Color.parseColor("#f3f3f3"));
			text_label_4.setShadowLayer(1, 0, 1, Color.parseColor("#f3f3f3"));

		}
	

		fr1.setBackgroundResource(CustomTheme.BG_COLOR[Utils.bgr_color]);
		fr2.setBackgroundResource(CustomTheme.BG_COLOR[Utils.bgr_color]);
		fr3.setBackgroundResource(CustomTheme.BG_COLOR[Utils.bgr_color]);
		fr4.setBackgroundResource(CustomTheme.BG_COLOR[Utils.bgr_color]);

		btn_remove_1.setTextColor(Color.parseColor(CustomTheme.text_color_red[Utils.bgr_color]));
		btn_remove_2.setTextColor(Color.parseColor(CustomTheme.text_color_red[Utils.bgr_color]));
		btn_remove_3.setTextColor(Color.parseColor(CustomTheme.text_color_red[Utils.bgr_color]));
		btn_remove_4.setTextColor(Color.parseColor(CustomTheme.text_color_red[Utils.bgr_color]));

		btn_edit_1.setTextColor(Color.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));
		btn_edit_2.setTextColor(Color.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));
		btn_edit_3.setTextColor(Color.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));
		btn_edit_4.setTextColor(Color.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));

		btn_change_1.setTextColor(Color.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));
		btn_change_2.setTextColor(Color.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));
		btn_change_3.setTextColor(Color.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));
		btn_change_4.setTextColor(Color.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));

		btn_remove_1.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_remove_2.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_remove_3.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_remove_4.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);

		btn_edit_1.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_edit_2.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_edit_3.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_edit_4.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);

		btn_change_1.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_change_2.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_change_3.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_change_4.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);

		
		if (Utils.bgr_color == 2 || Utils.bgr_color == 4) {
			btn_remove_1.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_remove_2.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_remove_3.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_remove_4.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));

			btn_edit_1.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_edit_2.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_edit_3.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_edit_4.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));

			btn_change_1.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_change_2.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_change_3.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_change_4.setShadowLayer(1, 0, -1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
		} else {
			btn_remove_1.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_remove_2.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_remove_3.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_remove_4.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));

			btn_edit_1.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_edit_2.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_edit_3.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_edit_4.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));

			btn_change_1.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_change_2.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_change_3.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_change_4.setShadowLayer(1, 0, 1, Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
		}
	}

	// SECTION ON CLICK BUTTON FOR GOTO TO ANOTHER ACTIVITY
	private void setting() {

		// Unlike help and the camera manager, this finishes the grid, so the next time the grid
		// starts it goes through onCreate and reads Utils.MODE again.
		Intent intent = new Intent(getApplicationContext(), Setting.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Each filled slot shows its camera's name, and each empty slot hides its label.
	 */
	private void show_label() {

		if (added[0] != 0) {
			text_label_1.setText(Camera_1.NAME);
			text_label_1.setVisibility(View.VISIBLE);
		} else {
			text_label_1.setVisibility(View.INVISIBLE);
		}

		if (added[1] != 0) {
			text_label_2.setText(Camera_2.NAME);
			text_label_2.setVisibility(View.VISIBLE);
		} else {
			text_label_2.setVisibility(View.INVISIBLE);
		}

		if (Utils.MODE == Utils.MODE4) {
			if (added[2] != 0) {
				text_label_3.setText(Camera_3.NAME);
				text_label_3.setVisibility(View.VISIBLE);
			} else {
				text_label_3.setVisibility(View.INVISIBLE);
			}

			if (added[3] != 0) {
				text_label_4.setText(Camera_4.NAME);
				text_label_4.setVisibility(View.VISIBLE);
			} else {
				text_label_4.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Stops only filled slots whose view exists and is still running; the null checks cover the
	 * time before the first load, when no view has been created yet.
	 */
	private void stop_all() {

		if (added[0] != 0 && ImageView_1 != null)
			if (!ImageView_1.is_stopped()) {
				ImageView_1.stop();
			}
		if (added[1] != 0 && ImageView_2 != null)
			if (!ImageView_2.is_stopped()) {
				ImageView_2.stop();			
			}
		
		if (Utils.MODE == Utils.MODE4) {
			if (added[2] != 0 && ImageView_3 != null)
				if (!ImageView_3.is_stopped()) {
					ImageView_3.stop();
					
				}
			if (added[3] != 0 && ImageView_4 != null)
				if (!ImageView_4.is_stopped()) {
					ImageView_4.stop();
					
				}
		}
	}

	/**
	 * Maps the loaded list to Camera_1..Camera_4 by index, then clears every frame and creates a
	 * new view, with attempt count 0, for each slot whose added entry is non-zero. List entries
	 * past index 3 are ignored, and an empty list leaves the earlier CameraInfo fields in place.
	 * Each view gets handler_matrix_mode and its 1-based slot number, which are later used to
	 * route its status messages.
	 */
	private void view_camera() {

		// get camera using listCameraInfoview
		if (!listCameraInfoview.isEmpty())
			for (int i = 0; i < listCameraInfoview.size(); i++) 
				switch (i) {
				case 0:
					Camera_1 = listCameraInfoview.get(i);
					break;
				case 1:
					Camera_2 = listCameraInfoview.get(i);
					break;
				case 2:
					Camera_3 = listCameraInfoview.get(i);
					break;
				case 3:
					Camera_4 = listCameraInfoview.get(i);
					break;
				}		
		
		fr1.removeAllViews();
		fr2.removeAllViews();
		if (Utils.MODE == Utils.MODE4) {
			fr3.removeAllViews();
			fr4.removeAllViews();
		}

		if (added[0] != 0) {
			
			try {
				ImageView_1 = CameraFactory.creat(getApplicationContext(), Camera_1, handler_matrix_mode, 1,	0, CameraFactory.TYPE_MODE4);
			} catch (IOException | SocketException e) {
				e.printStackTrace();
			}
			
			fr1.addView(ImageView_1);
			
		}

		if (added[1] != 0) {
			try {
				ImageView_2 = CameraFactory.creat(getApplicationContext(), Camera_2, handler_matrix_mode, 2, 0, CameraFactory.TYPE_MODE4);
			} catch (IOException | SocketException e) {
				e.printStackTrace();
			}
				
			fr2.addView(ImageView_2);
		}

		if (Utils.MODE == Utils.MODE4) {
			if (added[2] != 0) {
				
				try {
					ImageView_3 = CameraFactory.creat(getApplicationContext(), Camera_3, handler_matrix_mode, 3, 0, CameraFactory.TYPE_MODE4);
				} catch (IOException | SocketException e) {
					e.printStackTrace();
				}
				fr3.addView(ImageView_3);
			}

			if (added[3] != 0) {
					
				try {
					ImageView_4 = CameraFactory.creat(getApplicationContext(), Camera_4, handler_matrix_mode, 4, 0, CameraFactory.TYPE_MODE4);
				} catch (IOException | SocketException e) {
					e.printStackTrace();
				}
				fr4.addView(ImageView_4);				
			}
		}
		
	}
	

	// ANIMATION FOR LAYOUTS
	private void animate4frame() {

		// Each quadrant slides in from its own corner, and all four start together.
		Animation slide_in = AnimationUtils.loadAnimation(	getApplicationContext(), R.anim.slide_top_left_in);
		slide_in.setStartOffset(0);
		rlgroup1.startAnimation(slide_in);

		slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_right_in);
		rlgroup2.startAnimation(slide_in);

		slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_left_in);
		rlgroup3.startAnimation(slide_in);

		slide_in = AnimationUtils.loadAnimation(	getApplicationContext(), R.anim.slide_bottom_right_in);
		rlgroup4.startAnimation(slide_in);
	}

	private void cameramanager() {
		Intent intent = new Intent(getApplicationContext(), ManageCameras.class);
		startActivity(intent);
	}

	private void check_add_camera_view() {
		
		if (Utils.MODE == Utils.MODE4) 
			check_add_camera_view4();		
		else 
			check_add_camera_view2();		
	}

	/**
	 * Only the first empty slot shows its add button, so slots fill in order; with both slots
	 * full, no add button shows. For example, a filled slot 1 and an empty slot 2 show only button
	 * 2.
	 */
	private void check_add_camera_view2() {
		
		if (added[0] == 0) {
			btn_addviewcamera1.setVisibility(View.VISIBLE);
			btn_addviewcamera2.setVisibility(View.INVISIBLE);
		}
		else if (added[1] == 0) {
			btn_addviewcamera1.setVisibility(View.INVISIBLE);
			btn_addviewcamera2.setVisibility(View.VISIBLE);
		}
		
		if (added[0] != 0 && added[1] != 0)
		{
			btn_addviewcamera1.setVisibility(View.INVISIBLE);
			btn_addviewcamera2.setVisibility(View.INVISIBLE);
		}		
	}

	/**
	 * Same rule for four slots: added = {5, 0, 7, 0} shows only the slot-2 add button, and all
	 * four filled hides every add button.
	 */
	private void check_add_camera_view4() {

		if (added[0] == 0) {
			btn_addviewcamera1.setVisibility(View.VISIBLE);
			btn_addviewcamera2.setVisibility(View.INVISIBLE);
			btn_addviewcamera3.setVisibility(View.INVISIBLE);
			btn_addviewcamera4.setVisibility(View.INVISIBLE);			
		} else if (added[1] == 0) {
			btn_addviewcamera1.setVisibility(View.INVISIBLE);
			btn_addviewcamera2.setVisibility(View.VISIBLE);
			btn_addviewcamera3.setVisibility(View.INVISIBLE);
			btn_addviewcamera4.setVisibility(View.INVISIBLE);			
		} else if (added[2] == 0) {
			btn_addviewcamera1.setVisibility(View.INVISIBLE);
			btn_addviewcamera2.setVisibility(View.INVISIBLE);
			btn_addviewcamera3.setVisibility(View.VISIBLE);
			btn_addviewcamera4.setVisibility(View.INVISIBLE);			
		} else if (added[3] == 0) {
			btn_addviewcamera1.setVisibility(View.INVISIBLE);
			btn_addviewcamera2.setVisibility(View.INVISIBLE);
			btn_addviewcamera3.setVisibility(View.INVISIBLE);
			btn_addviewcamera4.setVisibility(View.VISIBLE);			
		}
		
		if (added[0] != 0 && added[1] != 0
				&& added[2] != 0 && added[3] != 0) 
		{
			btn_addviewcamera1.setVisibility(View.INVISIBLE);
			btn_addviewcamera2.setVisibility(View.INVISIBLE);
			btn_addviewcamera3.setVisibility(View.INVISIBLE);
			btn_addviewcamera4.setVisibility(View.INVISIBLE);			
		}
	}

	/**
	 * check chooses visible or hidden for each filled slot's bar; remove passes through to
	 * group_btn, which then applies that visibility to all four bars.
	 */
	private void check_added_camera(boolean check, boolean remove) {

		for (int i = 0; i < Utils.MODE; i++) {

			if (added[i] != 0) 
				group_btn(i, check, remove);			
		}
	}

	private void check_showhide_label() {
		
		if (Utils.show_label) 		
			show_label();		
		else 
			hide_label();
	}

	// CHECK KEEP DEVICE ON IF USER SET IT

	private void checkpreventscreen() {

		// Only adds the keep-screen-on flag to the window; onResume_ModeMatrix calls this when the
		// setting differs from the last value seen.
		if (Utils.keep_screen)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
   
	// Change one camera on screen
	private void Dialog_Change_Camera(final int pos, boolean change_add) {
		
		// Opens a picker of saved cameras for the 1-based slot pos; change_add is passed on to the
		// swap task to tell an empty slot from an occupied one.
		Dialog dialog = new Dialog(MatrixActivity.this);
		dialog.setTitle("Select camera");
		dialog.setContentView(R.layout.listcameraview);
		dialog.show(); 		
	
		
		
		if (ListCameraShort != null)
			 ListCameraShort.clear();
		
		// The list is read from the database each time, so cameras added or edited elsewhere
		// appear.
		ListCameraShort = Utils.dbHelperCameraList.get_short_list_camera();

		list_viewcamera = (ListView) dialog.findViewById(R.id.listview);
		list_viewcamera.setAdapter(new ListCamera_Adapter(ListCameraShort,	MatrixActivity.this.getApplicationContext()));

		list_viewcamera.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

					// the last item adds a new camera
					if (position == arg0.getCount() - 1) {
						dialog.dismiss();					
						// The new camera's slot is passed as the database slot number pos + group
						// * MODE; for example slot 2 of group 1 in four-camera mode is 6.
						Add_New_camera(pos + (Utils.group * Utils.MODE));
					} else {

						// A camera the database marks as already shown cannot be picked again; the
						// tap is ignored and the dialog stays open.
						if (!Utils.dbHelperCameraList.is_added(ListCameraShort.get(position).IdCamera)) {
							list_viewcamera.setEnabled(false);
							dialog.dismiss();
							
							// added is set right away, before the task runs, so status messages
							// from the camera being replaced in this slot no longer match and are
							// dropped; onPostExecute later writes the same id.
							added[pos - 1] = ListCameraShort.get(position).IdCamera;
							
							// Only one swap may reach its UI step; cancel(false) lets a background
							// step already running finish, but skips its onPostExecute.
							if (change_Camera_Task != null) 
								change_Camera_Task.cancel(false);
							
							change_Camera_Task = new Change_Camera_Task(ListCameraShort.get(position).IdCamera, pos, change_add);
							change_Camera_Task.execute();
						}
					}
			}// end of event click
		});

	}

	// OPEN NEWSCREEN
	private void edit_camera(CameraInfo camera) {
		// Opens the editor for an existing camera by its id; the three flags select the editor's
		// mode in EditCamera.
		Intent intent = new Intent(getApplicationContext(), EditCamera.class);
		intent.putExtra("Manage", false);
		intent.putExtra("Edit", true);
		intent.putExtra("Clone", false);
		intent.putExtra("CameraID", camera.ID);
		startActivity(intent);
	}

	// OPEN NEWSCREEN
	private void Add_New_camera(int position) {
		// Opens the editor to create a camera, passing the database slot number it is meant for.
		Intent intent = new Intent(getApplicationContext(), EditCamera.class);
		intent.putExtra("Manage", false);
		intent.putExtra("Edit", false);
		intent.putExtra("Clone", false);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	// SHOW CAMERA GROUP FOR USER (MODE4 & MODE2)

	private void group_btn(int pos, boolean check, boolean remove) {

		// pos is 0-based here, unlike the 1-based slot numbers elsewhere; with remove true, each
		// of the four bars gets the visibility regardless of pos.
		if (pos == 0 || remove) {
			if (check) {
				llgroup1.setVisibility(View.VISIBLE);
			} else {
				llgroup1.setVisibility(View.INVISIBLE);
			}
		}

		if (pos == 1 || remove) {
			if (check) {
				llgroup2.setVisibility(View.VISIBLE);
			} else {
				llgroup2.setVisibility(View.INVISIBLE);
			}
		}

		if (pos == 2 || remove) {
			if (check) {
				llgroup3.setVisibility(View.VISIBLE);
			} else {
				llgroup3.setVisibility(View.INVISIBLE);
			}
		}

		if (pos == 3 || remove) {
			if (check) {
				llgroup4.setVisibility(View.VISIBLE);
			} else {
				llgroup4.setVisibility(View.INVISIBLE);
			}
		}
	}

	// OPEN NEWSCREEN
	private void help() {
		Intent intent = new Intent(getApplicationContext(), Help.class);
		startActivity(intent);
	}

	/**
	 * In two-camera mode only the slot-1 and slot-2 bars exist, so the other two are skipped.
	 */
	private void hide_buttons() {
		llgroup1.setVisibility(View.INVISIBLE);
		llgroup2.setVisibility(View.INVISIBLE);
			
		if (Utils.MODE == Utils.MODE4) {
			llgroup3.setVisibility(View.INVISIBLE);
			llgroup4.setVisibility(View.INVISIBLE);
		}
	}

	private void hide_label() {

		text_label_1.setVisibility(View.INVISIBLE);
		text_label_2.setVisibility(View.INVISIBLE);
		if (Utils.MODE == Utils.MODE4) {
			text_label_3.setVisibility(View.INVISIBLE);
			text_label_4.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Drops queued status messages and pending reconnects, so nothing rebuilds a view after
	 * streams are stopped for a pause or a group switch; slots 3 and 4 are handled only in
	 * four-camera mode.
	 */
	private void stop_handler() {
		
		handler_matrix_mode.removeMessages(HandlerUtil.CHANGE_TEXT_LABEL_RED);
		handler_matrix_mode.removeMessages(HandlerUtil.CHANGE_TEXT_LABEL_WHITE);

		handler_reconnect.removeCallbacks(runnable_reconnect_camera1);
		handler_reconnect.removeCallbacks(runnable_reconnect_camera2);

		if (Utils.MODE == Utils.MODE4) {
			handler_reconnect.removeCallbacks(runnable_reconnect_camera3);
			handler_reconnect.removeCallbacks(runnable_reconnect_camera4);
		}
		
	}

	// ---------------------------------------------------------------------
	// when app call onpause it's call this func
	private void onPause_ModeMatrix() {
		
		// Handlers go first so no reconnect is scheduled for views about to be stopped; the
		// cancelled tasks skip their UI step.
		stop_handler();

		if (init_Camera_Task != null) 
			init_Camera_Task.cancel(false);
		
		if (change_Camera_Task != null) 
			change_Camera_Task.cancel(false);		
		
		stop_all();
		
	}

	// when app call onresume it's call this func
	private void onResume_ModeMatrix() {

		// if there's one camera added to auto full and first loadcamera from
		// recent app
		int id_camera_auto_full = Utils.dbHelperCameraList
				.get_one_camera_id_auto_full_mode();
		// Only on the first resume, with auto full mode on and a camera marked for it, is the grid
		// skipped and that camera opened full screen. The grid loads when the full-screen activity
		// returns, because onResume runs again with first_load already false.
		if (first_load && Utils.auto_full_mode && id_camera_auto_full != 0) {			
			Intent intent = new Intent(MatrixActivity.this,
					ActivityModeFull.class);
			intent.putExtra("id", id_camera_auto_full);
			startActivityForResult(intent, TO_FULL_MODE_CODE);
		} else {
			if (Utils.MODE == Utils.MODE4) {
				animate4frame();
			}

			if (init_Camera_Task != null)
				init_Camera_Task.cancel(false);

			// A new task is created each time because an AsyncTask instance can execute only once.
			init_Camera_Task = new Init_Camera_Task();
			init_Camera_Task.execute();
			

			// The flag is applied only when the keep-screen setting differs from the value last
			// handled.
			if (m_screen != Utils.keep_screen) {
				checkpreventscreen();
				m_screen = Utils.keep_screen;
			}

		}

		first_load = false;
	}

	// This class is used to get all data camera in db and save on a list
	private class Init_Camera_Task extends AsyncTask<String, Integer, String> {

		/**
		 * Reads the current group's cameras off the UI thread, passing added along to the database
		 * helper; all view changes wait for onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			if (Utils.MODE == Utils.MODE4) {
				listCameraInfoview = Utils.dbHelperCameraList
						.getListCameraInfoViewMode4(Utils.group, added);
			} else {
				listCameraInfoview = Utils.dbHelperCameraList
						.getListCameraInfoViewMode2(Utils.group, added);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Announces the group at the top left, rebuilds the views, refreshes the add buttons,
			// theme and labels, and closes the menu.
			super.onPostExecute(result);

			if (toast_show_group != null) 
				toast_show_group.cancel();
			
			// Group index 0 is shown as "Group 1".
			toast_show_group = Toast.makeText(
					MatrixActivity.this,
					"Group " + (Utils.group + 1),
					Toast.LENGTH_SHORT);			
			toast_show_group.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
			toast_show_group.show();
			
			view_camera();

			check_add_camera_view();

			if (m_theme != Utils.bgr_color) {
				setTheme();
				m_theme = Utils.bgr_color;
			}

			// show/ hide label
			check_showhide_label();

			ll_menu_main.setVisibility(View.GONE);
			btn_next.setVisibility(View.GONE);
			btn_previous.setVisibility(View.GONE);
			flag_show_menu = false;
		
		}
	}

	// This class is used to remove one camera displaying on screen.
	class Remove_camera_task extends AsyncTask<String, Integer, String> {
		/**
		 * 1-based slot to empty.
		 */
		int pos = 0;

		public Remove_camera_task(int pos) {
			this.pos = pos;
		}

		@Override
		protected String doInBackground(String... params) {

			// added is cleared and the reconnect cancelled before the view stops, so a failure
			// message from the stopping view no longer matches its slot and is ignored. The
			// database row for slot group * MODE + pos is then written with camera id 0.
			switch (pos) {
			case 1:		
				added[0] = 0;
				handler_reconnect.removeCallbacks(runnable_reconnect_camera1);
				ImageView_1.stop();
				Utils.dbHelperCameraList.update_show_camera((Utils.group * Utils.MODE) + 1, added[0]);
				break;
			case 2:
				added[1] = 0;
				handler_reconnect.removeCallbacks(runnable_reconnect_camera2);
				ImageView_2.stop();
				Utils.dbHelperCameraList.update_show_camera((Utils.group * Utils.MODE) + 2, added[1]);
				break;
			case 3:
				added[2] = 0;
				handler_reconnect.removeCallbacks(runnable_reconnect_camera3);
				ImageView_3.stop();
				Utils.dbHelperCameraList.update_show_camera((Utils.group * Utils.MODE) + 3, added[2]);
				break;
			case 4:
				added[3] = 0;
				handler_reconnect.removeCallbacks(runnable_reconnect_camera4);
				ImageView_4.stop();
				Utils.dbHelperCameraList.update_show_camera((Utils.group * Utils.MODE) + 4, added[3]);
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		
			// Removing the view and hiding the bar and label are done here because they touch the
			// UI.
			switch (pos) {
			case 1:

				llgroup1.setVisibility(View.INVISIBLE);
				fr1.removeView(ImageView_1);
				check_add_camera_view();
				text_label_1.setVisibility(View.INVISIBLE);
				break;
			case 2:
				llgroup2.setVisibility(View.INVISIBLE);
				fr2.removeView(ImageView_2);
				check_add_camera_view();
				text_label_2.setVisibility(View.INVISIBLE);
				break;
			case 3:
				llgroup3.setVisibility(View.INVISIBLE);
				fr3.removeView(ImageView_3);
				check_add_camera_view();
				text_label_3.setVisibility(View.INVISIBLE);
				break;
			case 4:
				llgroup4.setVisibility(View.INVISIBLE);
				fr4.removeView(ImageView_4);
				check_add_camera_view();
				text_label_4.setVisibility(View.INVISIBLE);
				break;

			}

		}

	}

	// This class is used to save a screenshot for email.
	private class ScreenShot_Task extends AsyncTask<String, Void, Bitmap> {

		/**
		 * The capture is saved under this name in the folder given by FileUtils.
		 */
		private final String path = FileUtils.getFolderSave() + "/ScreenShot.jpg";

		@Override
		protected void onPreExecute() {
			// The menu is hidden and the streams stopped before the capture, so the image shows
			// the grid without the menu.
			ll_menu_main.setVisibility(View.GONE);
			btn_next.setVisibility(View.GONE);
			btn_previous.setVisibility(View.GONE);
			flag_show_menu = false;
			stop_all();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			View v; 
			if(Utils.MODE == Utils.MODE4){
				v = layout4.getRootView();
			}else{
				v = layout2.getRootView();
			}
			
			// Draws the window's root view into an ARGB_8888 bitmap of the same size and saves it
			// to path before returning it.
			Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);

			v.draw(c);
			BitmapUtils.save_image_for_email(path, bitmap);

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The preview screen opens only when a bitmap was produced.
			if (result != null) {
				Intent intent = new Intent(getApplicationContext(),
						PreviewSendEmail.class);
				startActivity(intent);
				
			}
		}

	}

	/**
	 * Maps a fling to a group step. A mostly horizontal swipe (at least 150 px across, at most 100
	 * px vertical) steps back when moving right and forward when moving left, and a mostly
	 * vertical swipe steps back when moving down and forward when moving up. For example dx =
	 * -220, dy = 40 gives slide(2), the next group. Diagonal or short swipes change nothing but
	 * still report handled.
	 */
	private class Fling extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
			
			boolean handled;
			// Any exception while reading the two events is caught and reported as unhandled
			// instead of propagating out of the touch listener.
			try {

				float disp_x = me2.getX() - me1.getX();
				float disp_y = me2.getY() - me1.getY();

				if (Math.abs(disp_x) >= 150 && Math.abs(disp_y) <= 100) {
					if (disp_x > 0) {
						// left to right
						slide(1);
					}
					else if (disp_x < 0) {
						// right to left
						slide(2);
					}
				}

				else if (Math.abs(disp_x) <= 100 && Math.abs(disp_y) >= 150) {
					if (disp_y > 0) {
						// top to down
						slide(3);
					} else if (disp_y < 0) {
						// down to top
						slide(4);
					}
				} 

				handled = true;

			} catch (Exception e) {
				/* ignore */
				handled = false;
			}

			return handled;
		}
	}

	// slide to the previous or next group of cameras
	private void slide(int pull_from) 
	{
		// pull_from 1 and 3 step back a group, 2 and 4 step forward, and the number also picks the
		// slide-in animation.
		if (Utils.MODE == Utils.MODE4) 
			slide4(pull_from);
		else 
			slide2(pull_from);		
	}

	/**
	 * Acts only when more than one group exists. Directions 1 and 3 step back and wrap to the last
	 * group, and 2 and 4 step forward and wrap to 0. With last id 9 the last group is 9 / 4 = 2,
	 * so forward from 2 gives 0 and back from 0 gives 2. Streams and handlers are stopped and
	 * frames cleared before the animation and a new Init_Camera_Task load the new group.
	 */
	private void slide4(int pull_from) {

		// Integer division: a last id of 3 gives 0, so a single group never slides.
		if ((Utils.dbHelperCameraList.get_last_id_camera_view() / Utils.MODE4) > 0) {
			stop_handler();
			stop_all();
			Animation slide_in = null;
			switch (pull_from) {

			case 1:
				if (Utils.group > 0)
					Utils.group--;
				else
					Utils.group = (Utils.dbHelperCameraList
							.get_last_id_camera_view() / Utils.MODE4);

				slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_from_left);

				break;

			case 2:
				
				if (Utils.group < (Utils.dbHelperCameraList.get_last_id_camera_view() / Utils.MODE4))
					Utils.group++;
				else
					Utils.group = 0;

				slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_from_right);
				break;

			case 3:
									
				if (Utils.group > 0)
					Utils.group--;
				else
					Utils.group = (Utils.dbHelperCameraList.get_last_id_camera_view() / Utils.MODE4);

				slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_top_to_down);

				break;
			case 4:
				
				if (Utils.group < (Utils.dbHelperCameraList.get_last_id_camera_view() / Utils.MODE4))
					Utils.group++;
				else
					Utils.group = 0;

				slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_down_to_top);
				break;
			}


			fr1.removeAllViews();
			fr2.removeAllViews();
			fr3.removeAllViews();
			fr4.removeAllViews();

			assert slide_in != null;
			slide_in.setStartOffset(0);
			layout4.startAnimation(slide_in);

			if (init_Camera_Task != null)
				init_Camera_Task.cancel(false);

			init_Camera_Task = new Init_Camera_Task();
			init_Camera_Task.execute();
		}
	}

	/**
	 * Same stepping as slide4 with two slots per group; for example last id 5 gives groups 0 to 2.
	 */
	private void slide2(int pull_from) {

		if ((Utils.dbHelperCameraList.get_last_id_camera_view() / Utils.MODE2) > 0) {
			stop_handler();
			stop_all();
			Animation slide_in = null;
			switch (pull_from) {

			case 1:
				if (Utils.group > 0)
					Utils.group--;
				else
					Utils.group = (Utils.dbHelperCameraList.get_last_id_camera_view() / Utils.MODE2);

				slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_from_left);
				break;

			case 2:
				if (Utils.group < (Utils.dbHelperCameraList.get_last_id_camera_view() / Utils.MODE2))
					Utils.group++;
				else
					Utils.group = 0;

				slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_from_right);
				break;

			case 3:
				
				if (Utils.group > 0)
					Utils.group--;
				else
					Utils.group = (Utils.dbHelperCameraList.get_last_id_camera_view() / Utils.MODE2);

				slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_top_to_down);
				break;

			case 4:
				
				if (Utils.group < (Utils.dbHelperCameraList.get_last_id_camera_view() / Utils.MODE2))
					Utils.group++;
				else
					Utils.group = 0;

				slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_down_to_top);
				break;
			}

			fr1.removeAllViews();
			fr2.removeAllViews();

			assert slide_in != null;
			slide_in.setStartOffset(0);
			layout2.startAnimation(slide_in);

			if (init_Camera_Task != null)
				init_Camera_Task.cancel(false);

			init_Camera_Task = new Init_Camera_Task();
			init_Camera_Task.execute();
		}
	}

	// This class is used to change one camera selected in camera list.
	class Change_Camera_Task extends AsyncTask<String, Integer, String> {

		/**
		 * Puts camera cameraid into the 1-based slot pos; addcamera true means the slot was empty,
		 * false means its current view must be stopped and replaced.
		 */
		private final int cameraid;
		private final int pos;
		private final boolean addcamera;

		public Change_Camera_Task(int cameraid, int pos, boolean addcamera) {
			this.cameraid = cameraid;
			this.pos = pos;
			this.addcamera = addcamera;
		}

		@Override
		protected String doInBackground(String... params) {

			// The slot's database row is updated if it exists and inserted otherwise, so the first
			// camera in a new slot also works; the key is group * MODE + pos.
			if (Utils.dbHelperCameraList
					.is_have_feeds(pos + (Utils.group * Utils.MODE)))
				Utils.dbHelperCameraList.update_show_camera(pos
						+ (Utils.group * Utils.MODE), cameraid);
			else
				Utils.dbHelperCameraList.insert_show_camera(pos
						+ (Utils.group * Utils.MODE), cameraid);


			switch (pos) {
			case 1:
				
				Camera_1 = new CameraInfo(cameraid);
				// When replacing, the pending reconnect is removed before the old view stops, so
				// it cannot rebuild the camera that is being swapped out.
				if (!addcamera) {
					handler_reconnect.removeCallbacks(runnable_reconnect_camera1);

					ImageView_1.stop();
				}

				break;
			case 2:
				
				Camera_2 = new CameraInfo(cameraid);
				if (!addcamera) {
					handler_reconnect.removeCallbacks(runnable_reconnect_camera2);

					ImageView_2.stop();
				}

				break;
			case 3:
	
				Camera_3 = new CameraInfo(cameraid);
				if (!addcamera) {
					handler_reconnect.removeCallbacks(runnable_reconnect_camera3);

					ImageView_3.stop();
				}
				
				break;
			case 4:

				Camera_4 = new CameraInfo(cameraid);
				if (!addcamera) {
					handler_reconnect.removeCallbacks(runnable_reconnect_camera4);

					ImageView_4.stop();
				}

				break;
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Labels are refreshed first; Camera_x was already replaced in the background, so the
			// new name is shown.
			check_showhide_label();
						
			switch (pos) {
			case 1:
				// The old view is removed only when replacing; in add mode the slot had no view to
				// remove.
				if (!addcamera)
					fr1.removeView(ImageView_1);
				
				try {
					// The new view starts from the slot's current reconnect count plus one, not
					// from 0 as in view_camera.
					ImageView_1 = CameraFactory.creat(getApplicationContext(), Camera_1, handler_matrix_mode, 1, count_reconnect1 + 1, CameraFactory.TYPE_MODE4);
				} catch (IOException | SocketException e) {
					e.printStackTrace();
				}
				
				fr1.addView(ImageView_1);
				
				added[0] = cameraid;
				break;
			case 2:
				if (!addcamera)
					fr2.removeView(ImageView_2);
				
				try {
					ImageView_2 = CameraFactory.creat(getApplicationContext(), Camera_2, handler_matrix_mode, 2, count_reconnect2 + 1, CameraFactory.TYPE_MODE4);
				} catch (IOException | SocketException e) {
					e.printStackTrace();
				}
				fr2.addView(ImageView_2);
				
				added[1] = cameraid;
				break;
			case 3:
				if (!addcamera)
					fr3.removeView(ImageView_3);
				
				try {
					ImageView_3 = CameraFactory.creat(getApplicationContext(), Camera_3, handler_matrix_mode, 3, count_reconnect3 + 1, CameraFactory.TYPE_MODE4);
				} catch (IOException | SocketException e) {
					e.printStackTrace();
				}
				
				fr3.addView(ImageView_3);
				added[2] = cameraid;
				
				break;
			case 4:
				if (!addcamera)
					fr4.removeView(ImageView_4);
				
				try {
					ImageView_4 = CameraFactory.creat(getApplicationContext(), Camera_4, handler_matrix_mode, 4, count_reconnect4 + 1, CameraFactory.TYPE_MODE4);
				} catch (IOException | SocketException e) {
					e.printStackTrace();
				}
				
				fr4.addView(ImageView_4);
				
				added[3] = cameraid;
				break;

			}
			
			// An add fills one more slot, so the add buttons move on to the next empty slot.
			check_add_camera_view();
		}
	}

	// PURCHASE

	// Listener that's called when we finish querying the items and subscriptions we own
	private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after the inventory query started in onCreate. The stored status is written, and
		// the banner and button switched, only when the full-version purchase is found and the
		// stored status still says unpurchased.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			UtilsPurchase.print_log(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			UtilsPurchase.print_log(TAG, "Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

			// Do we have the premium upgrade?
			Purchase Ipcam = inventory.getPurchase(UtilsPurchase.SKU_IPCAM);
			// Ownership needs the SKU_IPCAM purchase to be present in the inventory and to pass
			// verifyDeveloperPayload.
			mIs_Purchase = (Ipcam != null && verifyDeveloperPayload(Ipcam));
			
			if(Ipcam!=null){
				UtilsPurchase.print_log("" +UtilsPurchase.SKU_IPCAM, Ipcam.getItemType());				
			}		
			
			if (mIs_Purchase) {
				if (!Utils.get_purchase_status(getApplicationContext())) {	
					image_banner.setVisibility(View.INVISIBLE);
					btn_takepicture.setBackgroundResource(R.drawable.takepicture);
					Utils.set_is_purchase(getApplicationContext());
				}
			}


		}
	};

	// Callback for when a purchase is finished
	private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Called when the flow launched in purchase_click ends. A failed or unverified result is
		// only logged, while a successful SKU_IPCAM purchase is stored, thanked, and unlocks the
		// banner and button at once without waiting for a resume.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			UtilsPurchase.print_log(TAG, "Purchase finished: " + result+ ", purchase: " + purchase);

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			UtilsPurchase.print_log(TAG, "Purchase successful.");

			if (purchase.getSku().equals(UtilsPurchase.SKU_IPCAM)) {
				alert("Thank you for purchasing ");
				Utils.set_is_purchase(getApplicationContext());
				mIs_Purchase = true;
				
				image_banner.setVisibility(View.INVISIBLE);
				btn_takepicture.setBackgroundResource(R.drawable.takepicture);
				
			}
		}
	};

	/**
	 * Tracks the bound billing service; onDestroy checks mService to decide whether to unbind.
	 */
	private final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name,IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)	return;

		}
	};

	/**
	 * Billing failures are only written to the error log and never shown to the user.
	 */
	void complain(String message) {
		UtilsPurchase.print_error_log(TAG, "****: " + message);
	}

	/**
	 * Shows a dialog with a single OK button that only closes it.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		UtilsPurchase.print_log(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	/**
	 * Asks for confirmation first. Buy launches the purchase flow for SKU_IPCAM with request code
	 * 10001, whose result comes back through onActivityResult and the helper to
	 * mPurchaseFinishedListener, while Cancel just closes the dialog.
	 */
	private void purchase_click() {
		
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MatrixActivity.this);

		// set dialog message
		alertDialogBuilder.setMessage("Purchase full version?").setCancelable(false)
				.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// If the helper reports subscriptions as unsupported, the flow is not
						// launched and only a log entry is written.
						if (!mHelper.subscriptionsSupported()) {
							complain("Subscriptions not supported on your device yet. Sorry!");
							return;
						}

						// the developer payload is left empty
						String payload = "";

						mHelper.launchPurchaseFlow(MatrixActivity.this, UtilsPurchase.SKU_IPCAM, 10001, mPurchaseFinishedListener, payload);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	// Exit app dialog
	private void back_press() {
		// Yes finishes the activity, No closes the dialog, and because the dialog is not
		// cancelable one of the two must be chosen.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								MatrixActivity.this.finish();  
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}
}
