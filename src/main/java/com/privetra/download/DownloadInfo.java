package com.privetra.download;

/**
 * What one download fetches and where it puts it.
 */
class DownloadInfo {
  private String url;
  private String directory;
  private String fileName;

  String getUrl() {
    return url;
  }

  void setUrl(String url) {
    this.url = url;
  }

  String getDirectory() {
    return directory;
  }

  void setDirectory(String directory) {
    this.directory = directory;
  }

  String getFileName() {
    return fileName;
  }

  void setFileName(String fileName) {
    this.fileName = fileName;
  }
}
