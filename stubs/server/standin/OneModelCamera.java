package standin;

/**
 * Stand-in for a camera of one model as a network scan meets it: on a StandInCamera, only that
 * model's MJPEG stream path and JPEG snapshot path (path and query exactly as the camera takes
 * them) answer, to the right credentials, with an endless stream and a picture; every other path
 * answers 404.
 */
public class OneModelCamera {

	/** mjpeg and jpeg: "/path?query"; null when the model has none. */
	public static void play(StandInCamera cam, String mjpeg, String jpeg) {
		cam.handle("/", ex -> StandInCamera.send(ex, 404, "text/plain", new byte[0]));
		serve(cam, mjpeg, true);
		serve(cam, jpeg, false);
	}

	private static void serve(StandInCamera cam, String uri, boolean stream) {
		if (uri == null)
			return;
		cam.handle(uri.split("\\?")[0], ex -> {
			if (!ex.getRequestURI().toString().equals(uri))
				StandInCamera.send(ex, 404, "text/plain", new byte[0]);
			else if (!cam.authorized(ex))
				return;
			else if (!stream)
				StandInCamera.send(ex, 200, "image/jpeg", StandInCamera.jpeg(cam.nextFrame(320, 240)));
			else
				cam.streamMjpeg(ex, 320, 240);
		});
	}
}
