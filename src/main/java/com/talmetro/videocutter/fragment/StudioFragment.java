/*
 * Lists the studio videos and lets the user play, search, select, delete, rename, share and
 * inspect them. onViewCreated builds the toolbar first, because updateSelectionUi and onResume
 * need the menu and searchView fields. It then sets up the list and starts LoadItemsTask, which
 * reads the videos on a pool thread and hands them to both the items list and the adapter. Tapping
 * a row's more button stores its position in selectedIndex and opens ChooseActionDialog, whose
 * callbacks act on that index. Multi-selection is shown in the toolbar by updateSelectionUi, and
 * the back action clears the selection before it leaves the screen.
 */
package com.talmetro.videocutter.fragment;

import androidx.core.view.MenuItemCompat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.adapter.StudioAdapter;
import com.talmetro.videocutter.model.MediaInfo;
import com.talmetro.videocutter.model.MediaItem;
import com.talmetro.videocutter.util.FfmpegUtils;
import com.talmetro.videocutter.util.FileNameDialog;
import com.talmetro.videocutter.util.FileUriUtils;
import com.talmetro.videocutter.util.FileUtils;
import com.talmetro.videocutter.util.ToastUtils;
import com.talmetro.videocutter.touch.SelectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudioFragment extends BaseFragment implements ChooseActionDialog.ActionListener {

    private Toolbar toolbar;
    private View loadingView;
    private Menu menu;
    private SearchView searchView;
    private StudioAdapter adapter;
    private RecyclerView recyclerView;
    private List<MediaItem> items;

    /**
     * Position of the row whose more button was tapped; onDelete, onShare, onDetail, onRename and
     * renameFile all read items at this index.
     */
    private int selectedIndex;

    public static StudioFragment newInstance() {
        return new StudioFragment();
    }

    private void setupToolbar(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.my_studio);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The navigation icon acts like back: it first clears any selection, and only then pops
        // the screen.
        toolbar.setNavigationOnClickListener(v -> handleBack());

        toolbar.inflateMenu(R.menu.menu_studio);
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    confirmDelete();
                    return true;
                case R.id.action_select_all:
                    toggleSelectAll();
                    updateSelectionUi();
                    return true;
                default:
                    return false;
            }
        });

        // Kept in fields so that updateSelectionUi can toggle items and onResume can clear the
        // search focus.
        menu = toolbar.getMenu();
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters both on every keystroke and on submit.
                filterItems(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterItems(query);
                return true;
            }
        });
    }

    private void setupRecyclerView(View rootView) {
        items = new ArrayList<>();
        // The adapter receives the same list object that LoadItemsTask later fills.
        adapter = new StudioAdapter(getContext(), items);
        adapter.setClickListener(position -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Plays the file through a content Uri with a read grant, so an external player
                // can open it; if no app can handle it, the exception is caught and a toast is
                // shown.
                intent.setDataAndType(FileUriUtils.getUri(requireContext(), new File(items.get(position).getPath())), "video/mp4");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                requireActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(getContext(), getString(R.string.msg_not_have_video_player), Toast.LENGTH_SHORT);
            }
        });
        adapter.setSelectionListener(new SelectionListener() {
            @Override
            public void onMoreClick(int position) {
                selectedIndex = position;
                // This fragment is the dialog's listener, so the chosen action comes back to
                // onDelete, onShare, onDetail or onRename.
                ChooseActionDialog.newInstance(StudioFragment.this).show(requireActivity().getSupportFragmentManager(), null);
            }

            @Override
            public void onSelectionChanged(int position) {
                updateSelectionUi();
            }
        });

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        loadingView = rootView.findViewById(R.id.progress_loading);
    }

    /**
     * Selection mode shows the select group, hides search and sets the title to the count, so 3
     * selected rows make the title "3"; with none selected the normal title and search return.
     */
    private void updateSelectionUi() {
        if (adapter != null && adapter.getSelectedCount() > 0) {
            menu.setGroupVisible(R.id.group_select, true);
            menu.findItem(R.id.action_search).setVisible(false);
            toolbar.setTitle(String.valueOf(adapter.getSelectedCount()));
        } else {
            menu.setGroupVisible(R.id.group_select, false);
            menu.findItem(R.id.action_search).setVisible(true);
            toolbar.setTitle(R.string.my_studio);
        }
    }

    private int toggleSelectAll() {
        // Holds the new state: with 2 of 5 selected it becomes true and selects all, with 5 of 5
        // it becomes false and clears them all; an empty list gives 0 != 0, which is false, so the
        // clear path is taken. The method returns the new selected count.
        boolean allSelected = adapter.getSelectedCount() != items.size();
        for (MediaItem item : items) {
            item.selected = allSelected;
        }
        adapter.notifyDataSetChanged();
        if (allSelected) {
            adapter.setSelectedItems(items);
            return adapter.getItemCount();
        } else {
            adapter.setSelectedItems(new ArrayList<>());
            return 0;
        }
    }

    /**
     * Each selected item loses its media store row, then its file if it is still on disk, then its
     * adapter row; an empty selection returns without a toast.
     */
    private void deleteSelectedFiles() {
        List<MediaItem> selectedItems = adapter.getSelectedItems();
        if (selectedItems.isEmpty()) {
            return;
        }
        for (MediaItem item : selectedItems) {
            // Unlike onDelete, the file and row are removed whatever deleteFromMediaStore returns.
            FileUtils.deleteFromMediaStore(getContext(), item.getId());
            File file = new File(item.getPath());
            if (file.exists()) {
                file.delete();
            }
            adapter.removeItem(item);
        }
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        updateSelectionUi();
        ToastUtils.show(getContext(), getString(R.string.msg_delete_success), Toast.LENGTH_SHORT);
    }

    private void confirmDelete() {
        new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.delete)
                .setMessage(R.string.confirm_delete_files)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> deleteSelectedFiles())
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * With rows selected, the first back only leaves selection mode, and a later back pops this
     * screen off the back stack.
     */
    @Override
    public void handleBack() {
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            updateSelectionUi();
        } else {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Inner class so it can reach the fragment's fields; doInBackground runs on a pool thread, and
     * onPostExecute runs on the main thread where the views and adapter are touched.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadItemsTask extends AsyncTask<Void, Void, Void> {
        private List<MediaItem> mediaItems;

        @Override
        protected Void doInBackground(Void... params) {
            mediaItems = FileUtils.getStudioVideos(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Results go both into items, which the index-based actions read, and into the
            // adapter.
            items.addAll(mediaItems);
            adapter.setItems(mediaItems);
            // Replaces the loading indicator with the list once the data is in place.
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    private void filterItems(String query) {
        // Jumps to the top first, so the filtered results start from their first match.
        recyclerView.scrollToPosition(0);
        adapter.filter(query);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the search focus when the screen comes back into view.
        searchView.clearFocus();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        setupRecyclerView(view);
        // Runs before any items load, so the selection count is 0 and the normal title and search
        // are shown.
        updateSelectionUi();
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting on the default
        // serial executor.
        new LoadItemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Renames within the same directory, so "/sdcard/Studio/a.mp4" with "b" becomes
     * "/sdcard/Studio/b.mp4". The rename is refused if a listed item already has that path or if a
     * file there already exists. On success the item, the media store row and the list are
     * updated.
     */
    private void renameFile(String newTitle) {
        MediaItem item = items.get(selectedIndex);
        String path = item.getPath();
        // The extension is always ".mp4", whatever the original file had.
        path = path.substring(0, path.lastIndexOf("/")) + "/" + newTitle + ".mp4";
        for (MediaItem mediaItem : items) {
            if (path.equals(mediaItem.getPath())) {
                ToastUtils.show(getActivity(), R.string.msg_file_path_exist, Toast.LENGTH_SHORT);
                return;
            }
        }
        File f = new File(item.getPath());
        File newFile = new File(path);
        // The exists check also catches files that are not in the list; a false result from
        // renameTo also leads to the failure toast.
        if (!newFile.exists() && f.renameTo(newFile)) {
            item.setTitle(newTitle);
            item.setPath(path);
            FileUtils.updateMediaStore(requireContext(), item.getTitle(), item.getPath(), item.getId());
            ToastUtils.show(getActivity(), R.string.rename_file_success, Toast.LENGTH_SHORT);
            items.set(selectedIndex, item);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.show(getActivity(), R.string.rename_file_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onDelete() {
        new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    MediaItem item = items.get(selectedIndex);
                    // The file and the adapter row are only removed when the media store deletion
                    // reports at least one row.
                    if (FileUtils.deleteFromMediaStore(getContext(), item.getId()) > 0) {
                        File file = new File(item.getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                        adapter.removeItem(item);
                        adapter.notifyItemRemoved(selectedIndex);
                        ToastUtils.show(getContext(), getString(R.string.msg_delete_success), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.show(getContext(), getString(R.string.msg_delete_failed), Toast.LENGTH_SHORT);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    @Override
    public void onShare() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Shares the selected file as a content Uri stream with a read grant, through the system
        // chooser.
        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUriUtils.getUri(getContext(), new File(items.get(selectedIndex).getPath())));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
    }

    @Override
    public void onDetail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.detail);
        // The MediaItem is read here through its MediaInfo type; the message puts title, formatted
        // size and path on separate lines.
        MediaInfo mediaInfo = items.get(selectedIndex);
        String detailInfo = getString(R.string.detail_title) + " " + mediaInfo.getTitle() + "\n" +
                getString(R.string.detail_size) + " " + FfmpegUtils.formatSize(mediaInfo.getSize()) + "\n" +
                getString(R.string.detail_path) + " " + mediaInfo.getPath();
        builder.setMessage(detailInfo);
        builder.setPositiveButton(R.string.dialog_ok, null);
        builder.show();
    }

    @Override
    public void onRename() {
        FileNameDialog.show(getContext(),
                getString(R.string.rename),
                items.get(selectedIndex).getTitle(),
                newName -> {
                    // The name is trimmed first, so a name made only of spaces counts as empty and
                    // is refused with a toast.
                    newName = newName.trim();
                    if (TextUtils.isEmpty(newName)) {
                        ToastUtils.show(getActivity(), R.string.msg_title_empty, Toast.LENGTH_SHORT);
                    } else {
                        renameFile(newName);
                    }
                });
    }
}
