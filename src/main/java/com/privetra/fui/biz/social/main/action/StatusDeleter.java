/*
 * Deletes a status after the user confirms, and on success tells the rest of the app through
 * SocialEvents. deleteStatus stops on a null status, a logged-out user or no network. Otherwise it
 * shows a confirmation dialog, whose Boolean answer goes to performDelete, and only true sends the
 * request. The reply is parsed as Result<String>. Codes the handler claims end there, other
 * non-zero codes show a toast, and code 0 publishes events and drops any cached audio.
 */
package com.privetra.fui.biz.social.main.action;


import com.privetra.account.AccountManager;
import com.privetra.audio.AudioCache;
import com.privetra.account.login.LoginChecker;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.utils.UiHelper;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Status deleter
 */
public class StatusDeleter {
	public static StatusDeleter getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	public void deleteStatus(Status status) {
		if (status == null) {
			return;
		}
		// 判断是否登录
		if (!LoginChecker.isLoggedIn()) {
			return;
		}
		if (!NetworkUtil.isNetworkConnected(FuiApplication.getInstance())) {
			return;
		}
		
		confirmDelete(status);
	}

	private void confirmDelete(Status status) {
		// The status is captured in the lambda, so the answer emitted by the dialog reaches
		// performDelete with the same status.
		DialogHelper.showConfirm(R.string.status_delete_title).subscribe(x -> performDelete(status, x));
	}

	private void performDelete(final Status status, Boolean doDelete) {
		if (!doDelete) {
			return;
		}
		FuiApi.getInstance().deleteStatus(FuiApplication.getInstance(), status.getId(), new ResultCallback() {
			@Override
			public void onSuccess(String s) {
				Type type = new TypeToken<Result<String>>(){}.getType();
				Result<String> result = PersistUtil.gson.fromJson(s, type);
				if (result == null) {
					// An empty or unparsable reply shows code -1.
					showDeleteError(-1);
					return;
				}
				// The handler sees every code first, 0 included. When it returns true, this
				// callback does nothing more.
				if (ResultCodeHandler.handleResultCode(result.getCode())) {
				} else {
					if (result.getCode() != 0) {
						showDeleteError(result.getCode());
					} else {
						// Only code 0 reaches this branch: the two SocialEvents posts built from the deleted
						// status, the debug toast and the audio cache removal.
						SocialEvents.likes().setValue(
								new LikeEvent(status.author.inviteCode, status.getId(), status.author.likedCount,
										status.getLikedCount(), true, status.iLike));
						// 删除成功
						SocialEvents.removals().setValue(new StatusRemovedEvent(false, status.author.statusCount, status));

						if (AccountManager.getInstance().isDebugMode()) {
							// In debug mode the raw reply string is shown as a toast.
							ToastUtils.showError(s);
						}

						// 如果有音频 则删除缓存的音频
						if (status.getAudioMedia() != null) {
							AudioCache.deleteCache(status.getAudioMedia().getUrl());
						}
					}
				}
			}
			
			@Override
			public void onError(Throwable e) {
				// A request failure shows the throwable's string form rather than a numeric code.
				ToastUtils.showError(String.valueOf(e));
			}
		});
	}
	
	private void showDeleteError(int code) {
		// Fills the server's code, or -1, into the delete_failed format string.
		ToastUtils.show(String.format(UiHelper.getStringRes(R.string.delete_failed), code));
	}
	
	private static class InstanceHolder {
		private static final StatusDeleter INSTANCE = new StatusDeleter();
	}
}
