package talbevan.com.ipcam.util.purchased;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the Play in-app billing helper. There is no store here: setup succeeds, the
 * inventory holds no purchase, and every purchase flow ends in failure, so the app stays unpaid.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private boolean disposed = false;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	/**
	 * Answers at once on the caller's thread with an empty inventory, while the real helper
	 * queries the store in the background.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		if (!disposed)
			listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."),
					new Inventory());
	}

	public boolean subscriptionsSupported() {
		return true;
	}

	/**
	 * The real helper starts the store's buy screen; this one reports ITEM_UNAVAILABLE at once and
	 * passes no purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new IabResult(IabResult.ITEM_UNAVAILABLE, "No store to buy " + sku + " from."),
				null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
	}
}
