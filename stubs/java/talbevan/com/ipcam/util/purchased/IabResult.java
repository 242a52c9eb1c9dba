package talbevan.com.ipcam.util.purchased;

/**
 * Stand-in for the Play billing helper's result: a response code and its message.
 */
public class IabResult {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int ITEM_UNAVAILABLE = 4;

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
