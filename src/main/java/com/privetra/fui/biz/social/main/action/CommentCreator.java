/*
 * Checks a comment and posts it to the server, showing any failure as a toast with a numeric code.
 * createComment runs its checks in order and returns at the first one that fails, then checks the
 * network and sends a CreateComment request. The reply is parsed as a Result holding an integer
 * id. A single shared instance is reached through getInstance.
 */
package com.privetra.fui.biz.social.main.action;

import android.text.TextUtils;

import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.comment.CreateComment;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.utils.TextValidator;
import com.privetra.fui.utils.UiHelper;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.track.Logger;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Comment creator
 */
public class CommentCreator {
	
	public static CommentCreator getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * Checks run in this order: blank or whitespace-only content (1), content rejected by
	 * TextValidator (2300 goes to the handler, or else 6), empty author (2), then statusId or
	 * prevId below 1 (3).
	 */
	public void createComment(final long uid, final long prevId, final long statusId, final String statusAuthor,
			final String content) {
		// 判断 comment
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			showCommentError(1);
			return;
		}
		if (!TextValidator.isValid(content)) {
			// When the handler claims code 2300, no toast is shown from here.
			if (!ResultCodeHandler.handleResultCode(2300)) {
				showCommentError(6);
			}
			return;
		}
		if (TextUtils.isEmpty(statusAuthor)) {
			showCommentError(2);
			return;
		}
		if (statusId < 1 || prevId < 1) {
			showCommentError(3);
			return;
		}
		
		FuiApplication app = FuiApplication.getInstance();
		// With no network the method returns without a toast of its own, and nothing is sent.
		if (!UiHelper.isNetworkConnected(app)) {
			return;
		}
		
		CreateComment createComment = new CreateComment(uid, prevId, statusId, statusAuthor, content);
		FuiApi.getInstance().createComment(app, createComment, new ResultCallback() {
			@Override
			public void onSuccess(String s) {
				// The anonymous TypeToken subclass keeps the full generic type Result<Integer>, so
				// Gson can read the data as an Integer.
				Type type = new TypeToken<Result<Integer>>(){}.getType();
				Result<Integer> result = PersistUtil.gson.fromJson(s, type);
				if (result != null && result.getCode() == 0) {
					Integer id = result.getData();
					// Code 0 with a missing id or an id below 1 still counts as a failure (code 4).
					if (id == null || id < 1) {
						showCommentError(4);
						finish();
					}
				} else {
					if (result == null || !ResultCodeHandler.handleResultCode(result.getCode())) {
						// Codes the handler does not claim are shown to the user unchanged. An empty
						// reply shows code 4.
						showCommentError(result == null ? 4 : result.getCode());
					}
					finish();
				}
			}
			
			@Override
			public void onError(Throwable e) {
				// A failed request is logged and shown as code 5, separate from server codes.
				Logger.error("SampleApp", "", e);
				showCommentError(5);
				finish();
			}

			private void finish() {

			}
		});
	}
	
	/**
	 * Fills the code into the comment_failed format string, so code 3 appears wherever that string
	 * places its argument.
	 */
	private void showCommentError(int code) {
		ToastUtils.show(String.format(FuiApplication.getInstance().getString(R.string.comment_failed), code));
	}
	
	/**
	 * The holder class is loaded on the first getInstance call, which creates the single instance
	 * lazily.
	 */
	private static class InstanceHolder {
		private static final CommentCreator INSTANCE = new CommentCreator();
	}
}
