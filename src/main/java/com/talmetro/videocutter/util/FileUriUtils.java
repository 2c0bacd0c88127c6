/*
 * Builds a shareable content URI for a file from the FileProvider whose authority is the package
 * name plus ".provider".
 */
package com.talmetro.videocutter.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUriUtils {

    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
