package talbevan.com.ipcam.util.purchased;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play store inventory: the items the user owns, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
