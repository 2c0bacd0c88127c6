// Stand-in for the maker's helper library NativeAdManager: keeps the native ads loaded so far.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {

    private static final NativeAdManager INSTANCE = new NativeAdManager();

    private final List<UnifiedNativeAd> ads = new ArrayList<>();

    private NativeAdManager() {
    }

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    public void addAd(UnifiedNativeAd ad) {
        ads.add(ad);
    }

    public UnifiedNativeAd getAd(int i) {
        return ads.get(i);
    }

    public List<UnifiedNativeAd> getAds() {
        return ads;
    }
}
