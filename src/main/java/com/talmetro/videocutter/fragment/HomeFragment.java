/*
 * Home screen with a toolbar menu, four tiles and a native ad. Tapping the cutter, merger or
 * studio tile swaps this fragment out of main_layout on the back stack, and the last tile opens
 * the store. In onViewCreated, adView is found and then loadNativeAd asks for two ads. Each ad
 * that arrives is stored in the shared NativeAdManager, and the first one fills adView. onResume
 * fills adView again from the manager's index 0, so an ad loaded earlier reappears when the user
 * comes back from another screen.
 */
package com.talmetro.videocutter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bsoft.core.NativeAdManager;
import com.bsoft.core.StoreUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.MainActivity;
import com.talmetro.videocutter.cutter.VideoListFragment;
import com.talmetro.videocutter.ui.SelectFragment;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Ad container found in onViewCreated; both the load callback and onResume fill it through
     * populateAdView.
     */
    private UnifiedNativeAdView adView;

    private void setupClickListeners(View rootView) {
        rootView.findViewById(R.id.video_cutter).setOnClickListener(this);
        rootView.findViewById(R.id.video_merger).setOnClickListener(this);
        rootView.findViewById(R.id.my_studio).setOnClickListener(this);
        rootView.findViewById(R.id.more_app).setOnClickListener(this);
    }

    /**
     * The transaction goes on the back stack, so the back action returns from the new screen to
     * this home screen.
     */
    private void replaceFragment(Fragment fragment) {
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, fragment).addToBackStack(null).commit();
    }

    /**
     * Counts ads delivered to this fragment instance; only the first one triggers populateAdView,
     * and later ones are only stored in the manager.
     */
    private int adLoadCount = 0;

    private void loadNativeAd() {
        // The loader is built with the ad unit id taken from the string resources.
        AdLoader.Builder builder = new AdLoader.Builder(requireContext(), getString(R.string.native_ad_id));

        AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Every loaded ad is kept in the shared manager, which is where onResume reads it
                // back from.
                NativeAdManager.getInstance().addAd(nativeAd);
                        adLoadCount++;
                // Only the first loaded ad is shown right away
                if (adLoadCount == 1) {
                    // Shows the manager's ad at index 0, the same one onResume shows.
                    populateAdView(NativeAdManager.getInstance().getAd(0), adView);

                }
            }
        })
                .withAdListener(new AdListener() {
                    // A failed load leaves adView untouched, so it keeps the visibility the layout
                    // gives it.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();
        // Asks for two ads in one request; each arrives separately through the listener above.
        adLoader.loadAds(new AdRequest.Builder().build(), 2);
    }

    /**
     * Binds each asset view first, fills and shows or hides it, and calls setNativeAd last so the
     * ad is attached to views that are already registered.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon is optional; INVISIBLE keeps its space so the layout does not shift.
        NativeAd.Image icon = nativeAd.getIcon();

        // Hide the optional assets that the ad does not provide
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Rating and advertiser share one slot: a rating of 4.5 shows the RatingBar at 4.5 and
        // removes the advertiser view, while a missing rating removes the bar and shows the
        // advertiser text if there is one.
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

        adView.setNativeAd(nativeAd);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated, so adView is already set here; nothing is shown until
        // at least one ad has been stored.
        if ( NativeAdManager.getInstance().getAds().size() > 0) {
            populateAdView(NativeAdManager.getInstance().getAd(0), adView);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        setupClickListeners(view);

        // Must be assigned before loadNativeAd, because the load callback writes into it.
        adView = view.findViewById(R.id.ad_view);
        loadNativeAd();
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.inflateMenu(R.menu.menu_home);
        // The cast assumes the host activity is MainActivity; the rate item opens the store page
        // for this app's own package name.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_ads:
                    ((MainActivity) requireActivity()).showAd();
                    return true;
                case R.id.action_rate:
                    StoreUtils.openStore(requireActivity(), requireActivity().getPackageName());
                    return true;
                default:
                    return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the merger and studio tiles also ask MainActivity to show an ad after
            // navigating.
            case R.id.video_cutter:
                replaceFragment(VideoListFragment.newInstance());
                break;
            case R.id.video_merger:
                replaceFragment(SelectFragment.newInstance());
                ((MainActivity) requireActivity()).showAd();
                break;
            case R.id.my_studio:
                replaceFragment(StudioFragment.newInstance());
                ((MainActivity) requireActivity()).showAd();
                break;
            case R.id.more_app:
                StoreUtils.openStore(requireActivity(), "com.pta.");
                break;
            default:
                break;
        }
    }
}
