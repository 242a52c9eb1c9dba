/*
 * Shows the settings screen and writes each choice straight into static fields of Utils: layout
 * mode, background colour index, label display, keep-screen and auto full mode. onPause saves them
 * with Utils.SetSettings. The screen also opens camera scanning, returns to MatrixActivity, and
 * runs CheckUpdateTask. That task downloads a camera list and updates or adds models through
 * Utils.dbHelper, counting them in a two-slot array. The shared cancel_update flag lets the dialog
 * or onDestroy stop the item loops between entries.
 */
package talbevan.com.ipcam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import talbevan.com.ipcam.RSS.HandleDateXML;
import talbevan.com.ipcam.RSS.HandleXML;
import talbevan.com.ipcam.RSS.RSSDateItem;
import talbevan.com.ipcam.RSS.RSSItem;
import talbevan.com.ipcam.util.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import libs.ipcam.cameraapp.R;

import org.xmlpull.v1.XmlPullParserException;

public class Setting extends Activity {

	/**
	 * Holds only the newest update task, so a repeat click or stop_update can cancel it.
	 */
	private CheckUpdateTask task_update = null;
	/**
	 * Reset in onPreExecute, set by the cancel dialog and stop_update, and read by the background
	 * loops before each item.
	 */
	private boolean cancel_update = false;
	private ProgressDialog progressDialogCancel;
	private final int SCAN_CAMERA = 111;
	private ArrayList<RSSItem> itemlist = null;
	private SharedPreferences sp;
	private int current_mode;
	private Button[] bgr_button;
	/**
	 * Plain colours given back to a button when it loses the check image; index i matches
	 * bgr_button[i] and Utils.bgr_color.
	 */
	private final String[] code_color = {"#787878", "#2b2b2b", "#ffffff", "#5959b3", "#bf8b57" };


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_new);

		sp = getSharedPreferences("Talbevan", MODE_PRIVATE);
		
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		RadioButton radio_mode2 = (RadioButton) findViewById(R.id.radio_mode2);
		RadioButton radio_mode4 = (RadioButton) findViewById(R.id.radio_mode4);

		// Snapshot of the mode on entry; onPause compares against it to see whether the radio
		// buttons changed it.
		current_mode = Utils.MODE;
		
		if(Utils.MODE == Utils.MODE2){
			radio_mode2.setChecked(true);
		}else {
			radio_mode4.setChecked(true);
		}

		Switch switch_fullmode = (Switch) findViewById(R.id.switch_fullmode);
		Switch switch_label = (Switch) findViewById(R.id.switch_label);
		Switch switch_screen_lock = (Switch) findViewById(R.id.switch_screen_lock);
		Button btn_bg_color1 = (Button) findViewById(R.id.bg_color1);
		Button btn_bg_color2 = (Button) findViewById(R.id.bg_color2);
		Button btn_bg_color3 = (Button) findViewById(R.id.bg_color3);
		Button btn_bg_color4 = (Button) findViewById(R.id.bg_color4);
		Button btn_bg_color5 = (Button) findViewById(R.id.bg_color5);

		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setText("Back");
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);

		TextView txt_title = (TextView) findViewById(R.id.tille);
		txt_title.setText("Settings");

		bgr_button = new Button[5];

		bgr_button[0]=btn_bg_color1;
		bgr_button[1]=btn_bg_color2;
		bgr_button[2]=btn_bg_color3;
		bgr_button[3]=btn_bg_color4;
		bgr_button[4]=btn_bg_color5;

        // Utils.bgr_color is used directly as an index, so it has to lie in 0 to 4.
        bgr_button[Utils.bgr_color].setBackgroundResource(R.drawable.img_check);

		for(int i=0;i<5;i++){

			// Final copy of the loop index so each listener keeps its own button number.
			final int j = i;

            bgr_button[j].setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				public void onClick(View v) {
					// If 1 is selected and button 3 is clicked, button 3 gets the check image and
					// button 1 gets #2b2b2b back before the index becomes 3. The old index must be
					// read before it is overwritten.
					if(Utils.bgr_color != j){
						bgr_button[j].setBackgroundResource(R.drawable.img_check);
						bgr_button[Utils.bgr_color].setBackgroundColor(Color.parseColor(code_color[Utils.bgr_color]));
						Utils.bgr_color = j;
					}
				}
			});
		}

		switch_label.setChecked(Utils.show_label);
		switch_screen_lock.setChecked(Utils.keep_screen);
		switch_fullmode.setChecked(Utils.auto_full_mode);

		switch_label.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
			{
				Utils.show_label = isChecked;
			}
		});

		switch_screen_lock.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
			{
				Utils.keep_screen = isChecked;

			}
		});

		// CHECK UPDATE FOR NEW VERSION
		findViewById(R.id.btn_checkforupdate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-interrupting cancel of the previous run; the field then points to the new
				// task only.
				if (task_update != null) {
					task_update.cancel(false);
				}

				task_update = new CheckUpdateTask();
				task_update.execute();

			}
		});


		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Back button, image_back and the back key all open MatrixActivity and finish
				// this screen the same way.
				final Intent intent = new Intent(Setting.this,
						MatrixActivity.class);
				startActivity(intent);
				Setting.this.finish();
			}
		});
		
		
		findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(Setting.this,
						MatrixActivity.class);
				startActivity(intent);
				Setting.this.finish();
			}
		});

		findViewById(R.id.btn_setting_scancamera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Setting.this, ScanCamera.class);
				it.putExtra("FromEdit", false);
				// The answer comes back in onActivityResult under SCAN_CAMERA.
				startActivityForResult(it, SCAN_CAMERA);
			}
		});
		
		switch_fullmode.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.auto_full_mode = isChecked;
			}
		});
	}

	@Override
    protected void onPause() {
        super.onPause();
        // Settings are persisted every time the screen is paused. A changed mode also resets
        // Utils.group to the first group from the database.
        Utils.SetSettings(getApplicationContext());
		Utils.Log("onPause setting", "" + Utils.MODE);
		if (current_mode != Utils.MODE) {
			// MODE HAVE BEEN CHANGED
			Utils.group = Utils.dbHelper.get_first_group();
			Utils.Log("group_to_back", "" + Utils.group);
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop_update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Intent intent = new Intent(this,
					MatrixActivity.class);
			startActivity(intent);
			this.finish();
		}
		// The key event is still passed to super after finishing.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SCAN_CAMERA:
				// Expects a result intent with a "returnKey" extra; true means go straight back to
				// the matrix screen.
				boolean returnkey = data.getExtras().getBoolean("returnKey");
				if (returnkey) {
					final Intent intent = new Intent(this,
							MatrixActivity.class);
					startActivity(intent);
					this.finish();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Sets Utils.MODE from whichever of the two radio buttons was checked. Events for a button
	 * becoming unchecked change nothing.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
	
		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.radio_mode2:
			if (checked)
				Utils.MODE = Utils.MODE2;
				
			break;
		case R.id.radio_mode4:
			if (checked)
				Utils.MODE = Utils.MODE4;
			break;
		}
	}

	private class CheckUpdateTask extends AsyncTask<String, Void, String> {
		/**
		 * num[0] counts updated models and num[1] counts added models; both are filled on the
		 * background thread and read in onPostExecute.
		 */
		private final int[] num = {0,0};
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			cancel_update = false;
			// The dialog is cancelable. Cancelling shows a second, non-cancelable "canceling"
			// dialog, interrupts the task and sets cancel_update so the item loop stops at its
			// next entry.
			progressDialog = ProgressDialog.show(Setting.this,
					getString(R.string.checkforupdate), getString(R.string.please_wait), true,
					true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							progressDialogCancel = ProgressDialog
									.show(Setting.this, getString(R.string.canceling),
											getString(R.string.please_wait), true, false);
							CheckUpdateTask.this.cancel(true);
							cancel_update = true;
						}
					});

			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// only shown when the user cancelled through the progress dialog
			if (progressDialogCancel != null) {
				progressDialogCancel.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Picks the all-brands path or the single-brand path from Utils.APP_TYPE; both fill
			// the same num array.
			if (Utils.APP_TYPE == Utils.APP_TYPE_ALL_BRAND) {
				UpdateAllBrand(num);
			} else { // APP 1 BRAND
				Update1Brand(num);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only runs for a task that was not cancelled. For example, 2 updated and 3 added
			// gives "added and updated 5", and 0 and 0 gives the up-to-date message.
			progressDialog.dismiss();

				if((num[0]!=0)&&(num[1]==0)){

					Toast.makeText(Setting.this, "We have updated " + num[0] + " drivers", Toast.LENGTH_LONG).show();

				}else if((num[0]==0)&&(num[1]!=0)){

					Toast.makeText(Setting.this, "We have added " + num[1] + " drivers", Toast.LENGTH_LONG).show();

				}else if((num[0]!=0)&&(num[1]!=0)){

					int sum = num[0] + num[1];
					Toast.makeText(Setting.this, "We have added and updated " + sum + " drivers", Toast.LENGTH_LONG).show();

				}else {

					Toast.makeText(Setting.this, "Your app is up to date", Toast.LENGTH_LONG).show();
				}

			// Counters are cleared after reporting so the next toast starts from zero.
			num[0] = 0;
			num[1] = 0;
		}
	}

	/**
	 * Called from onDestroy to stop the flag-driven loops, cancel the task and close its progress
	 * dialog.
	 */
	void stop_update() {
		cancel_update = true;
		if (task_update != null) {
			task_update.cancel(true);
			task_update.progressDialog.dismiss();
		}
	}

	private void Update1Brand(int[] num) {
		// Pattern for the date read from the brand feed: 12-hour clock with AM/PM in US locale.
		final SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a",Locale.US);
		HandleDateXML handleDateXML = new HandleDateXML(
				"http://camera-updates.example/IPcam/CameraBrand.aspx?brand="
						+ Utils.App_Brand.name);


		try {
			RSSDateItem rssDateItem = handleDateXML.loadXmlFromNetwork();


			Date date_from_rss = f.parse(rssDateItem.Date.trim());

			// With nothing stored, the default 0 is the epoch, so any later feed date triggers a
			// full download.
			if(date_from_rss.compareTo(new Date(sp.getLong("DateUpadte",0))) > 0) {

				// Fetches the full model list, then keeps only entries whose brand matches the app
				// brand.
				do_update("http://camera-updates.example/IPcam/camera.aspx?brand="+Utils.App_Brand.name, num);

				// The date is kept only when the whole list was read and gone through.
				if (itemlist != null && !cancel_update) {
					SharedPreferences.Editor e = sp.edit();

					e.putLong("DateUpadte",date_from_rss.getTime());
					e.apply();
				}
			}

		} catch (XmlPullParserException e) {
			Utils.Log("XmlPullParserException", "XmlPullParserException");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Utils.Log("IOException", "IOException");
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void UpdateAllBrand(int[] num) {

		try {

			// Replaced by the network result; the list is kept in the field while it is gone
			// through.
			itemlist = new ArrayList<RSSItem>();
			HandleXML handleXML = new HandleXML(
					"http://camera-updates.example/IPcam/camera.aspx");
			itemlist = handleXML.loadXmlFromNetwork();

			if (itemlist != null) {
				for (RSSItem temp : itemlist) {
					if (cancel_update) {
						break;
					} else {

						String brandname = temp.Brand.trim();
						String modelname = temp.Name.trim();
						// A brand id of 0 is treated as an unknown brand, and it is created
						// further down before its first model.
						int brand_id = Utils.dbHelper.get_brand_id(brandname);

						
						if (Utils.dbHelper.find_model(modelname.trim(), brand_id)) {
							// Existing models change only when ForceUpdate is "1"; other matches
							// are skipped and not counted.
							if (temp.ForceUpdate.equals("1")) {
								// UPDATE
								int model_id = Utils.dbHelper.get_model_id(
										modelname, brand_id);
								Utils.dbHelper.update_model(model_id, temp);

								Utils.Log("update", temp.Name);
								Utils.Log("custom1", temp.CUSTOM_1NAME);

								num[0]++;
							}
						} else {
							int id_model;
							if (brand_id == 0) { // KO TON TAI
								// Takes a new brand id and inserts the brand, so the model below
								// is stored under it.
								brand_id = Utils.dbHelper.get_id_brand();
								Utils.dbHelper.insert_brand(brand_id,
										brandname);
							}

							// INSERT MODEL
							id_model = Utils.dbHelper.get_id_model();

							// INSERT AUDIO
							if (!Integer.valueOf(temp.AudioID).equals(0)&&(!Utils.dbHelper.find_Audio_id(Integer.valueOf(temp.AudioID)))) {
                                Utils.dbHelper.insert_audio(
										Integer.valueOf(temp.AudioID),
										temp.AudioURL,
										Integer.valueOf(temp.AudioCodec));
							}

							Utils.dbHelper.insert_model(id_model, brand_id,
									temp);

							num[1]++;
						}

					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void do_update(String url, int[] num) {

		HandleXML handleXML = new HandleXML(url);

		// Cleared first so a failed download leaves it null, and Update1Brand then skips saving
		// the date.
		itemlist = null;
		try {
			itemlist = handleXML.loadXmlFromNetwork();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (itemlist != null) {
			for (RSSItem temp : itemlist) {
				Utils.Log("RSSItem", temp.Name);
				if (cancel_update) {
					break;
				} else {
					// The brand is compared in upper case, with the feed value trimmed but the app
					// brand name used as stored.
					if (temp.Brand.toUpperCase().trim()
							.equals(Utils.App_Brand.name.toUpperCase())) {
						String modelname = temp.Name.trim();

						if (Utils.dbHelper.find_model(modelname.trim(),	Utils.App_Brand.id)) {
							if (temp.ForceUpdate.equals("1")) {

								// UPDATE
								int model_id = Utils.dbHelper.get_model_id(
										modelname, Utils.App_Brand.id);

								Utils.dbHelper.update_model(model_id, temp);

								num[0]++;
							}
						} else {
							int id_model;

							// INSERT MODEL
							id_model = Utils.dbHelper.get_id_model();

							// INSERT AUDIO
							if (!Integer.valueOf(temp.AudioID).equals(0)
									&& (!Utils.dbHelper.find_Audio_id(Integer
											.valueOf(temp.AudioID)))) {
								Utils.dbHelper.insert_audio(
										Integer.valueOf(temp.AudioID),
										temp.AudioURL,
										Integer.valueOf(temp.AudioCodec));
							}
							// New models in this path always take the app brand's id, so no brand
							// insert is needed.
							Utils.dbHelper.insert_model(id_model, Utils.App_Brand.id, temp);
							num[1]++;
						}
					}
				}
			}
		}
	}

}
