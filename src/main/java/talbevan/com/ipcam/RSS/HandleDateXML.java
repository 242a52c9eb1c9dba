/*
 * Downloads the feed through HandleXML.open and walks it with a pull parser up to the first Date
 * start tag, keeps that element's text and stops. The stream is closed even when parsing throws.
 */
package talbevan.com.ipcam.RSS;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the date of the update feed at a URL: the text of its first Date element.
 */
public class HandleDateXML {
	private final String url;

	public HandleDateXML(String url) {
		this.url = url;
	}

	public RSSDateItem loadXmlFromNetwork() throws XmlPullParserException, IOException {
		RSSDateItem item = new RSSDateItem();
		InputStream in = HandleXML.open(url);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			// With no Date element the loop runs to the end of the document and the item keeps its
			// "" default.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("Date")) {
					item.Date = parser.nextText();
					break;
				}
			}
		} finally {
			in.close();
		}
		return item;
	}
}
