/*
 * Receives an upload's parameter map, its progress, the server result code with body, or an error
 * code.
 */
package com.privetra.fui.net.upload.qiniu.task;

import java.util.Map;

import org.json.JSONObject;

public interface UploadCallback {
    void onParams(Map<String, String> params);

    void onProgress(double percent);

    void onFinish(int resCode, JSONObject result);

    void onError(int code);
}
