/*
 * Runs the form that adds, edits or clones one IP camera record, choosing the mode from the Edit
 * and Clone flags in the launching intent's extras. onCreate builds a fresh Camera or loads a
 * stored one, fills the widgets, then attaches listeners that copy each widget change into the
 * shared camera object. test() reads the form into camera and shows a live test view in a dialog;
 * closing that dialog keeps its last frame in bitmap_thumb. save() reads the form again, writes
 * the thumbnail, inserts or updates the record and leaves through back_intent(). The protocol,
 * is_testing and dialog fields tie the switch, the test and the stop paths together.
 */
package talbevan.com.ipcam;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.util.BitmapUtils;
import talbevan.com.ipcam.util.FileUtils;
import talbevan.com.ipcam.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import libs.ipcam.cameraapp.R;

@SuppressLint("NewApi")
public class EditCamera extends Activity {
    private final static String TAG = "EditCamera";
    /**
     * Mode flags read from the intent extras in onCreate; with neither edit nor clone set, the
     * form creates a new camera.
     */
    private boolean edit = false;
    private boolean clone = false;
    /**
     * When true, leaving this screen starts ManageCameras before finishing.
     */
    private boolean Manage = false;
    /**
     * Scheme placed in front of the host name on save; kept in step with the HTTPS switch and with
     * the stored record.
     */
    private String protocol = "http";
    private Camera camera;
    private Bundle bundle;
    private Spinner spinner_model;

    /**
     * Feed slot from the extras that a newly inserted camera is shown in; -1 means no slot is
     * assigned.
     */
    private int position = -1;
    /**
     * Parallel lists filled by get_model_by_brand; index i of each matches spinner position i, so
     * the spinner index picks both the model id and its name.
     */
    private final ArrayList<Integer> Model_ID = new ArrayList<Integer>();
    private final ArrayList<String> Model_name = new ArrayList<String>();
    /**
     * Parallel brand lists filled once by get_brand; onCreate takes index 0 as the default brand
     * for a new camera.
     */
    private final ArrayList<Integer> Brand_IDs = new ArrayList<Integer>();
    private final ArrayList<String> Brand_Names = new ArrayList<String>();
    /**
     * True while a test dialog is open, so changes to port, protocol or model close the running
     * test.
     */
    private boolean is_testing = false;
    private CameraImageView img_test_connect;
    private Dialog dialog;
    private ArrayAdapter<String> adapter_brand;
    private AutoCompleteTextView autotxtBrand;

    private EditText edt_name, edt_hostname, edt_port, edt_username, edt_password, edt_channel;
    private Switch switch_https;

