/*
 * Binds camera rows to list items by filling a reused row layout with each camera's name, model, a
 * thumbnail and a gallery marker. Views are created once per row and cached through a holder
 * stored in the view's tag, so recycled rows skip the layout lookups. Thumbnails are loaded from
 * the thumbnail folder on every bind, with a placeholder image when none is recorded or the file
 * fails to decode.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import talbevan.com.ipcam.Object.Item_Camera;
import talbevan.com.ipcam.util.FileUtils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class Adapter_Item_Camera extends ArrayAdapter<Item_Camera> {
	private LayoutInflater mInflater;
	private int img_gallery = R.drawable.ingallery;
	private int img_nopic = R.drawable.cameralist_nopic;

	public Adapter_Item_Camera(Context context, int resource,
			ArrayList<Item_Camera> objects) {
		super(context, resource, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item_Camera rowData = getItem(position);
		if (convertView == null) {
			// A fresh row is inflated only when no recycled view is offered; its holder goes into
			// the tag so the cast below works for both new and recycled rows.
			convertView = mInflater.inflate(R.layout.item_list_camera_new, null);
			ViewHolderItemCamera holder = new ViewHolderItemCamera(convertView);
			convertView.setTag(holder);
		}
		ViewHolderItemCamera holder = (ViewHolderItemCamera) convertView.getTag();
		TextView name = holder.get_TextName();
		TextView model = holder.get_TextModel();

		ImageView thumb = holder.get_imgthumb();
		ImageView ingallery = holder.get_imggallery();

		name.setText(rowData.mName);
		model.setText(rowData.mModel);

		// An empty thumb name means no snapshot was saved, so no file lookup is made. For example,
		// a thumb "cam1" resolves to the thumb folder plus "/cam1.jpg".
		if (!rowData.mThumb.equals("")) {
			String path = FileUtils.get_thumb_folder() + "/" + rowData.mThumb + ".jpg";
			Bitmap bm = BitmapFactory.decodeFile(path);
			// decodeFile yields null for a missing or unreadable file, which falls back to the
			// same placeholder.
			if (bm != null)
				thumb.setImageBitmap(bm);
			else
				thumb.setImageResource(img_nopic);
		} else
			thumb.setImageResource(img_nopic);

		// Clearing the image matters because a recycled row may still show the marker from a
		// camera that was in the gallery.
		if (rowData.mInGallery)
			ingallery.setImageResource(img_gallery);
		else
			ingallery.setImageBitmap(null);
		return convertView;
	}

}
