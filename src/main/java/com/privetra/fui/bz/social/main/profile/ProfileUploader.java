/*
 * Turns a profile update, an avatar upload and a voice recording upload into Observables that run
 * their request on each subscription. Each request reports back through an async callback. The
 * profile update goes through FuiApi, and both uploads build an UploadTask for QiniuUploader,
 * filling its params in onParams. None of the Observables calls onComplete or onError, so a
 * subscriber gets at most one value and no terminal event. The profile and avatar paths emit
 * nothing on failure, while the recording path emits "" on every failure. The number passed to
 * showUpdateFailed marks where it failed: 2 for a transport error, 3 for an unhandled result code,
 * 5 for a response missing an expected field.
 */
package com.privetra.fui.bz.social.main.profile;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.AccountManager;
import com.privetra.account.AccountSession;
import com.privetra.account.entity.UserEntity;
import com.privetra.audio.AudioOutput;
import com.privetra.base.IdGenerator;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.TextWidthUtils;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.upload.qiniu.QiniuUploader;
import com.privetra.fui.net.upload.qiniu.task.UploadCallback;
import com.privetra.fui.net.upload.qiniu.task.UploadTask;
import com.privetra.fui.utils.UiHelper;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that wrap the profile update and the file uploads in a Observable. Failures are
 * reported by toast and not as errors on the Observable.
 */
class ProfileUploader {

  static String TAG = "EditUploader";

  /**
   * Emits true once the server returns a parsable user. On any failure it emits nothing.
   */
  static Observable<Boolean> uploadProfile(String name, String des,
      String ac, boolean sex) {
    return Observable.create(emitter ->
        uploadProfileInternal(name, des, ac, sex, emitter));
  }

  private static void uploadProfileInternal(String name, String des,
      String ac, boolean sex, ObservableEmitter<Boolean> emitter) {
    final Context context = FuiApplication.getInstance();
    // With no network the method returns without emitting or showing a toast, so the subscriber
    // simply never hears back.
    if (!UiHelper.isNetworkConnected(context)) return;

    FuiApi.getInstance().updateProfile(context,
        name, des, ac, sex, new ResultCallback() {
          @Override public void onSuccess(String result) {
            // The body is parsed twice. The generic Result supplies the code for error handling,
            // and success is decided only by whether AccountSession.parseUser returns a user.
            Type type = new TypeToken<Result<UserEntity>>() {}.getType();

            Result<UserEntity> updateResult =
                PersistUtil.gson.fromJson(result, type);
            UserEntity updatedEdit = AccountSession.parseUser(context, result);
            if (updatedEdit != null) {
              emitter.onNext(true);
            } else {
              // A body that Gson parses to null leaves both checks empty, so no toast is shown.
              if (updateResult != null) {
                // Codes that ResultCodeHandler takes care of get no extra toast. Any other code is
                // shown with the server's own code, for example showUpdateFailed(401) for code
                // 401.
                boolean handled = ResultCodeHandler.handleResultCode(updateResult.getCode());
                if (!handled) {
                  showUpdateFailed(updateResult.getCode());
                }
              }
            }
          }

          @Override public void onError(Throwable error) {
            Logger.logError("JoeyFui", error, "");
            showUpdateFailed(2);
          }
        });
  }

  /**
   * The update_failed string is a format pattern that takes this int. For example, 2 shows the
   * message with 2 filled in.
   */
  static void showUpdateFailed(int code) {
    ToastUtils.show(String.format(FuiApplication.getInstance()
        .getString(R.string.update_failed), code));
  }

  /**
   * The path parameter comes last here but first in the internal method. On success the Observable
   * emits the "avatar" string from the upload response.
   */
  static Observable<String> uploadAvatar(String nickname, String describe, String phone,
      boolean reward, String path) {
    return Observable.create(emitter ->
        uploadAvatarInternal(path, reward, nickname, describe, phone, emitter));
  }

