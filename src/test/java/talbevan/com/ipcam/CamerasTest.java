/*
 * Drives the grid, the camera manager and the camera editor through Robolectric as a user would,
 * then checks both the camera list database and the screens. Each helper clicks or taps and then
 * idles the main looper, so the handlers' posted work has run before anything is asserted.
 * DeviceHost.follow then opens whatever activity the last click started, so a test walks from grid
 * to manager to editor. Saved cameras are read back through Utils.dbHelperCameraList by their row
 * in the manager's list. The two connection tests use a local StandInCamera or a freed port, and
 * the After method stops any server a test started.
 */
package talbevan.com.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;

import libs.ipcam.cameraapp.R;
import standin.StandInCamera;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.util.FileUtils;
import talbevan.com.ipcam.util.Utils;

/** Adding, editing, cloning, testing and deleting cameras, from the grid and the camera manager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamerasTest {
	/**
	 * Only the connection-frame test sets this; the After method stops it so its server does not
	 * run into the next test.
	 */
	private StandInCamera cam;

	@After
	public void stop() {
		if (cam != null)
			cam.stop();
	}

	/**
	 * Idling after the click lets anything the click handler posted run; returning the activity
	 * lets a call chain straight into DeviceHost.follow.
	 */
	private Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/**
	 * Looks inside the most recently shown dialog, so the caller must have just opened the one it
	 * means.
	 */
	private ListView dialogList(int id) {
		return (ListView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	private void tap(ListView list, int pos) {
		// With a null view, the listener gets pos as both position and id; the idle then runs
		// whatever the listener posted.
		list.performItemClick(null, pos, pos);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the camera manager's row, then an action (0 edit, 1 view, 2 clone, 3 delete). */
	private void action(Activity manager, int row, int which) {
		tap((ListView) manager.findViewById(R.id.list), row);
		// The row tap must have opened an AlertDialog, because the second tap goes to the list of
		// the latest one.
		tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView(), which);
	}

	private Activity manager(Activity grid) throws Exception {
		// The grid's manager button starts the manager activity, which follow builds and resumes.
		return DeviceHost.follow(click(grid, R.id.btt_manager_camera));
	}

	private void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private String text(Activity a, int id) {
		// Works on any TextView, EditText included, so it reads both labels and typed fields.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks the brand from the show-all list and the model from the spinner. */
	private void model(Activity edit, String brand, String model) {
		click(edit, R.id.btshow);
		AutoCompleteTextView brands = edit.findViewById(R.id.autoCompleteBrand);
		// The brand dropdown's list is reached through the private mPopup field of the
		// AutoCompleteTextView.
		ListView l = ((ListPopupWindow) ReflectionHelpers.getField(brands, "mPopup")).getListView();
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i).equals(brand))
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		// The brand choice settles before the model spinner is searched.
		ShadowLooper.idleMainLooper();
		Spinner s = edit.findViewById(R.id.s_model);
		// If no spinner item equals model, the selection is left as it was.
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(model))
				s.setSelection(i);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Fills a complete, valid form for a Generic PTZ camera on localhost. Only the port comes from
	 * the caller, so a test can point the camera at a local server.
	 */
	private void fill(Activity edit, String name, int port) {
		model(edit, "Generic", "Generic PTZ");
		text(edit, R.id.edt_name, name);
		text(edit, R.id.edt_host_name, "localhost");
		text(edit, R.id.edt_port_number, "" + port);
		text(edit, R.id.edt_username, "admin");
		text(edit, R.id.edt_password, "1234");
	}

	private Camera stored(int row) {
		// row indexes get_list_camera_for_manage in that list's order; its mId then loads the full
		// record through get_one_camera.
		return Utils.dbHelperCameraList.get_one_camera(
				Utils.dbHelperCameraList.get_list_camera_for_manage().get(row).mId);
	}

	@Test
	public void addFromAGridSlotShowsInTheSlotAndTheManager() throws Exception {
		Activity grid = click(DeviceHost.grid(), R.id.btt_setup_camera);
		click(grid, R.id.addviewcamera2);
		ListView choose = dialogList(R.id.listview);
		// The last entry of the slot's chooser dialog leads to the editor, which follow then opens
		// from the grid.
		tap(choose, choose.getCount() - 1);
		Activity edit = DeviceHost.follow(grid);
		// The add-camera title shows that the editor opened in add mode and not in edit mode.
		assertEquals(edit.getString(R.string.addcamera), text(edit, R.id.tille));
		fill(edit, "Bob's porch", 8080);
		((CheckBox) edit.findViewById(R.id.cb_Mirror)).setChecked(true);
		click(edit, R.id.btn_right);
		// A valid save closes the editor.
		assertTrue(edit.isFinishing());

		Camera c = stored(0);
		assertEquals("Bob's porch", c.name);
		assertEquals("http://localhost", c.url);
		assertEquals(8080, c.port);
		assertEquals("Generic PTZ", c.model_name);
		// The ticked Mirror box is stored as 1.
		assertEquals(1, c.Mirror);
		// A new grid reads its slots from the database again; the camera shows under label_2
		// because it was added from slot 2's add button.
		grid = DeviceHost.start(new Intent(grid, MatrixActivity.class));
		ShadowLooper.idleMainLooper();
		assertEquals("Bob's porch", text(grid, R.id.label_2));

		Activity manager = manager(grid);
		View row = ((ListView) manager.findViewById(R.id.list)).getAdapter().getView(0, null, null);
		assertEquals("Bob's porch", ((TextView) row.findViewById(R.id.cameralist_txtnamecamera)).getText().toString());
		// No thumbnail has been saved yet, so the row shows the cameralist_nopic resource.
		assertEquals(R.drawable.cameralist_nopic, shadowOf(((ImageView) row.findViewById(R.id.cameralist_img_thumbnail))
				.getDrawable()).getCreatedFromResId());
		assertNotNull(((ImageView) row.findViewById(R.id.cameralist_img_ingallery)).getDrawable());
	}

	/** A camera shown in slot 1, as an earlier run left it. */
	private void gate() {
		// Empty username and password; only the name, model and InvertPan are checked later.
		Camera c = DeviceHost.camera("Gate", 1, "Generic", 9, "Generic JPEG", "http://localhost", 80, "", "");
		// InvertPan is set so the edit and clone tests can check that it is carried over.
		c.InvertPan = 1;
		DeviceHost.addCamera(c, 1);
	}

	@Test
	public void editFromTheGridKeepsFieldsAndSwitchesToHttps() throws Exception {
		gate();
		Camera g = stored(0);
		// A mixed-case name with an http prefix checks that the editor shows the host without its
		// scheme and keeps its case.
		g.url = "http://Gate.Example";
		Utils.dbHelperCameraList.update_camera(g);
		// btt_edit1 is slot 1's edit button, so the editor opens on the gate camera.
		Activity edit = DeviceHost.follow(click(DeviceHost.grid(), R.id.btt_edit1));
		assertEquals(edit.getString(R.string.editcamera), text(edit, R.id.tille));
		assertEquals("Gate.Example", text(edit, R.id.edt_host_name));
		assertEquals("Generic", text(edit, R.id.autoCompleteBrand));
		assertEquals("Generic JPEG", ((Spinner) edit.findViewById(R.id.s_model)).getSelectedItem());
		assertTrue(((CheckBox) edit.findViewById(R.id.cb_InvertPan)).isChecked());
		text(edit, R.id.edt_name, "Front gate");
		((Switch) edit.findViewById(R.id.protocol)).setChecked(true);
		click(edit, R.id.btn_right);
		Camera c = stored(0);
		// Editing updates the record in place, so the list still holds a single camera.
		assertEquals(1, Utils.dbHelperCameraList.get_list_camera_for_manage().size());
		assertEquals("Front gate", c.name);
		assertEquals("https://Gate.Example", c.url);
		assertEquals(443, c.port);
		assertEquals(1, c.use_https);
	}

	@Test
	public void cloneKeepsTheOriginalAndViewGivesTheCloneASlot() throws Exception {
		gate();
		Activity grid = DeviceHost.grid();
		Activity manager = manager(grid);
		// Action 2 is clone.
		action(manager, 0, 2);
		Activity edit = DeviceHost.follow(manager);
		assertEquals("localhost", text(edit, R.id.edt_host_name));
		text(edit, R.id.edt_name, "Gate 2");
		// Saving a clone goes back to the manager, which follow opens again.
		manager = DeviceHost.follow(click(edit, R.id.btn_right));
		assertEquals(2, ((ListView) manager.findViewById(R.id.list)).getCount());
		assertEquals("Gate", stored(0).name);
		Camera clone = stored(1);
		assertEquals("Gate 2", clone.name);
		assertEquals("http://localhost", clone.url);
		assertEquals(9, clone.model_id);
		assertEquals(1, clone.InvertPan);
		// The clone is in no grid slot until it is viewed.
		assertFalse(Utils.dbHelperCameraList.is_added(clone.id));

		// Action 1 is view: it closes the manager and leaves Utils.group at 0.
		action(manager, 1, 1);
		assertTrue(manager.isFinishing());
		assertEquals(0, Utils.group);
		grid = DeviceHost.start(new Intent(grid, MatrixActivity.class));
		ShadowLooper.idleMainLooper();
		// The restarted grid shows the clone in its second slot.
		assertEquals("Gate 2", text(grid, R.id.label_2));
	}

	@Test
	public void deleteAsksThenRemovesTheCameraFromItsSlot() throws Exception {
		gate();
		Activity grid = DeviceHost.grid();
		// While a camera is shown in slot 1, its frame holds exactly one child view.
		assertEquals(1, ((FrameLayout) grid.findViewById(R.id.frame_image1)).getChildCount());
		Activity manager = manager(grid);
		action(manager, 0, 3);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Delete only asks at first; the positive button is what removes the camera.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ListView) manager.findViewById(R.id.list)).getCount());
		assertTrue(Utils.dbHelperCameraList.get_list_camera_for_manage().isEmpty());
		grid = DeviceHost.start(new Intent(grid, MatrixActivity.class));
		ShadowLooper.idleMainLooper();
		// After a reload, the deleted camera's slot frame has no child.
		assertEquals(0, ((FrameLayout) grid.findViewById(R.id.frame_image1)).getChildCount());
	}

	@Test
	public void httpsSwitchSwapsOnlyDefaultPortsAndModelTypeSetsTheFields() throws Exception {
		// The manager's btn_right opens a blank editor for a new camera.
		Activity edit = DeviceHost.follow(click(manager(DeviceHost.grid()), R.id.btn_right));
		Switch https = edit.findViewById(R.id.protocol);
		// The default port follows the switch: 80 becomes 443 when it is turned on, and back to 80
		// when it is turned off. A custom 8080 is left alone.
		https.setChecked(true);
		assertEquals("443", text(edit, R.id.edt_port_number));
		https.setChecked(false);
		assertEquals("80", text(edit, R.id.edt_port_number));
		text(edit, R.id.edt_port_number, "8080");
		https.setChecked(true);
		assertEquals("8080", text(edit, R.id.edt_port_number));
		// A value past the int range, such as 99999999999, is replaced by the current protocol's
		// default, 443 here because https is on.
		text(edit, R.id.edt_port_number, "99999999999");
		assertEquals("443", text(edit, R.id.edt_port_number));

		// Choosing a DVR model shows the channel field and turns https off. Dropcam relabels the
		// address as UUID, hides the channel field and turns https on.
		model(edit, "DVR", "H.264 DVR");
		assertEquals(View.VISIBLE, edit.findViewById(R.id.edt_channel).getVisibility());
		assertFalse(https.isChecked());
		model(edit, "Dropcam", "Dropcam HD");
		assertEquals("UUID", text(edit, R.id.txt_url));
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.edt_channel).getVisibility());
		assertTrue(https.isChecked());
	}

	@Test
	public void saveRefusesWithoutModelNameOrAddress() throws Exception {
		Activity manager = manager(DeviceHost.grid());
		Activity edit = DeviceHost.follow(click(manager, R.id.btn_right));
		// The checks run in order: name first, then address, then model, so each save here fails
		// on the first field still missing.
		click(edit, R.id.btn_right);
		assertEquals(edit.getString(R.string.please_enter_a_name), ShadowToast.getTextOfLatestToast());
		text(edit, R.id.edt_name, "Yard");
		click(edit, R.id.btn_right);
		assertEquals(edit.getString(R.string.please_enter_url), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		// A new brand with no models is added before the next editor opens; with name and host
		// filled, that save fails on the model check.
		Utils.dbHelper.insert_brand(Utils.dbHelper.get_id_brand(), "0 New brand");
		edit = DeviceHost.follow(click(manager, R.id.btn_right));
		text(edit, R.id.edt_name, "Yard");
		text(edit, R.id.edt_host_name, "localhost");
		click(edit, R.id.btn_right);
		assertEquals(edit.getString(R.string.please_select_model), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// None of the refused saves stored anything.
		assertTrue(Utils.dbHelperCameraList.get_list_camera_for_manage().isEmpty());
	}

	@Test
	public void testConnectionFrameBecomesTheThumbnail() throws Exception {
		cam = new StandInCamera();
		// The server streams MJPEG of 320x240 frames at this path; fill points the camera at its
		// port.
		cam.serveMjpeg("/cgi-bin/stream.mjpg", 320, 240);
		Activity edit = DeviceHost.follow(click(manager(DeviceHost.grid()), R.id.btn_right));
		fill(edit, "Drive", cam.port());
		click(edit, R.id.btn_testconnect);
		Dialog test = ShadowDialog.getLatestDialog();
		FrameLayout frame = test.findViewById(R.id.frame_img_result_test);
		// The test dialog shows an ImageView in its frame; a BitmapDrawable in it means a frame
		// was decoded.
		DeviceHost.until(() -> ((ImageView) frame.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		test.findViewById(R.id.btn_stoptest).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(test.isShowing());
		// Saving after a test stores the last test frame as <thumb>.jpg in the thumbnail folder,
		// and the manager row shows it.
		Activity manager = DeviceHost.follow(click(edit, R.id.btn_right));
		String thumb = stored(0).thumb;
		assertTrue(new File(FileUtils.get_thumb_folder(), thumb + ".jpg").isFile());
		View row = ((ListView) manager.findViewById(R.id.list)).getAdapter().getView(0, null, null);
		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.cameralist_img_thumbnail)).getDrawable()).getBitmap();
		// The pixel at (2,2) must lie near one of the three frame colours. A summed per-channel
		// difference under 60 allows for JPEG loss.
		int px = shown.getPixel(2, 2);
		boolean match = false;
		for (int n = 0; n < 3; n++) {
			java.awt.Color want = StandInCamera.frameColor(n);
			match |= Math.abs(Color.red(px) - want.getRed()) + Math.abs(Color.green(px) - want.getGreen())
					+ Math.abs(Color.blue(px) - want.getBlue()) < 60;
		}
		// On failure, the message shows the pixel in hex.
		assertTrue(Integer.toHexString(px), match);
	}

	@Test
	public void testConnectionToAHostThatAnswersNothingEndsInTheAlert() throws Exception {
		int port;
		// Port 0 makes the OS pick a free port; the socket is closed right away, so nothing should
		// be listening there when the app connects.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Activity edit = DeviceHost.follow(click(manager(DeviceHost.grid()), R.id.btn_right));
		fill(edit, "Nowhere", port);
		click(edit, R.id.btn_testconnect);
		Dialog test = ShadowDialog.getLatestDialog();
		// A failed test closes the test dialog and shows an alert titled "Unable to connect".
		DeviceHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(test.isShowing());
		assertEquals("Unable to connect", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
