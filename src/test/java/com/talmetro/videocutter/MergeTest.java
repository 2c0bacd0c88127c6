/*
 * Robolectric tests of merging. Videos are picked from SelectFragment's left list, btn_select
 * opens the merge list, and btn_save asks for a name. The output is written to VideoCutterMerger
 * beside a .mergelist.txt, and a MediaStore row is expected for it. The helpers share one order of
 * calls: openPicker waits for the left list to fill, pick taps rows and opens the merge list, save
 * names the output, and gesture drives touches through the RecyclerView with the main looper idled
 * between steps.
 */
package com.talmetro.videocutter;

import static com.talmetro.videocutter.AppHost.click;
import static com.talmetro.videocutter.AppHost.idle;
import static com.talmetro.videocutter.AppHost.row;
import static com.talmetro.videocutter.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.fragment.StudioFragment;
import com.talmetro.videocutter.ui.SelectFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    @Test
    public void pickedVideosMergeInTheDraggedOrder() throws Exception {
        AppHost.makeVideo("Movies/a.mp4", 2);
        File b = AppHost.makeVideo("Movies/b.mp4", 3);
        MainActivity activity = AppHost.start();
        // Tapping row 0 twice is expected to give "a b", so after the first pick b sits at row 0.
        pick(activity, 0, 0);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("a b", titles(list));

        View item = row(list, 0);
        View handle = item.findViewById(R.id.handle);
        // Presses the first row's drag handle at its centre and moves 1.5 row heights down, which
        // must put a below b.
        gesture(list, handle.getX() + handle.getWidth() / 2f, handle.getY() + handle.getHeight() / 2f, 0, item.getHeight() * 1.5f);
        assertEquals("b a", titles(list));

        save(activity, "joined");
        AppHost.waitFor(() -> shown(activity) instanceof StudioFragment);
        File out = new File(Environment.getExternalStorageDirectory(), "VideoCutterMerger/joined.mp4");
        // 2 s + 3 s gives 5000 ms, within 500.
        assertEquals(5000, AppHost.registerDuration(out), 500);
        File mergeList = new File(out.getParentFile(), ".mergelist.txt");
        // After the drag, the first line of the concat list must name b, as file '<path>'.
        assertEquals("file '" + b + "'", Files.readAllLines(mergeList.toPath()).get(0));
        // The output must be registered with MediaStore as exactly one row whose _data is its
        // absolute path.
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{out.getAbsolutePath()}, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void fewerThanTwoVideosAreRefused() throws Exception {
        AppHost.makeVideo("Movies/a.mp4", 1);
        AppHost.makeVideo("Movies/b.mp4", 1);
        MainActivity activity = AppHost.start();
        RecyclerView left = openPicker(activity);
        // One picked video is refused with a toast, and the picker stays shown.
        row(left, 0).performClick();
        click(activity, R.id.btn_select);
        assertEquals(activity.getString(R.string.msg_selected_file_not_enough), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof SelectFragment);

        // The first pick moved b up to row 0, so this tap picks b.
        row(left, 0).performClick();
        click(activity, R.id.btn_select);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A 400 px horizontal swipe from x 240, the middle of the 480 px layout, on row 0 is
        // expected to leave only "b".
        gesture(list, 240, row(list, 0).getHeight() / 2f, 400, 0);
        assertEquals("b", titles(list));

        click(activity, R.id.btn_save);
        // With one video left, Save shows msg_not_enough_file_to_merge in a dialog rather than a
        // name dialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.msg_not_enough_file_to_merge), message.getText().toString());
    }

    @Test
    public void namesWithQuotesPlusOrPercentMergeAndATakenNameIsRefused() throws Exception {
        File taken = AppHost.makeVideo("VideoCutterMerger/old.mp4", 1);
        AppHost.makeVideo("Movies/b.mp4", 1);
        AppHost.makeVideo("Movies/Tom's 100%+.mp4", 1);
        MainActivity activity = AppHost.start();
        pick(activity, 0, 1);
        long size = taken.length();
        save(activity, "old");
        // old.mp4 already exists, so saving as "old" is refused and the file's length must stay
        // the same.
        assertEquals(activity.getString(R.string.msg_file_path_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(size, taken.length());
        save(activity, "joined");
        AppHost.waitFor(() -> shown(activity) instanceof StudioFragment);
        // Two one-second videos were picked, so the joined file is expected at 2000 ms, within
        // 500.
        assertEquals(2000, AppHost.registerDuration(new File(taken.getParentFile(), "joined.mp4")), 500);
    }

    @Test
    public void theMergeGoesOnWhenTheSystemRecreatesTheScreen() throws Exception {
        AppHost.makeVideo("Movies/a.mp4", 1);
        AppHost.makeVideo("Movies/b.mp4", 1);
        MainActivity activity = AppHost.start();
        pick(activity, 0, 0);
        save(activity, "joined");
        // Recreation comes right after the save; the test passes only if the merge still writes
        // joined.mp4.
        activity.recreate();
        AppHost.waitForVideo(new File(Environment.getExternalStorageDirectory(), "VideoCutterMerger/joined.mp4"));
    }

    @Test
    public void chooseFilePicksManyFilesForTheMerge() throws Exception {
        AppHost.makeVideo("Movies/a.mp4", 1);
        AppHost.makeVideo("Movies/b.mp4", 1);
        MainActivity activity = AppHost.start();
        openPicker(activity);
        AppHost.menu(activity, R.id.action_choose_file);
        ListView files = ShadowDialog.getLatestDialog().findViewById(com.github.angads25.filepicker.R.id.fileList);
        // The picker dialog opens at external storage, so Movies is entered first, then both files
        // are ticked.
        AppHost.clickFile(files, "Movies");
        AppHost.clickFile(files, "a.mp4");
        AppHost.clickFile(files, "b.mp4");
        ShadowDialog.getLatestDialog().findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        idle();
        String names = titles(activity.findViewById(R.id.recycler_view));
        // Titles from this path keep the .mp4 extension, and either order is accepted.
        assertTrue(names, names.equals("a.mp4 b.mp4") || names.equals("b.mp4 a.mp4"));
    }

    private static RecyclerView openPicker(MainActivity activity) throws InterruptedException {
        // The left list is the first child of the first child of mount_point. A one-element array
        // carries it out of the lambda, which cannot assign a local.
        RecyclerView[] left = new RecyclerView[1];
        AppHost.open(activity, R.id.video_merger, () -> {
            ViewGroup mount = activity.findViewById(R.id.mount_point);
            left[0] = (RecyclerView) ((ViewGroup) mount.getChildAt(0)).getChildAt(0);
            return left[0].getAdapter().getItemCount();
        });
        return left[0];
    }

    /** Taps the given rows of the picker's left list in turn, then opens the merge screen. */
    private static void pick(MainActivity activity, int... rows) throws InterruptedException {
        RecyclerView left = openPicker(activity);
        for (int position : rows) {
            row(left, position).performClick();
        }
        click(activity, R.id.btn_select);
    }

    /**
     * Names the output but does not wait for the merge; callers wait for StudioFragment or the
     * file themselves.
     */
    private static void save(MainActivity activity, String name) {
        click(activity, R.id.btn_save);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String titles(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Joins the row titles with single spaces. Each row call lays out the list at 480 ×
            // 800 first.
            names.append(i == 0 ? "" : " ").append(((TextView) row(list, i).findViewById(R.id.title)).getText());
        }
        return names.toString();
    }

    private static void gesture(RecyclerView list, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        // The main looper is idled after the down and after each move so that touch handling, such
        // as the drag helper's, runs between events.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        // Eight moves at f = 0.125 … 1.0. 0.125 is exact in binary, so f reaches exactly 1 and the
        // last move lands on the target.
        for (float f = 0.125f; f <= 1; f += 0.125f) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * f, y + dy * f, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // One second of idling lets the list's animations settle before the titles are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
