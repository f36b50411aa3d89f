/*
 * Collects a URL, a directory and a file name through chained setters. build passes them to a new
 * DownloadTask's configure, which also resizes the shared download pool. Values never set are
 * passed as null.
 */
package com.privetra.download;

public class DownloadRequestBuilder {
  private String url;
  private String directory;
  private String fileName;

  public DownloadRequestBuilder setUrl(String url) {
    this.url = url;
    return this;
  }

  public DownloadRequestBuilder setDirectory(String downloadDirectory) {
    this.directory = downloadDirectory;
    return this;
  }

  public DownloadRequestBuilder setFileName(String downloadFileName) {
    this.fileName = downloadFileName;
    return this;
  }

  public DownloadTask build() {
    DownloadTask task = new DownloadTask();

    task.configure(this.url, this.directory, this.fileName);

    return task;
  }
}
