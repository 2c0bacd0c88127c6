/*
 * Plays a video with a trim timeline, keeps playback between the timeline's left and right
 * handles, and on save cuts that span into a new mp4 with FFmpeg. A save runs from the toolbar
 * menu through promptSave, which asks for a file name, to cutVideo, which opens a progress dialog
 * and starts FfmpegCutThread. That thread's listener updates the dialog and posts its result
 * handling through the fragment's handler. The fragment and the thread share outputName,
 * outputPath, filePath, progressDialog and handler, so onViewCreated must have run before a save
 * can start.
 */
package com.talmetro.videocutter.cutter;

import android.app.ProgressDialog;
import android.os.Bundle;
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

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.MainActivity;
import com.talmetro.videocutter.MyApplication;
import com.talmetro.videocutter.fragment.BaseFragment;
import com.talmetro.videocutter.fragment.StudioFragment;
import com.talmetro.videocutter.util.DebugLog;
import com.talmetro.videocutter.util.FfmpegUtils;
import com.talmetro.videocutter.util.FileNameDialog;
import com.talmetro.videocutter.util.FileUtils;
import com.talmetro.videocutter.util.ToastUtils;

/**
 * Implements Runnable so the media listener can call run() when playback reaches the right handle,
 * which pauses and rewinds to the left handle.
 */