    /**
     * Last frame taken from the test view when its dialog closes; save() writes it as the camera's
     * thumbnail.
     */
    private Bitmap bitmap_thumb = null;
    @Override
    @TargetApi(9)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_camera_new);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LinearLayout layout_brand = (LinearLayout) findViewById(R.id.layout_brand);
        // One-brand builds hide the brand row and never create autotxtBrand, so later brand code
        // checks APP_TYPE before using it.
        if (Utils.APP_TYPE == Utils.APP_TYPE_ONE_BRAND) {
            layout_brand.setVisibility(View.GONE);
        } else {
            autotxtBrand = (AutoCompleteTextView) findViewById(R.id.autoCompleteBrand);
            // Must run before the new-camera branch below, which reads Brand_IDs.get(0) and
            // Brand_Names.get(0).
            get_brand();
            findViewById(R.id.btshow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh adapter over the whole brand list is built on each press, so the
                    // drop-down lists every brand and not only the ones matching the typed text.
                    adapter_brand = new ArrayAdapter<String>(EditCamera.this,
                            android.R.layout.simple_dropdown_item_1line, Brand_Names);
                    adapter_brand
                            .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    autotxtBrand.setAdapter(adapter_brand);
                    autotxtBrand.showDropDown();
                }
            });

            // Swallow the Enter key in the brand field
            autotxtBrand.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            });

            autotxtBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Picking a brand reloads the model spinner for that brand; the spinner's
                    // selection listener then updates model and type fields.
                    camera.brand_name = (String) arg0.getItemAtPosition(arg2);
                    camera.brand_id = Utils.dbHelper.get_id_brand_by_name(camera.brand_name);
                    get_model_by_brand(spinner_model, camera.brand_id);
                }
            });

            autotxtBrand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On losing focus the name is taken again from brand_id, so text typed without
                    // picking a list item never reaches the record.
                    if (!hasFocus) {
                        camera.brand_name = Utils.dbHelper.get_brand_name(camera.brand_id);
                    }
                }
            });
        }
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_hostname = (EditText) findViewById(R.id.edt_host_name);
        edt_port = (EditText) findViewById(R.id.edt_port_number);
        edt_username = (EditText) findViewById(R.id.edt_username);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_channel = (EditText) findViewById(R.id.edt_channel);

        spinner_model = (Spinner) findViewById(R.id.s_model);
        switch_https = (Switch)findViewById(R.id.protocol);

        Button btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setText("Back");
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("Save");
        TextView txt_title = (TextView) findViewById(R.id.tille);

        Intent mIntent = getIntent();
        bundle = mIntent.getExtras();
        // getExtras() is used without a null check, so callers must always pass a bundle.
        Manage = bundle.getBoolean("Manage");
        edit = bundle.getBoolean("Edit");
        clone = bundle.getBoolean("Clone");

        if (edit) {
            txt_title.setText(getString(R.string.editcamera));
        } else {
            txt_title.setText(getString(R.string.addcamera));
        }

        // New camera: in all-brand builds it starts on the first brand, otherwise on the app's
        // fixed brand; edit and clone both load the stored record by CameraID.
        if (!edit&&!clone) {
            if (Utils.APP_TYPE == Utils.APP_TYPE_ALL_BRAND) {
                camera = new Camera();
                camera.brand_id = Brand_IDs.get(0);
                camera.brand_name = Brand_Names.get(0);

                // The two-argument setText, which sets the text without opening the filter
                // drop-down, is only called on API 17 and later.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
                    autotxtBrand.setText(camera.brand_name);
                }else {
                    autotxtBrand.setText(camera.brand_name, false);
                }
            } else {
                camera = new Camera(Utils.App_Brand);
            }
            position = bundle.getInt("position", -1);
            // Loads the models of the chosen brand and preselects the first one.
            get_model_by_brand(spinner_model, camera.brand_id);
            spinner_model.setSelection(0);
        } else {
            put_infor_camera_to_view();
        }

        // Attached only after the record is loaded, so setting the switch during loading does not
        // rewrite the port. Turning HTTPS on swaps an empty or 80 port to 443, and off swaps an
        // empty or 443 port to 80; any other custom port is kept.
        switch_https.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (edt_port.getText().toString().equals("80") || edt_port.getText().toString().equals("")) {
                        edt_port.setText("443");
                    }
                    camera.use_https = 1;
                    protocol = "https";
                } else {
                    if (edt_port.getText().toString().equals("443") || edt_port.getText().toString().equals("")) {
                        edt_port.setText("80");
                    }
                    camera.use_https = 0;
                    protocol = "http";
                }

                if (is_testing) {
                    stopTest();
                }
            }
        });

        edt_port.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text gives the scheme's default port. Text such as "abc" fails to parse,
                // so the port becomes 80, or 443 with HTTPS, and is written back; that write fires
                // this listener again with a number that parses.
                if (edt_port.getText().toString().trim().equals("")) {
                    camera.port = camera.use_https != 0 ? 443 : 80;
                } else {
                    try {
                        camera.port = Integer
                                .parseInt(edt_port.getText().toString().trim());
                    } catch (Exception e) {
                        camera.port = camera.use_https != 0 ? 443 : 80;
                        edt_port.setText(String.valueOf(camera.port));
                    }
                }
                if (is_testing) {
                    stopTest();
                }
            }
        });


        spinner_model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The Spinner reports its selection through this listener once it is laid out, so
                // this also runs after the initial setSelection calls and sets the type, the model
                // and the visible fields for loaded records.
                camera.camera_type = Utils.dbHelper.get_model_type(Model_ID.get(arg2));
                check_type_to_display();
                camera.model_id = Model_ID.get(arg2);
                camera.model_name = Model_name.get(arg2);
                if (is_testing)
                    stopTest();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        CheckBox cb_InverTilt = (CheckBox) findViewById(R.id.cb_InvertTilt);
        CheckBox cb_InvertPan = (CheckBox) findViewById(R.id.cb_InvertPan);
        CheckBox cb_InvertImage = (CheckBox) findViewById(R.id.cb_InvertImage);
        CheckBox cb_MirrorImage = (CheckBox) findViewById(R.id.cb_Mirror);

        // Checkboxes start from the record's 0/1 flags; their listeners are attached afterwards,
        // so this initial state is not written back.
        cb_InverTilt.setChecked(camera.InvertTilt == 1);
        cb_InvertPan.setChecked(camera.InvertPan == 1);
        cb_InvertImage.setChecked(camera.InvertImage == 1);
        cb_MirrorImage.setChecked(camera.Mirror == 1);

        cb_InverTilt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    camera.InvertTilt = 1;
                else
                    camera.InvertTilt = 0;
            }
        });

        cb_InvertPan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    camera.InvertPan = 1;
                else
                    camera.InvertPan = 0;
            }
        });

        cb_InvertImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    camera.InvertImage = 1;
                else
                    camera.InvertImage = 0;
            }
        });

        cb_MirrorImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    camera.Mirror = 1;
                else
                    camera.Mirror = 0;
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });

        btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back_intent();
            }
        });

        findViewById(R.id.btn_testconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                test();
            }
        });
    }

    /**
     * Closes a running test when the activity leaves the foreground; the dialog's dismiss listener
     * then stops the test view.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (is_testing)
            stopTest_noToast();
    }

    /**
     * The back key first runs back_intent, then passes the event on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back_intent();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns its input unchanged; every user-entered string on save and test passes through it.
     */
    private String format_data(String text){
        return text;
    }
    /**
     * Finishes in every case, after first starting ManageCameras when the screen was opened with
     * the Manage flag.
     */
    private void back_intent() {
        if (Manage) {
            Intent intent = new Intent(EditCamera.this, ManageCameras.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Refills the model lists for brand_id and binds a new spinner adapter to Model_name, keeping
     * spinner positions aligned with Model_ID.
     */
    private void get_model_by_brand(Spinner spinner, int brand_id) {
        Utils.dbHelper.get_model_by_brand(brand_id, Model_ID, Model_name);

        ArrayAdapter<String> dataList = new ArrayAdapter<String>(EditCamera.this,
                android.R.layout.simple_spinner_item, Model_name);
        dataList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataList);
    }

    /**
     * Copies every field of the form into camera and is run before both test() and save(). Bad
     * port text falls back to 80 or 443, and bad channel text falls back to 0, and the fallback is
     * shown in the field.
     */
    private void get_infor_camera_from_user(){
        camera.name = format_data(edt_name.getText().toString().trim());
        camera.url = edt_hostname.getText().toString().trim();

        camera.use_https = switch_https.isChecked() ? 1 : 0;

        try {
            camera.port = Integer.parseInt(edt_port.getText().toString().trim());
        } catch (Exception e) {
            camera.port = camera.use_https == 0 ? 80 : 443;
            edt_port.setText(String.valueOf(camera.port));
        }
        try {
            camera.Channel = Integer.parseInt(edt_channel.getText().toString().trim());
        } catch (Exception e) {
            camera.Channel = 0;
            edt_channel.setText(String.valueOf(camera.Channel));
        }
        camera.username = format_data(edt_username.getText().toString().trim());
        camera.password = format_data(edt_password.getText().toString().trim());
        // The type is looked up again from the model id, since the URL step below depends on it.
        camera.camera_type = Utils.dbHelper.get_model_type(camera.model_id);
        if (camera.camera_type != 11 && !camera.url.equals("") && !camera.url.equals(null)) {
            camera.url = format_data(camera.url);
            String temp = camera.url.toLowerCase(Locale.getDefault());
            if (!temp.toUpperCase().contains("HTTPS://") && !temp.toUpperCase().contains("HTTP://")) {
                camera.url = protocol + "://" + camera.url;
            } else {
                if (temp.toUpperCase().contains("HTTPS://")) {
                    camera.url = protocol + camera.url.substring(5);
                } else {
                    if (temp.toUpperCase().contains("HTTP://")) {
                        camera.url = protocol + camera.url.substring(4);
                    }
                }
            }
        }
    }

    /**
     * Loads the record named by the CameraID extra and shows it. Edit and clone both use this, so
     * a clone starts with every field of its source, including the thumbnail name.
     */
    private void put_infor_camera_to_view(){
        camera = Utils.dbHelperCameraList.get_one_camera(bundle.getInt("CameraID"));
        if(camera.use_https == 1) {
            if (camera.camera_type != 11) {
                camera.url = camera.url.substring(8);
            }
            protocol = "https";
        }else {
            if (camera.camera_type != 11) {
                camera.url = camera.url.substring(7);
            }
            protocol = "http";
        }
        if (Utils.APP_TYPE == Utils.APP_TYPE_ALL_BRAND) {
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
                autotxtBrand.setText(camera.brand_name);
            }else {
                autotxtBrand.setText(camera.brand_name, false);
            }
        }
        edt_name.setText(camera.name);
        edt_hostname.setText(camera.url);
        edt_port.setText(String.valueOf(camera.port));
        edt_username.setText(camera.username);
        edt_password.setText(camera.password);
        edt_channel.setText(String.valueOf(camera.Channel));

        get_model_by_brand(spinner_model, camera.brand_id);
        // The spinner is placed on the stored model's index within the reloaded model list.
        spinner_model.setSelection(Model_ID.indexOf(camera.model_id));
        check_type_to_display();
    }

    /**
     * Sets the address label and the visibility of the channel field from camera_type, and sets
     * the HTTPS switch. New cameras get the type's default scheme (HTTPS for type 11, plain HTTP
     * otherwise), while edited and cloned cameras keep their stored setting.
     */
    private void check_type_to_display() {
        // Only type 10 shows the channel field; type 10 does not change the address label or hint,
        // so they keep whatever was shown before.
        if (camera.camera_type == 10) {
            findViewById(R.id.txt_channel).setVisibility(View.VISIBLE);
            edt_channel.setVisibility(View.VISIBLE);
            if(!edit && !clone) {
                switch_https.setChecked(false);
            }else {
                switch_https.setChecked(camera.use_https == 1);
            }
        } else if (camera.camera_type == 11){ // addressed by UUID instead of host name
            TextView txt_url = (TextView) findViewById(R.id.txt_url);
            txt_url.setText("UUID");
            edt_hostname.setHint("camera's UUID");
            findViewById(R.id.txt_channel).setVisibility(View.INVISIBLE);
            edt_channel.setVisibility(View.INVISIBLE);
            if(!edit&&!clone) {
                switch_https.setChecked(true);
            }else {
                switch_https.setChecked(camera.use_https == 1);
            }
        } else {
            TextView txt_url = (TextView) findViewById(R.id.txt_url);
            txt_url.setText(getString(R.string.hostname));
            edt_hostname.setHint(getString(R.string.cameraaddress));
            findViewById(R.id.txt_channel).setVisibility(View.INVISIBLE);
            edt_channel.setVisibility(View.INVISIBLE);
            if(!edit&&!clone) {
                switch_https.setChecked(false);
            }else {
                switch_https.setChecked( camera.use_https == 1);
            }
        }
    }

    private void get_brand() {
        // Fills the brand lists from the database and binds them to the brand field's
        // auto-complete.
        Utils.dbHelper.get_all_brand_name(Brand_IDs, Brand_Names);
        adapter_brand = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, Brand_Names);
        adapter_brand.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        autotxtBrand.setAdapter(adapter_brand);
    }

    /**
     * Same as stopTest_noToast, plus a short message to the user.
     */
    private void stopTest() {
        stopTest_noToast();
        Toast.makeText(EditCamera.this, "Stop Test", Toast.LENGTH_SHORT).show();
    }

    /**
     * Dismissing the dialog runs its dismiss listener, which stores the last frame and stops the
     * test view.
     */
    private void stopTest_noToast() {
        is_testing = false;
        dialog.dismiss();
    }

    /**
     * Receives status messages from the test view created in test(). Only what == 2 is handled:
     * the test closes and an alert asks the user to check the connection settings.
     */
    private final Handler handler_Mode_Edit = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // connection failed
                    stopTest_noToast();
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditCamera.this);
                    builder.setTitle("Unable to connect");
                    builder.setMessage(
                            "Unable to connect. Please verify your ip, username, password and port number.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Needs a model and a non-empty address before a test can start. It builds a CameraInfo from
     * the current form values and places a test-mode view from CameraFactory in a new dialog, with
     * handler_Mode_Edit as the view's status channel.
     */
    private void test() {
        get_infor_camera_from_user();
        if (camera.model_id == -1) {
            Toast.makeText(this, R.string.please_select_model, Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (!camera.url.equals("") && !camera.url.equals(null)) {
                dialog = new Dialog(this, android.R.style.Theme_Dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_dialog_test_camera);

                FrameLayout frameLayout = (FrameLayout) dialog
                        .findViewById(R.id.frame_img_result_test);
                ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
                Button btn_stoptest = (Button) dialog.findViewById(R.id.btn_stoptest);

                progressBar.setVisibility(View.VISIBLE);
                Utils.memoryCache.remove("TEST");

                // The previous test's frame is released before a new test can replace it.
                if(bitmap_thumb != null) bitmap_thumb.recycle();
                bitmap_thumb = null;

                CameraInfo cameraInfo = new CameraInfo(camera);
                try {
                    img_test_connect = CameraFactory.creat(getApplicationContext(), cameraInfo, handler_Mode_Edit, 0, 0, CameraFactory.TYPE_MODE_TEST);
                } catch (IOException | SocketException e) {
                    e.printStackTrace();
                }
                frameLayout.addView(img_test_connect);
                is_testing = true;

                btn_stoptest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Every way of closing the dialog (the stop button, stopTest, onPause or a failure
                // message) goes through here, so the thumbnail is kept and the view stopped on
                // every path.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        bitmap_thumb = img_test_connect.get_bitmap();
                        img_test_connect.stop();
                        is_testing = false;
                    }
                });

                dialog.show();
            } else {
                Toast.makeText(this,R.string.please_enter_url, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks model, name and address in that order; the first one missing shows a message and
     * keeps the screen open. On success the record is written and the screen closes through
     * back_intent.
     */
    private void save() {
        get_infor_camera_from_user();
        if (camera.model_id == -1) {
            Toast.makeText(this, getString(R.string.please_select_model), Toast.LENGTH_SHORT).show();
        } else {
            if (!camera.name.equals("") && !camera.name.equals(null)) {
                if (!camera.url.equals("") && !camera.url.equals(null)) {
                    Utils.Log(TAG, camera.model_id+"");
                    // The thumbnail only changes after a test in this session; without one, the
                    // record keeps its current thumb value.
                    if (bitmap_thumb != null) {
                        // Replace the old thumbnail file unless this is a clone
                        if (!camera.thumb.equals("") && !clone) {
                            String path = FileUtils.get_thumb_folder() + "/" + camera.thumb + ".jpg";
                            File file = new File(path);
                            file.delete();
                        }
                        // camera.thumb now holds the name of the saved image in place of the old
                        // one.
                        camera.thumb = BitmapUtils.save_camera_thumb(bitmap_thumb);
                        Utils.Log("bitmap_thumb", camera.thumb);
                    } else {
                        Utils.Log("bitmap_thumb", "null");
                    }
                    if (edit) {
                        Utils.dbHelperCameraList.update_camera(camera);
                    } else {
                        Utils.dbHelperCameraList.insert_camera(camera);
                        // A new camera opened for a feed slot is shown there: its database id is
                        // taken as the last id in the camera list, and that id either replaces the
                        // slot's entry or creates a new one.
                        if (position != -1) {
                            int id = Utils.dbHelperCameraList.get_last_id_camera_list();
                            Utils.Log(TAG, "" + id);
                            if (Utils.dbHelperCameraList.is_have_feeds(position)) {
                                Utils.dbHelperCameraList.update_show_camera(position, id);
                            } else {
                                Utils.dbHelperCameraList.insert_show_camera(position, id);
                            }
                        }
                    }
                    back_intent();
                } else {
                    Toast.makeText(this, getString(R.string.please_enter_url), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.please_enter_a_name), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
