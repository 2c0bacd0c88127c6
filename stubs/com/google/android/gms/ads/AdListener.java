// Stand-in for the ad service's AdListener: ad events, all ignored unless overridden.
package com.google.android.gms.ads;

/**
 * Only onAdFailedToLoad exists in this stub; the real AdListener also has onAdLoaded and others.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
