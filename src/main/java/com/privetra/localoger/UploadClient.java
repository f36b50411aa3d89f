/*
 * Sends files to a fixed upload endpoint as one multipart POST through a single shared OkHttp
 * client. uploadFiles turns its arguments into a list. uploadFileList builds one part for each
 * file that exists and enqueues the request asynchronously, so the caller never waits or learns
 * the outcome.
 */
package com.privetra.localoger;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadClient {
  private final OkHttpClient httpClient = new OkHttpClient();
  private final String uploadUrl;

  /**
   * The holder class creates the single instance on first use.
   */
  public static UploadClient getInstance() {
    return UploadClientHolder.instance;
  }

  private UploadClient() {
    uploadUrl = "https://upload.example/files/uploadFiles";
  }

  public void uploadFiles(File... files) {
    uploadFilesTo(uploadUrl, files);
  }

  private void uploadFilesTo(String url, File[] files) {
    uploadFileList(url, Arrays.asList(files));
  }

  private void uploadFileList(String url, List<File> files) {
    if (isNullOrEmpty(files)) {
      return;
    }

    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
    boolean added = false;
    for (int i = 0; i < files.size(); i++) {
      File file = files.get(i);
      // Null and missing files are skipped without error.
      if (file == null || !file.exists()) continue;

      String mimeType = guessMimeType(file.getName());
      // Every part uses the form field name "files", with the file's own name as the sent file
      // name.
      multipartBuilder.addFormDataPart("files", file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
      added = true;
    }

    // No request is made when none of the files exists.
    if (!added) {
      return;
    }

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url).post(multipartBuilder.build());
    httpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
      }

      @Override
      public void onResponse(Call call, Response response) {
        // The response body is read and discarded; failures and read errors are ignored.
        try {
          response.body().string();
        } catch (IOException ignored) {
        }
      }
    });

  }

  private static boolean isNullOrEmpty(Collection collection) {
    return collection == null || collection.isEmpty();
  }

  // MIME类型推断
  private static String guessMimeType(String filename) {
    String mime = URLConnection.getFileNameMap().getContentTypeFor(filename);
    // A name the file map does not recognise falls back to the generic binary type.
    if (mime == null) {
      mime = "application/octet-stream";
    }
    return mime;
  }

  private static final class UploadClientHolder {
    private static final UploadClient instance = new UploadClient();
  }
}
