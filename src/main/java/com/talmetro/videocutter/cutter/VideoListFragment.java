/*
 * Lists the device's videos in a searchable RecyclerView and opens VideoCutterFragment for a video
 * that is tapped or chosen in a file picker. onViewCreated builds the toolbar, adapter and
 * RecyclerView in that order, then starts LoadVideosTask, which fills the list and swaps the
 * progress view for the RecyclerView. Search text from the toolbar goes to the adapter's filter.
 * Both ways of opening a video replace main_layout and add to the back stack, so Back returns
 * here.
 */
package com.talmetro.videocutter.cutter;

import androidx.core.view.MenuItemCompat;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.MainActivity;
import com.talmetro.videocutter.adapter.VideoAdapter;
import com.talmetro.videocutter.fragment.BaseFragment;
import com.talmetro.videocutter.model.MediaItem;
import com.talmetro.videocutter.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseFragment {
    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private View progressView;
    private List<MediaItem> videoList;
    private SearchView searchView;

    private void setupAdapter() {
        videoList = new ArrayList<>();
        adapter = new VideoAdapter(getContext(), videoList);
        adapter.setClickListener(pos -> {
            // Takes the name and path from videoList at the clicked position and passes them to
            // the cutter.
            Fragment frm = VideoCutterFragment.newInstance(videoList.get(pos).getName(), videoList.get(pos).getPath());
            ((MainActivity) requireActivity()).showAd();
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, frm).addToBackStack(null).commit();
        });
    }

    public static Fragment newInstance() {
        return new VideoListFragment();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears focus from the search field when returning to this screen; searchView is created
        // in setupToolbar.
        searchView.clearFocus();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar comes first because it creates searchView, and the adapter must exist before
        // setupRecyclerView attaches it.
        setupToolbar(view);
        setupAdapter();
        setupRecyclerView(view);
        // THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void handleBack() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.video_cutter);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> handleBack());

        toolbar.inflateMenu(R.menu.menu_list);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_choose_file) {
                pickVideoFile();
                return true;
            }
            return false;
        });

        // The search menu item's action view must be a SearchView for this cast to hold.
        searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Both typing and submitting a query filter the list.
                filterVideos(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterVideos(query);
                return true;
            }
        });
    }


    private void setupRecyclerView(View view) {
        progressView = view.findViewById(R.id.progress_loading);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void filterVideos(String query) {
        // Scrolls to the top before filtering so the first matches are visible.
        recyclerView.scrollToPosition(0);
        adapter.filter(query);
    }


    private void pickVideoFile() {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = Environment.getExternalStorageDirectory();
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/mnt");
        // The picker limits selection to these extensions.
        properties.extensions = new String[]{".mp4", "m4v", "mkv", "mov", ".avi", ".wmv", ".flv", ".3gp", ".webm", ".ts"};

        FilePickerDialog filePickerDialog = new FilePickerDialog(getActivity(), properties);
        filePickerDialog.setTitle(getString(R.string.title_select_video));
        filePickerDialog.setDialogSelectionListener(paths -> {
            // SINGLE_MODE allows a single selection, so the first path is the chosen file, and its
            // file name becomes the title.
            String inputVideo = paths[0];
            VideoCutterFragment frmCutter = VideoCutterFragment.newInstance(new File(inputVideo).getName(), inputVideo);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, frmCutter).addToBackStack(null).commit();
        });
        filePickerDialog.show();
        ((MainActivity) requireActivity()).showAd();
    }


    @SuppressLint("StaticFieldLeak")
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        private List<MediaItem> items;

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread, and its result is applied to the views only in
            // onPostExecute, which runs on the main thread.
            items = FileUtils.loadVideos(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The same loaded items go into videoList, which click handling reads, and into the
            // adapter through setItems.
            videoList.addAll(items);
            adapter.setItems(items);
            progressView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }
}
