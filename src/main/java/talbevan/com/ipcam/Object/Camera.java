package talbevan.com.ipcam.Object;

/**
 * One of the user's cameras, as stored in CameraListDatabase. id is the row id (0 until the
 * camera has been read from or written to the list database).
 */
public class Camera {
	public int id = 0;
	public int brand_id = 0;
	public String brand_name = "";
	/** -1 means no model chosen yet. */
	public int model_id = -1;
	public String model_name = "";
	public String name = "";
	public String url = "";
	public int port = 0;
	public String username = "";
	public String password = "";
	/** 0 = http, 1 = https */
	public int use_https = 0;
	public int Mirror = 0;
	public int InvertImage = 0;
	public int InvertPan = 0;
	public int InvertTilt = 0;
	public int AutoStartAudio = 0;
	public int Channel = 0;
	/** 0 = MJPEG/JPEG camera, 10 = DVR, 11 = Dropcam */
	public int camera_type = 0;
	/** Thumbnail file name without folder and ".jpg"; "" means none. Never null. */
	public String thumb = "";

	public Camera() {
	}

	public Camera(Brand brand) {
		this();
		brand_id = brand.id;
		brand_name = brand.name;
	}
}
