/*
 * Appends text to one file per subclass and keeps that file near a size limit that the subclass
 * supplies, along with the file's path. write resolves and creates the file lazily, and appendLine
 * trims the oldest bytes before any append that would push the file past the limit. The file
 * reference is published through a volatile field with double-checked locking. Appends and trims
 * run under the instance lock, so concurrent writers do not interleave. A failed write returns
 * false, but a failed trim is rethrown unchecked.
 */
package com.privetra.localoger.cache;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

abstract class RotatingFileWriter {

    /**
     * Base limit that subclasses scale in getMaxSize. It is 1024 * 1024 = 1048576, compared
     * against file lengths in bytes.
     */
    protected long maxSize = 1024L * 1024;  // 1M
    private final Set<Integer> seenErrorHashes = new HashSet<>();
    /**
     * Assigned under the lock in write and read outside it. Being volatile makes the assigned File
     * visible to every thread.
     */
    private volatile File cacheFile;

    protected abstract String getFilePath();

    protected abstract long getMaxSize();

    /**
     * Re-resolves the file whenever the current one is null, missing or empty, so a deleted file
     * is recreated on the next write. The second check inside the lock stops two racing threads
     * from both creating it.
     */
    protected boolean write(String s) {
        if (!isNonEmpty(cacheFile)) {
            synchronized (this) {
                if (!isNonEmpty(cacheFile)) {
                    cacheFile = new File(getFilePath());
                    ensureFile(cacheFile);
                    cacheFile.setWritable(true);
                }
            }
        }
        return appendLine(cacheFile, s);
    }

    private synchronized boolean appendLine(File f, String line) {
        // rolling
        if (f.length() + line.length() > getMaxSize()) {
            // drop the oldest bytes to make room for the new line.
            int trimBytes = line.getBytes().length;
            // Drops as many bytes from the front as the line encodes to in the default charset.
            // The newest content is kept.
            trimFile(f, trimBytes);
        }
        BufferedWriter w = null;
        try {
            // Opens in append mode and flushes before the finally closes the writer, so the text
            // is on disk when true is returned.
            w = new BufferedWriter(new FileWriter(f, true));
            w.write(line);
            w.flush();
            return true;
        } catch (Exception e) {
            // Messages that are null are ignored. Other messages are added to the set by hash
            // code, once each.
            String msg = e.getMessage();
            if (msg != null) {
                int hash = msg.hashCode();
                if (!seenErrorHashes.contains(hash)) {
                    synchronized (this) {
                        if (!seenErrorHashes.contains(hash)) {
                            seenErrorHashes.add(hash);
                        }
                    }
                }
            }
        } finally {
            try {
                closeQuietly(w);
                closeQuietly(null);
            } catch (Throwable ignore) {
            }
        }
        // Reached only when the write threw, so the caller sees false.
        return false;
    }

    /**
     * Rewrites the file without its first trimBytes bytes. It reads the tail starting at offset
     * trimBytes, then overwrites the file through a non-append FileWriter. For example, a 10-byte
     * file trimmed by 4 keeps bytes 4 to 9. A file no longer than trimBytes is only marked for
     * deletion at VM exit. Any failure is rethrown as a RuntimeException, and it escapes
     * appendLine because that call sits before its try.
     */
    private static void trimFile(File f, int trimBytes) {
        RandomAccessFile ra = null;
        BufferedWriter w = null;
        try {
            ra = new RandomAccessFile(f, "rw");
            // The length is cast to int, and the whole remainder is held in one array.
            int all = (int) f.length();
            if (all > trimBytes) {
                ra.seek(trimBytes);
                byte[] tmp = new byte[all - trimBytes];
                ra.readFully(tmp);

                w = new BufferedWriter(new FileWriter(f, false));
                // The kept bytes are decoded with the platform default charset before they are
                // written back.
                w.write(new String(tmp));
                w.flush();
            } else {
                f.deleteOnExit();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                closeQuietly(w);
                closeQuietly(ra);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Closes the target and swallows anything it throws. A null target does nothing.
     */
    private static void closeQuietly(Closeable target) {
        if (target == null) {
            return;
        }
        try {
            target.close();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns true as soon as one argument is an existing, non-empty file. A null array, or only
     * missing or empty files, gives false.
     */
    static boolean anyExists(File... files) {
        if (files == null) {
            return false;
        }
        for (File sourceFile : files) {
            if (isNonEmpty(sourceFile)) {
                return true;
            }
        }
        return false;
    }

    static boolean isNonEmpty(File file) {
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * Creates the parent directories and an empty file if the file is missing. An IOException is
     * swallowed, which leaves the file absent.
     */
    private static void ensureFile(File logFile) {
        if (!logFile.exists()) {
            new File(logFile.getParent()).mkdirs();
            try {
                logFile.createNewFile();
            } catch (IOException ignore) {
            }
        }
    }

}
