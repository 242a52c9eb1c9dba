/*
 * Looks up the four views of one camera-list row once, in the constructor, and hands them out
 * through getters so an adapter can refill the row without searching the view tree again.
 */
package talbevan.com.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import libs.ipcam.cameraapp.R;

/**
 * The views of one row of the camera list.
 */
public class ViewHolderItemCamera {
	private final TextView text_name;
	private final TextView text_model;
	private final ImageView img_thumb;
	private final ImageView img_gallery;

	/**
	 * row must be inflated from a layout holding these four ids; for an id it lacks, findViewById
	 * gives null and that getter returns null.
	 */
	public ViewHolderItemCamera(View row) {
		text_name = (TextView) row.findViewById(R.id.cameralist_txtnamecamera);
		text_model = (TextView) row.findViewById(R.id.cameralist_txtmodel);
		img_thumb = (ImageView) row.findViewById(R.id.cameralist_img_thumbnail);
		img_gallery = (ImageView) row.findViewById(R.id.cameralist_img_ingallery);
	}

	public TextView get_TextName() {
		return text_name;
	}

	public TextView get_TextModel() {
		return text_model;
	}

	public ImageView get_imgthumb() {
		return img_thumb;
	}

	public ImageView get_imggallery() {
		return img_gallery;
	}
}
