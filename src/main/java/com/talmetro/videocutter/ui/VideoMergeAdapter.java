/*
 * Lists the videos to merge with their titles and formatted sizes, and applies drag and swipe
 * gestures to the list it was given. It works on the caller's list object directly, so
 * MergeFragment's merge order and contents follow every move and dismissal. Touching a row's
 * handle asks the DragStartListener to begin a drag; the ItemTouchHelper callback then reports
 * moves and swipes back through ItemTouchListener.
 */
package com.talmetro.videocutter.ui;

import androidx.core.view.MotionEventCompat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.model.MediaInfo;
import com.talmetro.videocutter.model.MediaItem;
import com.talmetro.videocutter.util.FfmpegUtils;
import com.talmetro.videocutter.touch.ItemStateListener;
import com.talmetro.videocutter.touch.ItemTouchListener;

import java.util.Collections;
import java.util.List;

public class VideoMergeAdapter extends RecyclerView.Adapter<VideoMergeAdapter.MergeViewHolder> implements ItemTouchListener {
    private final DragStartListener listener;
    /**
     * Not copied: MergeFragment shares this same instance and merges from it.
     */
    private List<MediaItem> items;

    VideoMergeAdapter(List<MediaItem> items, DragStartListener listener) {
        this.listener = listener;
        this.items = items;
    }

    @NonNull
    @Override
    public MergeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_drag_drop, parent, false);

        return new MergeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MergeViewHolder holder, int position) {
        MediaInfo item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.sizeText.setText(FfmpegUtils.formatSize(item.getSize()));

        // Start a drag whenever the handle view is touched
        holder.handle.setOnTouchListener((v, event) -> {
            // Only the first press starts a drag; returning false leaves the touch for other
            // handlers.
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                listener.onDragStart(holder);
            }
            return false;
        });
    }

    @Override
    public void onItemDismiss(int position) {
        // Removing the row from the shared list leaves it out of the merge; notifyItemRemoved
        // animates only that row.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps rather than moving with remove and insert: from 0 to 1 in [A, B, C] gives [B, A,
        // C].
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Lets the adapter ask its host to start a drag without holding the ItemTouchHelper itself.
     */
    public interface DragStartListener {
        void onDragStart(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * View holder that implements {@link ItemStateListener} and has a
     * "handle" view that initiates a drag event when touched.
     */
    public static class MergeViewHolder extends RecyclerView.ViewHolder implements ItemStateListener {
        public final TextView title;
        public final TextView sizeText;
        final ImageView handle;

        MergeViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            sizeText = view.findViewById(R.id.size);
            handle = view.findViewById(R.id.handle);
        }

        @Override
        public void onItemSelected() {
            // Light grey marks the row during a drag or swipe; onItemClear makes it transparent
            // again when the gesture ends.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
