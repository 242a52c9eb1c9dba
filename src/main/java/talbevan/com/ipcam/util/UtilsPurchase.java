/*
 * Holds purchase settings filled in by Utils.Init_App. Init_purchased copies the SKU into the
 * single slot of SKUS_PAID, set_key stores the key, which is empty until then, and both log
 * helpers go through Utils.Log.
 */
package talbevan.com.ipcam.util;

public class UtilsPurchase {
	public static String SKU_IPCAM;
	/*
	 * variable for paid version
	 */
	public static String[] SKUS_PAID = new String[1];
	public static String base64EncodedPublicKey = "";
	
	public static final int RC_REQUEST = 10001;
	
	public static void Init_purchased(String sku){
		SKU_IPCAM = sku;
		SKUS_PAID[0] = SKU_IPCAM;
	}
	public static void set_key(String key){
		base64EncodedPublicKey = key;
	}
	
	public static void print_log(String TAG,String mesage){
		Utils.Log(TAG, mesage);
	}
	public static void print_error_log(String TAG,String mesage){
		Utils.Log(TAG, mesage);
	}
}
