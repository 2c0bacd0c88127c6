// Stand-in for the device's MediaStore video table: an in-memory SQLite table filled, as a media
// scanner would, with the video files found under external storage.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final List<String> VIDEO_EXTENSIONS =
            Arrays.asList("mp4", "m4v", "mkv", "mov", "avi", "wmv", "flv", "3gp", "webm", "ts");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " _display_name TEXT, _size INTEGER, duration INTEGER, date_added INTEGER, mime_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        scan(Environment.getExternalStorageDirectory());
        return true;
    }

    private void scan(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (!name.startsWith(".") && file.isDirectory()) {
                scan(file);
            } else if (!name.startsWith(".") && dot > 0
                    && VIDEO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                ContentValues row = new ContentValues();
                row.put("_data", file.getAbsolutePath());
                row.put("title", name.substring(0, dot));
                row.put("_display_name", name);
                row.put("_size", file.length());
                row.put("duration", durationMs(file));
                row.put("date_added", file.lastModified() / 1000);
                // Every scanned file gets video/mp4 here, where the real media scanner records
                // each file's actual type.
                row.put("mime_type", "video/mp4");
                db.insert("video", null, row);
            }
        }
    }

    private static long durationMs(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }

    /** The selection, narrowed to the row id when the uri ends in one. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id = " + last : "(" + selection + ") AND _id = " + last;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("video", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("video", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("video", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }
}
