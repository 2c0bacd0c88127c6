/*
 * Right-hand pane of the MultiSelect widget, listing the videos already picked. Each row inflates
 * item_video and is filled by VideoViewHolder.bindVideo, and a tap reports the row's position to
 * the ItemClickListener, which SelectFragment uses to return the video to the search list and
 * deselect it.
 */
package com.talmetro.videocutter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.adapter.VideoViewHolder;
import com.talmetro.videocutter.model.MediaItem;
import com.talmetro.videocutter.touch.ItemClickListener;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

public class PickedVideoAdapter extends BaseRightAdapter<MediaItem, VideoViewHolder> {
    private final Context context;
    private final ItemClickListener listener;

    PickedVideoAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MediaItem item = getItemAt(position);
        VideoViewHolder.bindVideo(context, holder, item);

        // The position is read when the row is tapped, not when it is bound, so it stays correct
        // after rows above it are added or removed without a rebind.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(itemView);
    }
}
