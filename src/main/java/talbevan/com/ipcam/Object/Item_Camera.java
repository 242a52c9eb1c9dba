package talbevan.com.ipcam.Object;

/**
 * One row of the manage-cameras list.
 */
public class Item_Camera {
	public int mId;
	public String mName = "";
	public String mModel = "";
	/** Thumbnail file name; "" means none. Never null. */
	public String mThumb = "";
	/** True when the camera is shown in a grid slot. */
	public boolean mInGallery;
}
