/*
 * Shows a toast from either a literal message or a string resource, for the given length constant.
 */
package com.talmetro.videocutter.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtils {

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void show(Context context, @StringRes int message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
