package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the driver-update site camera-updates.example (stubs/hosts points the name here):
 * HTTP on port 80, answering from a feed file (stubs/server/feed.xml) IPcam/camera.aspx with its
 * Camera rows and IPcam/CameraBrand.aspx with its Date of a brand; ?brand= keeps that brand's only.
 */
public class UpdateFeed {
	/** The feed file, read at each request. */
	public volatile File file;
	/** Milliseconds each answer waits before it is sent. */
	public volatile int delay = 0;
	/** Request path and query of every request, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public UpdateFeed(File file) throws IOException {
		this.file = file;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/IPcam/", ex -> {
			try {
				answer(ex);
			} catch (Exception e) {
				StandInCamera.send(ex, 500, "text/plain", new byte[0]);
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	private void answer(HttpExchange ex) throws Exception {
		log.add(ex.getRequestURI().toString());
		Thread.sleep(delay);
		String page = ex.getRequestURI().getPath(), brand = StandInCamera.query(ex).get("brand");
		boolean dates = page.equals("/IPcam/CameraBrand.aspx");
		if (!dates && !page.equals("/IPcam/camera.aspx")) {
			StandInCamera.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getElementsByTagName(dates ? "Date" : "Camera");
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Feed>\n");
		for (int i = 0; i < rows.getLength(); i++) {
			Element row = (Element) rows.item(i);
			String rowBrand = dates ? row.getAttribute("Brand")
					: row.getElementsByTagName("Brand").item(0).getTextContent().trim();
			if (brand != null && !brand.equalsIgnoreCase(rowBrand))
				continue;
			if (dates) {
				out.append("<Brand><Name>").append(esc(rowBrand)).append("</Name><Date>")
						.append(esc(row.getTextContent().trim())).append("</Date></Brand>\n");
				continue;
			}
			out.append("<Camera>");
			for (Node n = row.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					out.append('<').append(n.getNodeName()).append('>').append(esc(n.getTextContent()))
							.append("</").append(n.getNodeName()).append('>');
			out.append("</Camera>\n");
		}
		StandInCamera.send(ex, 200, "text/xml", out.append("</Feed>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void stop() {
		server.stop(0);
	}
}
