/*
 * Loads a camera model's command strings into public fields by matching the model row's column
 * names, then turns each UI action into one of those commands and sends it as an HTTP request on
 * one background thread. The constructor fills the fields and the More lists, closes the cursor
 * and only then posts the load-done message. Subclasses change behaviour by overriding move or
 * do_control. send is the one place that fills in credentials, builds the URL, adds Basic auth,
 * and logs and reports the outcome.
 */
package talbevan.com.camera_control;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import talbevan.com.ipcam.util.HandlerUtil;
import talbevan.com.ipcam.util.Utils;
import talbevan.com.ipcam.util.base64Encoder;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends a camera's PTZ and other commands. A command string of "" means the camera lacks it.
 * The strings are the model's columns of the same names; {username} and {password} in them are
 * filled in when sent. Each command goes to URL:PORT/command with the camera's user and password
 * (Basic auth), one after another in the order given, and its result comes back to the handler
 * as message 1 with the text under "message".
 */
public class CameraControl {
	/**
	 * Each field is set by reflection from the column of the same name, so renaming a field leaves
	 * it at "" (the NoSuchFieldException is only printed).
	 */
	public String LEFT = "", ZOOMIN = "", SETPRESET1 = "", ADDPRESET = "", FOCUSAUTO = "", FOCUSMINUS = "",
			FOCUSPLUS = "", BRIGHTPLUS = "", LIGHTON = "", SCANHO = "", SCANVE = "", HOME = "";
	public String PRESET1 = "", PRESET2 = "", PRESET3 = "", PRESET4 = "", PRESET5 = "", PRESET6 = "",
			PRESET7 = "", PRESET8 = "";
	public String UP = "", DOWN = "", RIGHT = "", STOP = "", ZOOMOUT = "", ZOOMSTOP = "", SETPRESET2 = "",
			SETPRESET3 = "", SETPRESET4 = "", SETPRESET5 = "", SETPRESET6 = "", SETPRESET7 = "", SETPRESET8 = "",
			BRIGHTMINUS = "", LIGHTOFF = "";
	/**
	 * Parallel lists: index i of the names belongs to index i of the commands; DO_MORE depends on
	 * this.
	 */
	public List<String> list_more_control_name = new ArrayList<String>();
	public List<String> list_more_control_command = new ArrayList<String>();
	protected CameraInfo camInfo;
	protected Handler handler;
	/**
	 * At most one thread with an unbounded queue, so commands run strictly in submission order and
	 * a STOP queued after a move can't overtake it; the idle thread ends after one second.
	 */
	private final ExecutorService sender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public CameraControl(CameraInfo camInfo, Handler handler) {
		this.camInfo = camInfo;
		this.handler = handler;
		Cursor cur = Utils.dbHelper.get_model_commands(camInfo.MODEL_ID);
		// When no row matches, every command stays "" and the More lists stay empty, yet the
		// cursor is still closed and load_done still runs.
		if (cur.moveToFirst()) {
			for (String column : cur.getColumnNames()) {
				String command = cur.getString(cur.getColumnIndex(column));
				try {
					// Null columns keep the "" default; CUSTOM_ columns have no fields and are
					// handled in the loop below.
					if (command != null && !column.startsWith("CUSTOM_"))
						CameraControl.class.getField(column).set(this, command);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// "More" holds the named extra commands, CUSTOM_1NAME with CUSTOM_1 and so on.
			for (int i = 1; i <= 4; i++) {
				String name = cur.getString(cur.getColumnIndex("CUSTOM_" + i + "NAME"));
				String command = cur.getString(cur.getColumnIndex("CUSTOM_" + i));
				// A pair is kept only when both name and command are non-empty, so later pairs
				// shift down: with slot 2 empty, slot 3 becomes index 1.
				if (name != null && command != null && !name.equals("") && !command.equals("")) {
					list_more_control_name.add(name);
					list_more_control_command.add(command);
				}
			}
		}
		cur.close();
		load_done();
	}

	/** A move; Foscam cameras keep moving until told to stop. */
	protected void move(String cmd, String name) {
		do_control(cmd, name);
	}

	// Invert pan and invert tilt swap left/right and up/down.
	public void PAN_UP() { move(camInfo.INVERT_TILT == 1 ? DOWN : UP, "Up"); }
	public void PAN_DOWN() { move(camInfo.INVERT_TILT == 1 ? UP : DOWN, "Down"); }
	public void PAN_LEFT() { move(camInfo.INVERT_PAN == 1 ? RIGHT : LEFT, "Left"); }
	public void PAN_RIGHT() { move(camInfo.INVERT_PAN == 1 ? LEFT : RIGHT, "Right"); }
	public void DO_ZOOM_IN() { do_control(ZOOMIN, "Zoom in"); }
	public void DO_ZOOM_OUT() { do_control(ZOOMOUT, "Zoom out"); }
	/**
	 * ZOOMSTOP is sent without a name, so the result is logged but no message reaches the handler.
	 */
	public void DO_STOP_ZOOM() { do_control_no_toast(ZOOMSTOP); }
	public void SET_PRESET_1() { do_control(SETPRESET1, "Set preset 1"); }
	public void SET_PRESET_2() { do_control(SETPRESET2, "Set preset 2"); }
	public void SET_PRESET_3() { do_control(SETPRESET3, "Set preset 3"); }
	public void SET_PRESET_4() { do_control(SETPRESET4, "Set preset 4"); }
	public void SET_PRESET_5() { do_control(SETPRESET5, "Set preset 5"); }
	public void SET_PRESET_6() { do_control(SETPRESET6, "Set preset 6"); }
	public void SET_PRESET_7() { do_control(SETPRESET7, "Set preset 7"); }
	public void SET_PRESET_8() { do_control(SETPRESET8, "Set preset 8"); }
	public void GO_PRESET_1() { do_control(PRESET1, "Preset 1"); }
	public void GO_PRESET_2() { do_control(PRESET2, "Preset 2"); }
	public void GO_PRESET_3() { do_control(PRESET3, "Preset 3"); }
	public void GO_PRESET_4() { do_control(PRESET4, "Preset 4"); }
	public void GO_PRESET_5() { do_control(PRESET5, "Preset 5"); }
	public void GO_PRESET_6() { do_control(PRESET6, "Preset 6"); }
	public void GO_PRESET_7() { do_control(PRESET7, "Preset 7"); }
	public void GO_PRESET_8() { do_control(PRESET8, "Preset 8"); }
	public void DO_AUTO_FOCUS() { do_control(FOCUSAUTO, "Auto focus"); }
	public void DO_FOCUS_PLUS() { do_control(FOCUSPLUS, "Focus +"); }
	public void DO_FOCUS_MINUS() { do_control(FOCUSMINUS, "Focus -"); }
	public void DO_BRIGHT_MINUS() { do_control(BRIGHTMINUS, "Brightness -"); }
	public void DO_BRIGHT_PLUS() { do_control(BRIGHTPLUS, "Brightness +"); }
	public void TURN_LIGHT_ON() { do_control(LIGHTON, "Light on"); }
	public void TURN_LIGHT_OFF() { do_control(LIGHTOFF, "Light off"); }
	public void DO_SCAN_HORZ() { do_control(SCANHO, "Horizontal scan"); }
	public void DO_SCAN_VERT() { do_control(SCANVE, "Vertical scan"); }
	public void GO_HOME() { do_control(HOME, "Home"); }

	public void DO_MORE(int index) {
		// index must be below the size of the lists, which always grow together.
		do_control(list_more_control_command.get(index), list_more_control_name.get(index));
	}

	/** The ADDPRESET command ends where the new preset's name goes. */
	public void ADD_PRESET(String name) {
		// Only the name is URI-encoded: "Front door" is appended as "Front%20door".
		do_control(ADDPRESET + Uri.encode(name), "Add preset " + name);
	}

	public boolean isHasControl() {
		// The concatenation is "" only when all twelve listed commands are ""; any one of them, or
		// any More entry, counts as control. The other fields, such as UP or STOP, are not tested.
		return !(LEFT + ZOOMIN + PRESET1 + SETPRESET1 + ADDPRESET + FOCUSAUTO + FOCUSPLUS + FOCUSMINUS
				+ BRIGHTPLUS + LIGHTON + SCANHO + HOME).equals("") || list_more_control_name.size() > 0;
	}

	/** Tells the full screen the commands are known (message 4), so it asks isHasControl. */
	protected void load_done() {
		if (handler != null)
			handler.sendEmptyMessage(HandlerUtil.LOAD_CONTROL_DONE);
	}

	protected void do_control(String cmd, String name) {
		send(cmd, name, false);
	}

	/** POSTs the command: the part before '?' is the path, the rest the form. */
	protected void do_control_post(String cmd, String name) {
		send(cmd, name, true);
	}

	protected void do_control_no_toast(String cmd) {
		send(cmd, null, false);
	}

	private void send(final String cmd, final String name, final boolean post) {
		// Nothing is queued, so the handler gets no message for a missing command.
		if (cmd.equals(""))
			return;
		sender.execute(new Runnable() {
			@Override
			public void run() {
				String result;
				// Credentials are URI-encoded before substitution so spaces or & don't break the
				// query; user "a b" becomes "a%20b".
				String command = cmd.replace("{username}", Uri.encode(camInfo.USER)).replace("{password}",
						Uri.encode(camInfo.PASS));
				// For POST the path ends at the first '?' and the rest is the body; with no '?',
				// the whole command is the path and the body is empty. GET sends the whole command
				// as the path.
				int query = command.indexOf('?');
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(camInfo.URL + ":" + camInfo.PORT + "/"
							+ (post && query >= 0 ? command.substring(0, query) : command)).openConnection();
					// Five-second limits stop a dead camera from blocking the single sender thread
					// and every command queued behind it.
					con.setConnectTimeout(5000);
					con.setReadTimeout(5000);
					// Basic auth takes the raw user and password, not the URI-encoded forms used
					// above.
					con.setRequestProperty("Authorization",
							"Basic " + base64Encoder.base64Encode(camInfo.USER + ":" + camInfo.PASS));
					if (post) {
						con.setDoOutput(true);
						con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = con.getOutputStream();
						out.write((query >= 0 ? command.substring(query + 1) : "").getBytes("UTF-8"));
						out.close();
					}
					// For GET, getResponseCode is what connects and sends the request; the body is
					// never read.
					result = con.getResponseCode() + " " + con.getResponseMessage();
					con.disconnect();
				} catch (Exception e) {
					// Any failure becomes the result text, so a named command always gets a reply
					// message.
					result = e.toString();
				}
				Utils.Log("control", command + " " + result);
				if (name != null && handler != null) {
					Message msg = handler.obtainMessage(HandlerUtil.RESULT_CONTROL);
					Bundle data = new Bundle();
					data.putString("message", name + ": " + result);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		});
	}
}
