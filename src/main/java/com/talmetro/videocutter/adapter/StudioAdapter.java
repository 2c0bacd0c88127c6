/*
 * Shows a list of media items with thumbnail, title and size, mixes in native ads, and supports
 * multi-selection. Two lists back it: items, the shown and possibly filtered list, which is the
 * very list passed to the constructor, and allItems, a full copy that filter rebuilds items from.
 * Every fifth position, starting at 0, is inflated with the ad layout and gets an ad from the
 * shared NativeAdManager pool besides its item. A long press starts selection mode. While any item
 * is selected, rows show a checkbox instead of the more button, and taps toggle selection and go
 * to the SelectionListener instead of the ItemClickListener.
 */
package com.talmetro.videocutter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.model.MediaItem;
import com.talmetro.videocutter.util.FfmpegUtils;
import com.talmetro.videocutter.touch.ItemClickListener;
import com.talmetro.videocutter.touch.SelectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class StudioAdapter extends RecyclerView.Adapter<StudioAdapter.StudioViewHolder> {

    private ItemClickListener clickListener;
    private final Context context;
    /**
     * The list on screen. It is the caller's own list object, so filter and the remove methods
     * change the caller's list too.
     */
    private List<MediaItem> items;
    /**
     * Selected items in the order they were picked; a non-empty list is what puts every row into
     * selection mode.
     */
    private List<MediaItem> selectedItems;
    /**
     * Ads are fetched once at construction; with an empty list, ad rows show only their item.
     */
    private List<UnifiedNativeAd> nativeAds;
    /**
     * Unfiltered copy that filter draws from; the add and remove methods keep it in step with
     * items.
     */
    private List<MediaItem> allItems;
    private SelectionListener selectionListener;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_AD = 1;

    public StudioAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
        allItems = new ArrayList<>();
        allItems.addAll(items);
        selectedItems = new ArrayList<>();
        nativeAds = NativeAdManager.getInstance().getAds();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // Every fifth position uses the layout with an ad slot.
    @Override
    public int getItemViewType(int position) {
        // Positions 0, 5 and 10 give ad rows, so 12 items have 3 ad rows.
        if (position % 5 == 0) {
            return VIEW_TYPE_AD;
        }

        return VIEW_TYPE_ITEM;
    }

    /**
     * Resets the flag on each item in the shown list but starts no rebind, so rows keep their
     * checkboxes until the adapter is notified.
     */
    public void clearSelection() {
        selectedItems.clear();

        for (MediaItem item : items) {
            item.selected = false;
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller alter the
     * selection state.
     */
    public List<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Removes by index from the shown list, then the same object from the full list; no notify
     * call is made here.
     */
    public void removeItemAt(int index) {
        MediaItem item = items.remove(index);
        allItems.remove(item);
    }

    @Override
    public void onBindViewHolder(@NonNull final StudioViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds an AdViewHolder for this view type. Ads
        // cycle through the pool: position 10 with 3 ads takes ad 10 % 3 = 1.
        if (getItemViewType(position) == VIEW_TYPE_AD && !nativeAds.isEmpty()) {
            UnifiedNativeAd nad = nativeAds.get(position % nativeAds.size());
            populateNativeAd(nad, ((AdViewHolder) holder).adView);
        }

        // Ad rows fall through to here and are bound as item rows too, so the ad layout also
        // carries the item views.
        MediaItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.size.setText(FfmpegUtils.formatSize(item.getSize()));

        // Selection mode is derived from the count alone, so a rebind after the count crosses zero
        // switches the row between checkbox and more button.
        if (getSelectedCount() > 0) {
            holder.moreButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.selected);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }

        Glide.with(context)
                .load(Uri.fromFile(new File(item.getPath())))
                .centerCrop()
                .into(holder.thumbnail);

        holder.itemView.setOnClickListener(view -> {
            // The position is read at click time rather than captured at bind time, since rows may
            // have moved since they were bound.
            int adapterPosition = holder.getAdapterPosition();

            // In selection mode a tap toggles the item only when a selection listener is set;
            // without one the tap does nothing.
            if (getSelectedCount() > 0) {
                if (selectionListener != null) {
                    toggleSelection(holder, adapterPosition);
                    selectionListener.onSelectionChanged(adapterPosition);
                }
            } else {
                if (clickListener != null) {
                    clickListener.onItemClick(adapterPosition);
                }
            }
        });

        // A long press toggles even outside selection mode, which is how selection starts;
        // returning true consumes the press so no tap follows it.
        holder.itemView.setOnLongClickListener(view -> {
            if (selectionListener != null) {
                toggleSelection(holder, holder.getAdapterPosition());
                selectionListener.onSelectionChanged(holder.getAdapterPosition());
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }

            return false;
        });

        holder.moreButton.setOnClickListener(view -> {
            if (selectionListener != null) {
                selectionListener.onMoreClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    @NonNull
    public StudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad rows get an AdViewHolder, which is also a StudioViewHolder, so both view types share
        // the item binding.
        if (viewType == VIEW_TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_studio_ads, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_studio, parent, false);
            return new StudioViewHolder(view);
        }
    }

    /**
     * Holder for ad rows: the item views from the parent class plus the native ad container.
     */
    class AdViewHolder extends StudioViewHolder {
        UnifiedNativeAdView adView;

        AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);
        }
    }

    public class StudioViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView size;
        ImageView thumbnail;
        CheckBox checkBox;
        ImageView moreButton;

        StudioViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            size = view.findViewById(R.id.size);
            thumbnail = view.findViewById(R.id.thumbnail);
            moreButton = view.findViewById(R.id.btn_more);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }

    /**
     * Flips the flag and the list membership together so that selectedItems and item.selected stay
     * in agreement.
     */
    private void toggleSelection(StudioViewHolder holder, int position) {
        MediaItem item = items.get(position);

        if (item.selected) {
            selectedItems.remove(item);
            item.selected = false;
        } else {
            item.selected = true;
            selectedItems.add(item);
        }

        holder.checkBox.setChecked(item.selected);

        // Rebind all rows when selection mode starts or ends.
        if (holder.checkBox.getVisibility() != View.VISIBLE) {
            // Example: with nothing selected the checkbox is GONE, so the first long press selects
            // one item and rebinds every row to show checkboxes.
            notifyDataSetChanged();
        }

        // Unselecting the last item drops the count to 0, and this rebind brings back the more
        // button on every row.
        if (getSelectedCount() == 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the given items into the existing list. The items' selected flags are left as they
     * are and no rebind happens.
     */
    public void setSelectedItems(List<MediaItem> selectedItems) {
        this.selectedItems.clear();
        this.selectedItems.addAll(selectedItems);
    }

    public void removeItem(MediaItem mediaInfo) {
        items.remove(mediaInfo);
        allItems.remove(mediaInfo);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A lone space is ignored and leaves the list unchanged. Any other text rebuilds the shown
     * list from allItems by case-insensitive substring match, so an empty string restores every
     * item; a null title counts as empty.
     */
    public void filter(String text) {
        if (text.equals(" ")) {
            return;
        }

        items.clear();
        text = text.toLowerCase();

        for (MediaItem item : allItems) {
            if (Objects.toString(item.getTitle(), "").toLowerCase().contains(text)) {
                items.add(item);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces only the full list; the shown list keeps its contents until the next filter call.
     */
    public void setItems(List<MediaItem> items) {
        allItems.clear();
        allItems.addAll(items);
    }

    /**
     * Adds to both lists and re-sorts each by MediaItem's natural order; no notify call is made
     * here.
     */
    public void addItem(MediaItem mediaInfo) {
        items.add(mediaInfo);
        allItems.add(mediaInfo);

        Collections.sort(items);
        Collections.sort(allItems);
    }

    /**
     * Binds one ad into an ad row: each asset view is registered with the ad view, filled, and
     * hidden when the ad lacks that asset.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE keeps the icon's space, so the row layout does not shift.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Rating and advertiser take turns. A rating is shown and hides the advertiser; without a
        // rating, the advertiser shows if the ad has one.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        // Attached only after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }
}
