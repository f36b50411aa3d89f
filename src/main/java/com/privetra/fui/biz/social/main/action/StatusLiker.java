/*
 * Sends a like for a status and, when the server confirms it, publishes a LikeEvent. like wraps
 * the request in an Observable from buildLikeObservable. Subscribing runs sendLike, which checks
 * the author and id, checks the network and posts a LikeParam. It emits true when the reply has
 * code 0 and data of at least 1, and false on any other reply or on a request error.
 * updateLikeState ignores false; on true it may show a TrialGate prompt and posts the event built
 * from the status fields as they stand then.
 */
package com.privetra.fui.biz.social.main.action;

import android.text.TextUtils;


import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.LikeParam;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.trial.TrialGate;
import com.privetra.fui.utils.UiHelper;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Status liker
 */
public class StatusLiker {

	private StatusLiker() {}

	public static StatusLiker getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void like(final Status status) {
		// status must not be null. A status with no author ends here without a request or a toast.
		if (status.author == null) {
			return;
		}
		// Observable.create is cold: nothing is sent until this subscribe, and each subscription
		// sends one request.
		buildLikeObservable(status.getId(), status.author.inviteCode)
				.subscribe((isSuccess) -> updateLikeState(status, isSuccess));
	}

	private static void updateLikeState(Status status, Boolean isSuccess) {
		if (!isSuccess) {
			return;
		}

		// The prompt appears only when iLike on the passed status is still false at the time the
		// server confirms.
		if (!status.iLike) {
			TrialGate.promptLike(FuiApplication.getInstance().getCurrentActivity());
		}
		// The argument before iLike is false here, while StatusDeleter passes true in the same
		// place after a delete.
		SocialEvents.likes().setValue(
				new LikeEvent(status.author.inviteCode, status.getId(), status.author.likedCount, status.getLikedCount(),
						false, status.iLike));
	}

	private Observable<Boolean> buildLikeObservable(long statusId, String statusAuthor) {
		return Observable.create((emitter) -> sendLike(statusAuthor, statusId, emitter));
	}

	/**
	 * The early returns for a missing author (1), a bad id (4) or no network never call emitter.onNext.
	 * Only the request callbacks pass true or false.
	 */
	private void sendLike(final String statusAuthor, final long statusId, final ObservableEmitter emitter) {
		if (TextUtils.isEmpty(statusAuthor)) {
			showLikeError(1);
			return;
		}
		if (statusId < 1) {
			showLikeError(4);
			return;
		}

		FuiApplication app = FuiApplication.getInstance();
		if (!UiHelper.isNetworkConnected(app)) {
			return;
		}

		LikeParam likeParam = new LikeParam(statusId, statusAuthor);
		FuiApi.getInstance().postLike(app, likeParam, new ResultCallback() {
			@Override
			public void onSuccess(String s) {
				Type type = new TypeToken<Result<Integer>>(){}.getType();
				Result<Integer> result = PersistUtil.gson.fromJson(s, type);
				// Data must be at least 1. For example, code 0 with data 0 counts as a failure and
				// emits false.
				if (result != null && result.getCode() == 0 && result.getData() != null && result.getData() >= 1) {
					// 点赞成功
					emitter.onNext(true);
				} else {
					// An empty reply, or a code the handler does not claim, shows code 2. Either
					// way false is emitted.
					if (result == null || !ResultCodeHandler.handleResultCode(result.getCode())) {
						showLikeError(2);
					}
					emitFalse();
				}
			}

			@Override
			public void onError(Throwable e) {
				// A failed request shows code 3 and emits false, so updateLikeState does nothing.
				showLikeError(3);
				emitFalse();
			}

			private void emitFalse() {
				emitter.onNext(false);
			}
		});
	}

	private void showLikeError(int code) {
		// Fills the code into the update_failed format string; the codes used are 1 to 4.
		ToastUtils.show(String.format(FuiApplication.getInstance().getString(R.string.update_failed), code));
	}

	/**
	 * The holder class creates the single instance on the first getInstance call.
	 */
	private static class InstanceHolder {
		private static final StatusLiker INSTANCE = new StatusLiker();
	}
}
