/*
 * At process start, checks once whether ffmpeg runs and stores the answer in the static
 * ffmpegLoaded.
 */
package com.talmetro.videocutter;

import android.app.Application;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

public class MyApplication extends Application {
    public static boolean ffmpegLoaded = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ffmpegLoaded = FFmpeg.getInstance(this).isSupported();
    }
}
