package talbevan.com.ipcam.RSS;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the update feed at a URL.
 */
public class HandleXML {
	private final String url;

	public HandleXML(String url) {
		this.url = url;
	}

	// [settings]
	public java.util.ArrayList<RSSItem> loadXmlFromNetwork() throws XmlPullParserException, IOException { throw new UnsupportedOperationException("[settings]"); }
}
