/*
 * Reads and edits the system's video table through the content resolver. Both list methods run one
 * query over the same six columns and turn the rows into a sorted MediaItem list, either of all
 * videos or of those under the app's output folder. The other methods delete or rewrite a row by
 * its id, add a row for a new file, or read a file's duration straight from its metadata.
 */
package com.talmetro.videocutter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.talmetro.videocutter.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtils {
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * queryVideos reads these columns by position, so this order must match its getters: id, path,
     * title, display name, size, duration.
     */
    private static final String[] COLUMNS = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION
    };

    public static List<MediaItem> loadVideos(Context context) {
        return queryVideos(context, null, null);
    }

    public static List<MediaItem> getStudioVideos(Context context) {
        // LIKE with a trailing % matches every path under the folder, subfolders included; a % or
        // _ inside the folder path would also act as a wildcard.
        String folder = FfmpegUtils.getOutputDir().getAbsolutePath() + "/%";
        return queryVideos(context, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{folder});
    }

    private static List<MediaItem> queryVideos(Context context, String selection, String[] args) {
        List<MediaItem> items = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(VIDEOS, COLUMNS, selection, args, null)) {
            // A null cursor gives an empty list; try-with-resources closes a non-null cursor even
            // if reading a row throws.
            while (cursor != null && cursor.moveToNext()) {
                MediaItem item = new MediaItem(cursor.getLong(0));
                item.setPath(cursor.getString(1));
                item.setTitle(cursor.getString(2));
                item.setName(cursor.getString(3));
                item.setSize(cursor.getLong(4));
                item.setDuration(cursor.getLong(5));
                items.add(item);
            }
        }
        // Sorting uses MediaItem's natural order.
        Collections.sort(items);
        return items;
    }

    public static int deleteFromMediaStore(Context context, long id) {
        // Returns how many rows were removed, 0 when no row has that id.
        return context.getContentResolver().delete(VIDEOS, MediaStore.Video.Media._ID + "=?", new String[]{String.valueOf(id)});
    }

    public static void updateMediaStore(Context context, String title, String path, long id) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
        context.getContentResolver().update(VIDEOS, values, MediaStore.Video.Media._ID + "=?", new String[]{String.valueOf(id)});
    }

    public static void addVideo(Context context, String path, String title, long durationMs) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        // DATE_ADDED is in seconds, hence the division of the millisecond clock.
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        context.getContentResolver().insert(VIDEOS, values);
    }

    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // When the duration is absent, extractMetadata returns null and parseLong throws,
            // which the catch turns into 0 like any other read failure.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            DebugLog.error("cannot read the duration of " + path);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
