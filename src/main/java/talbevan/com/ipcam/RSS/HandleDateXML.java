package talbevan.com.ipcam.RSS;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the update feed at a URL.
 */
public class HandleDateXML {
	private final String url;

	public HandleDateXML(String url) {
		this.url = url;
	}

	// [settings]
	public RSSDateItem loadXmlFromNetwork() throws XmlPullParserException, IOException { throw new UnsupportedOperationException("[settings]"); }
}
