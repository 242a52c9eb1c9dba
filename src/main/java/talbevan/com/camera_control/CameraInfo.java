/*
 * Gathers one camera's stored settings into a serializable holder of public fields, then derives
 * the stream addresses and the stream-kind flag from them. Each constructor copies the fields of a
 * Camera record; the int constructor first loads that record by ID from the camera-list database.
 * For model type 0 it then looks up the model's motion paths in a second database, first by model
 * id, then by brand and model name, then by brand alone. A match found by a fallback lookup is
 * written back into the camera list. Credential placeholders in the paths are filled in, and which
 * paths are non-empty sets FLAG_MOTION and the full URLs; model types 10 and 11 only get a fixed
 * address or a flag.
 */
package talbevan.com.camera_control;

import android.database.Cursor;
import android.net.Uri;

import talbevan.com.ipcam.Object.Brand;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.util.Utils;

import java.io.Serializable;

/**
 * All fields are public and are set in place by get_one_camera, so readers see whatever the last
 * call wrote.
 */
public class CameraInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = -8319359316378523123L;
    /**
     * Values stored in FLAG_MOTION. MJPEG_JPEG (3) equals JPEG | MJPEG (1 | 2), which matches the
     * 1/2/3 meaning given in the FLAG_MOTION comment.
     */
    public static final int JPEG = 1, MJPEG = 2,
            MJPEG_JPEG = 3, H264DVR = 4, FOSCAMH264 = 5;
    public int CAMERA_TYPE;
    /**
     * Id trong database(Staffcam database)
     */
    public int ID = 1;
    /**
     * Tên cam
     */
    public String NAME = "", URL = "", URL_FULL_JPEG = "", URL_FULL_MJPEG = "";
    /**
     * These hold the credentials as stored. They are URI-encoded only when they are put into the
     * motion paths, and the fields themselves are never changed.
     */
    public String USER = "", PASS = "";
    /**
     * Joined into the full URLs as URL + ":" + PORT + "/" + path. No scheme is added here, so any
     * scheme comes from URL itself.
     */
    public int PORT = 80;
    /**
     * Key for the motion-path and audio lookups. A fallback match changes model_id in the stored
     * Camera record but not this field, so AUDIO_ID is still looked up with the old id.
     */
    public int MODEL_ID = 1;
    /**
     * FlagMotion=1 link jpeg. FlagMotion=2 link mjpeg. FlagMotion=3 link
     * jpeg+mjpeg
     */
    public int FLAG_MOTION = 0;
    public String MOTION = "";
    /**
     * Link mjpeg
     */
    public String MOTION_MJPEG = "";
    /**
     * Link jpeg
     */
    public String MOTION_JPEG = "";
    /**
     * 0: no audio. Others: has audio
     */
    public int AUDIO_ID = 0;
    /**
     * -1: NO SPPORT MIRROR 0: NOT MIRROR. 1: HORIZONTAL
     */
    public int MIRROR = 0;
    public int INVERT_IMAGE = 0;// 0: not inverted image. 1: Inverted image
    public int INVERT_PAN = 0;
    public int INVERT_TILT = 0;

    public int AUTO_START_AUDIO = 0;
    /**
     * voi cac camera nhu hikvision nex, thi kenh nao duoc bat? Default =1
     */
    public int CHANNEL = 1;
    /**
     * 0:Staffcam (Mjpeg,jpeg). 11-Dropcam.com. 10-Logitech.com
     */
    public int MODEL_TYPE = 0;

    /**
     * Rebuilt from the record's brand id and name. Control.getControl tests both the name and the
     * id to choose a control class.
     */
    public Brand BRAND;
    public String MODEL_NAME = "";

    /**
     * Copied from the record only; the URL building in this class does not read it.
     */
    public int USE_HTTPS;

    /**
     * True for Foscam HD (FI98xx, except FI9820) models
     */
    public boolean IS_FOSCAM_HD = false;

    /**
     * Store camera informations like Data_Connection_ID_Foscam
     */
    public byte[] Data_Connection_ID_Foscam = null;

    /**
     * Reads through the static helpers in Utils, so those helpers must be set up before any
     * instance is built.
     */
    public CameraInfo(int ID) {
        get_one_camera(ID);
    }

    /**
     * For type 0, a fallback lookup changes this Camera's model_id and model_name and saves it, so
     * the caller's object is changed too.
     */
    public CameraInfo(Camera one_camera) {
        get_one_camera(one_camera);
    }

    /**
     * Loads the row by ID and sets this.ID, then follows the same steps as the Camera overload.
     * The two bodies match step for step, so a change to one needs the same change in the other.
     */
    public void get_one_camera(int ID) {
        Camera one_camera = Utils.dbHelperCameraList.get_one_camera(ID);
        this.ID = ID;
        BRAND = new Brand(one_camera.brand_id, one_camera.brand_name);
        MODEL_NAME = one_camera.model_name;
        NAME = one_camera.name;
        this.URL = one_camera.url;
        this.PORT = one_camera.port;
        Utils.Log("URL1", this.URL);
        Utils.Log("PORT1", PORT + "");
        this.USER = one_camera.username;
        this.PASS = one_camera.password;
        this.MODEL_ID = one_camera.model_id;
        this.USE_HTTPS = one_camera.use_https;

        this.MIRROR = one_camera.Mirror;
        this.INVERT_IMAGE = one_camera.InvertImage;
        this.INVERT_PAN = one_camera.InvertPan;
        this.INVERT_TILT = one_camera.InvertTilt;
        this.AUTO_START_AUDIO = one_camera.AutoStartAudio;
        this.CHANNEL = one_camera.Channel;
        // MODEL_TYPE picks the branch below. Any type other than 0, 10 and 11 leaves FLAG_MOTION
        // and both full URLs unchanged (0 and "" on a new instance).
        this.MODEL_TYPE = one_camera.camera_type;

        if (this.MODEL_TYPE == 0) {
            Cursor cur;
            // Column 0 holds the MJPEG path and column 1 the JPEG path, as the reads below show.
            cur = Utils.dbHelper.get_motion(MODEL_ID);
            if (cur.getCount() == 0) {
                cur.close();
                // No row for the model id: match on brand id plus model name. Columns 2 and 3 give
                // the matched model's id and name, which are saved into the camera list.
                cur = Utils.dbHelper.get_motion(one_camera.brand_id,
                        one_camera.model_name);
                Utils.Log("load camera infor", "by brand and model name");
                if (cur.moveToFirst()) {
                    this.MOTION_MJPEG = cur.getString(0);
                    this.MOTION_JPEG = cur.getString(1);
                    one_camera.model_id = cur.getInt(2);
                    one_camera.model_name = cur.getString(3);
                    Utils.dbHelperCameraList.update_camera(one_camera);
                } else {
                    cur.close();
                    // Last try: the first row for any model of this brand. If it is empty too,
                    // both paths stay "", and the else branch below sets FLAG_MOTION to JPEG with
                    // URL_FULL_JPEG equal to URL + ":" + PORT + "/".
                    cur = Utils.dbHelper.get_all_model_motion(one_camera.brand_id);
                    if (cur.moveToFirst()) {
                        this.MOTION_MJPEG = cur.getString(0);
                        this.MOTION_JPEG = cur.getString(1);
                        one_camera.model_id = cur.getInt(2);
                        one_camera.model_name = cur.getString(3);
                        Utils.dbHelperCameraList.update_camera(one_camera);
                    }
                }
            } else {
                cur.moveToFirst();
                this.MOTION_JPEG = cur.getString(1);
                this.MOTION_MJPEG = cur.getString(0);
            }
            // Closes whichever of the three cursors was opened last; the earlier ones were closed
            // before being replaced.
            cur.close();

            // Placeholders are replaced only when USER is non-empty, and {password} is replaced
            // only in a path that also holds {username}. Uri.encode escapes characters such as '@'
            // and ':' so they cannot split the URL. With an empty USER the literal {username} text
            // stays in the path.
            if (MOTION_JPEG.contains("{username}")) {
                if (USER != null && !USER.equals("")) {
                    MOTION_JPEG = MOTION_JPEG.replace("{username}",
                            Uri.encode(USER));
                    MOTION_JPEG = MOTION_JPEG.replace("{password}",
                            Uri.encode(PASS));
                }
            }
            if (MOTION_MJPEG.contains("{username}")) {
                if (USER != null && !USER.equals("")) {
                    MOTION_MJPEG = MOTION_MJPEG.replace("{username}",
                            Uri.encode(USER));
                    MOTION_MJPEG = MOTION_MJPEG.replace("{password}",
                            Uri.encode(PASS));
                }
            }

            // The flag comes from which paths are non-empty. For example, URL u, PORT 8080, MJPEG
            // path "video.cgi" and JPEG path "" give MJPEG (2) and URL_FULL_MJPEG
            // "u:8080/video.cgi", with URL_FULL_JPEG cleared.
            if (!MOTION_MJPEG.equals("") && !MOTION_JPEG.equals("")) {
                this.FLAG_MOTION = MJPEG_JPEG;
                this.URL_FULL_MJPEG = this.URL + ":" + this.PORT
                        + "/" + MOTION_MJPEG;
                this.URL_FULL_JPEG = this.URL + ":" + this.PORT + "/"
                        + MOTION_JPEG;

            } else if (!MOTION_MJPEG.equals("")) {
                this.FLAG_MOTION = MJPEG;
                this.URL_FULL_MJPEG = this.URL + ":" + this.PORT
                        + "/" + MOTION_MJPEG;
                this.URL_FULL_JPEG = "";
            } else {
                this.FLAG_MOTION = JPEG;
                this.URL_FULL_MJPEG = "";
                this.URL_FULL_JPEG = this.URL + ":" + this.PORT + "/"
                        + MOTION_JPEG;
            }
            Utils.Log("mjpeg", URL_FULL_MJPEG);

            // This test is case-sensitive. Control.getControl runs the same
            // "FI98"-but-not-"FI9820" test after trimming and upper-casing. Matching names skip
            // the audio lookup, so AUDIO_ID stays 0.
            if (MODEL_NAME.contains("FI98")
                    && !MODEL_NAME.contains("FI9820")) {
                IS_FOSCAM_HD = true;
            } else {
                AUDIO_ID = Utils.dbHelper.id_audio(this.MODEL_ID);
            }

        } else if (this.MODEL_TYPE == 11) {
            // For type 11 the stored URL field is used as the id parameter of a fixed remote image
            // address rather than as a host. PORT and the credentials are not used.
            URL_FULL_JPEG = "https://nexusapi.dropcam.com/get_image?width=400&uuid="
                    + URL;
            FLAG_MOTION = JPEG;
        } else if (this.MODEL_TYPE == 10) {
            // Type 10 gets no stream URL here; only FLAG_MOTION H264DVR marks it.
            FLAG_MOTION = H264DVR;
        }
    }

    /**
     * Same steps as the ID overload, but ID keeps its previous value (1 when called from the
     * constructor), since this record carries no id that is copied here.
     */
    public void get_one_camera(Camera one_camera) {
        BRAND = new Brand(one_camera.brand_id, one_camera.brand_name);
        MODEL_NAME = one_camera.model_name;
        NAME = one_camera.name;
        this.URL = one_camera.url;
        this.PORT = one_camera.port;
        Utils.Log("URL1", this.URL);
        Utils.Log("PORT1", PORT + "");
        this.USER = one_camera.username;
        this.PASS = one_camera.password;
        this.MODEL_ID = one_camera.model_id;
        this.USE_HTTPS = one_camera.use_https;
        this.MIRROR = one_camera.Mirror;
        this.INVERT_IMAGE = one_camera.InvertImage;
        this.INVERT_PAN = one_camera.InvertPan;
        this.INVERT_TILT = one_camera.InvertTilt;
        this.AUTO_START_AUDIO = one_camera.AutoStartAudio;
        this.CHANNEL = one_camera.Channel;
        this.MODEL_TYPE = one_camera.camera_type;

        if (this.MODEL_TYPE == 0) {
            Cursor cur;
            // Same three-step motion lookup as in the ID overload; see the comments there for the
            // columns and fallbacks.
            cur = Utils.dbHelper.get_motion(MODEL_ID);
            if (cur.getCount() == 0) {
                cur.close();
                cur = Utils.dbHelper.get_motion(one_camera.brand_id,
                        one_camera.model_name);
                Utils.Log("load camera infor", "by brand and model name");
                if (cur.moveToFirst()) {
                    this.MOTION_MJPEG = cur.getString(0);
                    this.MOTION_JPEG = cur.getString(1);
                    one_camera.model_id = cur.getInt(2);
                    one_camera.model_name = cur.getString(3);
                    // Saves the passed record, whose model id and name were just replaced with
                    // those of the matched row.
                    Utils.dbHelperCameraList.update_camera(one_camera);
                } else {
                    cur.close();
                    cur = Utils.dbHelper.get_all_model_motion(one_camera.brand_id);
                    if (cur.moveToFirst()) {
                        this.MOTION_MJPEG = cur.getString(0);
                        this.MOTION_JPEG = cur.getString(1);
                        one_camera.model_id = cur.getInt(2);
                        one_camera.model_name = cur.getString(3);
                        Utils.dbHelperCameraList.update_camera(one_camera);
                    }
                }
            } else {
                cur.moveToFirst();
                this.MOTION_JPEG = cur.getString(1);
                this.MOTION_MJPEG = cur.getString(0);
            }
            cur.close();

            // Same placeholder rules as above: replaced only with a non-empty USER, and both
            // values URI-encoded.
            if (MOTION_JPEG.contains("{username}")) {
                if (USER != null && !USER.equals("")) {
                    MOTION_JPEG = MOTION_JPEG.replace("{username}",
                            Uri.encode(USER));
                    MOTION_JPEG = MOTION_JPEG.replace("{password}",
                            Uri.encode(PASS));
                }
            }
            if (MOTION_MJPEG.contains("{username}")) {
                if (USER != null && !USER.equals("")) {
                    MOTION_MJPEG = MOTION_MJPEG.replace("{username}",
                            Uri.encode(USER));
                    MOTION_MJPEG = MOTION_MJPEG.replace("{password}",
                            Uri.encode(PASS));
                }
            }

            if (!MOTION_MJPEG.equals("") && !MOTION_JPEG.equals("")) {
                this.FLAG_MOTION = MJPEG_JPEG;
                this.URL_FULL_MJPEG = this.URL + ":" + this.PORT
                        + "/" + MOTION_MJPEG;
                this.URL_FULL_JPEG = this.URL + ":" + this.PORT + "/"
                        + MOTION_JPEG;

            } else if (!MOTION_MJPEG.equals("")) {
                this.FLAG_MOTION = MJPEG;
                this.URL_FULL_MJPEG = this.URL + ":" + this.PORT
                        + "/" + MOTION_MJPEG;
                this.URL_FULL_JPEG = "";
            } else {
                this.FLAG_MOTION = JPEG;
                this.URL_FULL_MJPEG = "";
                this.URL_FULL_JPEG = this.URL + ":" + this.PORT + "/"
                        + MOTION_JPEG;
            }
            Utils.Log("mjpeg", URL_FULL_MJPEG);

            // Same name test as above. The Foscam-HD case leaves AUDIO_ID at 0.
            if (MODEL_NAME.contains("FI98")
                    && !MODEL_NAME.contains("FI9820")) {
                IS_FOSCAM_HD = true;
            } else {
                AUDIO_ID = Utils.dbHelper.id_audio(this.MODEL_ID);
            }

        } else if (this.MODEL_TYPE == 11) {
            URL_FULL_JPEG = "https://nexusapi.dropcam.com/get_image?width=400&uuid="
                    + URL;
            FLAG_MOTION = JPEG;
        } else if (this.MODEL_TYPE == 10) {
            // No stream URL is built for type 10; only the flag marks it.
            FLAG_MOTION = H264DVR;
        }
    }

}
