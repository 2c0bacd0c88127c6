/*
 * Robolectric tests that drive the video list screen end to end through AppHost: each one writes
 * real video files, starts MainActivity and opens the list. openList passes AppHost.open a
 * supplier of the list's item count. The tests check the rows' titles, order and sizes, the search
 * filter, and that picking a video, from a row or from the file picker dialog, shows
 * VideoCutterFragment. That fragment gets the file's absolute path under the "file_path" argument.
 */
package com.talmetro.videocutter;

import static com.talmetro.videocutter.AppHost.menu;
import static com.talmetro.videocutter.AppHost.row;
import static com.talmetro.videocutter.AppHost.shown;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.cutter.VideoCutterFragment;
import com.talmetro.videocutter.util.FfmpegUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /**
     * Reads the text of the title view inside the row that AppHost.row returns for this adapter
     * position.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Returns the same activity it was given, so a test can write openList(AppHost.start()) in one
     * step.
     */
    private static MainActivity openList(MainActivity activity) throws Exception {
        AppHost.open(activity, R.id.video_cutter,
                () -> ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        return activity;
    }

    @Test
    public void listsSearchesAndOpensTheCutter() throws Exception {
        AppHost.makeVideo("Movies/Walk.mp4", 1);
        File beach = AppHost.makeVideo("DCIM/beach.mp4", 1);
        MainActivity activity = openList(AppHost.start());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Lowercase "beach" comes before "Walk", so the order is not plain String.compareTo, where
        // 'W' (87) sorts before 'b' (98).
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("beach", title(list, 0));
        assertEquals("Walk", title(list, 1));
        TextView size = row(list, 0).findViewById(R.id.size);
        // The size column must match formatSize applied to the file's length on disk, not a size
        // held elsewhere.
        assertEquals(FfmpegUtils.formatSize(beach.length()), size.getText().toString());

        // "BEA" still matches "beach", so the search ignores case and leaves only that row.
        AppHost.search(activity, "BEA");
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        // Lets the click's work finish before the shown fragment is read; without it, shown may
        // still return the list.
        AppHost.idle();
        VideoCutterFragment cutter = (VideoCutterFragment) shown(activity);
        assertEquals(beach.getAbsolutePath(), cutter.getArguments().getString("file_path"));
    }

    @Test
    public void aVideoWithoutTitleIsListedAndSearched() throws Exception {
        AppHost.makeVideo("Movies/Walk.mp4", 1);
        MainActivity activity = AppHost.start();
        // A MediaStore row with only a DATA path and no title, inserted after start but before the
        // list is opened, so the list picks it up when it loads.
        ContentValues untitled = new ContentValues();
        untitled.put(MediaStore.Video.Media.DATA, AppHost.makeVideo("clip.mp4", 1).getAbsolutePath());
        activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, untitled);
        openList(activity);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The untitled row shows an empty title and sorts before "Walk".
        assertEquals("", title(list, 0));
        assertEquals("Walk", title(list, 1));
        // Lowercase "wal" finds "Walk", and the empty title does not match, so one row is left.
        AppHost.search(activity, "wal");
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aFilePickedInThePickerOpensTheCutter() throws Exception {
        File clip = AppHost.makeVideo("clip.mp4", 1);
        MainActivity activity = openList(AppHost.start());
        // The choose-file menu action opens the file picker dialog, which is fetched as the latest
        // dialog shown.
        menu(activity, R.id.action_choose_file);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView files = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        AppHost.clickFile(files, "clip.mp4");
        // Ticking the file alone is not enough: the picker's select button must be pressed to
        // deliver it.
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        AppHost.idle();

        VideoCutterFragment cutter = (VideoCutterFragment) shown(activity);
        assertEquals(clip.getAbsolutePath(), cutter.getArguments().getString("file_path"));
    }
}
