package talbevan.com.ipcam.RSS;

/**
 * The date of the update feed.
 */
public class RSSDateItem {
	public String Date = "";
}
