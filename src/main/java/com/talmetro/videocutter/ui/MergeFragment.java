/*
 * Shows the picked videos in a list the user can reorder by dragging and trim by swiping, then
 * merges them into one .mp4 with ffmpeg. Saving needs at least two rows and a new, non-empty name.
 * It then writes a concat list file, sums the durations and sizes, checks ffmpeg and free space,
 * and starts MergeThread behind a progress dialog. The thread and its callback share outputTitle,
 * outputPath, progressDialog and handler with the fragment. On success the output is registered
 * and the screen is replaced with StudioFragment; on failure the partial output is deleted and an
 * error is shown.
 */
package com.talmetro.videocutter.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.MainActivity;
import com.talmetro.videocutter.MyApplication;
import com.talmetro.videocutter.fragment.BaseFragment;
import com.talmetro.videocutter.fragment.StudioFragment;
import com.talmetro.videocutter.model.MediaInfo;
import com.talmetro.videocutter.model.MediaItem;
import com.talmetro.videocutter.util.DebugLog;
import com.talmetro.videocutter.util.FfmpegUtils;
import com.talmetro.videocutter.util.FileNameDialog;
import com.talmetro.videocutter.util.FileUtils;
import com.talmetro.videocutter.util.ToastUtils;
import com.talmetro.videocutter.touch.SwipeFadeCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's DragStartListener so that touching a row's handle starts a drag on the
 * ItemTouchHelper built in setupList.
 */
public class MergeFragment extends BaseFragment implements VideoMergeAdapter.DragStartListener {
    /**
     * Set by MergeThread just before ffmpeg runs; the callbacks read it to delete a partial output
     * or to register the finished file.
     */
    String outputPath;
    String outputTitle;
    /**
     * Non-null only while a merge is showing progress; onDestroy nulls it, and the ffmpeg
     * callbacks treat null as a sign that the screen is gone.
     */
    ProgressDialog progressDialog;
    /**
     * Created in onViewCreated on the main thread; work started from the merge thread and the
     * callbacks is posted through it.
     */
    Handler handler;
    /**
     * True between onResume and onStop; it decides between a normal commit and a state-loss commit
     * and gates the error dialog's back navigation.
     */
    private boolean resumed = false;
    private ItemTouchHelper touchHelper;
    /**
     * The same list instance is given to VideoMergeAdapter, so drag reorders and swipe dismissals
     * change exactly what gets merged, and in what order.
     */
    private List<MediaItem> items;
    private Thread mergeThread;

    /**
     * Copies the caller's list; an empty input leaves items null, which onViewCreated takes as its
     * cue to pop back.
     */
    static MergeFragment newInstance(List<MediaItem> list) {
        MergeFragment fragment = new MergeFragment();

        if (!list.isEmpty()) {
            fragment.items = new ArrayList<>();
            fragment.items.addAll(list);
        }

        return fragment;
    }

