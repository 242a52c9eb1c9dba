/*
 * Lets the user identify an IP camera's model by probing a host for known stream and snapshot
 * paths, then save the chosen model as a new camera. Pressing Scan loads candidate paths from
 * Utils.dbHelper, splits them into four index ranges and starts Scan_Task1, Scan_Task2, Scan_Task3
 * and Scan_TaskMain. Each task calls get_camera_id for every path in its range, and any path that
 * answers with a picture adds its model IDs to the shared list_model. Scan_TaskMain finishes its
 * own range, waits for the other three tasks, then lists the matching models, deduplicated and
 * sorted. Tapping a row asks for confirmation, inserts the camera through Utils.dbHelperCameraList
 * and returns RESULT_OK. The tasks share the scanning, FOUND and current fields, the range size
 * part and four completion flags.
 */
package talbevan.com.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import talbevan.com.camera_imageview.MjpegInputStream;
import talbevan.com.ipcam.Object.Brand;
import talbevan.com.ipcam.Object.Camera;
import android.os.AsyncTask;
import talbevan.com.ipcam.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import libs.ipcam.cameraapp.R;

/**
 * Activity behind the scan screen; all scan state lives in its fields, so only one scan runs at a
 * time, guarded by scanning.
 */
public class ScanCamera extends Activity {
    private final String TAG = "Scan Camera";
    /**
     * Camera record built up during the scan and the final selection, then passed to
     * insert_camera; brand fields are set in onCreate and may be replaced when a model is chosen.
     */
    private Camera camera;

    private EditText edt_url, edt_port, edt_username, edt_password;
    private Spinner spinner_porttype;
    private LinearLayout llayout;
    private ProgressBar progressbar_rotation;
    private ProgressBar progressbar_horiz;

    /**
     * Result rows, one per entry of listmodel_final and in the same order, so add_camera(i) can
     * attach a click listener by index.
     */
    private List<RelativeLayout> List_Layout;
    /**
     * Candidate path templates to probe. get_link_mjpeg_jpeg fills it with the filtered mjpeg list
     * followed by the filtered jpeg list, and no entry records which kind it is.
     */
    private List<String> array_mjpeg;
    private ArrayList<String> array_name_camera;
    /**
     * Raw model IDs from every successful probe, possibly with duplicates; it is a synchronized
     * list because the four scan tasks add to it from background threads.
     */
    private List<Integer> list_model;
    /**
     * Deduplicated model IDs built in Scan_TaskMain.onPostExecute, then rewritten so index i
     * matches the sorted name at array_name_camera index i.
     */
    private List<Integer> listmodel_final;

    private String protocol = "http";
    private final String[] porttype = new String[]{"HTTP", "HTTPS"};
    private int Camera_Id;
    /**
     * current counts probed paths across all four tasks and drives the horizontal progress bar;
     * total_link is that bar's maximum.
     */
    private int current, total_link;
    /**
     * True while a scan is running. Each task checks it before every probe, so clearing it stops
     * all four tasks at their next iteration.
     */
    private boolean scanning = false;
    private Button btn_scan;
    /**
     * Index of the result row the user last tapped, or -1 before any tap in the current scan.
     */
    private int add_camera = -1;
    /**
     * Row height, icon size and divider thickness in pixels, converted from dp in onCreate.
     */
    private float px;
    private float width_height_image;
    private float line;

    /**
     * Kept so that a new scan or onDestroy can cancel the previous main task; the other three
     * tasks are not held.
     */
    private Scan_TaskMain scan_TaskMain = null;
    private LinearLayout layout_brand;
    /**
     * Brand_IDs and Brand_Names are filled together by get_brand, so the same index refers to the
     * same brand in both.
     */
    private final ArrayList<Integer> Brand_IDs = new ArrayList<>();
    private final ArrayList<String> Brand_Names = new ArrayList<>();
    private AutoCompleteTextView autotxtBrand;
    private ArrayAdapter<String> adapter_brand;

    private final int FAST = 1;
    /**
     * Only the FAST value is tested (in get_camera_id); any other value, such as the 2 set for
     * deep mode, makes every path get probed.
     */
    private int MODE_SCAN = FAST;
    /**
     * Set by the first successful probe in FAST mode; each task breaks out of its loop when it
     * sees this set.
     */
    private boolean FOUND = false;
    /**
     * Brand id whose paths are currently loaded in array_mjpeg, -1 before the first scan, so paths
     * are reloaded only when the brand changes.
     */
    private int current_id = -1;

