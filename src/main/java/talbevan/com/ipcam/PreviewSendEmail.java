/*
 * Shows the saved screenshot and lets the user share it with ACTION_SEND through a chooser. The
 * image path is set at construction to ScreenShot.jpg in FileUtils.getFolderSave(). When no SD
 * card is mounted, onCreate replaces it with SaveImages inside the app's files directory.
 */
package talbevan.com.ipcam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import talbevan.com.ipcam.util.FileUtils;

import java.io.File;

import libs.ipcam.cameraapp.R;

public class PreviewSendEmail extends Activity {

    private String path = FileUtils.getFolderSave() + "/ScreenShot.jpg";
    /**
     * Set only when the file exists; otherwise it stays null and the share intent carries a null
     * stream.
     */
    private Uri uri;

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_preview_new);
        if (!FileUtils.isSDMounted()) {
            path = getApplicationContext().getFilesDir()
                    + "/SaveImages/ScreenShot.jpg";
        }
        Button btn_left = findViewById(R.id.btn_left);
        btn_left.setText("Back");
        Button btn_right = findViewById(R.id.btn_right);
        btn_right.setText("Email");
        TextView title = findViewById(R.id.tille);
        title.setText("Preview");
        ImageView imgview = findViewById(R.id.imagescreenshot);
        File fileIn = new File(path);
        if (fileIn.exists()) {
            uri = Uri.fromFile(fileIn);
        }
        // decodeFile returns null for a missing or undecodable file, which leaves the image view
        // empty.
        Bitmap bm = BitmapFactory.decodeFile(path);
        imgview.setImageBitmap(bm);

        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        android.content.Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        getString(R.string.subjectemail));
                intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        getString(R.string.textemail));
                startActivityForResult(
                        Intent.createChooser(intent, "Send file"), 0);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
