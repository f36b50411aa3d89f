/*
 * Holds one process-wide ThreadPoolExecutor for download parts, created lazily through a holder
 * class, with numbered thread names. Its core size starts at 3 and is reset from the network type
 * on each refreshPoolSize. DownloadTask reads that core size as the number of parts per download.
 * The queue is unbounded, so the pool never grows beyond its core size.
 */
package com.privetra.download;

import com.privetra.common.util.NetworkUtil;
import com.privetra.fui.FuiApplication;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class DownloadThreadPool {
  private final ThreadPoolExecutor executor;
  private final int cpuCount = Runtime.getRuntime().availableProcessors();
  private final int corePoolSize = 3;
  private final int maxPoolSize = 20;
  private final long keepAliveSeconds = 10;
  private ThreadFactory threadFactory =
      new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
          // Threads are named download_task#0, download_task#1 and so on.
          return new Thread(r, "download_task#" + counter.getAndIncrement());
        }
      };

  private DownloadThreadPool() {
    executor =
        new ThreadPoolExecutor(
            corePoolSize,
            maxPoolSize,
            keepAliveSeconds,
            TimeUnit.SECONDS,
            new LinkedBlockingDeque(),
            threadFactory);
  }

  public static DownloadThreadPool getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private static class InstanceHolder {
    private static final DownloadThreadPool INSTANCE = new DownloadThreadPool();
  }

  void refreshPoolSize() {
    setCorePoolSize(NetworkUtil.getNetworkType(FuiApplication.getInstance()));
  }

  int getCorePoolSize() {
    return executor.getCorePoolSize();
  }

  void setCorePoolSize(int corePoolSize) {
    // Values below 1 are ignored, and the previous core size stays in effect.
    if (corePoolSize < 1) return;

    executor.setCorePoolSize(corePoolSize);
  }

  ThreadPoolExecutor getExecutor() {
    return executor;
  }
}