    /**
     * Size of each of the first three index ranges, total_link / 4, set on every Scan press.
     */
    private int part = 0;
    /**
     * Completion flags of the four tasks; Scan_TaskMain polls them to know when every range has
     * been probed.
     */
    private boolean task1success = false,
            task2success = false,
            task3success = false,
            taskmainsuccess = false;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_scancamera_new);
        layout_brand = findViewById(R.id.layout_brand);
        camera = new Camera();

        RadioButton button = findViewById(R.id.radio_deep_mode);

        RadioButton radio_fast = findViewById(R.id.radio_fast_mode);
        //check radio_fast
        radio_fast.setChecked(true);

        // In the all-brand build the user picks the brand; in any other build the brand comes
        // fixed from Utils.App_Brand and the picker is hidden.
        if (Utils.APP_TYPE == Utils.APP_TYPE_ALL_BRAND) {
            layout_brand.setVisibility(View.VISIBLE);
            autotxtBrand = (AutoCompleteTextView) findViewById(R.id.autoCompleteBrand);
            get_brand();
            // Defaults to the first brand loaded by get_brand, so that list must not be empty.
            camera.brand_id = Brand_IDs.get(0);
            camera.brand_name = Brand_Names.get(0);
            // From API 17, setText(text, false) fills the field without filtering, so no dropdown
            // pops up; older versions only have the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                autotxtBrand.setText(camera.brand_name, false);
            } else {
                autotxtBrand.setText(camera.brand_name);
            }
            findViewById(R.id.btshow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new adapter starts with no filter applied, so the dropdown shows every
                    // brand rather than only those matching what was typed.
                    adapter_brand = new ArrayAdapter<>(ScanCamera.this, android.R.layout.simple_dropdown_item_1line, Brand_Names);
                    adapter_brand.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    autotxtBrand.setAdapter(adapter_brand);
                    autotxtBrand.showDropDown();

                }
            });
            autotxtBrand.setOnKeyListener(new View.OnKeyListener() {

                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Consumes the Enter key so it does nothing in the brand field.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            });
            autotxtBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Selection is by name; the id is looked up from the database so
                    // camera.brand_id and camera.brand_name stay consistent.
                    camera.brand_name = (String) arg0.getItemAtPosition(arg2);
                    camera.brand_id = Utils.dbHelper.get_id_brand_by_name(camera.brand_name);
                }
            });
            autotxtBrand.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On losing focus, the text is reset to the name of the currently selected
                    // brand, so typed text that never became a selection is discarded; with
                    // brand_id 0 it shows Brand_Names.get(0).
                    if (!hasFocus) {
                        if (camera.brand_id != 0) {
                            camera.brand_name = Utils.dbHelper.get_brand_name(camera.brand_id);
                        } else {
                            camera.brand_name = Brand_Names.get(0);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            autotxtBrand.setText(camera.brand_name, false);
                        } else {
                            autotxtBrand.setText(camera.brand_name);
                        }

                    }
                }
            });
        } else {
            // Fixed-brand build: scans use only that brand's paths, and the filter methods do
            // nothing because brand_id is not 0.
            layout_brand.setVisibility(View.GONE);
            camera.brand_id = Utils.App_Brand.id;
            camera.brand_name = Utils.App_Brand.name;
        }

        array_mjpeg = new ArrayList<>();

        // Keeps the screen on while this activity is visible, so a long scan is not cut short when
        // the display sleeps.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Resources r = getResources();
        // 46 dp row height, 38 dp icon and 1 dp divider, converted with the device's display
        // metrics.
        px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, r.getDisplayMetrics());
        width_height_image = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, r.getDisplayMetrics());
        line = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());

        progressbar_rotation = (ProgressBar) findViewById(R.id.progressbar_rotation);
        progressbar_horiz = (ProgressBar) findViewById(R.id.progressbar_Horizontal);

        edt_url = (EditText) findViewById(R.id.edt_scan_url);
        edt_port = (EditText) findViewById(R.id.edt_scan_port);
        edt_username = (EditText) findViewById(R.id.edt_scan_username);
        edt_password = (EditText) findViewById(R.id.edt_scan_password);

        llayout = (LinearLayout) findViewById(R.id.layout_list_resultscan);

        spinner_porttype = (Spinner) findViewById(R.id.spinner_scan_porttype);
        ArrayAdapter<String> dataList = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, porttype);
        dataList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_porttype.setAdapter(dataList);
        spinner_porttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Spinner position 0 is HTTP and 1 is HTTPS, matching the porttype array; the
                // scheme is applied to the host when Scan is pressed.
                if (arg2 == 0) {
                    protocol = "http";
                } else {
                    protocol = "https";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing scanning makes running tasks leave their loops; the activity finishes
                // without waiting for them.
                if (scanning) {
                    scanning = false;
                }
                finish();
            }
        });

        btn_scan = (Button) findViewById(R.id.btn_startscan);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (!scanning) {
                    FOUND = false;
                    // Path lists are reloaded only when the brand differs from the last scanned
                    // one; on the first press current_id is -1, so they always load.
                    if (current_id != camera.brand_id) {
                        get_link_mjpeg_jpeg();
                        Utils.Log(TAG, "get_link_mjpeg_jpeg");
                    }
                    current_id = camera.brand_id;
                    current = 0;
                    total_link = array_mjpeg.size();
                    Utils.Log("total_link", total_link + "");

                    // Splits the work into four ranges: task 1 takes [0, part), task 2 [part,
                    // 2*part), task 3 [2*part, 3*part) and the main task the rest. For example, 10
                    // paths give part 2 and ranges 0–1, 2–3, 4–5 and 6–9. With fewer than 4 paths
                    // part is 0 and the main task probes everything.
                    part = total_link / 4;

                    String hostname = edt_url.getText().toString().trim();
                    if (!hostname.equals("")) {
                        scanning = true;
                        btn_scan.setText("Cancel");

                        String temp = hostname.toLowerCase(Locale.getDefault());
                        if (temp.indexOf("https://") < 0 && temp.indexOf("http://") < 0) {
                            hostname = protocol + "://" + hostname;
                        } else if (temp.indexOf("https://") >= 0) {
                            hostname = protocol + hostname.substring(5);
                        } else if (temp.indexOf("http://") >= 0) {
                            hostname = protocol + hostname.substring(4);
                        }

                        String port = edt_port.getText().toString().trim();
                        String username = edt_username.getText().toString().trim();
                        String password = edt_password.getText().toString();

                        // An empty port defaults to 80 and is written back into the field, so the
                        // user sees what was used.
                        if (port.equals("")) {
                            port = "80";
                            edt_port.setText("80");
                        }
                        camera.url = hostname;
                        camera.port = Integer.parseInt(port);
                        camera.username = username;
                        camera.password = password;
                        // Fresh result lists for each scan; list_model is synchronized because all
                        // four tasks append to it concurrently.
                        listmodel_final = new ArrayList<>();
                        list_model = Collections.synchronizedList(new ArrayList<Integer>());
                        array_name_camera = new ArrayList<>();
                        add_camera = -1;
                        progressbar_horiz.setMax(total_link);
                        progressbar_horiz.setProgress(0);
                        progressbar_rotation.setVisibility(View.VISIBLE);
                        progressbar_horiz.setVisibility(View.VISIBLE);
                        llayout.removeAllViews();
                        // The three range tasks are started before the main task, so their
                        // onPreExecute has cleared task1success–task3success before the main task
                        // begins waiting on them.
                        if (Utils.hasHoneycomb()) {
                            new Scan_Task1().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            new Scan_Task2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            new Scan_Task3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // cancel(false) does not interrupt the old task, but AsyncTask skips
                            // onPostExecute for a cancelled task, so an earlier main task cannot
                            // overwrite this scan's results.
                            if (scan_TaskMain != null)
                                scan_TaskMain.cancel(false);
                            scan_TaskMain = new Scan_TaskMain();
                            scan_TaskMain.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new Scan_Task1().execute();
                            new Scan_Task2().execute();
                            new Scan_Task3().execute();
                            if (scan_TaskMain != null)
                                scan_TaskMain.cancel(false);
                            scan_TaskMain = new Scan_TaskMain();
                            scan_TaskMain.execute();
                        }

                    } else {
                        Toast.makeText(ScanCamera.this, getString(R.string.please_enter_url), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Second press while scanning asks the tasks to stop; the button stays
                    // disabled until Scan_TaskMain.onPostExecute re-enables it and restores
                    // "Scan".
                    scanning = false;
                    btn_scan.setText(getString(R.string.stopping));
                    btn_scan.setClickable(false);
                }
            }
        });
    }

    /**
     * Probes the last range, from 3*part to the end, then waits for the other tasks and builds the
     * result list on the UI thread.
     */
    private class Scan_TaskMain extends AsyncTask<String, Integer, List<Integer>> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread when the task is started, so a completed previous scan's true
            // value is cleared before the wait loop reads it.
            taskmainsuccess = false;
        }

        @Override
        protected List<Integer> doInBackground(String... urls) {
            // Starts at 3*part and runs to the list end, so the remainder of total_link / 4 always
            // falls to this task.
            for (int i = part * 3; i < array_mjpeg.size(); i++) {
                // Stops early once any task has found a match in FAST mode, or when the user
                // cancels or leaves.
                if (FOUND || !scanning) break;
                get_camera_id(camera.url, camera.port, camera.username, camera.password, array_mjpeg.get(i));
                Utils.Log("task main", array_mjpeg.get(i));
                // Shared counter across all four tasks; the progress bar shows how many paths have
                // been probed in total.
                current++;
                publishProgress(current);
                try {
                    // Pauses 500 ms between probes.
                    Thread.sleep(500);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The others' flags are set in their onPostExecute on the UI thread, so this loop
            // polls them every 100 ms instead of joining threads.
            taskmainsuccess = true;
            // wait until the other scan tasks have finished or scanning is stopped
            while (!task1success || !task2success ||
                    !task3success || !taskmainsuccess) {
                try {
                    Thread.sleep(100);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A cancelled scan stops waiting at once, so results may be shown while other
                // tasks are still finishing their current probe.
                if (!scanning) break;

            }
            // The returned list is not used; onPostExecute reads the list_model field directly.
            return list_model;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressbar_horiz.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(List<Integer> result) {
            // Ends the scan state on the UI thread and re-enables the button disabled by a cancel
            // press.
            progressbar_rotation.setVisibility(View.INVISIBLE);
            progressbar_horiz.setVisibility(View.INVISIBLE);
            // Cleared here so a natural finish also lets the next press start a new scan.
            scanning = false;
            btn_scan.setText("Scan");
            btn_scan.setClickable(true);
            llayout.removeAllViews();
            boolean check_match;
            // Removes duplicates while keeping first-seen order, e.g. hits [5, 9, 5] become [5,
            // 9]; the same model can be added by several paths or by both the mjpeg and jpeg
            // queries.
            for (int i = 0; i < list_model.size(); i++) {
                int model = list_model.get(i);
                check_match = false;
                for (int j = 0; j < listmodel_final.size(); j++) {
                    if (model == listmodel_final.get(j)) {
                        check_match = true;
                    }
                }
                if (!check_match) {
                    listmodel_final.add(model);
                }
            }
            // With no match, a single "Not found" text is shown instead of rows.
            if (listmodel_final.size() > 0) {
                for (int i = 0; i < listmodel_final.size(); i++) {
                    // Builds one display name per model ID; these names are then sorted, which
                    // breaks the index pairing with listmodel_final until the loop below restores
                    // it.
                    array_name_camera.add(Utils.dbHelper.brand_model_result(listmodel_final.get(i)));
                }
                // Case-insensitive alphabetical order for the displayed list.
                Collections.sort(array_name_camera, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        return s1.compareToIgnoreCase(s2);
                    }
                });

                List_Layout = new ArrayList<>();

                RelativeLayout mLayout;
                TextView tv;
                ImageView image, image2;
                List<ImageView> imgadd = new ArrayList<ImageView>();

                for (int i = 0; i < listmodel_final.size(); i++) {
                    mLayout = new RelativeLayout(ScanCamera.this);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) px);
                    lp.setMargins(20, 0, 20, 0);
                    mLayout.setLayoutParams(lp);

                    image = new ImageView(ScanCamera.this);
                    RelativeLayout.LayoutParams paramsimage = new RelativeLayout.LayoutParams((int) width_height_image, (int) width_height_image);
                    paramsimage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    paramsimage.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    image.setLayoutParams(paramsimage);
                    // A fixed id lets the text view be placed LEFT_OF the icon inside the same
                    // RelativeLayout; each row is its own parent, so reusing 1 does not clash.
                    image.setId(1);

                    tv = new TextView(ScanCamera.this);
                    RelativeLayout.LayoutParams paramstv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The text fills the width left of the right-aligned icon and is cut with an
                    // ellipsis at the end when too long.
                    paramstv.addRule(RelativeLayout.LEFT_OF, image.getId());
                    paramstv.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    tv.setLayoutParams(paramstv);

                    // Each name is expected to hold " - " between brand and model, e.g. "BrandA -
                    // M1" splits into "BrandA" and "M1" (index + 3 skips the separator).
                    int index = array_name_camera.get(i).indexOf(" - ");
                    String brand_name = array_name_camera.get(i).substring(0, index);
                    String model_name = array_name_camera.get(i).substring(index + 3, array_name_camera.get(i).length());
                    int MODEL_ID = Utils.dbHelper.find_model_id(model_name, brand_name);
                    // Re-derives the model ID from the sorted name at position i, so
                    // listmodel_final.get(i) again belongs to the row showing
                    // array_name_camera.get(i).
                    listmodel_final.set(i, MODEL_ID);
                    tv.setText(array_name_camera.get(i));
                    tv.setTypeface(null, Typeface.BOLD);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setTextColor(Color.parseColor("#242424"));

                    imgadd.add(image);

                    mLayout.addView(image);
                    mLayout.addView(tv);


                    List_Layout.add(mLayout);
                    llayout.addView(List_Layout.get(i));

                    // A 1 px black divider goes between rows, never after the last one.
                    if (i < listmodel_final.size() - 1) {
                        image2 = new ImageView(ScanCamera.this);
                        image2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) line));
                        image2.setBackgroundColor(Color.BLACK);
                        llayout.addView(image2);
                    }
                    // Attaches the confirm-and-add click handler to row i.
                    add_camera(i);
                }
            } else {
                // Placeholder shown when no probed path answered with a picture.
                TextView tv = new TextView(ScanCamera.this);
                tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                tv.setText("Not found");
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setTextColor(Color.parseColor("#242424"));
                llayout.addView(tv);
            }
        }
    }

    /**
     * Probes the third range, [2*part, 3*part), and only reports completion through task3success.
     */
    private class Scan_Task3 extends AsyncTask<String, Integer, List<Integer>> {
        @Override
        protected void onPreExecute() {
            task3success = false;
        }

        @Override
        protected List<Integer> doInBackground(String... urls) {
            // Empty when part is 0, in which case the task finishes at once and the main task
            // covers every path.
            for (int i = part * 2; i < part * 3; i++) {
                if (FOUND || !scanning) break;
                get_camera_id(camera.url, camera.port, camera.username, camera.password, array_mjpeg.get(i));
                Utils.Log("task3", array_mjpeg.get(i));
                current++;
                publishProgress(current);
                try {
                    Thread.sleep(500);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return list_model;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressbar_horiz.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(List<Integer> result) {
            // Set on the UI thread after doInBackground returns; Scan_TaskMain waits for this
            // flag.
            task3success = true;

        }
    }

    /**
     * Probes the second range, [part, 2*part), with the same early exit and 500 ms pacing as the
     * other tasks.
     */
    private class Scan_Task2 extends AsyncTask<String, Integer, List<Integer>> {
        @Override
        protected void onPreExecute() {
            task2success = false;
        }

        @Override
        protected List<Integer> doInBackground(String... urls) {
            // Ends exactly where Scan_Task3 starts, so no path is probed twice.
            for (int i = part; i < part * 2; i++) {
                if (FOUND || !scanning) break;
                get_camera_id(camera.url, camera.port, camera.username, camera.password, array_mjpeg.get(i));
                Utils.Log("task2", array_mjpeg.get(i));
                current++;
                publishProgress(current);
                try {
                    Thread.sleep(500);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }

            return list_model;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressbar_horiz.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(List<Integer> result) {
            task2success = true;


        }
    }

    /**
     * Probes the first range, [0, part).
     */
    private class Scan_Task1 extends AsyncTask<String, Integer, List<Integer>> {
        @Override
        protected void onPreExecute() {
            task1success = false;
        }

        @Override
        protected List<Integer> doInBackground(String... urls) {
            // Ends where Scan_Task2 starts.
            for (int i = 0; i < part; i++) {
                if (FOUND || !scanning) break;
                get_camera_id(camera.url, camera.port, camera.username, camera.password, array_mjpeg.get(i));
                Utils.Log("task1", array_mjpeg.get(i));
                current++;
                publishProgress(current);
                try {
                    Thread.sleep(500);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }

            return list_model;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressbar_horiz.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(List<Integer> result) {
            // Signals Scan_TaskMain that the first range is done.
            task1success = true;

        }
    }

    /**
     * Adds a confirmation dialog to result row i. On Yes, the camera is saved with the model at
     * listmodel_final index i and the activity finishes with a result.
     */
    private void add_camera(final int i) {
        List_Layout.get(i).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records which row was tapped so the dialog's buttons can read the matching name
                // and model ID.
                add_camera = i;
                if (add_camera != -1) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScanCamera.this);

                    // set title
                    alertDialogBuilder.setTitle("Select");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Are you sure you want to select model " + array_name_camera.get(add_camera) + "?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Stores the spinner position, 0 for HTTP and 1 for HTTPS, as
                                    // the camera's use_https value.
                                    camera.use_https = spinner_porttype.getSelectedItemPosition();

                                    // Valid only because onPostExecute realigned listmodel_final
                                    // with the sorted names.
                                    camera.model_id = listmodel_final.get(add_camera);
                                    camera.name = array_name_camera.get(add_camera);
                                    camera.model_name = Utils.dbHelper.get_model_name(camera.model_id);
                                    // Brand is taken from the chosen model, replacing the scanned
                                    // brand; this matters when all brands were scanned with
                                    // brand_id 0.
                                    Brand brand = Utils.dbHelper.get_brand(camera.model_id);
                                    camera.brand_id = brand.id;
                                    camera.brand_name = brand.name;

                                    camera.Channel = 0;

                                    // Saves the camera, then reads back the newest row's id to
                                    // refresh the current group via update_and_view_camera.
                                    Utils.dbHelperCameraList.insert_camera(camera);
                                    Camera_Id = Utils.dbHelperCameraList.get_last_id_camera_list();

                                    Toast.makeText(getApplicationContext(),
                                            "Added " + camera.name, Toast.LENGTH_SHORT).show();
                                    Utils.group = Utils.dbHelperCameraList.update_and_view_camera(Camera_Id);

                                    // Returns RESULT_OK with returnKey true to the caller, then
                                    // closes the dialog and the activity.
                                    Intent i = new Intent();
                                    i.putExtra("returnKey", true);
                                    setResult(RESULT_OK, i);

                                    dialog.dismiss();
                                    finish();

                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Probes one path on the host and, if it answers with a picture, appends every model ID linked
     * to that path and the current brand to list_model. It is called from the four background
     * tasks at once, so it only adds to the synchronized list and sets FOUND.
     */
    private void get_camera_id(String hostname, int port, String username, String password, String mjpeg_jpeg) {
        String mjpeg_jpeg_test = mjpeg_jpeg;
        // Credentials are filled into the template only when it contains {username}; {password}
        // alone is left unreplaced.
        if (mjpeg_jpeg_test.contains("{username}")) {
            mjpeg_jpeg_test = mjpeg_jpeg_test.replace("{username}", username);
            mjpeg_jpeg_test = mjpeg_jpeg_test.replace("{password}", password);
        }
        int model_id;
        String URL_FULL;
        MjpegInputStream instream;
        URL_FULL = hostname + ":" + port + "/" + mjpeg_jpeg_test;
        instream = MjpegInputStream.read_for_scan(URL_FULL, username, password);
        // A null stream means nothing was opened and the path is not a hit. Only is_picture()
        // returning true counts as a match.
        if (instream != null) {
            try {
                if (instream.is_picture()) {
                    // The database is queried with the unfilled template, not the URL that was
                    // requested, because the stored paths hold the placeholders.
                    Cursor cur = Utils.dbHelper.get_id_camera2("mjpeg", mjpeg_jpeg, camera.brand_id);
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        for (int i = 0; i < cur.getCount(); i++) {
                            model_id = cur.getInt(0);

                            // Every model sharing this path is added, so one hit can report
                            // several candidates.
                            list_model.add(model_id);
                            cur.moveToNext();
                        }
                    }
                    cur.close();

                    // Both types are queried because array_mjpeg mixes mjpeg and jpeg paths
                    // without recording which list each came from.
                    Cursor cur1 = Utils.dbHelper.get_id_camera2("jpeg", mjpeg_jpeg, camera.brand_id);
                    Utils.Log("mjpeg_jpeg", mjpeg_jpeg + "");
                    Utils.Log("cur1", cur1.getCount() + "");
                    if (cur1.getCount() > 0) {
                        cur1.moveToFirst();
                        for (int i = 0; i < cur1.getCount(); i++) {
                            model_id = cur1.getInt(0);

                            list_model.add(model_id);
                            cur1.moveToNext();
                        }
                    }
                    cur1.close();

                    // In FAST mode the first picture ends the whole scan; other modes keep probing
                    // every path.
                    if (MODE_SCAN == FAST) {
                        FOUND = true;
                    }

                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // The stream is closed whether is_picture() returned false, returned true or threw.
            try {
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the main task is held, so only it is cancelled when the activity is destroyed.
        if (scan_TaskMain != null)
            scan_TaskMain.cancel(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back works like the Back text: running tasks stop at their next check and the activity
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (scanning) {
                scanning = false;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills Brand_IDs and Brand_Names through the helper and binds the names to the brand field;
     * onCreate requires at least one brand afterwards.
     */
    private void get_brand() {
        Utils.dbHelper.get_all_brand_name_for_scan(Brand_IDs, Brand_Names);
        adapter_brand = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, Brand_Names);
        adapter_brand.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        autotxtBrand.setAdapter(adapter_brand);
    }

    /**
     * Rebuilds array_mjpeg for the current brand: filtered mjpeg paths first, then filtered jpeg
     * paths. Brand id 0 loads paths of every brand.
     */
    private void get_link_mjpeg_jpeg() {
        array_mjpeg.clear();
        Cursor cursor, cursor2 = null;
        // brand_id 0 means no single brand is chosen, so the unfiltered helper overloads are used.
        if (camera.brand_id != 0) {
            cursor = Utils.dbHelper.get_mjpegs(camera.brand_id);
        } else {
            cursor = Utils.dbHelper.get_mjpegs();
        }
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Only paths accepted by filter_mjpeg are kept; the filter drops entries only when
                // brand_id is 0.
                if (filter_mjpeg(cursor.getString(0))) {
                    array_mjpeg.add(cursor.getString(0));
                }

                cursor.moveToNext();
            }
        }
        cursor.close();

        // The jpeg paths are appended after the mjpeg ones, so both kinds are spread over the four
        // scan ranges by position.
        if (camera.brand_id != 0) {
            cursor2 = Utils.dbHelper.get_jpegs(camera.brand_id);
        } else {
            cursor2 = Utils.dbHelper.get_jpegs();
        }
        if (cursor2.getCount() > 0) {
            cursor2.moveToFirst();
            for (int i = 0; i < cursor2.getCount(); i++) {
                if (filter_jpeg(cursor2.getString(0))) {
                    array_mjpeg.add(cursor2.getString(0));
                }

                cursor2.moveToNext();
            }
        }
        cursor2.close();
        Utils.Log("array_mjpeg.size()", array_mjpeg.size() + "");
    }

    /**
     * Sets MODE_SCAN from the checked radio button: fast stops at the first hit, deep probes every
     * path.
     */
    public void onRadioModeScanClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radio_fast_mode:
                if (checked) {
                    MODE_SCAN = FAST;
                }
                break;
            case R.id.radio_deep_mode:
                if (checked) {
                    // Any value other than FAST disables the early stop in get_camera_id.
                    int DEEP = 2;
                    MODE_SCAN = DEEP;
                }
                break;
        }
    }

    /**
     * When all brands are scanned (brand_id 0), keeps only one variant of multi-channel path
     * templates, cutting the number of probes. Tests run in order and the first matching parameter
     * decides; paths matching none are kept.
     */
    private boolean filter_mjpeg(String mjpeg) {
        boolean check = true;
        // With a specific brand every path is kept.
        if (camera.brand_id == 0) {
            if (mjpeg.contains("/viqcam.mjpg")) {
                // Only the "1/viqcam.mjpg" variant of this path passes.
                check = mjpeg.contains("1/viqcam.mjpg");
            } else if (mjpeg.contains("cam=")) {
                // Keeps "cam=1" and rejects other values. Because "cam=12" also contains "cam=1",
                // the listed two-digit values are rejected explicitly.
                check = mjpeg.contains("cam=1");
                if (check && (mjpeg.contains("cam=10") ||
                        mjpeg.contains("cam=11") || mjpeg.contains("cam=12") ||
                        mjpeg.contains("cam=13") ||
                        mjpeg.contains("cam=14") || mjpeg.contains("cam=15") ||
                        mjpeg.contains("cam=16")))
                    check = false;
            } else if (mjpeg.contains("camera=")) {
                check = mjpeg.contains("camera=1");
                if (check && (mjpeg.contains("camera=10") ||
                        mjpeg.contains("camera=11") || mjpeg.contains("camera=12") ||
                        mjpeg.contains("camera=13") ||
                        mjpeg.contains("camera=14") || mjpeg.contains("camera=15") ||
                        mjpeg.contains("camera=16")))
                    check = false;
            } else if (mjpeg.contains("Camera=")) {
                check = mjpeg.contains("Camera=1");
                if (check && (mjpeg.contains("Camera=10") ||
                        mjpeg.contains("Camera=11") || mjpeg.contains("Camera=12") ||
                        mjpeg.contains("Camera=13") ||
                        mjpeg.contains("Camera=14") || mjpeg.contains("Camera=15") ||
                        mjpeg.contains("Camera=16")))
                    check = false;
            } else if (mjpeg.contains("cameraNum=")) {
                check = mjpeg.contains("cameraNum=1");
                if (check && (mjpeg.contains("cameraNum=10") ||
                        mjpeg.contains("cameraNum=11") || mjpeg.contains("cameraNum=12") ||
                        mjpeg.contains("cameraNum=13") ||
                        mjpeg.contains("cameraNum=14") || mjpeg.contains("cameraNum=15") ||
                        mjpeg.contains("cameraNum=16")))
                    check = false;
            } else if (mjpeg.contains("ch=")) {
                // Requires both "ch=0" and "ch=1" in the same path, then drops paths also
                // containing any of the listed longer values that begin with "ch=1".
                check = mjpeg.contains("ch=0") && mjpeg.contains("ch=1");
                if (check && (mjpeg.contains("ch=10") ||
                        mjpeg.contains("ch=11") || mjpeg.contains("ch=12") ||
                        mjpeg.contains("ch=13") ||
                        mjpeg.contains("ch=14") || mjpeg.contains("ch=15") ||
                        mjpeg.contains("ch=16") || mjpeg.contains("ch=1024") ||
                        mjpeg.contains("ch=128") || mjpeg.contains("ch=16384")))
                    check = false;
            } else if (mjpeg.contains("CH=")) {
                check = mjpeg.contains("CH=0") && mjpeg.contains("CH=1");
                if (check && (mjpeg.contains("CH=10") ||
                        mjpeg.contains("CH=11") || mjpeg.contains("CH=12") ||
                        mjpeg.contains("CH=13") ||
                        mjpeg.contains("CH=14") || mjpeg.contains("CH=15") ||
                        mjpeg.contains("CH=16") || mjpeg.contains("CH=17") ||
                        mjpeg.contains("CH=18") || mjpeg.contains("CH=19")))
                    check = false;
            } else if (mjpeg.contains("channel=")) {
                check = mjpeg.contains("channel=0") && mjpeg.contains("channel=1");
                if (check && (mjpeg.contains("channel=10") ||
                        mjpeg.contains("channel=11") || mjpeg.contains("channel=12") ||
                        mjpeg.contains("channel=13") ||
                        mjpeg.contains("channel=14") || mjpeg.contains("channel=15") ||
                        mjpeg.contains("channel=16") || mjpeg.contains("channel=17") ||
                        mjpeg.contains("channel=18") || mjpeg.contains("channel=19")))
                    check = false;
            } else if (mjpeg.contains("channelno=")) {
                // Keeps only "channelno=1" variants; unlike the branches above, there is no
                // two-digit exclusion.
                check = mjpeg.contains("channelno=1");
            } else if (mjpeg.contains("current=") && !mjpeg.contains("current0")) {
                // Any path with "current=" but without "current0" is dropped.
                check = false;
            } else if (mjpeg.contains("ID=")) {
                check = mjpeg.contains("ID=0") && mjpeg.contains("ID=1");
                if (check && (mjpeg.contains("ID=10") ||
                        mjpeg.contains("ID=11") || mjpeg.contains("ID=12") ||
                        mjpeg.contains("ID=13") ||
                        mjpeg.contains("ID=14") || mjpeg.contains("ID=15") ||
                        mjpeg.contains("ID=16") || mjpeg.contains("ID=17") ||
                        mjpeg.contains("ID=18") || mjpeg.contains("ID=19")))
                    check = false;
            } else if (mjpeg.contains("id=")) {
                check = mjpeg.contains("id=0") && mjpeg.contains("id=1");
                if (check && (mjpeg.contains("id=10") ||
                        mjpeg.contains("id=11") || mjpeg.contains("id=12") ||
                        mjpeg.contains("id=13") ||
                        mjpeg.contains("id=14") || mjpeg.contains("id=15") ||
                        mjpeg.contains("id=16") || mjpeg.contains("id=17") ||
                        mjpeg.contains("id=18") || mjpeg.contains("id=19")))
                    check = false;
            } else if (mjpeg.contains("InputNumber=")) {
                check = mjpeg.contains("InputNumber=1");
            } else if (mjpeg.contains("mjpg/")) {
                check = mjpeg.contains("mjpg/1");
            } else if (mjpeg.contains("nowprofileid=")) {
                check = mjpeg.contains("nowprofileid=1");
            } else if (mjpeg.contains("nph-mjpeg.cgi?")) {
                // Both "nph-mjpeg.cgi?0" and "nph-mjpeg.cgi?1" must appear in the same path.
                check = mjpeg.contains("nph-mjpeg.cgi?0") && mjpeg.contains("nph-mjpeg.cgi?1");
            } else if (mjpeg.contains("shm_key=video_")) {
                check = mjpeg.contains("shm_key=video_1");
            } else if (mjpeg.contains("WANTIMAGE=")) {
                check = mjpeg.contains("WANTIMAGE=1");
                if (check && (mjpeg.contains("WANTIMAGE=10") ||
                        mjpeg.contains("WANTIMAGE=11") || mjpeg.contains("WANTIMAGE=12") ||
                        mjpeg.contains("WANTIMAGE=13") ||
                        mjpeg.contains("WANTIMAGE=14") || mjpeg.contains("WANTIMAGE=15") ||
                        mjpeg.contains("WANTIMAGE=16") || mjpeg.contains("WANTIMAGE=17") ||
                        mjpeg.contains("WANTIMAGE=18") || mjpeg.contains("WANTIMAGE=19")))
                    check = false;
            } else if (mjpeg.contains("{GeovisionKey}")
                    || mjpeg.contains("{NuvicoKey}")
                    || mjpeg.contains("{PanasonicKey1}")) {
                // These placeholder tokens are never filled by get_camera_id, which only
                // substitutes {username} and {password}, so such paths are skipped.
                check = false;
            }
        }
        return check;
    }

    /**
     * Same idea as filter_mjpeg for snapshot paths: when brand_id is 0, each tested parameter
     * keeps one variant, the first matching test in order decides, and paths matching none are
     * kept.
     */
    private boolean filter_jpeg(String jpeg) {
        boolean check = true;
        if (camera.brand_id == 0) {
            if (jpeg.contains("Video=")) {
                // Keeps only "Video=0" variants.
                check = jpeg.contains("Video=0");
            } else if (jpeg.contains("cam=")) {
                // Rejects any path containing "cam=1", including "cam=10" to "cam=19"; other
                // "cam=" values pass.
                if (jpeg.contains("cam=1")) check = false;
            } else if (jpeg.contains("cam")) {
                // Catches any remaining path containing "cam" and keeps it only if it contains
                // "cam0", so this test also decides paths that the later camera-related branches
                // would match.
                check = jpeg.contains("cam0");
            } else if (jpeg.contains("cgi-bin/animate.cgi?")) {
                check = jpeg.contains("cgi-bin/animate.cgi?0");
            } else if (jpeg.contains("channel=")) {
                check = jpeg.contains("channel=1");
                if (check && (jpeg.contains("channel=10") ||
                        jpeg.contains("channel=11") || jpeg.contains("channel=12") ||
                        jpeg.contains("channel=13") ||
                        jpeg.contains("channel=14") || jpeg.contains("channel=15") ||
                        jpeg.contains("channel=16")))
                    check = false;
            } else if (jpeg.contains("camera_no=")) {
                check = jpeg.contains("camera_no=1");
                if (check && (jpeg.contains("camera_no=10") ||
                        jpeg.contains("camera_no=11") || jpeg.contains("camera_no=12") ||
                        jpeg.contains("camera_no=13") ||
                        jpeg.contains("camera_no=14") || jpeg.contains("camera_no=15")))
                    check = false;
            } else if (jpeg.contains("chno=")) {
                check = jpeg.contains("chno=0");
            } else if (jpeg.contains("getdata&channel.")) {
                check = jpeg.contains("getdata&channel.0");
            } else if (jpeg.contains("image/")) {
                // "image/" is tested before the bare "image" so the two templates get different
                // rules: "image/1" versus "image0".
                check = jpeg.contains("image/1");
            } else if (jpeg.contains("image")) {
                check = jpeg.contains("image0");
            } else if (jpeg.contains("nbOwlEnc_")) {
                check = jpeg.contains("nbOwlEnc_0");
            } else if (jpeg.contains("images/stream")) {
                check = jpeg.contains("images/stream0");
            } else if (jpeg.contains("jstream.cgi?chid=")) {
                check = jpeg.contains("jstream.cgi?chid=1");
            } else if (jpeg.contains("jview/img/ch")) {
                check = jpeg.contains("jview/img/ch0");
            } else if (jpeg.contains("camera=")) {
                check = jpeg.contains("camera=1");
                if (check && (jpeg.contains("camera=10") ||
                        jpeg.contains("camera=11") || jpeg.contains("camera=12") ||
                        jpeg.contains("camera=13") ||
                        jpeg.contains("camera=14") || jpeg.contains("camera=15") ||
                        jpeg.contains("camera=16")))
                    check = false;
            } else if (jpeg.contains("m/camera")) {
                check = jpeg.contains("m/camera1");
                if (check && (jpeg.contains("m/camera10") ||
                        jpeg.contains("m/camera11") || jpeg.contains("m/camera12") ||
                        jpeg.contains("m/camera13") ||
                        jpeg.contains("m/camera14") || jpeg.contains("m/camera15") ||
                        jpeg.contains("m/camera16")))
                    check = false;
            } else if (jpeg.contains("mobile/channel")) {
                // Keeps only the "mobile/channel01" form.
                check = jpeg.contains("mobile/channel01");
            } else if (jpeg.contains("snapshot/view")) {
                check = jpeg.contains("snapshot/view0");
            } else if (jpeg.contains("snapshot_ch")) {
                check = jpeg.contains("snapshot_ch01");
            } else if (jpeg.contains("snapshot_hq")) {
                check = jpeg.contains("snapshot_hq0");
            } else if (jpeg.contains("special/Cam")) {
                check = jpeg.contains("special/Cam1");
                if (check && (jpeg.contains("special/Cam10") ||
                        jpeg.contains("special/Cam11") || jpeg.contains("special/Cam12") ||
                        jpeg.contains("special/Cam13") ||
                        jpeg.contains("special/Cam14") || jpeg.contains("special/Cam15") ||
                        jpeg.contains("special/Cam16")))
                    check = false;
            } else if (jpeg.contains("stillimg")) {
                check = jpeg.contains("stillimg1");
            } else if (jpeg.contains("usr/yoics")) {
                check = jpeg.contains("usr/yoics0");
            } else if (jpeg.contains("ch=")) {
                check = jpeg.contains("ch=1");
                if (check && (jpeg.contains("ch=10") ||
                        jpeg.contains("ch=11") || jpeg.contains("ch=12") ||
                        jpeg.contains("ch=13") ||
                        jpeg.contains("ch=14") || jpeg.contains("ch=15") ||
                        jpeg.contains("ch=16") || jpeg.contains("ch=17") ||
                        jpeg.contains("ch=18") || jpeg.contains("ch=19")))
                    check = false;
            } else if (jpeg.contains("{GeovisionKey}")
                    || jpeg.contains("{NuvicoKey}")
                    || jpeg.contains("{PanasonicKey1}")) {
                // Paths needing these unfilled key placeholders are dropped, as in filter_mjpeg.
                check = false;
            }
        }
        return check;
    }
}
