package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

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
	public RedirectHost(String target) throws Exception {
		server = bound(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
		server.createContext("/", ex -> {
			log.add(ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
			ex.getResponseHeaders().set("Location", target + ex.getRequestURI());
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.start();
	}

	/** Other stand-ins (and other test runs on this machine) use ports 80 and 443 too: waits for it. */
	static <T> T bound(Callable<T> create) throws Exception {
		for (int i = 0;; i++)
			try {
				return create.call();
			} catch (BindException e) {
				if (i == 150)
					throw e;
				Thread.sleep(200);
			}
	}

	public void stop() {
		server.stop(0);
	}
}
