/*
 * Holds the views of one media row and offers static binders that fill them from a MediaItem, so
 * adapters using this layout can share the binding.
 */
package com.talmetro.videocutter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.model.MediaItem;
import com.talmetro.videocutter.util.FfmpegUtils;

import java.io.File;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView size;
    public ImageView thumbnail;
    public CheckBox checkBox;

    public VideoViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        size = view.findViewById(R.id.size);
        thumbnail = view.findViewById(R.id.thumbnail);
        checkBox = view.findViewById(R.id.checkbox);
    }

    /**
     * Sets the title and the formatted size, then has Glide load the thumbnail from the item's
     * file path, center-cropped. Neither binder touches the checkbox.
     */
    public static void bindVideo(Context context, VideoViewHolder holder, MediaItem item) {
        holder.title.setText(item.getTitle());
        holder.size.setText(FfmpegUtils.formatSize(item.getSize()));

        Glide.with(context)
                .load(Uri.fromFile(new File(item.getPath())))
                .centerCrop()
                .into(holder.thumbnail);
    }

    /**
     * Same text binding as bindVideo, without the thumbnail load.
     */
    public static void bindTitleAndSize(VideoViewHolder holder, MediaItem item) {
        holder.title.setText(item.getTitle());
        holder.size.setText(FfmpegUtils.formatSize(item.getSize()));
    }
}
