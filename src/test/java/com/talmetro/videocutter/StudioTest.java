/*
 * Robolectric tests of My Studio. Before each test, setup makes alpha and beta in
 * VideoCutterMerger and other in Movies, then opens the Studio and waits for its list. The tests
 * cover the listing, the search filter and play intent, rename refusals, share, details and
 * delete, the actions dialog closing on recreation, and long-press selection with select-all
 * delete. The helpers chain: more opens a row's actions and taps one, rename and delete confirm
 * through ok, and titles re-reads the folder.
 */
package com.talmetro.videocutter;

import static com.talmetro.videocutter.AppHost.idle;
import static com.talmetro.videocutter.AppHost.makeVideo;
import static com.talmetro.videocutter.AppHost.menu;
import static com.talmetro.videocutter.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.fragment.StudioFragment;
import com.talmetro.videocutter.util.FfmpegUtils;
import com.talmetro.videocutter.util.FileUriUtils;
import com.talmetro.videocutter.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    /**
     * Each field is set again by openStudio before every test.
     */
    private File alpha;
    private File beta;
    private MainActivity activity;
    private RecyclerView list;
    private Toolbar toolbar;

    @Before
    public void openStudio() throws Exception {
        alpha = makeVideo("VideoCutterMerger/alpha.mp4", 1);
        beta = makeVideo("VideoCutterMerger/beta.mp4", 1);
        // This video lies outside the app folder and must not be listed; the count of 2 below
        // depends on that.
        makeVideo("Movies/other.mp4", 1);
        activity = AppHost.start();
        AppHost.open(activity, R.id.my_studio,
                () -> ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        list = activity.findViewById(R.id.recycler_view);
        toolbar = activity.findViewById(R.id.toolbar);
    }

    @Test
    public void listsTheAppsVideosFiltersAndPlays() {
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("alpha", text(row(list, 0), R.id.title));
        // The size column must match FfmpegUtils.formatSize of the file's byte length.
        assertEquals(FfmpegUtils.formatSize(alpha.length()), text(row(list, 0), R.id.size));
        assertEquals("beta", text(row(list, 1), R.id.title));

        // The upper-case "BET" must still match beta, leaving one row.
        AppHost.search(activity, "BET");
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        // The play intent must carry a FileProvider content URI that ends in beta.mp4.
        assertTrue(play.getDataString().matches("content://com\\.talmetro\\.merger\\.videocutter\\.provider/.*/beta\\.mp4"));
    }

    @Test
    public void renameRefusesTakenAndEmptyNames() {
        rename(0, "gamma");
        assertFalse(alpha.exists());
        assertTrue(new File(alpha.getParentFile(), "gamma.mp4").exists());
        // titles() re-reads the disk, so beta comes first there, while row 0 still shows gamma in
        // place.
        assertEquals(Arrays.asList("beta", "gamma"), titles());
        assertEquals("gamma", text(row(list, 0), R.id.title));

        rename(0, "beta");
        assertEquals(activity.getString(R.string.msg_file_path_exist), ShadowToast.getTextOfLatestToast());
        // A name of only spaces counts as empty.
        rename(0, "  ");
        assertEquals(activity.getString(R.string.msg_title_empty), ShadowToast.getTextOfLatestToast());
        AppHost.search(activity, "gam");
        // With "gam" filtering the list, the taken name gives rename_file_fail instead of
        // msg_file_path_exist.
        rename(0, "beta");
        assertEquals(activity.getString(R.string.rename_file_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("beta", "gamma"), titles());
        // After the refused renames, only beta.mp4 and gamma.mp4 remain in the folder.
        assertEquals(2, alpha.getParentFile().list().length);
    }

    @Test
    public void sharesShowsDetailAndDeletes() {
        more(0, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps an ACTION_SEND whose stream is the same FileProvider URI for alpha.
        assertEquals(FileUriUtils.getUri(activity, alpha), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The details dialog for row 1 shows beta's name, formatted size and absolute path.
        String detail = text(more(1, R.id.action_detail).getWindow().getDecorView(), android.R.id.message);
        assertTrue(detail.contains("beta") && detail.contains(FfmpegUtils.formatSize(beta.length())));
        assertTrue(detail.contains(beta.getAbsolutePath()));

        more(0, R.id.action_delete);
        // Delete asks for confirmation, and ok confirms it.
        ok();
        assertFalse(alpha.exists());
        assertEquals(Arrays.asList("beta"), titles());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theActionsDialogClosesWhenTheSystemRecreatesIt() {
        row(list, 0).findViewById(R.id.btn_more).performClick();
        idle();
        activity.recreate();
        idle();
        // After recreation, the actions dialog opened from the row must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void longPressSelectsAndSelectAllDeletes() {
        row(list, 0).performLongClick();
        idle();
        // Long press puts every row into selection, so row 1 shows its checkbox too. The title
        // becomes the selected count.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.checkbox).getVisibility());
        assertEquals("1", toolbar.getTitle().toString());
        // Back leaves selection mode but stays in the Studio, restoring the title and hiding
        // checkboxes.
        activity.onBackPressed();
        idle();
        assertTrue(AppHost.shown(activity) instanceof StudioFragment);
        assertEquals("My Studio", toolbar.getTitle().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkbox).getVisibility());

        row(list, 1).performLongClick();
        menu(activity, R.id.action_select_all);
        assertEquals("2", toolbar.getTitle().toString());
        // Select all toggles: the first press selects both ("2"), and the second clears them,
        // which ends selection and restores "My Studio".
        menu(activity, R.id.action_select_all);
        assertEquals("My Studio", toolbar.getTitle().toString());
        row(list, 1).performLongClick();
        menu(activity, R.id.action_select_all);
        menu(activity, R.id.action_delete);
        ok();
        assertFalse(alpha.exists() || beta.exists());
        assertTrue(titles().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting every entry empties the list and ends selection.
        assertEquals("My Studio", toolbar.getTitle().toString());
    }

    /**
     * Opens a row's actions dialog, taps the action, and returns whatever dialog is latest
     * afterwards: the rename editor, the details, or the delete prompt.
     */
    private Dialog more(int position, int action) {
        row(list, position).findViewById(R.id.btn_more).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private void rename(int position, String name) {
        ((EditText) more(position, R.id.action_rename).findViewById(android.R.id.edit)).setText(name);
        ok();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> titles() {
        // Reads the output folder afresh on each call, not the adapter.
        return FileUtils.getStudioVideos(activity).stream().map(i -> i.getTitle()).collect(Collectors.toList());
    }
}
