package talbevan.com.ipcam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.Object.Camera_for_list;
import talbevan.com.ipcam.Object.Item_Camera;
import talbevan.com.ipcam.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The user's cameras and the grid slots that show them. Slot numbers start at 1: the camera in
 * grid position pos (1..MODE) of group g is in slot g * MODE + pos. A slot row with camera_id 0 is
 * empty.
 */
public class CameraListDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "camera_list.db";
	private static final int DB_VERSION = 1;

	private static final String T_CAMERA = "camera";
	private static final String T_SHOW = "show_camera";

	/** Slots that hold an existing camera. */
	private static final String OCCUPIED = "SELECT s.slot, s.camera_id FROM " + T_SHOW + " s JOIN "
			+ T_CAMERA + " c ON c.id = s.camera_id";

	public CameraListDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + T_CAMERA + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " brand_id INTEGER DEFAULT 0, brand_name TEXT DEFAULT '',"
				+ " model_id INTEGER DEFAULT -1, model_name TEXT DEFAULT '',"
				+ " name TEXT DEFAULT '', url TEXT DEFAULT '', port INTEGER DEFAULT 0,"
				+ " username TEXT DEFAULT '', password TEXT DEFAULT '', use_https INTEGER DEFAULT 0,"
				+ " mirror INTEGER DEFAULT 0, invert_image INTEGER DEFAULT 0,"
				+ " invert_pan INTEGER DEFAULT 0, invert_tilt INTEGER DEFAULT 0,"
				+ " auto_start_audio INTEGER DEFAULT 0, channel INTEGER DEFAULT 0,"
				+ " camera_type INTEGER DEFAULT 0, thumb TEXT DEFAULT '')");
		db.execSQL("CREATE TABLE " + T_SHOW + " (slot INTEGER PRIMARY KEY, camera_id INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		getWritableDatabase();
	}

	private SQLiteDatabase db() {
		return getWritableDatabase();
	}

	private Cursor query(String sql, Object... args) {
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++)
			params[i] = String.valueOf(args[i]);
		return db().rawQuery(sql, params);
	}

	private int query_int(String sql, Object... args) {
		Cursor cur = query(sql, args);
		try {
			if (cur.moveToFirst() && !cur.isNull(0))
				return cur.getInt(0);
			return 0;
		} finally {
			cur.close();
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	// ===================== cameras =====================

	private static ContentValues camera_values(Camera c) {
		ContentValues cv = new ContentValues();
		cv.put("brand_id", c.brand_id);
		cv.put("brand_name", nz(c.brand_name));
		cv.put("model_id", c.model_id);
		cv.put("model_name", nz(c.model_name));
		cv.put("name", nz(c.name));
		cv.put("url", nz(c.url));
		cv.put("port", c.port);
		cv.put("username", nz(c.username));
		cv.put("password", nz(c.password));
		cv.put("use_https", c.use_https);
		cv.put("mirror", c.Mirror);
		cv.put("invert_image", c.InvertImage);
		cv.put("invert_pan", c.InvertPan);
		cv.put("invert_tilt", c.InvertTilt);
		cv.put("auto_start_audio", c.AutoStartAudio);
		cv.put("channel", c.Channel);
		cv.put("camera_type", c.camera_type);
		cv.put("thumb", nz(c.thumb));
		return cv;
	}

	/** The camera with that id; an empty Camera (id 0) if there is none. */
	public Camera get_one_camera(int id) {
		Camera c = new Camera();
		Cursor cur = query("SELECT * FROM " + T_CAMERA + " WHERE id = ?", id);
		try {
			if (cur.moveToFirst()) {
				c.id = cur.getInt(cur.getColumnIndexOrThrow("id"));
				c.brand_id = cur.getInt(cur.getColumnIndexOrThrow("brand_id"));
				c.brand_name = nz(cur.getString(cur.getColumnIndexOrThrow("brand_name")));
				c.model_id = cur.getInt(cur.getColumnIndexOrThrow("model_id"));
				c.model_name = nz(cur.getString(cur.getColumnIndexOrThrow("model_name")));
				c.name = nz(cur.getString(cur.getColumnIndexOrThrow("name")));
				c.url = nz(cur.getString(cur.getColumnIndexOrThrow("url")));
				c.port = cur.getInt(cur.getColumnIndexOrThrow("port"));
				c.username = nz(cur.getString(cur.getColumnIndexOrThrow("username")));
				c.password = nz(cur.getString(cur.getColumnIndexOrThrow("password")));
				c.use_https = cur.getInt(cur.getColumnIndexOrThrow("use_https"));
				c.Mirror = cur.getInt(cur.getColumnIndexOrThrow("mirror"));
				c.InvertImage = cur.getInt(cur.getColumnIndexOrThrow("invert_image"));
				c.InvertPan = cur.getInt(cur.getColumnIndexOrThrow("invert_pan"));
				c.InvertTilt = cur.getInt(cur.getColumnIndexOrThrow("invert_tilt"));
				c.AutoStartAudio = cur.getInt(cur.getColumnIndexOrThrow("auto_start_audio"));
				c.Channel = cur.getInt(cur.getColumnIndexOrThrow("channel"));
				c.camera_type = cur.getInt(cur.getColumnIndexOrThrow("camera_type"));
				c.thumb = nz(cur.getString(cur.getColumnIndexOrThrow("thumb")));
			}
		} finally {
			cur.close();
		}
		return c;
	}

	/** Adds the camera as a new row; the new id is then get_last_id_camera_list(). */
	public void insert_camera(Camera camera) {
		db().insert(T_CAMERA, null, camera_values(camera));
	}

	/** Rewrites the row camera.id (a camera read with get_one_camera). */
	public void update_camera(Camera camera) {
		db().update(T_CAMERA, camera_values(camera), "id = ?",
				new String[] { String.valueOf(camera.id) });
	}

	/** The id of the row inserted last (ids are never reused); 0 if there is none. */
	public int get_last_id_camera_list() {
		return query_int("SELECT MAX(id) FROM " + T_CAMERA);
	}

	public void delete_camera(int id) {
		db().delete(T_CAMERA, "id = ?", new String[] { String.valueOf(id) });
	}

	/** The thumbnail name; "" if none. */
	public String get_thumb(int id) {
		Cursor cur = query("SELECT thumb FROM " + T_CAMERA + " WHERE id = ?", id);
		try {
			if (cur.moveToFirst())
				return nz(cur.getString(0));
			return "";
		} finally {
			cur.close();
		}
	}

	public void update_thumb(int id, String thumb) {
		ContentValues cv = new ContentValues();
		cv.put("thumb", nz(thumb));
		db().update(T_CAMERA, cv, "id = ?", new String[] { String.valueOf(id) });
	}

	// ===================== grid slots =====================

	/** True when the camera is shown in some slot. */
	public boolean is_added(int cameraId) {
		return query_int("SELECT COUNT(*) FROM " + T_SHOW + " WHERE camera_id = ?", cameraId) > 0;
	}

	/** The highest slot that shows a camera; 0 if none. */
	public int get_last_id_camera_view() {
		return query_int("SELECT MAX(slot) FROM (" + OCCUPIED + ")");
	}

	/** The camera in the lowest occupied slot; 0 if none. */
	public int get_one_camera_id_auto_full_mode() {
		return query_int("SELECT camera_id FROM (" + OCCUPIED + ") ORDER BY slot LIMIT 1");
	}

	/** True when a row exists for the slot (it may be empty). */
	public boolean is_have_feeds(int slot) {
		return query_int("SELECT COUNT(*) FROM " + T_SHOW + " WHERE slot = ?", slot) > 0;
	}

	/** Puts the camera into the slot; cameraId 0 empties it. */
	public void update_show_camera(int slot, int cameraId) {
		ContentValues cv = new ContentValues();
		cv.put("camera_id", cameraId);
		if (db().update(T_SHOW, cv, "slot = ?", new String[] { String.valueOf(slot) }) == 0) {
			cv.put("slot", slot);
			db().insert(T_SHOW, null, cv);
		}
	}

	public void insert_show_camera(int slot, int cameraId) {
		ContentValues cv = new ContentValues();
		cv.put("slot", slot);
		cv.put("camera_id", cameraId);
		db().insertWithOnConflict(T_SHOW, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Removes the camera from every slot that shows it. */
	public void update_not_show_camera(int cameraId) {
		db().delete(T_SHOW, "camera_id = ?", new String[] { String.valueOf(cameraId) });
	}

	/** The lowest slot showing the camera; 0 if none. */
	private int slot_of(int cameraId) {
		return query_int("SELECT MIN(slot) FROM " + T_SHOW + " WHERE camera_id = ?", cameraId);
	}

	private static int group_of(int slot) {
		return (slot - 1) / Utils.MODE;
	}

	/**
	 * Gives the camera the first free slot if it has none, and returns the group of its slot.
	 */
	public int update_and_view_camera(int cameraId) {
		int slot = slot_of(cameraId);
		if (slot == 0) {
			Set<Integer> used = new HashSet<Integer>();
			Cursor cur = query(OCCUPIED);
			try {
				while (cur.moveToNext())
					used.add(cur.getInt(0));
			} finally {
				cur.close();
			}
			slot = 1;
			while (used.contains(slot))
				slot++;
			update_show_camera(slot, cameraId);
		}
		return group_of(slot);
	}

	/** The group of the slot that shows the camera; 0 if it is not shown. */
	public int view_camera_frommanage(int cameraId) {
		int slot = slot_of(cameraId);
		return slot == 0 ? 0 : group_of(slot);
	}

	// ===================== lists =====================

	/** Id and name of every camera, in list order. */
	public ArrayList<Camera_for_list> get_short_list_camera() {
		ArrayList<Camera_for_list> list = new ArrayList<Camera_for_list>();
		Cursor cur = query("SELECT id, name FROM " + T_CAMERA + " ORDER BY id");
		try {
			while (cur.moveToNext())
				list.add(new Camera_for_list(cur.getInt(0), nz(cur.getString(1))));
		} finally {
			cur.close();
		}
		return list;
	}

	public ArrayList<CameraInfo> getListCameraInfoViewMode4(int group, int[] added) {
		return list_camera_view(group, Utils.MODE4, added);
	}

	public ArrayList<CameraInfo> getListCameraInfoViewMode2(int group, int[] added) {
		return list_camera_view(group, Utils.MODE2, added);
	}

	/**
	 * Fills added[i] with the camera id shown in slot group * mode + i + 1 (0 if empty) and returns
	 * a list whose index i is that slot's CameraInfo, or null for an empty slot.
	 */
	private ArrayList<CameraInfo> list_camera_view(int group, int mode, int[] added) {
		int count = Math.min(mode, added.length);
		int first = group * mode + 1;
		for (int i = 0; i < count; i++)
			added[i] = 0;
		Cursor cur = query(OCCUPIED + " WHERE s.slot >= ? AND s.slot < ?", first, first + count);
		try {
			while (cur.moveToNext())
				added[cur.getInt(0) - first] = cur.getInt(1);
		} finally {
			cur.close();
		}
		ArrayList<CameraInfo> list = new ArrayList<CameraInfo>();
		for (int i = 0; i < count; i++)
			list.add(added[i] != 0 ? new CameraInfo(added[i]) : null);
		return list;
	}

	private ArrayList<Integer> all_camera_ids() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor cur = query("SELECT id FROM " + T_CAMERA + " ORDER BY id");
		try {
			while (cur.moveToNext())
				ids.add(cur.getInt(0));
		} finally {
			cur.close();
		}
		return ids;
	}

	/** CameraInfo of every camera, in list order. */
	public ArrayList<CameraInfo> get_full_list_camera() {
		ArrayList<CameraInfo> list = new ArrayList<CameraInfo>();
		for (int id : all_camera_ids())
			list.add(new CameraInfo(id));
		return list;
	}

	/** Every camera for the manage screen, in list order. */
	public ArrayList<Item_Camera> get_list_camera_for_manage() {
		ArrayList<Item_Camera> list = new ArrayList<Item_Camera>();
		Cursor cur = query("SELECT c.id, c.name, c.brand_name, c.model_name, c.thumb,"
				+ " EXISTS (SELECT 1 FROM " + T_SHOW + " s WHERE s.camera_id = c.id)"
				+ " FROM " + T_CAMERA + " c ORDER BY c.id");
		try {
			while (cur.moveToNext()) {
				Item_Camera item = new Item_Camera();
				item.mId = cur.getInt(0);
				item.mName = nz(cur.getString(1));
				item.mModel = (nz(cur.getString(2)) + " " + nz(cur.getString(3))).trim();
				item.mThumb = nz(cur.getString(4));
				item.mInGallery = cur.getInt(5) != 0;
				list.add(item);
			}
		} finally {
			cur.close();
		}
		return list;
	}
}
