package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the dynamic-DNS address of a camera (cam.easyn.hk and camera.example.com, mapped to
 * this machine in stubs/hosts): HTTP on port 80 that redirects every request to where the camera
 * really is.
 */
public class RedirectHost {
	/** Host and path of every request, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	/** Redirects to target ("http://host:port") followed by the request's path. */
	public RedirectHost(String target) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", ex -> {
			log.add(ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
			ex.getResponseHeaders().set("Location", target + ex.getRequestURI());
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
