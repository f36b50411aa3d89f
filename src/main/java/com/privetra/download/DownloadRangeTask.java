/*
 * Downloads one byte range of a file with an HTTP Range request and writes it at the matching
 * offset of the shared target file, so several instances can fill one file in parallel. Before
 * connecting, it reads the part's progress file and skips bytes already stored. While copying, it
 * rewrites that file with the part's downloaded count and reports its current write position to a
 * ProgressListener. call returns the response code, which is 206 on success.
 */
package com.privetra.download;

import com.privetra.track.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

class DownloadRangeTask implements Callable {
  static int PARTIAL_CONTENT_CODE = 206;
  static String TAG = DownloadRangeTask.class.getSimpleName();

  private final URL url;
  private final File file;
  private final ProgressListener listener;
  private final File progressFile;

  /**
   * Absolute position in the target file; it starts at the part's first byte and advances as bytes
   * are written.
   */
  private long offset;
  private final int index;
  private final long end;

  @Override
  public Object call() throws IOException {
    return download();
  }

  public interface ProgressListener {
    /**
     * Called as onProgress(end, offset): the first argument is this part's inclusive last byte,
     * which DownloadTask uses as a map key, and the second is the next position to write.
     */
    void onProgress(long total, long dledBytes);
  }

  DownloadRangeTask(
      int p,
      URL url,
      long offset,
      long end,
      File file,
      ProgressListener progressListener,
      File progressLogFile) {
    this.index = p;
    this.url = url;
    this.offset = offset;
    this.end = end;
    this.file = file;
    this.listener = progressListener;
    this.progressFile = progressLogFile;
  }

  /**
   * 利用线程方式实现断点续传
   *
   * @throws IOException
   */
  public Integer download() throws IOException {
    int lasted = 0;
    if (progressFile.exists()) {
      BufferedReader reader = new BufferedReader(new FileReader(progressFile));
      try {
        // A progress file with no first line or a non-numeric one makes parseInt throw
        // NumberFormatException, which fails this call.
        lasted = Integer.parseInt(reader.readLine());
      } finally {
        reader.close();
      }
      Logger.log(TAG, index + " last:" + lasted);
      // For a part starting at 1000 whose progress file holds 300, the request starts at 1300.
      offset += lasted;
      listener.onProgress(end, offset);
    }// 如果记录文件存在，则忽略已经下载了的数据

    Logger.log(TAG, index + " start:" + offset + ", end:" + end + ", at:" + Thread.currentThread());
    // 使用Get方式下载
    HttpURLConnection http = (HttpURLConnection) url.openConnection();
    http.setConnectTimeout(5000);
    http.setReadTimeout(5000);
    http.setRequestMethod("GET");
    http.setRequestProperty("Range", "bytes=" + offset + "-" + end);
    int code = http.getResponseCode();
    // A server that ignores Range answers 200; the code is then returned and nothing is written.
    if (code != PARTIAL_CONTENT_CODE) {
      http.disconnect();
      return code;
    }

    // 由于下载的分块，所以使用RandomAccessFile
    RandomAccessFile out = new RandomAccessFile(file, "rwd");
    InputStream in = null;
    try {
    out.seek(offset);// 初始化写入位置

    in = http.getInputStream();
    // 定义缓冲区
    byte[] buff = new byte[2048];
    // 已下载的长度, counted from the part's start so the record stays right over several resumes
    int hasDownloaded = lasted;
    int bytesRead;
    int count = 0;
    RandomAccessFile record;
    while ((bytesRead = in.read(buff)) != -1) {
      out.write(buff, 0, bytesRead);
      hasDownloaded += bytesRead;
      offset += bytesRead;
      count++;
      // The record is written after the 1st, 31st, 61st and so on reads, and after any short read
      // such as the last one, so a resumed part loses at most about 30 buffers.
      if ((count % 30) == 1 || bytesRead != 2048) {
        // 把下载好的写入到记录文件中
        record = new RandomAccessFile(progressFile, "rwd");
        // The record is written from position 0 without truncation; the count only grows, so its
        // digit string never gets shorter and no old digits remain after it.
        record.write(String.valueOf(hasDownloaded).getBytes());
        record.close();
      }
      // Progress is reported on the 1st, 101st and so on reads, and on short reads.
      if (count % 100 == 1 || bytesRead != 2048) {
        listener.onProgress(end, offset);
      }
    }
    } finally {
      // The input is closed first; the nested finally still closes the file and disconnects if
      // that close throws.
      try {
        if (in != null) {
          in.close();
        }
      } finally {
        out.close();
        http.disconnect();
      }
    }
    return PARTIAL_CONTENT_CODE;
  }
}
