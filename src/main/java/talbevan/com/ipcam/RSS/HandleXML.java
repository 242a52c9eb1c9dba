package talbevan.com.ipcam.RSS;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the update feed at a URL: one Camera element per model, whose child tags are named like
 * RSSItem's fields.
 */
public class HandleXML {
	private final String url;

	public HandleXML(String url) {
		this.url = url;
	}

	/** Opens the URL for reading; IOException when it can't be reached or answers an error. */
	static InputStream open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		return con.getInputStream();
	}

	public ArrayList<RSSItem> loadXmlFromNetwork() throws XmlPullParserException, IOException {
		ArrayList<RSSItem> list = new ArrayList<RSSItem>();
		InputStream in = open(url);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			RSSItem item = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				if (parser.getName().equals("Camera")) {
					item = new RSSItem();
					list.add(item);
				} else if (item != null) {
					try {
						RSSItem.class.getField(parser.getName()).set(item, parser.nextText());
					} catch (NoSuchFieldException | IllegalAccessException ignored) {
						// a tag the app does not keep
					}
				}
			}
		} finally {
			in.close();
		}
		return list;
	}
}
