// Stand-in for the ad service's UnifiedNativeAd: the assets of a native ad (never served here).
package com.google.android.gms.ads.formats;

/**
 * This stub has five assets; the real class has more, such as getBody.
 */
public abstract class UnifiedNativeAd extends NativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
