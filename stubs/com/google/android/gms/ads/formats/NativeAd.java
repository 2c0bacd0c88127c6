// Stand-in for the ad service's NativeAd: the base of native ad formats and their images.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        /**
         * Only getDrawable exists in this stub; the real Image also has getUri and getScale.
         */
        public abstract Drawable getDrawable();
    }
}
