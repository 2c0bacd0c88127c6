/*
 * Lets the user choose at least two videos and opens MergeFragment with them. Device videos are
 * loaded in the background into a two-pane MultiSelect widget, where a tap moves a video between
 * the selectable and picked panes. Search swaps the panes for a filtered list whose taps pick a
 * video directly. A file picker offers a second route that builds items from chosen files.
 * videoListAdapter holds the videos that are not picked, so every move between panes updates it as
 * well.
 */
package com.talmetro.videocutter.ui;

import androidx.core.view.MenuItemCompat;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.MainActivity;
import com.talmetro.videocutter.adapter.VideoAdapter;
import com.talmetro.videocutter.fragment.BaseFragment;
import com.talmetro.videocutter.model.MediaItem;
import com.talmetro.videocutter.util.FileUtils;
import com.talmetro.videocutter.util.ToastUtils;
import com.yalantis.multiselection.lib.MultiSelect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectFragment extends BaseFragment {
    /**
     * Owns both panes; finishSelection reads the picked items from getSelectedItems.
     */
    private MultiSelect<MediaItem> selector;
    private RecyclerView recyclerView;
    /**
     * Container for the selector; it is visible exactly when the search list is hidden.
     */
    private ViewGroup mountPoint;
    private SelectableVideoAdapter selectAdapter;
    private PickedVideoAdapter pickAdapter;
    private VideoAdapter videoListAdapter;
    /**
     * Filled once by LoadVideosTask; search taps look up the tapped item here by position.
     */
    private List<MediaItem> videos;
    private FloatingActionButton fab;
    private SearchView searchView;

    public static SelectFragment newInstance() {
        return new SelectFragment();
    }

    /**
     * Multi-file picker rooted at external storage; each chosen path becomes a MediaItem whose
     * name, size and duration are read from the file.
     */
    private void showFilePicker() {
        DialogProperties properties = new DialogProperties();

        properties.selection_mode = DialogConfigs.MULTI_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = Environment.getExternalStorageDirectory();
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/mnt");
        properties.extensions = new String[]{".mp4", "m4v", "mkv", "mov", ".avi", ".wmv", ".flv", ".3gp", ".webm", ".ts"};
        FilePickerDialog dialog = new FilePickerDialog(getActivity(), properties);
        dialog.setTitle(getString(R.string.title_multi_select_video));
        dialog.setDialogSelectionListener(files -> {
            // Fewer than two files gets a toast and opens nothing; otherwise MergeFragment goes on
            // the back stack, so back returns here.
            if (files.length < 2) {
                ToastUtils.show(getContext(), getString(R.string.msg_selected_file_not_enough), Toast.LENGTH_SHORT);
            } else {
                List<MediaItem> items = new ArrayList<>();
                for (String path : files) {
                    File file = new File(path);

                    MediaItem info = new MediaItem();
                    info.setTitle(file.getName());
                    info.setPath(path);
                    info.setSize(file.length());
                    // Because the duration is read up front, MergeFragment reads it again only
                    // when this returns 0.
                    info.setDuration(FileUtils.getDuration(path));
                    items.add(info);
                }

                MergeFragment mergeFragment = MergeFragment.newInstance(items);
                requireActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_layout, mergeFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        dialog.show();

        ((MainActivity) requireActivity()).showAd();
    }

    /**
     * Needs at least two picked items, which are passed to MergeFragment.newInstance, where they
     * are copied.
     */
    private void finishSelection() {
        List<MediaItem> items = selector.getSelectedItems();
        if (items == null || items.isEmpty() || items.size() < 2) {
            ToastUtils.show(getContext(), getString(R.string.msg_selected_file_not_enough), Toast.LENGTH_SHORT);
            return;
        }

        MergeFragment mergeFragment = MergeFragment.newInstance(items);
        requireActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_layout, mergeFragment)
                .addToBackStack(null)
                .commit();

        // Shows the ad only when the current millisecond count is even, which is about half of the
        // calls.
        if (System.currentTimeMillis() % 2 == 0) {
            ((MainActivity) requireActivity()).showAd();
        }
    }

    /**
     * Back first leaves search mode and restores the selector and button; it pops this screen only
     * when the search list is already hidden.
     */
    @Override
    public void handleBack() {
        if (recyclerView.getVisibility() == View.VISIBLE) {
            searchView.onActionViewCollapsed();
            recyclerView.setVisibility(View.GONE);
            mountPoint.setVisibility(View.VISIBLE);
            fab.show();
        } else {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_select, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears search focus so the field isn't focused again when the screen returns.
        searchView.clearFocus();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbarMenu(view);
        setupSelection(view);
        setupVideoList(view);

        fab = view.findViewById(R.id.btn_select);
        fab.setOnClickListener(v -> finishSelection());

        // Started last, once every adapter and view that onPostExecute touches has been set up.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupSelection(View view) {
        mountPoint = view.findViewById(R.id.mount_point);

        // A tap passes the position to selector.select and removes the item at that position from
        // the search list.
        selectAdapter = new SelectableVideoAdapter(getContext(), pos -> {
            selector.select(pos);
            videoListAdapter.removeItemAt(pos);
        });

        pickAdapter = new PickedVideoAdapter(
                getContext(),
                pos -> {
                    // Adds the tapped picked item back to the search list, then deselects it in
                    // the selector.
                    videoListAdapter.addItem(pickAdapter.getItemAt(pos));
                    selector.deselect(pos);
                });

        selector = new com.yalantis.multiselection.lib.MultiSelectBuilder<>(MediaItem.class)
                .withContext(requireContext())
                .mountOn(mountPoint)
                .withSidebarWidth(72.0F)
                .withLeftAdapter(selectAdapter)
                .withRightAdapter(pickAdapter)
                .build();
    }

    private void setupVideoList(View view) {
        videos = new ArrayList<>();
        videoListAdapter = new VideoAdapter(getContext(), videos);
        // Picking a search result leaves search mode and moves the item straight into the picked
        // pane: it is removed from the selectable pane through an indexOf lookup, added to
        // pickAdapter and removed from the search list.
        videoListAdapter.setClickListener(pos -> {
            MediaItem item = videos.get(pos);
            searchView.onActionViewCollapsed();
            recyclerView.setVisibility(View.GONE);
            mountPoint.setVisibility(View.VISIBLE);
            fab.show();

            selectAdapter.removeItemAt(selectAdapter.indexOf(item));
            pickAdapter.add(item, false);
            videoListAdapter.removeItem(item);
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(videoListAdapter);
        // Hidden until a search begins.
        recyclerView.setVisibility(View.GONE);
    }

    private void setupToolbarMenu(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_multi_select_video);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> handleBack());
        toolbar.inflateMenu(R.menu.menu_list);
        toolbar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.action_choose_file) {
                showFilePicker();
                return true;
            }

            return false;
        });

        Menu menu = toolbar.getMenu();
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                filterVideos(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterVideos(query);
                return true;
            }
        });
        // Opening search shows the whole list, with an empty filter, before any text is typed.
        searchView.setOnSearchClickListener(v -> filterVideos(""));
        // Returning false lets SearchView carry on with its default close handling after the
        // selector is brought back.
        searchView.setOnCloseListener(() -> {
            recyclerView.setVisibility(View.GONE);
            mountPoint.setVisibility(View.VISIBLE);
            fab.show();
            return false;
        });
    }

    /**
     * Every query change switches to search mode and scrolls to the top so the first match is
     * visible.
     */
    private void filterVideos(String query) {
        mountPoint.setVisibility(View.GONE);
        fab.hide();
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.scrollToPosition(0);
        videoListAdapter.filter(query);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        private List<MediaItem> items;

        @Override
        protected Void doInBackground(Void... voids) {
            // Loads on a pool thread; the result is kept in the field for onPostExecute, which
            // runs on the main thread.
            items = FileUtils.loadVideos(getContext());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // One loaded list feeds the position lookups, the search adapter and the selectable
            // pane, and then the selector is shown.
            videos.addAll(items);
            videoListAdapter.setItems(items);
            selectAdapter.addAll(items);
            selectAdapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.GONE);
            mountPoint.setVisibility(View.VISIBLE);
            fab.show();
        }
    }
}
