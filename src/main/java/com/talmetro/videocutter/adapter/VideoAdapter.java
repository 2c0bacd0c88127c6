/*
 * Shows media items as rows with thumbnail, title and size, puts a native ad into every fifth row,
 * and forwards row taps to an ItemClickListener. It keeps the shown list, which is the list passed
 * to the constructor, and a full copy in allItems that filter rebuilds the shown list from. Row
 * content is bound through VideoViewHolder.bindVideo. Ad rows use an AdViewHolder subclass, so
 * they get both the item and the ad.
 */
package com.talmetro.videocutter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdManager;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.model.MediaItem;
import com.talmetro.videocutter.touch.ItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

    private final Context context;
    private List<MediaItem> items;
    /**
     * Fetched once at construction; an empty list leaves ad rows showing only their item.
     */
    private List<UnifiedNativeAd> nativeAds;
    /**
     * Unfiltered copy that filter draws from; the add and remove methods update it alongside
     * items.
     */
    private List<MediaItem> allItems;
    private ItemClickListener clickListener;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_AD = 1;

    public VideoAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
        allItems = new ArrayList<>();
        allItems.addAll(items);
        nativeAds = NativeAdManager.getInstance().getAds();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // Every fifth position uses the layout with an ad slot.
    @Override
    public int getItemViewType(int position) {
        // Position 0 counts, so rows 0, 5 and 10 use the ad layout.
        if (position % 5 == 0) {
            return VIEW_TYPE_AD;
        }

        return VIEW_TYPE_ITEM;
    }

    /**
     * Removes by index from the shown list, then the same object from the full list; nothing is
     * notified here.
     */
    public void removeItemAt(int index) {
        MediaItem item = items.remove(index);
        allItems.remove(item);
    }

    @Override
    public void onBindViewHolder(final @NonNull VideoViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder makes an AdViewHolder for this type. Ads
        // cycle: position 5 with 2 ads takes ad 5 % 2 = 1.
        if (getItemViewType(position) == VIEW_TYPE_AD && !this.nativeAds.isEmpty()) {
            UnifiedNativeAd nad = nativeAds.get(position % nativeAds.size());
            populateNativeAd(nad, ((AdViewHolder) holder).adView);
        }

        // Ad rows reach this line too, so their layout must also carry the item views.
        VideoViewHolder.bindVideo(context, holder, items.get(position));

        holder.itemView.setOnClickListener(view -> {
            if (clickListener != null) {
                // The position is read when tapped, since the row may have moved after binding.
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public @NonNull
    VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The ad layout gets an AdViewHolder, which is also a VideoViewHolder, so bindVideo works
        // on it.
        if (viewType == VIEW_TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_ads, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(view);
        }
    }

    class AdViewHolder extends VideoViewHolder {
        UnifiedNativeAdView adView;

        AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);
        }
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
     * A lone space is ignored. Any other text rebuilds the shown list from allItems by
     * case-insensitive substring, so "" restores every item and a null title matches only empty
     * text.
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
     * Replaces only the full list; the shown list changes on the next filter call.
     */
    public void setItems(List<? extends MediaItem> items) {
        allItems.clear();
        allItems.addAll(items);
    }

    /**
     * Adds to both lists and re-sorts them by MediaItem's natural order; no notify call is made.
     */
    public void addItem(MediaItem mediaInfo) {
        items.add(mediaInfo);
        allItems.add(mediaInfo);

        Collections.sort(items);
        Collections.sort(allItems);
    }

    /**
     * Registers each asset view with the ad view, fills it, and hides assets the ad lacks.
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

        // INVISIBLE keeps the icon's space so the row does not shift.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // A rating replaces the advertiser line; without a rating, the advertiser shows if
        // present.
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

        // Attached after all asset views are registered and filled.
        adView.setNativeAd(nativeAd);
    }
}
