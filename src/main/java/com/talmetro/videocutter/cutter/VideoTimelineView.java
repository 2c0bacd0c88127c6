/*
 * A trim bar over a video's length: the chosen range lies between two handles, kept as fractions
 * from 0 to 1 of the view's width. init must be called first to set the colors and the full range,
 * since until then both handles sit at 0; setVideoPath reads the video's length in ms. Dragging
 * moves one handle and reports its position in ms to the listener, and callers read the range back
 * through the two progress getters.
 */
package com.talmetro.videocutter.cutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talmetro.videocutter.util.FileUtils;

public class VideoTimelineView extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(VideoTimelineView source, long position);
    }

    private final Paint barPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private final Paint handlePaint = new Paint();
    private float leftProgress;
    private float rightProgress;
    private boolean draggingLeft;
    private long videoLength;
    private OnProgressChangeListener listener;

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        barPaint.setColor(Color.DKGRAY);
        rangePaint.setColor(Color.GRAY);
        handlePaint.setColor(Color.WHITE);
        leftProgress = 0f;
        rightProgress = 1f;
    }

    public void setVideoPath(String path) {
        videoLength = FileUtils.getDuration(path);
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public long getVideoLength() {
        return videoLength;
    }

    // a touch takes the nearer handle and drags it, never past the other one
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Falls through to the move case so the touch itself already places the handle.
                // The midpoint picks the handle: with the range 0.2 to 0.6, a touch at 0.35 takes
                // the left one and a touch at 0.45 the right.
                draggingLeft = x < (leftProgress + rightProgress) / 2;
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    leftProgress = Math.min(x, rightProgress);
                } else {
                    rightProgress = Math.max(x, leftProgress);
                }
                invalidate();
                if (listener != null) {
                    // The reported position is the moved handle's fraction times the length: 0.25
                    // of a 60000 ms video gives 15000.
                    listener.onProgressChanged(this, (long) ((draggingLeft ? leftProgress : rightProgress) * videoLength));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Both handles are drawn inside the range edges, each a sixth of the height wide.
        float handleWidth = height / 6;
        canvas.drawRect(0, 0, width, height, barPaint);
        canvas.drawRect(leftProgress * width, 0, rightProgress * width, height, rangePaint);
        canvas.drawRect(leftProgress * width, 0, leftProgress * width + handleWidth, height, handlePaint);
        canvas.drawRect(rightProgress * width - handleWidth, 0, rightProgress * width, height, handlePaint);
    }
}
