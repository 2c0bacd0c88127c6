/*
 * A VideoView that reports start, pause and playback position to one MediaListener and redraws a
 * linked overlay on each start and pause. During playback a self-rescheduling task sends the
 * position every 100 ms and stops once playback halts or no listener is set. setDependentView must
 * come before start or pause, which invalidate that view without a null check.
 */
package com.talmetro.videocutter.cutter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class MyVideoView_Old extends VideoView {
    private static final int PROGRESS_INTERVAL = 100;

    public interface MediaListener {
        void onStart();

        void onPause();

        void onProgress(long position);
    }

    private MediaListener mediaListener;
    private View dependentView;
    /**
     * When false, start and pause skip the listener callbacks but still run the progress reports
     * and the redraw.
     */
    private boolean handleListener = true;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && mediaListener != null) {
                mediaListener.onProgress(getCurrentPosition());
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public MyVideoView_Old(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    // the view drawn over the video, redrawn whenever playback starts or pauses
    public void setDependentView(View dependentView) {
        this.dependentView = dependentView;
    }

    public void setHandleListener(boolean handleListener) {
        this.handleListener = handleListener;
    }

    @Override
    public void start() {
        super.start();
        if (handleListener && mediaListener != null) {
            mediaListener.onStart();
        }
        // Removing first keeps repeated start calls from running two progress loops at once.
        removeCallbacks(progressTask);
        post(progressTask);
        dependentView.invalidate();
    }

    @Override
    public void pause() {
        super.pause();
        if (handleListener && mediaListener != null) {
            mediaListener.onPause();
        }
        dependentView.invalidate();
    }
}
