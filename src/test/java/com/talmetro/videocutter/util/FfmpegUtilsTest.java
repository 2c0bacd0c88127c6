/*
 * Checks the two FfmpegUtils helpers: the percent that an ffmpeg status line's time= value reaches
 * of a duration in seconds, and the byte counts shown as text.
 */
package com.talmetro.videocutter.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FfmpegUtilsTest {

    @Test
    public void progressIsThePercentOfTheSecondsReached() {
        String line = "frame=   30 fps=0.0 q=-1.0 size=      48kB time=00:00:01.50 bitrate= 262.1kbits/s speed=30x";
        // time=00:00:01.50 is 1.5 s, and 1.5 of 3 s gives 50.
        assertEquals(50, FfmpegUtils.parseProgress(line, 3));
        // One hour is far past 3 s, and the result is capped at 100.
        assertEquals(100, FfmpegUtils.parseProgress(line.replace("00:00:01.50", "01:00:00.00"), 3));
        // A line without time= gives 0.
        assertEquals(0, FfmpegUtils.parseProgress("Input #0, mov,mp4,m4a,3gp,3g2,mj2, from 'a.mp4':", 3));
        // A duration of zero gives 0.
        assertEquals(0, FfmpegUtils.parseProgress(line, 0));
    }

    @Test
    public void sizesAreShownInTheLargestWholeUnit() {
        assertEquals("512 B", FfmpegUtils.formatSize(512));
        // 1536 / 1024 gives 1.5, shown with one decimal.
        assertEquals("1.5 KB", FfmpegUtils.formatSize(1536));
        assertEquals("2.0 MB", FfmpegUtils.formatSize(2 * 1024 * 1024));
    }
}
