/*
 * Helpers for ffmpeg jobs that format byte counts, build time-stamped output paths in one folder
 * on external storage, report free space there, and turn ffmpeg's time= output into a percentage.
 */
package com.talmetro.videocutter.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegUtils {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        // The unit is the largest power of 1024 not above the size: 1536 gives unit 1, so 1536 /
        // 1024 prints as 1.5 KB.
        int unit = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %cB", size / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    public static String createFileName(String prefix) {
        // The name has second resolution, so two names made in the same second with the same
        // prefix are equal.
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    static File getOutputDir() {
        return new File(Environment.getExternalStorageDirectory(), "VideoCutterMerger");
    }

    public static String getOutputPath(String name, String extension) {
        File dir = getOutputDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name + extension).getAbsolutePath();
    }

    // percent of the given seconds reached by an ffmpeg progress line ("... time=00:00:01.50 ...")
    public static int parseProgress(String line, long seconds) {
        Matcher matcher = TIME.matcher(line);
        if (seconds <= 0 || !matcher.find()) {
            return 0;
        }
        // Hours, minutes and seconds become seconds: time=00:01:30.5 is 90.5, which against 181
        // seconds gives 50 percent; the result is capped at 100.
        double done = Integer.parseInt(matcher.group(1)) * 3600
                + Integer.parseInt(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
        return (int) Math.min(100, done * 100 / seconds);
    }

    public static long getFreeSpace() {
        return Environment.getExternalStorageDirectory().getFreeSpace();
    }
}
