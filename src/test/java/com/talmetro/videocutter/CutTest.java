/*
 * Robolectric tests of the cutter. Each test makes a video with AppHost, opens the cutter on row 0
 * of the video list, drags the timeline handles and saves from the toolbar. Output is written to
 * VideoCutterMerger under external storage. The tests cover the cut length and the Studio listing,
 * a screen recreated mid-cut, the preview position after a handle drag, refused names and ranges,
 * and the error dialogs when ffmpeg is off or fails.
 */
package com.talmetro.videocutter;

import static com.talmetro.videocutter.AppHost.menu;
import static com.talmetro.videocutter.AppHost.row;
import static com.talmetro.videocutter.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.cutter.MyVideoView_Old;
import com.talmetro.videocutter.cutter.VideoTimelineView;
import com.talmetro.videocutter.fragment.StudioFragment;
import com.talmetro.videocutter.model.MediaItem;
import com.talmetro.videocutter.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CutTest {

    /**
     * The list fills off the main thread, so the helper waits until it is visible before tapping
     * row 0. Each test puts exactly one video on the device, so row 0 is that video.
     */
    private static MainActivity openCutter() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.click(activity, R.id.video_cutter);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> list.getVisibility() == View.VISIBLE);
        row(list, 0).performClick();
        AppHost.idle();
        return activity;
    }

    /**
     * Sends down, move and up 50 ms apart, all at y 10. The up repeats the target x, so the handle
     * stays where the move left it. Each event comes from MotionEvent's pool and is recycled after
     * dispatch.
     */
    private static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {fromX, toX, toX};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, actions[i], xs[i], 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Drags the timeline's handles to the given fractions of the video, then Save with the given name. */
    private static void cut(MainActivity activity, float left, float right, String name) {
        VideoTimelineView timeline = activity.findViewById(R.id.video_timeline);
        int width = timeline.getWidth();
        // The drags start at x 0 and at the full width, so they assume both handles sit at the
        // ends. For example, with width 400, left 0.25 drags 0 to 100 and right 0.75 drags 400 to
        // 300. A second call only finds the handles if the first one left them at 0f and 1f.
        drag(timeline, 0, left * width);
        drag(timeline, width, right * width);
        menu(activity, R.id.action_save);
        // A null name means the test expects Save to be refused before any name dialog opens, so
        // no dialog is read.
        if (name != null) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idle();
        }
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void cutsTheChosenRangeIntoMyStudio() throws Exception {
        // Handles at 0.25 and 0.75 of 4000 ms select 1000 to 3000 ms. The expected output is
        // therefore 2000 ms, within 300 ms.
        AppHost.makeVideo("Movies/long.mp4", 4);
        MainActivity activity = openCutter();
        cut(activity, 0.25f, 0.75f, "middle");
        // The screen switches to StudioFragment only after the cut finishes on another thread, so
        // the assertions below wait for it.
        AppHost.waitFor(() -> shown(activity) instanceof StudioFragment);

        File output = new File(Environment.getExternalStorageDirectory(), "VideoCutterMerger/middle.mp4");
        assertEquals(2000, AppHost.registerDuration(output), 300);
        // Only the output folder is listed, so the source in Movies does not count and exactly one
        // entry is expected.
        List<MediaItem> studio = FileUtils.getStudioVideos(activity);
        assertEquals(1, studio.size());
        assertEquals("middle", studio.get(0).getTitle());
    }

    @Test
    public void theCutGoesOnWhenTheSystemRecreatesTheScreen() throws Exception {
        AppHost.makeVideo("Movies/long.mp4", 4);
        MainActivity activity = openCutter();
        cut(activity, 0f, 1f, "whole");
        // The screen is recreated right after saving. waitForVideo polls ffprobe until the file
        // reports a positive duration, so the test fails by timeout if the recreation stopped the
        // cut.
        activity.recreate();
        AppHost.waitForVideo(new File(Environment.getExternalStorageDirectory(), "VideoCutterMerger/whole.mp4"));
    }

    @Test
    public void theRightHandleStopsThePreviewAndItGoesBackToTheLeft() throws Exception {
        AppHost.makeVideo("Movies/long.mp4", 4);
        MainActivity activity = openCutter();
        VideoTimelineView timeline = activity.findViewById(R.id.video_timeline);
        drag(timeline, 0, timeline.getWidth() / 4f);
        drag(timeline, timeline.getWidth(), timeline.getWidth() * 3 / 4f);
        MyVideoView_Old video = activity.findViewById(R.id.video_view);
        // After the right handle is dragged to 3/4, the preview sits at its time: 4000 × 3/4 =
        // 3000 ms.
        assertEquals(3000, video.getCurrentPosition());

        activity.findViewById(R.id.foreground_video).performClick();
        AppHost.idle();
        assertFalse(video.isPlaying());
        // A tap on the preview leaves it stopped at the left handle's time: 4000 × 1/4 = 1000 ms.
        assertEquals(1000, video.getCurrentPosition());
    }

    @Test
    public void anEmptyNameOrAnEmptyRangeIsRefused() throws Exception {
        AppHost.makeVideo("Movies/long.mp4", 4);
        MainActivity activity = openCutter();
        // The first call leaves the handles at the ends, which is what the second call's drags
        // from 0 and the full width need.
        cut(activity, 0f, 1f, "");
        assertEquals(activity.getString(R.string.msg_title_empty), ShadowToast.getTextOfLatestToast());
        // Both handles meet at 0.5, so the range is 0 ms and the save is refused before the name
        // dialog.
        cut(activity, 0.5f, 0.5f, null);
        assertEquals(activity.getString(R.string.msg_video_duration_is_zero), ShadowToast.getTextOfLatestToast());
        // Neither refusal may create the output folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "VideoCutterMerger").exists());
    }

    @Test
    public void withoutFfmpegOrWhenItFailsAnErrorIsShown() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "Movies/broken.mp4");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not a video".getBytes());
        // "not a video" bytes with a registered 4000 ms duration let the cutter open the file,
        // while ffmpeg later fails on it.
        ShadowMediaMetadataRetriever.addMetadata(broken.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        MainActivity activity = openCutter();

        // The static flag is set to false so the helper shows msg_cannot_merge_video. The dialog
        // is dismissed so that the next latest dialog is a new one.
        MyApplication.ffmpegLoaded = false;
        cut(activity, 0f, 1f, "nothing");
        assertEquals(activity.getString(R.string.msg_cannot_merge_video), latestDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        MyApplication.ffmpegLoaded = true;
        cut(activity, 0f, 1f, "failed");
        // The failure is reported from ffmpeg's thread, so the test polls until a shown
        // AlertDialog appears.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.write_error), latestDialogMessage());
        assertTrue(FileUtils.getStudioVideos(activity).isEmpty());
    }
}
