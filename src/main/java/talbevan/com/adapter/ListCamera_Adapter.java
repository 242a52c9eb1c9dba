/*
 * Lists camera entries by name and adds a final "Add New Camera" row that is styled as a centred
 * button. The constructor appends that row to the list it is given, so the caller's list itself
 * gains the extra entry. Each ordinary row is checked against the camera database helper in Utils,
 * and cameras it reports as already added are shown in a lighter grey.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import talbevan.com.ipcam.Object.Camera_for_list;
import talbevan.com.ipcam.util.Utils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class ListCamera_Adapter extends BaseAdapter {
    private ArrayList<Camera_for_list> items;
    private LayoutInflater mInflater;

    public ListCamera_Adapter(ArrayList<Camera_for_list> objects, Context context) {
        items = objects;
        // Building a second adapter over the same list would append a second "Add New Camera"
        // entry, since the list is used directly and not copied.
        items.add(new Camera_for_list(0, "Add New Camera"));
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever entries are inserted before a
        // row.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listcamera_simple, null);

            ViewHolder holder = new ViewHolder();

            holder.rowText = (TextView) convertView.findViewById(R.id.rowtext);

            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.rowText.setText(items.get(position).Cameraname);

        // The appended entry is always last, so the final position gets the button styling.
        if (position == getCount() - 1) {
            holder.rowText.setTextColor(Color.parseColor("#FFFFFF"));
            holder.rowText.setBackgroundColor(Color.parseColor("#0099CC"));
            holder.rowText.setGravity(Gravity.CENTER);
        } else {
            // Each row sets all three properties in every branch, so a recycled view never keeps
            // colours or gravity from the row it last showed.
            if (Utils.dbHelperCameraList.is_added(items.get(position).IdCamera)) {
                holder.rowText.setTextColor(Color.parseColor("#cfcfcf"));
                holder.rowText.setBackgroundColor(Color.parseColor("#FFFFFF"));
                holder.rowText.setGravity(Gravity.LEFT);
            } else {
                holder.rowText.setTextColor(Color.parseColor("#242424"));
                holder.rowText.setBackgroundColor(Color.parseColor("#FFFFFF"));
                holder.rowText.setGravity(Gravity.LEFT);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView rowText;
    }
}
