/*
 * Publishes a recording and a file as one post by chaining two uploads through the shared
 * uploader. publishMedia first runs uploadRecording, which checks the recording and emits either
 * the uploaded Media or an Integer error code. That value is passed to uploadFile as the target. A
 * successful audio upload lends its sid to the file upload, while a failed one leaves the file to
 * get a fresh id. When it succeeds, uploadFile stores the media row, notifies listeners and posts
 * a StatusCopy, and the caller then receives a pair of (audio uploaded, file published).
 */
package com.privetra.fui.bz.social.main;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.account.AccountManager;
import com.privetra.audio.AudioOutput;
import com.privetra.base.IdGenerator;
import com.privetra.common.util.ExifHelper;
import com.privetra.common.util.TextWidthUtils;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.Media;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.model.StatusCopy;
import com.privetra.fui.bz.user.events.UserChangeReceiver;
import com.privetra.fui.db.FuiProvider;
import com.privetra.fui.net.upload.qiniu.QiniuUploader;
import com.privetra.fui.net.upload.qiniu.task.UploadCallback;
import com.privetra.fui.net.upload.qiniu.task.UploadTask;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.stamp.StampFileHelper;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class MediaPublisher
{
	/**
	 * Nothing is uploaded until the stream is subscribed, and each subscription starts a new pair
	 * of uploads; the stream itself never calls onComplete.
	 */
	static Observable<Pair<Boolean, Boolean>> publishMedia(final androidx.appcompat.app.AppCompatActivity activity, final String score, final long duration, final String filePath, final AudioOutput recording)
	{
		return Observable.create((ObservableOnSubscribe<Pair<Boolean, Boolean>>) emitter ->
		{
			publishRecording(activity, recording, filePath, score, duration, emitter);
		});
	}

	private static void publishRecording(final androidx.appcompat.app.AppCompatActivity activity, AudioOutput recording, final String filePath, final String score, final long duration, final ObservableEmitter<Pair<Boolean, Boolean>> emitter)
	{
		uploadRecording(activity, recording).subscribe((Consumer<Object>) o ->
		{
			String localFilePath = filePath.replaceFirst("file://", "");

			// The file upload runs even when o is an error code rather than a Media; in that case
			// uploadFile creates its own target id.
			uploadFile(activity, o, new File(Uri.decode(localFilePath)), score, duration).subscribe((Consumer<Boolean>) aBoolean ->
			{
				// The first flag is true only when the audio upload produced a Media; the second
				// is whatever uploadFile emitted.
				emitter.onNext(new Pair<>(o instanceof Media, aBoolean));
			});
		});
	}

	// Emits the uploaded Media, or an error code: 0 no or too short recording, 1 missing or too small file, 2 upload error, 3 upload failed.
	static Observable<Object> uploadRecording(final Context context, final AudioOutput recording)
	{
		return Observable.create((ObservableOnSubscribe<Object>) emitter ->
		{
			if (recording == null || recording.getDuration() < 1000)
			{
				emitter.onNext(0);
				return;
			}

			final File musicResultFile = recording.getFile();
			// A file under 100 bytes counts as missing, the same threshold that uploadFile
			// applies.
			if (!musicResultFile.exists() || musicResultFile.length() < 100)
			{
				emitter.onNext(1);
				return;
			}

			EventTracker.track(FuiApplication.getInstance(), ButtonType.AudioUS);

			UploadTask task = new UploadTask(3, musicResultFile, new UploadCallback()
			{
				// Set in onParams and emitted by onFinish, so onFinish relies on the uploader
				// calling onParams first.
				private Media media;

				@Override
				public void onParams(Map<String, String> params)
				{
					int duration = (int) recording.getDuration();
					String userId = AccountManager.getInstance().getUser().inviteCode;
					// A fresh id becomes the sid and is kept in the Media, so uploadFile can reuse
					// it for the matching file.
					long targetId = IdGenerator.nextId();
					long mediaId = recording.getId();

					params.put("x:uid", userId);
					params.put("x:sid", String.valueOf(targetId));
					params.put("x:mid", String.valueOf(mediaId));
					params.put("x:duration", String.valueOf(duration));

					// The key is uid/s<sid>/2/<name>, for example inviteCode "ab", sid 7 and file
					// rec.m4a give ab/s7/2/rec.m4a; uploadFile uses the same layout with 1 in
					// place of 2.
					params.put("file_name", userId + File.separator + "s" + targetId + File.separator + "2" + File.separator + musicResultFile.getName());

					media = new Media(mediaId, targetId, duration, recording.getFile().getAbsolutePath());
				}

				@Override
				public void onFinish(int totalCode, JSONObject responseJSON)
				{
					if (totalCode == 0)
					{
						emitter.onNext(media);
					}
					else
					{
						emitter.onNext(3);
					}
				}

				@Override
				public void onProgress(double ratio)
				{

				}

				@Override
				public void onError(int code)
				{
					// Code 2 is emitted when the uploader reports an error, separate from the 3
					// that onFinish emits for a non-zero result code.
					emitter.onNext(2);
				}
			});

			QiniuUploader.getInstance().upload(context, task);
		});
	}

	/**
	 * Emits true after a successful upload and its bookkeeping, and false when the uploader
	 * reports an error. It emits nothing when the file is missing or under 100 bytes, or when
	 * totalCode is non-zero, so in those cases the caller gets no value.
	 */
	static Observable<Boolean> uploadFile(final Context context, final Object target, final File file, final String score, final long duration)
	{
		return Observable.create((ObservableOnSubscribe<Boolean>) emitter ->
		{
			if (!file.exists() || file.length() < 100)
			{
				return;
			}

			UploadTask task = new UploadTask(2, file, new UploadCallback()
			{
				private Status status;
				private ContentValues contentValues;

				@Override
				public void onParams(Map<String, String> params)
				{
					String userId = AccountManager.getInstance().getUser().inviteCode;
					long targetId = 0;

					// Only a Media target shares its sid; an Integer error code from
					// uploadRecording is treated as no target.
					Media persistence = target instanceof Media ? (Media) target : null;

					if (persistence == null)
					{
						targetId = IdGenerator.nextId();
					}
					else
					{
						targetId = persistence.getTargetID();
					}

					long mediaId = IdGenerator.nextId();

					params.put("x:uid", userId);
					// The category field carries the duration argument.
					params.put("x:category", String.valueOf(duration));
					params.put("x:title", TextWidthUtils.toUnicodeEscape(score));
					params.put("x:sid", String.valueOf(targetId));
					params.put("x:mid", String.valueOf(mediaId));

					String imageKey = userId + File.separator + "s" + targetId + File.separator + "1" + File.separator + "m" + mediaId;

					params.put("file_name", imageKey);

					// Width and height are whatever the params map already holds under x:width and
					// x:height, or null if a key is absent.
					Media media = new Media(mediaId, targetId, params.get("x:width"), params.get("x:height"));

					applyMediaInfo(file.getAbsolutePath(), params, media);

					// The Status links the new file media with the audio Media, or with null when
					// the audio upload failed.
					status = new Status(targetId, score, media, persistence);

					String md5 = params.get("md5");
					String rawSize = params.get("raw_size");

					// A database row is prepared only when the params carry a non-empty md5;
					// otherwise onFinish skips the insert.
					if (!TextUtils.isEmpty(md5))
					{
						contentValues = media.getContentValues(md5, rawSize);
					}
				}

				@Override
				public void onFinish(int totalCode, JSONObject responseJSON)
				{
					if (totalCode == 0)
					{
						// The provider insert and login check run on the io scheduler and their
						// result is handled on the main thread. True reaches the caller only from
						// the completion callback, so an exception in the insert is logged and the
						// caller gets no value.
						Observable.fromCallable(() ->
						{
							if (contentValues != null)
							{
								context.getContentResolver().insert(FuiProvider.MEDIA_URI, contentValues);
							}

							return AccountManager.getInstance().isLoggedIn();
						}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(isLoggedIn ->
						{
							if (isLoggedIn)
							{
								UserChangeReceiver.getInstance().notifyUserChanged(2L);
							}

							EventBus.getDefault().post(new StatusCopy(status));
						}, throwable -> Logger.error("JoeyFui", throwable), () -> emitter.onNext(true));
					}
					else
					{
						// For a non-zero code, the toast with the code appears only if
						// ResultCodeHandler did not handle it; no value is emitted either way.
						if (!ResultCodeHandler.handleResultCode(totalCode))
						{
							ToastUtils.show(String.format(context.getString(R.string.publish_failed), totalCode));
						}
					}
				}

				@Override
				public void onProgress(double ratio)
				{

				}

				@Override
				public void onError(int code)
				{
					emitter.onNext(false);
				}
			});

			QiniuUploader.getInstance().upload(context, task);
		});
	}

	/**
	 * The url is always set to the local path. Duration and EXIF fields are added only when params
	 * is non-null.
	 */
	public static void applyMediaInfo(String imagePath, Map<String, String> params, Media media)
	{
        media.setUrl(imagePath);

        if (params == null)
        {
            return;
        }

		int duration = 0;

		// Stamp paths get duration -10 and every other path gets 0.
		if (StampFileHelper.isStampPath(imagePath))
		{
			duration = -10;
		}

		media.setDuration(duration);
		params.put("x:duration", String.valueOf(duration));

		// When parseFields returns null, the params keep only x:duration. Otherwise indices 0 to 5
		// are read, so the array needs at least six entries.
		String[] extra = ExifHelper.parseFields(imagePath);
		if (extra == null)
		{
			return;
		}

		params.put("x:sSize", extra[0]);
		params.put("x:frame", extra[1]);
		params.put("x:matte", extra[2]);
		params.put("x:background", extra[3]);
		params.put("x:sticker", extra[4]);
		params.put("x:signature", extra[5]);

		// Sticker and signature go only into the params; the Media keeps the first four fields.
		media.setSavingSize(extra[0]);
		media.setFrame(extra[1]);
		media.setMatte(extra[2]);
		media.setBackground(extra[3]);
	}
}
