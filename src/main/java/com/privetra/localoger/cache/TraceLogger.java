/*
 * A singleton rotating writer for trace text in fui_trace.txt, with a limit of one sixteenth of
 * the base size. The file sits under the app's files directory, or under the external storage root
 * when getFilesDir returns null.
 */
package com.privetra.localoger.cache;

import android.content.Context;
import android.os.Environment;

import com.privetra.localoger.ViewTracker;

import java.io.File;

/**
 * The trace writer with a small cache capacity.
 */
public class TraceLogger extends RotatingFileWriter {

    @Override
    protected String getFilePath() {
        return getTracePath(ViewTracker.getAppContext());
    }

    /**
     * Static and public, so the trace file can be located with any Context without the singleton.
     */
    public static String getTracePath(Context context) {
        return getFilesDirPath(context) + File.separator + "fui_trace.txt";
    }

    private static String getFilesDirPath(Context context) {
        File fileDir = context.getFilesDir();
        if (fileDir != null) {
            return fileDir.getAbsolutePath();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    protected long getMaxSize() {
        // 1048576 / 16 = 65536 bytes.
        return maxSize / 16;
    }

    private TraceLogger() {
    }

    /**
     * Lazy holder: INSTANCE is created on the first getInstance call, and this is thread-safe
     * through class initialization.
     */
    private static final class TraceLoggerHolder {
        private static final TraceLogger INSTANCE = new TraceLogger();
    }

    public static TraceLogger getInstance() {
        return TraceLoggerHolder.INSTANCE;
    }

    @Override
    public boolean write(String s) {
        return super.write(s);
    }

}
