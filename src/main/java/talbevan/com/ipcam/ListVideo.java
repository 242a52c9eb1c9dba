/*
 * Shows the names in the recordings folder and lets the user re-sort them, or pick one to play,
 * rename or delete. listfile holds the current order and is replaced by Sort(), which reads the
 * folder again according to current_modethod_sort_id. After each change the list gets a new
 * Adapter_Video built on listfile and the folder. Play hands the absolute path to ViewRecord,
 * while rename and delete change the disk first and then re-sort. Deletion runs on a worker thread
 * behind a progress dialog.
 */
package talbevan.com.ipcam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import talbevan.com.adapter.Adapter_Video;
import talbevan.com.ipcam.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import libs.ipcam.cameraapp.R;

/**
 * Lists the recordings folder and offers sort, play, rename and delete for each.
 */
public class ListVideo extends Activity {
    /**
     * Resolved when the activity object is built, before onCreate; every file path here is this
     * folder's absolute path plus "/" plus a listed name.
     */
    private final File folder_record = FileUtils.getFolderRootRecord();
    /**
     * Names in display order; list view positions index into it, so it must be replaced together
     * with the adapter.
     */
    private String[] listfile;
    private String name_rename;
    private ListView list_video = null;
    private final int SORT_BY_NAME = 100, SORT_BY_DATE = 200,
            SORT_ASC = 300, SORT_DES = 400;
    private int MODE_SORT = SORT_BY_NAME, SORT = SORT_ASC;
    /**
     * An index into this array is the sort id used by Sort(): 0 and 2 sort by name, 1 and 3 by
     * date, and 2 and 3 are reversed.
     */
    private final String[] method_sort = {"Ascending by name",
            "Ascending by date", "Descending by name", "Descending by date"};
    /**
     * Order matches cases 0, 1 and 2 in dialogselect.
     */
    private final String[] actions = {"Play", "Rename", "Delete"};
    /**
     * Starts at 0, matching the name-ascending list that onCreate loads first.
     */
    private int current_modethod_sort_id = 0;

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listvideo_new);
        listfile = getDirectoryList_sort_by_name_ascending(folder_record);
        list_video = findViewById(R.id.list_video);
        list_video.setAdapter(new Adapter_Video(ListVideo.this, listfile,
                folder_record));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                ListVideo.this, android.R.layout.simple_spinner_item,
                method_sort);
        arrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Button btn_left = findViewById(R.id.btn_left);
        btn_left.setText("Back");
        Button btn_right = findViewById(R.id.btn_right);
        btn_right.setText("Sort");
        TextView title = findViewById(R.id.tille);
        title.setText("Videos");
        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        ListVideo.this);
                // The current id is pre-checked; picking it again only closes the dialog, while
                // another choice re-reads and re-sorts the folder before rebuilding the list.
                alertDialogBuilder.setSingleChoiceItems(method_sort,
                        current_modethod_sort_id,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (current_modethod_sort_id == which) {
                                    dialog.dismiss();
                                } else {
                                    current_modethod_sort_id = which;
                                    Sort();
                                    list_video
                                            .setAdapter(new Adapter_Video(
                                                    ListVideo.this, listfile,
                                                    folder_record));
                                    dialog.dismiss();
                                }
                            }
                        });
                alertDialogBuilder.setTitle("Sort");
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        list_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                dialogselect(pos);
            }
        });
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * The file is built from the tapped position before the actions are shown, so each action
     * works on the name that was in that row at tap time.
     */
    private void dialogselect(final int pos) {
        final File file_selected = new File(folder_record.getAbsolutePath()
                + "/" + listfile[pos]);
        AlertDialog.Builder builder = new AlertDialog.Builder(ListVideo.this);
        builder.setTitle(getResources().getString(R.string.selectanaction));
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        play_video(file_selected.getAbsolutePath());
                        break;
                    case 1:
                        dialog.dismiss();
                        rename(file_selected);
                        break;
                    case 2:
                        final ProgressDialog progressDialog = ProgressDialog
                                .show(ListVideo.this, "",
                                        "Deleting. Please wait...", true);
                        // The recursive delete runs off the UI thread, and the new adapter is
                        // posted to the list view so it is set on the UI thread. When the folder
                        // ends up empty the activity finishes instead of showing an empty list.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                deleteDirectory(file_selected);
                                progressDialog.dismiss();
                                Sort();
                                if (listfile.length > 0)
                                    list_video.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            list_video
                                                    .setAdapter(new Adapter_Video(
                                                            ListVideo.this,
                                                            listfile,
                                                            folder_record));
                                        }
                                    });
                                else
                                    finish();
                            }
                        }).start();
                        dialog.dismiss();
                        break;
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Back finishes the activity and returns true, so the key is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * String natural order is case-sensitive by character code, so "B.mp4" sorts before "a.mp4".
     */
    String[] getDirectoryList_sort_by_name_ascending(File folder) {
        String[] list = folder.list();
        Arrays.sort(list);
        return list;
    }

    /**
     * Orders names by File.lastModified of each entry inside folder; a name whose file is gone
     * reads as 0 and sorts first. Each comparison reads the disk twice.
     */
    String[] getDirectoryList_sort_by_date_ascending(final File folder) {
        String[] list = folder.list();
        Arrays.sort(list, new Comparator<String>() {
            public int compare(String f1, String f2) {
                return Long.valueOf(
                        new File(folder.getAbsolutePath() + "/" + f1)
                                .lastModified()).compareTo(
                        new File(folder.getAbsolutePath() + "/" + f2)
                                .lastModified());
            }
        });
        return list;
    }

    /**
     * Returns a new array and leaves the input unchanged: ["a", "b", "c"] gives ["c", "b", "a"],
     * and an empty array gives an empty one.
     */
    String[] reverseOrder(String[] list) {
        int out = 0;
        String[] desSortList = new String[list.length];
        for (int i = list.length - 1; i >= 0; i--) {
            desSortList[out++] = list[i];
        }
        return desSortList;
    }

    /**
     * Deletes a file or a directory tree bottom up, since a directory can only be removed once it
     * is empty. listFiles returns null for a plain file, which is then deleted directly; for a
     * directory each child goes first, with subdirectories handled recursively. The result
     * reflects only the deletion of path itself, and a missing path gives false.
     */
    private boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return path.delete();
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Prompts with the current name prefilled. If the new name already exists in the folder, a
     * notice appears whose OK reopens this prompt for the same file; otherwise the file is renamed
     * within the recordings folder. Either way the list is re-sorted and rebuilt.
     */
    private void rename(final File file) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ListVideo.this);

        alert.setTitle("Rename");
        final EditText input = new EditText(ListVideo.this);
        input.setText(file.getName());
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                name_rename = input.getText().toString();
                File new_file = new File(folder_record.getAbsoluteFile() + "/"
                        + name_rename);
                if (new_file.exists()) {
                    AlertDialog.Builder alert_exist = new AlertDialog.Builder(
                            ListVideo.this);
                    alert_exist.setTitle("File Exist");
                    alert_exist.setMessage("Please choose another name!");
                    alert_exist.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    rename(file);
                                }
                            });
                    alert_exist.show();
                } else {
                    file.renameTo(new_file);
                }
                Sort();
                list_video.setAdapter(new Adapter_Video(ListVideo.this,
                        listfile, folder_record));
            }
        });

        // Cancel needs no code because the dialog closes itself when a button is pressed.
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                    }
                });
        alert.show();
    }

    /**
     * ViewRecord receives the absolute path in the "file_name" extra.
     */
    private void play_video(String file_name) {
        Intent intent = new Intent(ListVideo.this, ViewRecord.class);
        intent.putExtra("file_name", file_name);
        startActivity(intent);
    }

    /**
     * Always re-reads the folder rather than reordering listfile, so files added, renamed or
     * deleted since the last read appear. Descending orders reverse the ascending result; for
     * example, name descending on "a", "b", "c" gives "c", "b", "a". An id outside 0 to 3 leaves
     * listfile unchanged.
     */
    private void Sort() {
        switch (current_modethod_sort_id) {
            case 0:
                listfile = getDirectoryList_sort_by_name_ascending(folder_record);
                break;
            case 1:
                listfile = getDirectoryList_sort_by_date_ascending(folder_record);
                break;
            case 2:
                listfile = getDirectoryList_sort_by_name_ascending(folder_record);
                listfile = reverseOrder(listfile);
                break;
            case 3:
                listfile = getDirectoryList_sort_by_date_ascending(folder_record);
                listfile = reverseOrder(listfile);
                break;
        }
    }
}