    /**
     * Writes an ffmpeg concat list, one file line per item in the current on-screen order, to a
     * hidden file in a folder on external storage, and returns its path, or null if writing fails.
     */
    private String buildMergeList() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoCutterMerger/";
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String filePath = dir + ".mergelist.txt";
        File file = new File(filePath);
        try {
            // An existing list file is reused; FileWriter truncates it, so no lines from an
            // earlier merge survive.
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

            for (MediaInfo item : items) {
                DebugLog.log(item.getTitle());
                // Each single quote is closed, escaped and reopened: the path /sd/it's.mp4 is
                // written as file '/sd/it'\''s.mp4'.
                bufferedWriter.write("file '" + item.getPath().replace("'", "'\\''") + "'");
                bufferedWriter.newLine();
            }

            bufferedWriter.close();
            return filePath;
        } catch (Exception e) {
            // Any I/O error falls through to return null, and startMerge then shows read_error.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces this screen with a new StudioFragment. When resumed, it shows an ad, pops the back
     * stack entry and commits normally; otherwise commitAllowingStateLoss avoids the
     * IllegalStateException that a plain commit throws after the state is saved.
     */
    final void returnToMain() {
        StudioFragment studioFragment = StudioFragment.newInstance();
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_layout, studioFragment);

        if (resumed) {
            ((MainActivity) requireActivity()).showAd();
            requireActivity().getSupportFragmentManager().popBackStack();
            ft.commit();
        } else {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Suggests a generated name with the prefix Merger_; an empty name, or one whose .mp4 output
     * path already exists, gets a toast and starts no merge.
     */
    private void pickOutputName() {
        outputTitle = FfmpegUtils.createFileName("Merger_");

        FileNameDialog.show(
                getContext(),
                getString(R.string.video_merger),
                outputTitle,
                title -> {
                    if (TextUtils.isEmpty(title)) {
                        ToastUtils.show(getActivity(), getString(R.string.msg_title_empty), Toast.LENGTH_SHORT);
                    } else if (new File(FfmpegUtils.getOutputPath(title, ".mp4")).exists()) {
                        ToastUtils.show(getActivity(), R.string.msg_file_path_exist, Toast.LENGTH_SHORT);
                    } else {
                        startMerge(title);
                    }
                }
        );
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        // Not cancelable, so the user can't dismiss it while ffmpeg is still writing; the
        // callbacks dismiss it instead.
        progressDialog.setCancelable(false);
        // A maximum of 100 lets onProgress write the parsed percentage directly.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    public void handleBack() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merge, container, false);
    }

    @Override
    public void onDestroy() {
        // Dropping the reference doesn't stop the thread; the null progressDialog below is what
        // makes later callbacks return early.
        mergeThread = null;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStop() {
        resumed = false;
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Handler() binds to the looper of the calling thread, here the main one, so posted
        // runnables run on the UI thread.
        handler = new Handler();
        // recreated by the system: the picked videos are not kept
        if (items == null) {
            handleBack();
            return;
        }

        setupToolbar(view);
        setupList(view);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.video_merger);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> handleBack());
    }

    private void setupList(View view) {
        VideoMergeAdapter adapter = new VideoMergeAdapter(items, this);
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is the ItemTouchListener, so gestures edit items directly.
        ItemTouchHelper.Callback callback = new SwipeFadeCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        view.findViewById(R.id.btn_save).setOnClickListener(v -> {
            // With fewer than two rows, for example after swiping all but one away, an error is
            // shown instead of the name dialog.
            if (items.isEmpty() || items.size() < 2) {
                showError(getString(R.string.msg_not_enough_file_to_merge));
            } else {
                pickOutputName();
            }
        });
    }

    /**
     * Modal failure dialog; OK pops the back stack only when the fragment is resumed and attached,
     * so an error arriving late doesn't navigate away from a stopped screen.
     */
    private void showError(String message) {
        new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.alert_title_failure)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok,
                        (dialog, id) -> {
                            // Leaves the merge screen after any error, including a failed merge.
                            if (resumed && getActivity() != null) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Checks ffmpeg availability, the list file, and then free space in that order; each failure
     * shows an error and returns before any dialog or thread exists.
     */
    private void startMerge(CharSequence title) {
        outputTitle = title.toString();

        if (!MyApplication.ffmpegLoaded) {
            showError(getString(R.string.msg_cannot_merge_video));
            return;
        }

        String mergeFile = buildMergeList();
        if (mergeFile == null) {
            showError(getString(R.string.read_error));
            return;
        }

        long totalSize = 0, totalDuration = 0;
        for (MediaItem item : items) {
            // A stored duration of 0 counts as unknown and is read again from the file; for
            // example 0 (re-read as 30000) plus 45000 gives a totalDuration of 75000.
            long duration = item.getDuration() == 0
                    ? FileUtils.getDuration(item.getPath())
                    : item.getDuration();

            totalDuration += duration;
            totalSize += item.getSize();
        }

        // check free space against the total size of the input files
        if (totalSize > FfmpegUtils.getFreeSpace()) {
            showError(getString(R.string.no_space_error));
            return;
        }

        showProgressDialog();
        // outputTitle was set at the top of this method; the thread uses it for both the output
        // path and the title metadata.
        mergeThread = new MergeThread(this, mergeFile, totalDuration);
        mergeThread.start();
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /**
     * Builds and runs the ffmpeg concat command off the main thread; results and progress come
     * back through MergeCallback.
     */
    class MergeThread extends Thread {
        final MergeFragment fragment;
        final String path;
        final long totalDuration;

        MergeThread(MergeFragment fragment, String path, long totalDuration) {
            this.fragment = fragment;
            this.path = path;
            this.totalDuration = totalDuration;
        }

        @Override
        public void run() {
            fragment.outputPath = FfmpegUtils.getOutputPath(fragment.outputTitle, ".mp4");
            // -f concat reads the list file, -safe 0 accepts absolute paths in it, -c copy joins
            // the streams without re-encoding, and the chosen name becomes the title metadata.
            String[] commands = {
                    "-f", "concat",
                    "-safe", "0",
                    "-i", path,
                    "-c", "copy",
                    "-metadata", "title=" + fragment.outputTitle,
                    fragment.outputPath
            };

            FFmpeg ffmpeg = FFmpeg.getInstance(fragment.getActivity());
            try {
                ffmpeg.execute(commands, new MergeCallback(this));
            } catch (FFmpegCommandAlreadyRunningException e) {
                // Another ffmpeg command is already running; the error dialog builds UI, so it is
                // posted to the main thread.
                e.printStackTrace();
                fragment.progressDialog.dismiss();
                Runnable action = () -> fragment.showError(fragment.getString(R.string.msg_cannot_merge_video));
                fragment.handler.post(action);
            }
        }

        /**
         * Handles ffmpeg's outcome; onStart and onFinish do nothing, so onSuccess and onFailure
         * each dismiss the progress dialog themselves.
         */
        class MergeCallback extends ExecuteBinaryResponseHandler {
            final MergeThread thread;

            MergeCallback(MergeThread thread) {
                this.thread = thread;
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String message) {
                DebugLog.log("onFailure " + message);
                // the screen was closed while merging
                if (thread.fragment.progressDialog == null) {
                    return;
                }
                thread.fragment.progressDialog.dismiss();

                // Removing the partial output means a retry with the same name isn't refused by
                // the exists check in pickOutputName.
                File file = new File(thread.fragment.outputPath);
                if (file.exists()) {
                    file.delete();
                }

                Runnable action = () -> thread.fragment.showError(thread.fragment.getString(R.string.write_error));
                thread.fragment.handler.post(action);
            }

            @Override
            public void onSuccess(String s) {
                DebugLog.log("onSuccess " + s);
                // This is the same closed-screen check as in onFailure; if it fails there is no
                // toast, no registration and no navigation.
                if (thread.fragment.progressDialog == null) {
                    return;
                }
                thread.fragment.progressDialog.dismiss();

                // Runs on the main thread: it shows the success toast, passes the path, title and
                // summed duration to FileUtils.addVideo, and then leaves for StudioFragment.
                Runnable action = () -> {
                    ToastUtils.show(thread.fragment.getContext(), thread.fragment.getString(R.string.msg_save_video_success), Toast.LENGTH_SHORT);
                    FileUtils.addVideo(thread.fragment.getContext(), thread.fragment.outputPath, thread.fragment.outputTitle, thread.totalDuration);
                    thread.fragment.returnToMain();
                };

                thread.fragment.handler.post(action);
            }

            @Override
            public void onProgress(String line) {
                // With a total of 0 no percentage can be computed, so progress updates are
                // skipped.
                if (thread.totalDuration > 0) {
                    int p = FfmpegUtils.parseProgress(line, thread.totalDuration / 1000);

                    // parseProgress gets the total divided by 1000, for example 75 for 75000; a
                    // result of 0 is ignored, and once the bar reads 100 it doesn't change again.
                    if (p != 0 && thread.fragment.progressDialog != null && thread.fragment.progressDialog.getProgress() != 100) {
                        thread.fragment.progressDialog.setProgress(p);
                    }
                }
            }
        }
    }
}