public class VideoCutterFragment extends BaseFragment implements Runnable {
    private MyVideoView_Old videoView;
    private VideoTimelineView timelineView;
    private String fileName;
    private VideoControllerView controllerView;
    /**
     * Set to null in onDestroy, and the FFmpeg listener treats null as a sign that the screen has
     * closed.
     */
    ProgressDialog progressDialog;
    String outputPath;
    String outputName;
    String filePath;
    private Thread cutThread = null;
    /**
     * Created in onViewCreated on the main thread, so work that FFmpeg callbacks post through it
     * runs on the UI thread.
     */
    Handler handler = null;
    /**
     * True only between onResume and onStop, and decides how onSuccess commits its fragment
     * transaction.
     */
    boolean resumed = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_cutter, container, false);
    }

    @Override
    public void handleBack() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        // Only drops the reference, so a running cut continues and its listener then finds
        // progressDialog null and skips the result.
        cutThread = null;
        // Dismissing and nulling the dialog is what the onFailure and onSuccess null checks
        // detect.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
        controllerView.onVideoPaused();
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
        if (getArguments() == null) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
        fileName = getArguments().getString("file_name");
        filePath = getArguments().getString("file_path");
        handler = new Handler();
        // The video view is set up first because the timeline and toolbar listeners use videoView
        // and controllerView.
        setupVideoView(view);
        setupToolbar(view);
        setupTimeline(view);
    }

    @Override
    public void run() {
        videoView.pause();
        // The left handle is a fraction of the length in milliseconds, so left 0.25 on a 40000 ms
        // video seeks to 10000; the seek is posted so it runs after this call returns.
        new Handler().post(() -> videoView.seekTo((int) (timelineView.getLeftProgress() * timelineView.getVideoLength())));
    }

    private void setupTimeline(View view) {
        timelineView = view.findViewById(R.id.video_timeline);
        timelineView.init();
        timelineView.setVideoPath(filePath);
        // Dragging a handle pauses playback if it is running, keeps the controller in sync, and
        // seeks to the reported position.
        timelineView.setOnProgressChangeListener((source, position) -> {
            if (videoView.isPlaying()) {
                videoView.pause();
                controllerView.onVideoPaused();
            }
            videoView.seekTo((int) position);
        });
    }

    private void setupVideoView(View view) {
        videoView = view.findViewById(R.id.video_view);
        videoView.setDependentView(view.findViewById(R.id.foreground_video));
        videoView.setVideoPath(filePath);
        videoView.setMediaListener(new MyVideoView_Old.MediaListener() {
            @Override
            public void onStart() {
                DebugLog.log("onStart video");
            }

            @Override
            public void onPause() {
                DebugLog.log("onPause video");
            }

            @Override
            public void onProgress(long position) {
                // For example, right 0.5 on a 40000 ms video gives 20000, and from there on run()
                // loops playback back to the left handle.
                if (position >= timelineView.getRightProgress() * timelineView.getVideoLength()) {
                    run();
                }
            }
        });
        // Starts and then pauses the video with setHandleListener switched off around the pair,
        // then switches it back on.
        videoView.setOnPreparedListener(mp -> {
            DebugLog.log("onPrepared ready");
            videoView.setHandleListener(false);
            videoView.start();
            videoView.pause();
            videoView.setHandleListener(true);
        });
        // The same foreground_video view that was passed to setDependentView above.
        controllerView = view.findViewById(R.id.foreground_video);
        controllerView.setViewVideoView(videoView);
    }

    /**
     * The bundle keys here are the ones onViewCreated reads back.
     */
    static VideoCutterFragment newInstance(String name, String path) {
        VideoCutterFragment frm = new VideoCutterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("file_name", name);
        bundle.putString("file_path", path);
        frm.setArguments(bundle);
        return frm;
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(fileName);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> handleBack());
        toolbar.inflateMenu(R.menu.edit_options);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_save) {
                videoView.pause();
                controllerView.onVideoPaused();
                // Turns fractions of the millisecond length into whole seconds; with a 40000 ms
                // video, left 0.25 and right 0.26 both round to 10, so the duration is 0 and the
                // toast is shown.
                int startTime = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength() / 1000f);
                int endTime = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength() / 1000f);

                DebugLog.log(startTime + " - " + endTime);
                int duration = endTime - startTime;
                if (duration <= 0) {
                    ToastUtils.show(getContext(), getString(R.string.msg_video_duration_is_zero), Toast.LENGTH_LONG);
                } else {
                    promptSave(startTime, duration);
                }
                return true;
            }
            return false;
        });
    }

    private void showError(String message) {
        // Cannot be cancelled, and its OK button leaves the screen by popping the back stack.
        new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.alert_title_failure)
                .setMessage(message)
                .setPositiveButton(
                        R.string.dialog_ok,
                        (dialog, which) -> requireActivity().getSupportFragmentManager().popBackStack()
                )
                .setCancelable(false)
                .show();
    }

    private void promptSave(final int startTime, final int duration) {
        // Suggested default name, which cutVideo replaces with whatever the user enters.
        outputName = FfmpegUtils.createFileName("Cutter_");
        FileNameDialog.show(getContext(), getString(R.string.title_save_video), outputName, inputText -> {
            if (TextUtils.isEmpty(inputText)) {
                ToastUtils.show(getActivity(), getString(R.string.msg_title_empty), Toast.LENGTH_SHORT);
            } else {
                cutVideo(inputText, startTime, duration);
            }
        });
    }

    /**
     * @param startTime: start time, in seconds
     * @param duration:  video duration, in seconds
     */
    private void cutVideo(String name, int startTime, int duration) {
        outputName = name;
        if (!MyApplication.ffmpegLoaded) {
            showError(getString(R.string.msg_cannot_merge_video));
            return;
        }

        // The dialog runs on a 0–100 scale that the listener's onProgress fills in.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.show();

        // The thread reads filePath and outputName from this fragment, so both must be set before
        // it starts.
        cutThread = new FfmpegCutThread(this, startTime, duration);
        cutThread.start();
    }

    public VideoCutterFragment() {
    }

    class FfmpegCutThread extends Thread {
        final VideoCutterFragment fragment;
        final int startTime;
        final int duration;

        FfmpegCutThread(VideoCutterFragment fragment, int startTime, int duration) {
            this.fragment = fragment;
            this.startTime = startTime;
            this.duration = duration;
        }

        @Override
        public void run() {
            fragment.outputPath = FfmpegUtils.getOutputPath(fragment.outputName, ".mp4");
            String[] cmd = new String[]{"-ss", String.valueOf(startTime), "-i", fragment.filePath, "-t", String.valueOf(duration), "-c", "copy", fragment.outputPath};
            FFmpeg ffmpeg = FFmpeg.getInstance(fragment.getContext());
            try {
                ffmpeg.execute(cmd, new FfmpegCutListener(this));
            } catch (FFmpegCommandAlreadyRunningException ex) {
                ex.printStackTrace();
                // The dialog is dismissed here, while the error dialog is posted to the fragment's
                // handler.
                fragment.progressDialog.dismiss();
                Runnable runnable = () -> fragment.showError(fragment.getString(R.string.msg_cannot_cut_video));
                fragment.handler.post(runnable);
            }
        }

        class FfmpegCutListener extends ExecuteBinaryResponseHandler {
            final FfmpegCutThread thread;

            FfmpegCutListener(FfmpegCutThread thread) {
                this.thread = thread;
            }

            @Override
            public void onFailure(String message) {
                DebugLog.error("ffmpeg onFailure " + message);
                // the screen was closed while cutting
                if (thread.fragment.progressDialog == null) {
                    return;
                }
                thread.fragment.progressDialog.dismiss();
                Runnable runnable = () -> thread.fragment.showError(fragment.getString(R.string.write_error));
                thread.fragment.handler.post(runnable);
            }

            @Override
            public void onProgress(String message) {
                // A value of 0 is ignored, as are updates once the dialog is gone or already at
                // 100.
                int progress = FfmpegUtils.parseProgress(message, thread.duration);
                if (progress != 0 && thread.fragment.progressDialog != null && thread.fragment.progressDialog.getProgress() != 100) {
                    thread.fragment.progressDialog.setProgress(progress);
                }
            }

            @Override
            public void onSuccess(String message) {
                DebugLog.log("ffmpeg onSuccess " + message);
                if (thread.fragment.progressDialog == null) {
                    return;
                }
                thread.fragment.progressDialog.dismiss();
                // Shows the toast, registers the new file with its duration in milliseconds (15 s
                // becomes 15000), and replaces the main layout with the studio screen.
                Runnable runnable = () -> {
                    ToastUtils.show(thread.fragment.getContext(), thread.fragment.getString(R.string.msg_save_video_success), Toast.LENGTH_SHORT);
                    FileUtils.addVideo(thread.fragment.getContext(), thread.fragment.outputPath, thread.fragment.outputName, thread.duration * 1000);
                    StudioFragment studioFrg = StudioFragment.newInstance();
                    FragmentTransaction transaction = thread.fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_layout, studioFrg);
                    // When resumed, it shows an ad, pops this screen and commits normally;
                    // otherwise it uses commitAllowingStateLoss, because commit() throws once the
                    // activity state has been saved.
                    if (thread.fragment.resumed) {
                        ((MainActivity) thread.fragment.requireActivity()).showAd();
                        thread.fragment.requireActivity().getSupportFragmentManager().popBackStack();
                        transaction.commit();
                    } else {
                        transaction.commitAllowingStateLoss();
                    }
                };
                thread.fragment.handler.post(runnable);
            }

            @Override
            public void onStart() {
                DebugLog.log("ffmpeg onStart");
            }

            @Override
            public void onFinish() {
                DebugLog.log("ffmpeg onFinish");
            }
        }
    }

}
