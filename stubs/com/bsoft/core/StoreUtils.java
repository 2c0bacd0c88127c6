// Stand-in for the maker's helper library StoreUtils: opens an app's page in the store app.
package com.bsoft.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class StoreUtils {

    private StoreUtils() {
    }

    public static void openStore(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
