/*
 * Lists cameras from Utils.dbHelperCameraList and offers add, edit, view, clone and delete. A tap
 * opens dialog_option. Depending on the choice, it starts EditCamera through edit_camera with
 * flags naming the mode, stores the value returned by a database call in Utils.group and closes,
 * or asks before deleting. Starting EditCamera also finishes this activity, so the list is loaded
 * again from the database in onCreate the next time it starts. Deletion updates the database
 * first, then the in-memory list and its adapter.
 */
package talbevan.com.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import talbevan.com.adapter.Adapter_Item_Camera;
import talbevan.com.ipcam.Object.Item_Camera;
import talbevan.com.ipcam.util.Utils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class ManageCameras extends Activity {
    private static final String TAG = "Camera Manager";
    /**
     * Backing list shared with Adapter; rows are removed from it directly, so notifyDataSetChanged
     * must follow any change.
     */
    private ArrayList<Item_Camera> List_camera;
    private Adapter_Item_Camera Adapter;
    /**
     * Order matches cases 0 to 3 in dialog_option.
     */
    final private CharSequence[] actions = {"Edit", "View Camera", "Clone Camera", "Delete"};
    private int current_position = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.list_camera_new);
        List_camera = Utils.dbHelperCameraList.get_list_camera_for_manage();
        Button btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setText("Back");
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("Add");
        TextView title = (TextView) findViewById(R.id.tille);
        title.setText("Cameras");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode; the id 1 passed here is not written into the intent by edit_camera's
                // add branch.
                edit_camera(false, false, 1);
            }
        });
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish_managecameras();
            }
        });
        ListView list_viewcamera = (ListView) findViewById(R.id.list);
        Adapter = new Adapter_Item_Camera(ManageCameras.this,
                R.layout.item_listcamera, List_camera);
        list_viewcamera.setAdapter(Adapter);
        list_viewcamera.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                dialog_option(arg2);
            }
        });
    }
    private void dialog_option(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ManageCameras.this);
        alertDialogBuilder.setItems(actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        edit_camera(true, false, List_camera.get(position).mId);
                        break;
                    case 1:
                        // Cameras with mInGallery set and those without it go through different
                        // database calls; both store the returned value in Utils.group and then
                        // close the screen.
                        if (List_camera.get(position).mInGallery) {
                            Utils.group = Utils.dbHelperCameraList.view_camera_frommanage(List_camera.get(position).mId);
                            dialog.dismiss();
                            finish_managecameras();
                        } else {
                            dialog.dismiss();
                            Utils.group = Utils.dbHelperCameraList.update_and_view_camera(List_camera.get(position).mId);
                            finish_managecameras();
                        }
                        break;
                    case 2:
                        dialog.dismiss();
                        edit_camera(false, true, List_camera.get(position).mId);
                        break;
                    case 3:
                        dialog.dismiss();
                        DeleteCamera(position);
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        alertDialogBuilder.setTitle(getResources().getString(R.string.selectanaction));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Every launch carries Manage = true plus explicit Edit and Clone flags. Clone takes
     * precedence when both are true and sends Edit = false; edit mode sends the id with Clone =
     * false; with neither flag set it is add mode and no CameraID is sent. This activity finishes
     * after starting EditCamera.
     */
    private void edit_camera(boolean edit, boolean clone, int CameraID) {
        Intent intent = new Intent(ManageCameras.this, EditCamera.class);
        intent.putExtra("Manage", true);
        if(clone){
            intent.putExtra("Edit", false);
            intent.putExtra("Clone", clone);
            intent.putExtra("CameraID", CameraID);
        }
        else if(edit) {
            intent.putExtra("Clone", clone);
            intent.putExtra("Edit", edit);
            intent.putExtra("CameraID", CameraID);
        } else {
            intent.putExtra("Edit", edit);
            intent.putExtra("Clone", clone);
        }
        startActivity(intent);
        finish();
    }
    /**
     * Back closes the screen, but unlike the other screens here the event still goes to super and
     * its result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish_managecameras();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void finish_managecameras() {
        this.finish();
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu_select_camera, menu);
    }
    /**
     * Each of the five menu ids is consumed by returning true with no other action; any other id
     * goes to the default handling.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit:
            case R.id.view:
            case R.id.clone:
            case R.id.delete:
            case R.id.cancel:
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
    /**
     * Same view logic as case 1 in dialog_option.
     */
    private void ViewCamera(int position) {
        if (List_camera.get(position).mInGallery) {
            Utils.group = Utils.dbHelperCameraList.view_camera_frommanage(List_camera.get(position).mId);
            finish_managecameras();
        } else {
            Utils.group = Utils.dbHelperCameraList.update_and_view_camera(List_camera.get(position).mId);
            finish_managecameras();
        }
    }
    private void CloneCamera(int position) {
        edit_camera(false, true, List_camera.get(position).mId);
    }
    /**
     * Asks before deleting. On Yes, both database calls read mId from the row before it is
     * removed, so the removal must stay after them; the adapter is then told the list changed.
     * position is the value captured when the action dialog was opened.
     */
    private void DeleteCamera(final int position) {
        AlertDialog.Builder dialogdelete = new AlertDialog.Builder(ManageCameras.this);
        dialogdelete.setTitle("Delete");
        dialogdelete.setMessage("Are you sure you want to delete " + List_camera.get(position).mName + " ?");
        dialogdelete.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.dbHelperCameraList.delete_camera(List_camera.get(position).mId);
                Utils.dbHelperCameraList.update_not_show_camera(List_camera.get(position).mId);
                List_camera.remove(position);
                Adapter.notifyDataSetChanged();
            }
        });
        dialogdelete.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = dialogdelete.create();
        alertDialog.show();
    }
    /**
     * Opens EditCamera in edit mode for the camera in that row.
     */
    private void EditCamera(int position) {
        edit_camera(true, false, List_camera.get(position).mId);
    }
}
