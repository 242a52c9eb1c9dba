package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a pan/tilt camera's control side: its PTZ and other CGI commands, and the
 * DCS-5300's main.html page whose preset select list names the camera's presets, one option per
 * line. Every command is answered after the user and password check; a POSTed form is logged as
 * "POST path?form" after the request line the camera logs.
 */
public class PtzCamera {
	public final List<String> presets = new ArrayList<String>();

	public PtzCamera(StandInCamera cam, String... cgiPaths) {
		for (String path : cgiPaths)
			cam.handle(path, ex -> {
				if (ex.getRequestMethod().equals("POST"))
					cam.log.add("POST " + ex.getRequestURI().getPath() + "?" + read(ex.getRequestBody()));
				if (cam.authorized(ex))
					StandInCamera.sendText(ex, "OK\n");
			});
		cam.handle("/main.html", ex -> {
			if (!cam.authorized(ex))
				return;
			StringBuilder page = new StringBuilder("<html><body><form>\n<select name=\"preset\">\n<option value=\"\">Select one\n");
			for (String name : presets)
				page.append("<option value=\"").append(name).append("\">").append(name).append('\n');
			StandInCamera.send(ex, 200, "text/html", page.append("</select>\n</form></body></html>\n").toString()
					.getBytes(StandardCharsets.UTF_8));
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}
}
