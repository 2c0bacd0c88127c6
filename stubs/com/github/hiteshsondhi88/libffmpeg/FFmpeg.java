// Working replacement of the ffmpeg library's FFmpeg: runs the machine's `ffmpeg` program on a
// background thread and reports its output to the handler on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class FFmpeg {

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public boolean isSupported() {
        try {
            Process process = start(new String[] {"-version"});
            drain(process.getInputStream(), new StringBuilder(), line -> { });
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            }
            running = true;
        }
        new Thread(() -> run(cmd, handler), "ffmpeg").start();
    }

    private void run(String[] cmd, final ExecuteBinaryResponseHandler handler) {
        mainHandler.post(handler::onStart);
        StringBuilder output = new StringBuilder();
        boolean success;
        String result;
        try {
            Process process = start(cmd);
            drain(process.getInputStream(), output, line -> mainHandler.post(() -> handler.onProgress(line)));
            success = process.waitFor() == 0;
            result = output.toString();
        } catch (IOException | InterruptedException e) {
            success = false;
            result = String.valueOf(e.getMessage());
        }
        final boolean ok = success;
        final String message = result;
        running = false;
        mainHandler.post(() -> {
            if (ok) {
                handler.onSuccess(message);
            } else {
                handler.onFailure(message);
            }
            handler.onFinish();
        });
    }

    private static Process start(String[] args) throws IOException {
        List<String> command = new ArrayList<>();
        // This stub runs whatever program named ffmpeg the system finds on its search path, where
        // the library runs the ffmpeg binary it ships and copies into the app's own files.
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectInput(new File("/dev/null"))
                .start();
    }

    /** Reads the stream to its end into whole, handing each non-empty line (ended by '\r' or '\n') to sink. */
    private static void drain(InputStream in, StringBuilder whole, Consumer<String> sink) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                whole.append((char) c);
                if (c == '\r' || c == '\n') {
                    if (line.length() > 0) {
                        sink.accept(line.toString());
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                sink.accept(line.toString());
            }
        }
    }
}
