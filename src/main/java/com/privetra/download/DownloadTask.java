/*
 * Runs a multi-part HTTP download. resume starts a background thread that probes the URL with a
 * plain GET, checks free space and preallocates the target file. It then splits the file into one
 * byte range per core thread of DownloadThreadPool and submits a DownloadRangeTask for each. That
 * thread waits on every part in order, turns their progress into DownloadListener callbacks, and
 * on full success deletes the part progress files and reports completion. pause cancels the part
 * futures, and configure must run before start.
 */
package com.privetra.download;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.privetra.common.image.DateUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.net.Downloader;
import com.privetra.track.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTask {
  /**
   * Futures of the current run's parts; each run clears and refills them, and pause cancels them.
   */
  private final ArrayList<Future<Integer>> partFutures = new ArrayList<>();
  /**
   * True from resume until the background thread finishes; read and written while holding this
   * object's lock.
   */
  private boolean running;

  private DownloadListener listener;

  private File targetFile;
  private DownloadInfo info;
  private List<File> partFiles;

  void configure(String url, String directory, String fileName) {
    info = new DownloadInfo();
    info.setUrl(url);
    info.setDirectory(directory);
    info.setFileName(fileName);
    // Sets the pool's core size from NetworkUtil.getNetworkType; executeDownload later reads that
    // size as the number of parts.
    DownloadThreadPool.getInstance().refreshPoolSize();
  }

  public DownloadTask start(DownloadListener downloadListener) {
    Logger.log(DownloadRangeTask.TAG, "start..");

    listener = downloadListener;
    resume();

    return this;
  }

  public synchronized void pause() {
    Logger.log(DownloadRangeTask.TAG, "pausing: %s", targetFile);
    for (Future<Integer> future : partFutures) {
      // cancel(true) interrupts the part threads; the blocked get in executeDownload then throws,
      // which is reported through onError, and the run ends with onFailure(0, "").
      future.cancel(true);
    }
  }

  public synchronized void resume() {
    Logger.log(DownloadRangeTask.TAG, "resuming: %s", targetFile);
    // A new run is not started while an earlier run or its parts are still active.
    if (running || hasActiveTasks()) {
      Logger.log(DownloadRangeTask.TAG, "still running..");
      return;
    }
    running = true;
    new Thread(() -> downloadInBackground()).start();
  }

  private void downloadInBackground() {
    try {
      executeDownload(partFutures);
    } catch (Exception e) {
      // Failure code 1 carries the message of any exception thrown during the run, such as a
      // connection or file error.
      if (null != listener) listener.onFailure(1, e.getMessage());
    } finally {
      synchronized (this) {
        running = false;
      }
    }
  }

  private void executeDownload(ArrayList<Future<Integer>> outerFuture) throws IOException {
    URL url = new URL(info.getUrl());
    HttpURLConnection http = (HttpURLConnection) url.openConnection();
    http.setConnectTimeout(5000);
    http.setReadTimeout(5000);
    http.setRequestMethod("GET");
    int code = http.getResponseCode();
    // Failure code 2 carries the HTTP status as text.
    if (code != 200) {
      if (null != listener) {
        listener.onFailure(2, String.valueOf(code));
        http.disconnect();
        return;
      }
    }

    // 根据响应获取文件大小
    long fileSize = http.getContentLength();
    if (!hasEnoughSpace(info.getDirectory(), fileSize)) {
      if (null != listener) {
        listener.onFailure(3, String.valueOf(fileSize));
        http.disconnect();
        return;
      }
    }
    String fileName = resolveFileName(info.getFileName(), http);
    http.disconnect();

    targetFile = new File(info.getDirectory(), fileName);
    FileUtils.createFileIfMissing(targetFile);

    // 创建一个数据与网络文件大小一样的文件空间，分配空间
    RandomAccessFile write = new RandomAccessFile(targetFile, "rwd");
    try {
      // Preallocating the full length lets every part seek to its own offset and write
      // independently.
      write.setLength(fileSize);
    } finally {
      write.close();
    }
    int threadSize = DownloadThreadPool.getInstance().getCorePoolSize();
    Logger.log(
        DownloadRangeTask.TAG,
        "Will save to:%s, size:%s in %d thread.",
        targetFile,
        FileUtils.formatFileSize(fileSize),
        threadSize);

    // For 10,000,003 bytes and 3 threads, blockSize is 3,333,334, giving the ranges 0-3333333,
    // 3333334-6666667 and 6666668-10000002; the last part takes the remainder.
    long blockSize = fileSize / threadSize;
    long downloadStart = System.currentTimeMillis();
    partFiles = new ArrayList<>(threadSize);
    outerFuture.clear();
    long block;
    // Keyed by each part's end byte; the value is that part's latest write position.
    final Map<Long, Long> blockProgressMap = new ConcurrentHashMap<>();
    DownloadRangeTask.ProgressListener progressListener =
        (key, dledBytes) ->
            onPartProgress(blockProgressMap, threadSize, fileSize, key, dledBytes);
    AtomicInteger count = new AtomicInteger();
    ThreadPoolExecutor executor = DownloadThreadPool.getInstance().getExecutor();
    for (int i = 0; i < threadSize; i++) {
      block = i * blockSize;
      long end = (i + 1) * blockSize - 1;
      if (i == (threadSize - 1)) {
        end = fileSize - 1;
      }
      // Each part's progress file sits beside the target, named from its base name plus "_" and
      // the part index plus ".txt", such as movie_0.txt.
      File blockFile = new File(targetFile.getParent(), FileUtils.getBaseName(targetFile) + "_" + i + ".txt");
      partFiles.add(blockFile);
      Callable<Integer> downloadRangeTask =
          new DownloadRangeTask(i, url, block, end, targetFile, progressListener, blockFile);
      Future<Integer> future = executor.submit(downloadRangeTask);
      outerFuture.add(future);
    }
    // Futures are awaited in submission order, so a slow early part delays the handling of later
    // ones that have already finished.
    for (Future<Integer> future : outerFuture) {
      try {
        int ret = future.get();
        Logger.log(DownloadRangeTask.TAG, "thread ret:" + ret);
        // A non-206 part is reported through onError, and the loop goes on with the remaining
        // parts.
        if (ret != DownloadRangeTask.PARTIAL_CONTENT_CODE) {
          if (listener != null) {
            listener.onError(new Throwable("Not Good:" + ret));
          }
        } else {
          count.incrementAndGet();
        }
      } catch (Exception e) {
        if (listener != null) {
          listener.onError(e);
        }
      } finally {
        future.cancel(true);
      }
    }
    Logger.log(
        DownloadRangeTask.TAG,
        "Stop in %s by %d threads download %s.",
        DateUtil.formatDuration(downloadStart, System.currentTimeMillis()),
        threadSize,
        FileUtils.formatFileSize(fileSize - sumDownloaded(blockProgressMap)));

    // Completion needs every part to have returned 206; otherwise failure code 0 is sent and the
    // progress files are kept for a later resume.
    if (count.get() >= threadSize) {
      FileUtils.deleteFiles(partFiles);
      if (null != listener)
        listener.onComplete(targetFile);
    } else {
      if (null != listener)
        listener.onFailure(0, "");
    }
  }

  /**
   * Nothing is reported until every part has reported at least once. The listener then receives
   * total minus the summed per-part remainders.
   */
  private void onPartProgress(
      Map blockRecords, int threads, long total, long key, long dledNow) {
    blockRecords.put(key, dledNow);
    if (blockRecords.keySet().size() >= threads) {
      long downloadSize = sumDownloaded(blockRecords);
      if (null != listener)
        listener.onProgress(total - downloadSize, total);
    }
  }

  /**
   * A given name wins. Otherwise the name found on the connection is cut to its last path segment,
   * and an empty or missing result falls back to a timestamped name.
   */
  private String resolveFileName(String fileName, HttpURLConnection conn) {
    if (!TextUtils.isEmpty(fileName)) {
      return fileName;
    }
    try {
      String inName = Downloader.fileNameFromConnection(conn);
      if (inName != null) {
        inName = lastPathSegment(inName);
      }
      return TextUtils.isEmpty(inName) ? "defaultDownloadName" + System.currentTimeMillis() : inName;
    } catch (IllegalStateException | UnsupportedEncodingException e) {
      return "default_download_name_" + System.currentTimeMillis();
    }
  }

  private static String lastPathSegment(String name) {
    // "a/b\\report.pdf" becomes "report.pdf"; "x/.." becomes "", which the caller replaces with
    // the fallback name.
    String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    return ".".equals(base) || "..".equals(base) ? "" : base;
  }

  private long sumDownloaded(Map<Long, Long> recordMap) {
    long downloadSize = 0;
    Set<Long> set = recordMap.keySet();
    for (Long k : set) {
      // Key minus value is the part's end minus its write position, which is what the part still
      // lacks; a finished part contributes -1 because end is inclusive.
      downloadSize += (k - recordMap.get(k));
    }
    return downloadSize;
  }

  /**
   * Measures free space on the volume holding the given directory, or its nearest existing parent.
   * The free space must be strictly greater than length.
   */
  private static boolean hasEnoughSpace(String directory, long length) {
    File dir = new File(directory == null ? "" : directory).getAbsoluteFile();
    // Walks up to the nearest existing ancestor, since StatFs needs a path that exists.
    while (dir != null && !dir.exists()) {
      dir = dir.getParentFile();
    }
    if (dir == null) return false;

    StatFs statFs = new StatFs(dir.getPath());
    long blockSize, availableBlocks;
    // The long getters exist from API 18; older devices use the int versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      availableBlocks = statFs.getAvailableBlocksLong();
      blockSize = statFs.getBlockSizeLong();
    } else {
      availableBlocks = statFs.getAvailableBlocks();
      blockSize = statFs.getBlockSize();
    }
    return availableBlocks * blockSize > length;
  }

  /**
   * True while any part future is neither done nor cancelled, so resume cannot start a second run
   * over parts that are still writing.
   */
  private synchronized boolean hasActiveTasks() {
    for (Future<Integer> future : partFutures) {
      if (!future.isDone() && !future.isCancelled()) {
        return true;
      }
    }
    return false;
  }
}
