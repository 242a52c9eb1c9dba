/*
 * Decides at launch whether to show a one-time rating prompt, a help page, or go straight to
 * MatrixActivity. onCreate reads the "Talbevan" preferences. If the "Rating" flag is unset and the
 * app was installed more than ten whole days ago with at least one entry in its files directory,
 * goto_rating asks for a rating; otherwise show_hint runs. Both rating answers set the flag, and
 * the hint's checkbox clears "show_hint", so each screen stops appearing once the user has dealt
 * with it. Every way out starts the next activity and then finishes this one.
 */
package talbevan.com.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import talbevan.com.ipcam.util.Utils;

import java.io.File;
import java.util.Date;

import libs.ipcam.cameraapp.R;

/**
 * NewApi is suppressed for PackageInfo.firstInstallTime, which needs API 9; the Gingerbread check
 * in onCreate guards its use.
 */
@SuppressLint("NewApi")
public class Hint_at_Start extends Activity {
    /**
     * Private preferences holding the "Rating" and "show_hint" flags; assigned in onCreate before
     * either prompt path reads it.
     */
    private SharedPreferences sp;
    /**
     * First install time in epoch milliseconds; 0 means the package lookup failed.
     */
    private long installed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.getSettings(getApplicationContext());
        sp = getSharedPreferences("Talbevan", MODE_PRIVATE);
        // Devices below Gingerbread, and users who already answered the rating prompt, skip the
        // install-age check and go to the hint logic.
        if (!sp.getBoolean("Rating", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            try {
                PackageInfo info =
                        packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
                installed = info.firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (installed != 0) {
                File directory = getApplicationContext().getFilesDir();
                Utils.Log("have image", "" + directory.list().length);
                Date current = new Date();
                // The long division by DAY_IN_MILLIS truncates before the float conversion, so the
                // count is whole days: 10 days and 23 hours gives 10, which fails the > 10 test.
                float day_number_installed = (current.getTime() - installed) / DateUtils.DAY_IN_MILLIS;
                Utils.Log("num day installed", "" + day_number_installed);
                // The files directory must hold at least one entry, so a user who has saved
                // nothing is not asked to rate and sees the hint instead.
                if (day_number_installed > 10 && directory.list().length > 0) {
                    goto_rating();
                } else {
                    show_hint();
                }
            }
        } else
            show_hint();
    }

    /**
     * Shows the rating question, titled according to Utils.AppName. Either answer stores Rating =
     * true so onCreate does not offer it again; Yes opens the store page, No continues to
     * MatrixActivity.
     */
    private void goto_rating() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (Utils.AppName.equals("Talbevan"))
            builder.setTitle("Ip Cam Soft");
        else
            builder.setTitle("Camviewer.mobi");
        builder.setMessage("We hope you enjoy our app. Would you like to help us to rate the app ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean("Rating", true);
                e.apply();
                // The store link is opened instead of MatrixActivity, and this activity finishes
                // right after, so it leaves the back stack.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getGooglePlayStoreUrl()));
                startActivity(browserIntent);
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean("Rating", true);
                e.apply();
                Intent intent = new Intent(Hint_at_Start.this, MatrixActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Only the two answers close the prompt; the screen behind it has no layout.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the bundled help.htm in a WebView unless "show_hint" (default true) was cleared;
     * otherwise it moves straight on to MatrixActivity.
     */
    private void show_hint() {
        if (sp.getBoolean("show_hint", true)) {
            setContentView(R.layout.hint_at_start_new);
            WebView myWebView = (WebView) findViewById(R.id.webviewhint);
            myWebView.loadUrl("file:///android_asset/help.htm");
            findViewById(R.id.bt_close_hint).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(Hint_at_Start.this, MatrixActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            CheckBox cb_dont_show_again = (CheckBox) findViewById(R.id.cb_dont_show_again);
            cb_dont_show_again.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the box both saves the choice and leaves at once; an uncheck event
                    // is ignored.
                    if (isChecked) {
                        SharedPreferences.Editor e = sp.edit();
                        e.putBoolean("show_hint", false);
                        e.apply();
                        Intent intent = new Intent(Hint_at_Start.this, MatrixActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            Intent intent = new Intent(Hint_at_Start.this, MatrixActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Prefers a market: URI when some installed activity can handle it; resolveActivity returns
     * null when none matches, and then the https Play page is returned, which a browser can open.
     */
    private String getGooglePlayStoreUrl() {
        String packageName = getApplicationInfo().packageName;
        PackageManager packageManager = getApplicationContext().getPackageManager();
        Uri marketUri = Uri.parse("market://details?id=" + packageName);      // Market App
        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
        return (marketIntent.resolveActivity(packageManager) != null)
                ? ("market://details?id=" + packageName)                   // App
                : ("https://play.google.com/store/apps/details?id=" + packageName);  // Website
    }
}
