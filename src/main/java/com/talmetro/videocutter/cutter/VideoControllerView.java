/*
 * A tap target laid over a MyVideoView_Old: a click toggles play and pause, and while the video is
 * paused it draws a white play triangle in its center. The video view must be set with
 * setViewVideoView before the first click, since togglePlay uses it without a null check, while
 * onDraw simply draws nothing when it is missing.
 */
package com.talmetro.videocutter.cutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class VideoControllerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path playIcon = new Path();
    private MyVideoView_Old videoView;

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        setOnClickListener(v -> togglePlay());
    }

    public void setViewVideoView(MyVideoView_Old videoView) {
        this.videoView = videoView;
    }

    public void onVideoPaused() {
        invalidate();
    }

    private void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    // a play triangle while the video is paused
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (videoView == null || videoView.isPlaying()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The triangle reaches a quarter of the smaller half-size each way; on a 400 by 200 view,
        // r is 100 / 4 = 25.
        float r = Math.min(cx, cy) / 4;
        playIcon.reset();
        playIcon.moveTo(cx - r, cy - r);
        playIcon.lineTo(cx + r, cy);
        playIcon.lineTo(cx - r, cy + r);
        playIcon.close();
        canvas.drawPath(playIcon, paint);
    }
}
