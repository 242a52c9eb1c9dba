/*
 * Holds one model's feed values as strings. HandleXML sets each field by reflection from the tag
 * of the same name, so a field's name must equal its tag and tags without a field are dropped.
 */
package talbevan.com.ipcam.RSS;

/**
 * One model entry of the update feed. Each field is named exactly like its feed tag and like the
 * model table's column of the same name.
 */
public class RSSItem {
	public String Brand = "";
	public String Name = "";
	/**
	 * Numeric values stay strings and default to "0" rather than "", so a feed entry lacking the
	 * tag still has numeric text.
	 */
	public String Type = "0";
	public String MJPEG = "";
	public String JPEG = "";
	public String AudioID = "0";
	public String AudioURL = "";
	public String AudioCodec = "0";
	public String ForceUpdate = "0";

	/**
	 * These command names match CameraControl's fields, which are filled from the model table by
	 * column name.
	 */
	public String UP = "";
	public String DOWN = "";
	public String LEFT = "";
	public String RIGHT = "";
	public String STOP = "";
	public String ZOOMIN = "";
	public String ZOOMOUT = "";
	public String ZOOMSTOP = "";
	public String HOME = "";
	public String PRESET1 = "";
	public String PRESET2 = "";
	public String PRESET3 = "";
	public String PRESET4 = "";
	public String PRESET5 = "";
	public String PRESET6 = "";
	public String PRESET7 = "";
	public String PRESET8 = "";
	public String SETPRESET1 = "";
	public String SETPRESET2 = "";
	public String SETPRESET3 = "";
	public String SETPRESET4 = "";
	public String SETPRESET5 = "";
	public String SETPRESET6 = "";
	public String SETPRESET7 = "";
	public String SETPRESET8 = "";
	public String ADDPRESET = "";
	public String FOCUSAUTO = "";
	public String FOCUSPLUS = "";
	public String FOCUSMINUS = "";
	public String BRIGHTPLUS = "";
	public String BRIGHTMINUS = "";
	public String LIGHTON = "";
	public String LIGHTOFF = "";
	public String SCANHO = "";
	public String SCANVE = "";
	/**
	 * Name and command pairs: CameraControl lists a pair under More only when both are non-empty.
	 */
	public String CUSTOM_1NAME = "";
	public String CUSTOM_1 = "";
	public String CUSTOM_2NAME = "";
	public String CUSTOM_2 = "";
	public String CUSTOM_3NAME = "";
	public String CUSTOM_3 = "";
	public String CUSTOM_4NAME = "";
	public String CUSTOM_4 = "";
}
