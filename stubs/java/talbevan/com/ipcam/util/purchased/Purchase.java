package talbevan.com.ipcam.util.purchased;

/**
 * Stand-in for an owned Play store item.
 */
public class Purchase {
	private final String itemType;
	private final String sku;
	private final String developerPayload;

	/**
	 * Takes its fields directly, while the real Purchase parses them from purchase JSON.
	 */
	public Purchase(String itemType, String sku, String developerPayload) {
		this.itemType = itemType;
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getItemType() {
		return itemType;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
