/*
 * A singleton rotating writer that stores stack traces in log/throws.txt under the app's files
 * directory, with a limit of ten times the base size. It can also pack that file into a
 * best-compression zip in the cache directory and pass the zip to the upload client. Zipping
 * failures are logged back into this same file, and null is returned in that case.
 */
package com.privetra.localoger.cache;

import android.content.Context;
import android.util.Log;

import com.privetra.localoger.UploadClient;
import com.privetra.localoger.ViewTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * log for throws with limited cache capacity.
 */
public class ThrowsLogger extends RotatingFileWriter {

    @Override
    protected String getFilePath() {
        // Resolved through ViewTracker's application context, so that context must be available
        // before the first write.
        return new File(ViewTracker.getAppContext().getFilesDir(), "log/throws.txt").getAbsolutePath();
    }

    @Override
    protected long getMaxSize() {
        // 10 × 1048576 = 10485760 bytes.
        return maxSize * 10;
    }

    private ThrowsLogger() {
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first runs, and class initialization
     * guarantees a single instance across threads.
     */
    private static final class ThrowsLoggerHolder {
        private static final ThrowsLogger INSTANCE = new ThrowsLogger();
    }

    public static ThrowsLogger getInstance() {
        return ThrowsLoggerHolder.INSTANCE;
    }

    public boolean logThrowable(Throwable e) {
        // Log.getStackTraceString renders the throwable and its causes as one text block.
        return super.write(Log.getStackTraceString(e));
    }

    @Override
    public boolean write(String s) {
        return super.write(s);
    }

    public void uploadThrows() {
        // The archive is written to cacheDir/throws with no .zip suffix and replaced on every
        // call. If zipping fails, null is passed to uploadFiles.
        File zip = zipInCache(ViewTracker.getAppContext(), "throws", new File(getFilePath()));
        UploadClient.getInstance().uploadFiles(zip);
    }

    /**
     * Catches any failure from zipFiles, records it through logThrowable and returns null.
     */
    public static File zipInCache(Context context, String name, File... files) {
        try {
            return zipFiles(new File(context.getCacheDir(), name).getAbsolutePath(), files);
        } catch (Exception e) {
            getInstance().logThrowable(e);
        }
        return null;
    }

    /**
     * 把指定的文件压缩成zip文件
     *
     * @param targetFile 目标文件
     */
    private static File zipFiles(String targetFile, File... files) throws IOException {
        // Fails before creating anything unless at least one source exists and is non-empty.
        if (!RotatingFileWriter.anyExists(files)) {
            throw new FileNotFoundException("The created zip file could not be found");
        }
        File zFile = new File(targetFile);
        // Deletes a previous archive so the new one starts empty.
        if (zFile.exists()) {
            zFile.delete();
        }
        try (OutputStream zOutput = new FileOutputStream(zFile);
             ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(zOutput))) {
            zipOut.setLevel(Deflater.BEST_COMPRESSION);
            for (File sourceFile : files) {
                // Missing sources are skipped, but empty ones are still added. Each entry is named
                // by the file name alone, so two sources with the same name would give duplicate
                // entry names, which ZipOutputStream rejects with an exception.
                if (!sourceFile.exists()) {
                    continue;
                }
                try (FileInputStream fis = new FileInputStream(sourceFile)) {
                    zipOut.putNextEntry(new ZipEntry(sourceFile.getName()));
                    int len;
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream, which ends the loop.
                    while ((len = fis.read(buffer)) >= 0) {
                        zipOut.write(buffer, 0, len);
                    }
                    zipOut.flush();
                }
            }
        }
        // Checked after the try-with-resources has closed the streams, so the length includes
        // everything written.
        if (!RotatingFileWriter.isNonEmpty(zFile)) {
            throw new FileNotFoundException("The created zip file could not be found");
        }
        return zFile;
    }
}