  private static void uploadAvatarInternal(String filePath, boolean reward, String nickname,
      String describe, String phone, ObservableEmitter<String> emitter) {
    File file = new File(filePath);
    // A missing file ends silently, with no emission and no toast.
    if (!file.exists()) return;

    UploadTask task = new UploadTask(1, file,
        new UploadCallback() {
          @Override
          public void onParams(Map<String, String> p) {
            // The current account's inviteCode is both x:uid and the folder of the uploaded file's
            // name.
            String uid = AccountManager.getInstance().getUser().inviteCode;
            // A new id per upload keeps file names distinct. For example, uid "ab12" and aid 57
            // give file_name "ab12/a57" on Android's "/" separator.
            long aid = IdGenerator.nextId();
            // Sends tag 3 when reward is set and 1 otherwise.
            long tag = reward ? 3L : 1L;
            p.put("x:uid", uid);
            p.put("x:aid", String.valueOf(aid));
            p.put("file_name", uid + File.separator + "a" + aid);
            // The free-text fields are passed through TextWidthUtils.toUnicodeEscape before they
            // are put into the upload params.
            p.put("x:nickname", TextWidthUtils.toUnicodeEscape(nickname));
            p.put("x:describe", TextWidthUtils.toUnicodeEscape(describe));
            p.put("x:phone", TextWidthUtils.toUnicodeEscape(phone));
            p.put("x:tag", String.valueOf(tag));
          }

          @Override
          public void onProgress(double percent) {
          }

          @Override
          public void onFinish(int code, JSONObject data) {
            if (code == 0) {
              try {
                // The "effect" value is read only to require its presence. If it is missing, a
                // JSONException takes the code-5 path even when "avatar" is present.
                data.getString("effect");
                String back = data.getString("avatar");
                emitter.onNext(back);
              } catch (JSONException e) {
                showUpdateFailed(5);
              }
            } else {
              // A non-zero finish code is first offered to ResultCodeHandler. Only unhandled codes
              // show failure 3.
              boolean handled = ResultCodeHandler.handleResultCode(code);
              if (!handled) {
                showUpdateFailed(3);
              }
            }
          }

          // Upload errors are reported by toast, and the Source emits nothing on error.
          @Override
          public void onError(int error) {
            Logger.log(TAG, "Error: %d", error);
            showUpdateFailed(2);
          }
        });
    QiniuUploader.getInstance().upload(FuiApplication.getInstance(), task);
  }

  /**
   * The uploaded file comes from output.getFile(), not from audioPath. audioPath and ac are sent
   * as the x:nickname and x:describe params. Every outcome after the upload starts emits exactly
   * one string, with "" meaning no usable result.
   */
  static Observable<String> uploadRecording(String audioPath, String ac,
      AudioOutput output) {
    return Observable.create(emitter -> uploadRecordingInternal(output, audioPath, ac, emitter));
  }

  private static void uploadRecordingInternal(AudioOutput output,
      String commentString, String phone, ObservableEmitter<String> emitter) {
    File file = output.getFile();
    // Files under 100 bytes, such as an empty 0-byte recording, count as no recording. They emit
    // "" at once, with no upload and no tracking event.
    if (!file.exists() || file.length() < 100) {
      emitter.onNext("");
      return;
    }

    // 上传文件
    EventTracker.onEventId(FuiApplication.getInstance(), ButtonType.AudioUP);
    UploadTask task = new UploadTask(4, file, new UploadCallback() {
      @Override
      public void onParams(Map<String, String> p) {
        String uid = AccountManager.getInstance().getUser().inviteCode;
        p.put("x:uid", uid);
        // The id from the AudioOutput becomes x:pid, and the stored name keeps the local file name
        // under the uid folder.
        p.put("x:pid", String.valueOf(output.getId()));
        p.put("file_name", uid + File.separator + file.getName());
        p.put("x:nickname", TextWidthUtils.toUnicodeEscape(commentString));
        p.put("x:describe", TextWidthUtils.toUnicodeEscape(phone));
      }

      @Override
      public void onProgress(double percent) {
      }

      @Override
      public void onError(int errorCode) {
        Logger.log(TAG, "Error: %d", errorCode);
        emitter.onNext("");
      }

      @Override
      public void onFinish(int code, JSONObject data) {
        if (code == 0) {
          try {
            String audioDescribe = data.getString("audioDescribe");
            Logger.log(TAG, "Success back: %s", audioDescribe);
            // On success the value emitted is the server's "audioDescribe" field.
            emitter.onNext(audioDescribe);
          } catch (JSONException e) {
            showUpdateFailed(5);
            emitter.onNext("");
          }
        } else {
          boolean handled = ResultCodeHandler.handleResultCode(code);
          if (!handled) {
            showUpdateFailed(3);
          }
          // "" is emitted even when ResultCodeHandler handled the code, so the subscriber always
          // gets a value.
          emitter.onNext("");
        }
      }
    });
    QiniuUploader.getInstance().upload(FuiApplication.getInstance(), task);
  }
}
