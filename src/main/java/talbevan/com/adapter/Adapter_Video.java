/*
 * Lists recorded video files from one folder, showing each file's name, last-modified time and a
 * small video thumbnail. An optional extra row, appended to the list at construction, acts as a
 * link to older videos and is styled apart from the file rows. Rows reuse their views through a
 * holder kept in the view's tag, so every bind must reset visibility, gravity and colour that the
 * other row kind may have changed. Each bind reads the file's timestamp and builds the thumbnail
 * from the file, so this work repeats whenever a row scrolls back into view.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import libs.ipcam.cameraapp.R;

public class Adapter_Video extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater = null;
    private ArrayList<String> list_video;
    /**
     * When true, the last entry of list_video is the link label rather than a file name.
     */
    private boolean have_old_videos = false;
    private File mfolder;
    private SimpleDateFormat format;

    public Adapter_Video(Context activity, String[] list, File mfolder) {
        super();
        mContext = activity;

        // Copying the array into a mutable list lets the second constructor append the link row
        // without touching the caller's array.
        this.list_video = new ArrayList<String>(Arrays.asList(list));
        this.mfolder = mfolder;
        format = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.getDefault());
    }

    public Adapter_Video(Context activity, String[] list, File mfolder, boolean have_old_video) {
        super();
        mContext = activity;

        this.list_video = new ArrayList<String>(Arrays.asList(list));
        this.mfolder = mfolder;
        format = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.getDefault());
        have_old_videos = have_old_video;
        // The label is appended after the file names, so it is always the final position; getView
        // relies on this to recognise it.
        if (have_old_videos) {
            String old_video = "Click here to view old videos";
            this.list_video.add(old_video);
        }

    }

    @Override
    public int getCount() {
        return list_video.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        inflater = LayoutInflater.from(mContext);
        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_list_video_new, null);

            holder = new ViewHolder();

            holder.txt_title = (TextView) convertView.findViewById(R.id.title);
            holder.txt_daycreat = (TextView) convertView.findViewById(R.id.datecreat);
            holder.list_image = (ImageView) convertView.findViewById(R.id.list_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txt_title.setText(list_video.get(position));

        // Only the final row can be the link row, and only when the flag is set; without the flag
        // the last row is an ordinary video.
        if (have_old_videos && position == getCount() - 1) {
            holder.txt_daycreat.setVisibility(View.GONE);
            holder.list_image.setVisibility(View.GONE);

            holder.txt_title.setGravity(Gravity.CENTER);
            holder.txt_title.setTextColor(Color.parseColor("#0099CC"));
        } else {
            // Visibility and style are restored here because a recycled view may have last been
            // used for the link row, which hid these views.
            holder.txt_daycreat.setVisibility(View.VISIBLE);
            holder.list_image.setVisibility(View.VISIBLE);

            holder.txt_title.setGravity(Gravity.LEFT);
            holder.txt_title.setTextColor(Color.parseColor("#375884"));

            // The file name from the list is joined to the folder path; if the file is missing,
            // lastModified returns 0 and the date shown is the epoch.
            File file = new File(mfolder.getAbsolutePath() + "/" + list_video.get(position));
            holder.txt_daycreat.setText(format.format(new Date(file.lastModified())));

            // MICRO_KIND asks for the smallest thumbnail size; if no frame can be extracted the
            // result is null, which leaves the image view empty.
            Bitmap thumbVideo = ThumbnailUtils.createVideoThumbnail(
                    mfolder.getAbsolutePath() + "/" + list_video.get(position), MediaStore.Video.Thumbnails.MICRO_KIND);
            holder.list_image.setImageBitmap(thumbVideo);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView txt_title;
        TextView txt_daycreat;
        ImageView list_image;
    }

}
