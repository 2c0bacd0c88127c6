package com.talmetro.videocutter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.filepicker.model.FileListItem;
import com.talmetro.merger.videocutter.R;

import device.MediaStoreProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The host's side of a run: videos on the device, the device's stand-ins, and MainActivity. */
public final class AppHost {
    private AppHost() {
    }

    /** Makes a test-pattern video of the given seconds under external storage, as a camera would. */
    public static File makeVideo(String relativePath, int seconds) throws IOException, InterruptedException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        // 10 frames a second with a keyframe every 10 frames puts a keyframe at each whole second.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=10",
                "-g", "10", "-pix_fmt", "yuv420p", file.getAbsolutePath());
        // Robolectric's retriever reads no file, so the app sees a duration only once it is
        // registered here.
        registerDuration(file);
        return file;
    }

    /** Tells the device's decoder (ShadowMediaMetadataRetriever) the real duration of a file. */
    public static long registerDuration(File file) throws IOException, InterruptedException {
        // ffprobe prints seconds with a trailing newline, which trim removes before parsing.
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                file.getAbsolutePath()).trim();
        // For example, 2.0 seconds becomes 2000 ms; empty or partial output throws
        // NumberFormatException instead.
        long ms = Math.round(Double.parseDouble(seconds) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return ms;
    }

    private static String run(String... command) throws IOException, InterruptedException {
        // Merging stderr into stdout puts ffmpeg's error text into the exception below.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output);
        }
        return output;
    }

    /** Registers the device's stand-ins and starts MainActivity from the manifest. */
    public static MainActivity start() throws ReflectiveOperationException {
        // FileProvider caches the storage root of an earlier test; each test has a new one
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app can list and write videos without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Requests to the "media" authority, the one MediaStore uses, reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the work posted during startup run before the caller looks at the screen.
        idle();
        return activity;
    }

    public static void idle() {
        // Moves the paused main looper's clock 50 ms on and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds (work on other threads: AsyncTask, ffmpeg). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 seconds of real time.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checks once more so a condition met during the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits until ffmpeg has written the whole video and its callbacks have run. */
    public static void waitForVideo(File file) throws InterruptedException {
        waitFor(() -> {
            try {
                // While ffmpeg is still writing, ffprobe fails or prints nothing; both count as
                // not ready.
                return registerDuration(file) > 0;
            } catch (IOException | InterruptedException | NumberFormatException e) {
                return false;
            }
        });
        // Gives the app's completion callbacks time to post before the looper runs them.
        Thread.sleep(500);
        idle();
    }

    /** Opens a screen from Home; its list gets the loaded videos on the main thread only. */
    public static void open(MainActivity activity, int id, IntSupplier listed) throws InterruptedException {
        activity.findViewById(id).performClick();
        // The new screen's views must exist before the count is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(500);
        // The main looper has not run during the sleep, so any item already listed came from
        // another thread.
        if (listed.getAsInt() != 0) {
            throw new AssertionError("listed off the main thread");
        }
        waitFor(() -> listed.getAsInt() > 0);
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void search(MainActivity activity, String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        idle();
    }

    public static void menu(MainActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void layOut(View view) {
        // Rows exist only after measure and layout; 480 by 800 is large enough for the lists used
        // here.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The row at a position, laid out. */
    public static View row(RecyclerView list, int position) {
        layOut(list);
        // Throws NullPointerException if that position is not laid out on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the file picker's row of that name. */
    public static void clickFile(ListView files, String name) {
        layOut(files);
        // Child index equals position because the list is laid out from the top and never
        // scrolled.
        for (int i = 0; i < files.getCount(); i++) {
            if (((FileListItem) files.getItemAtPosition(i)).getFilename().equals(name)) {
                files.performItemClick(files.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        // The missing name becomes the failure message.
        throw new AssertionError(name);
    }
}
