package talbevan.com.cachebitmap;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the last frame of each camera view under its key ("LIST_<id>", "FULL_<id>", "TEST").
 */
public class MemoryCache {
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public MemoryCache() {
	}

	public synchronized Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	/**
	 * Stores a decoded frame. A null frame is a failed read: nothing is stored and false is
	 * returned.
	 */
	public synchronized boolean putBitmap(String key, Bitmap bitmap) {
		if (bitmap == null)
			return false;
		cache.put(key, bitmap);
		return true;
	}

	public synchronized void put(String key, Bitmap bitmap) {
		putBitmap(key, bitmap);
	}

	public synchronized void remove(String key) {
		cache.remove(key);
	}
}
