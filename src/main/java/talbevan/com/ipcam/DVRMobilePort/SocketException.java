package talbevan.com.ipcam.DVRMobilePort;

/**
 * A failure of the DVR's connection; callers handle it apart from IOException.
 */
public class SocketException extends Exception {
	private static final long serialVersionUID = 1L;

	public SocketException(String message) {
		super(message);
	}

	public SocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
