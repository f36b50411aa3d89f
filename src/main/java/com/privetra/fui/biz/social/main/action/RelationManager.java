/*
 * Changes the follow relation between the logged-in user and another user, and maps relation
 * numbers to request codes, local action codes and labels. followWithRelation reports through its
 * return value and toasts, while toggleFollow also drives a LoadingButton through loading, result
 * and re-enable. Both convert the UI relation with toRelationParam, limit repeated unfollows
 * through the shared lastActionTime, and send a RelationParam through FuiApi. The relation the
 * server returns goes to an optional RelationListener. isUpdating makes a second toggleFollow wait
 * until the first request ends, and syncFollowState separately applies a relation to the local
 * account.
 */
package com.privetra.fui.biz.social.main.action;

import android.text.TextUtils;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.RelationParam;
import com.privetra.account.entity.UserEntity;
import com.privetra.account.login.LoginChecker;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.view.LoadingAnimation;
import com.privetra.fui.bz.social.view.LoadingButton;
import com.privetra.fui.bz.user.events.UserChangeReceiver;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.utils.UiHelper;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Relation manager
 */
public class RelationManager {
	
	/**
	 * 更新本地用户的关注关系
	 */
	public static void syncFollowState(int relation) {
		// Relations 11 and 13 give 1, 10 and 12 give -1, and all others give 0. The
		// notification with 4L is sent only when applyRelationChange returns true.
		int actionCode = toActionCode(relation);
		if (!AccountManager.getInstance().applyRelationChange(actionCode)) {
			return;
		}
		
		UserChangeReceiver.getInstance().notifyUserChanged(4L);
	}
	
	/**
	 * 判断是否可关注
	 * @param user 用户
	 * @return true - 可以关注
	 */
	public static boolean isFollowable(UserEntity user) {
		// Only relations 10 and 12 are followable, and toRelationParam turns both into request
		// code 1.
		return user != null && (10 == user.relationship || 12 == user.relationship);
	}
	
	public static RelationManager getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	public boolean follow(final String inviteCode, final RelationListener listener) {
		// Relation 10 maps to request code 1 in toRelationParam.
		return followWithRelation(inviteCode, listener, 10);
	}
	
	/**
	 * 关注用户
	 * @param listener 更新成功后的监听, 可为null
	 * @param relation 关系 同UI层类型
	 */
	public boolean followWithRelation(final String inviteCode, final RelationListener listener, int relation) {
		// 判断是否登录
		if (!LoginChecker.isLoggedIn()) {
			return false;
		}
		if (!NetworkUtil.isNetworkConnected(FuiApplication.getInstance())) {
			return false;
		}
		// An empty invite code returns true without sending a request, so the caller cannot tell
		// it from a request that was sent.
		if (TextUtils.isEmpty(inviteCode)) {
			return true;
		}
		
		final int relationCode = toRelationParam(relation);
		// A relation with no request code, such as 1 or 11's neighbours outside the mapped set,
		// gets a toast and returns false.
		if (relationCode == 0) {
			ToastUtils.showError(R.string.relation_operate_unknown);
			return false;
		}
		if (isFollowTooOften(relationCode)) {
			return false;
		}
		
		RelationParam actionCode = new RelationParam(inviteCode, relationCode);
		FuiApi.getInstance().updateRelation(FuiApplication.getInstance(), actionCode, new ResultCallback() {
			@Override
			public void onSuccess(String s) {
				Type type = new TypeToken<Result<Integer>>(){}.getType();
				final Result<Integer> result = PersistUtil.gson.fromJson(s, type);
				// Only code 1 uses the follow strings; codes 2 and 12 both use the unfollow
				// strings.
				boolean isFollow = (1 == relationCode);
				
				// Success needs code 0 and a data value above 0. For any other reply the handler
				// may claim the code, or else a failure toast is shown.
				if (result == null || result.getCode() != 0 || result.getData() == null || result.getData() <= 0) {
					if (result == null || !ResultCodeHandler.handleResultCode(result.getCode())) {
						ToastUtils.showError(isFollow ? R.string.follow_failed : R.string.unfollow_failed);
					}
					return;
				}
				
				// 回调更新成功
				if (listener != null) {
					listener.onUpdated(result.getData());
				}

				ToastUtils.showError(isFollow ? R.string.follow_success : R.string.unfollow_success);
			}
			
			@Override
			public void onError(Throwable e) {
				ToastUtils.showError(1 == relationCode ? R.string.follow_failed : R.string.unfollow_failed);
			}
		});
		
		// True means a request was sent, or skipped for an empty invite code. It does not mean the
		// change succeeded.
		return true;
	}
	
	/**
	 * Time of the last unfollow attempt, shared by followWithRelation and toggleFollow on the
	 * single instance.
	 */
	private long lastActionTime;
	private boolean isFollowTooOften(int relationCode) {
		// 取消关注不允许过于频繁
		if (relationCode != 2) {
			return false;
		}
		
		long now = System.currentTimeMillis();
		// Only code 2 is limited. An unfollow at 0 s passes and records 0 s; one at 4 s is refused
		// and records 4 s. A refused attempt also restarts the 10-second window, so the next one
		// passes only after 14 s.
		if (now - lastActionTime > 10 * DateUtil.SECOND) {
			lastActionTime = now;
			return false;
		}
		
		lastActionTime = now;
		ToastUtils.showError(R.string.unfollow_too_often);
		return true;
	}
	
	public void toggleFollow(final LoadingButton followButton, final String inviteCode, final int relation,
			final RelationListener listener) {
		// 判断是否登录
		if (!LoginChecker.isLoggedIn()) {
			return;
		}
		if (TextUtils.isEmpty(inviteCode)) {
			showModifyError(1);
			return;
		}
		// followButton must not be null, because its context is used here and for the request.
		if (!UiHelper.isNetworkConnected(followButton.getContext())) {
			return;
		}
		// A second toggle while a request is pending shows code 5.
		if (isUpdating) {
			showModifyError(5);
			return;
		}
		
		final int relationCode = toRelationParam(relation);
		if (relationCode == 0) {
			ToastUtils.showError(R.string.relation_operate_unknown);
			return;
		}
		if (isFollowTooOften(relationCode)) {
			return;
		}

		// This is set before the request, and every callback path clears it, so it stays true only
		// while a request is pending.
		isUpdating = true;
		// The button stays disabled until enableButton runs 500 ms after the loading animation
		// ends.
		followButton.setEnabled(false);
		followButton.setAnimationEndAction((animation) -> onLoadingAnimationEnd(followButton, animation));
		followButton.startLoading();
		
		RelationParam actionCode = new RelationParam(inviteCode, relationCode);
		FuiApi.getInstance().updateRelation(followButton.getContext(), actionCode, new ResultCallback() {
			@Override
			public void onSuccess(String s) {
				Type type = new TypeToken<Result<Integer>>() {}.getType();
				Result<Integer> result = PersistUtil.gson.fromJson(s, type);

				if (result != null && result.getCode() == 0 && result.getData() != null) {
					// This local relation shadows the parameter, so the label shows the value the
					// server returned.
					int relation = result.getData();
					// 回调更新成功
					if (listener != null) {
						listener.onUpdated(relation);
					}
					followButton.stopLoading();
					// 更新文本装饰
					updateButtonText(followButton, relation);
					isUpdating = false;
				} else {
					if (result == null || !ResultCodeHandler.handleResultCode(result.getCode())) {
						showModifyError(2);
					}
					resetButton();
				}
			}

			@Override
			public void onError(Throwable e) {
				showModifyError(3);
				resetButton();
			}
			
			private void resetButton() {
				followButton.resetLoading();
				// 更新文本装饰
				updateButtonText(followButton, relation);
				isUpdating = false;
			}

			private void updateButtonText(LoadingButton button, int relation) {
				button.setText(getRelationText(relation));
			}
		});
	}
	
	// 动画结束后延迟恢复按钮可点击
	private static kotlin.Unit onLoadingAnimationEnd(LoadingButton button, LoadingAnimation animation) {
		button.finishLoading();
		button.postDelayed(() -> enableButton(button), 500L);
		return null;
	}

	private static void enableButton(LoadingButton loadingButton) {
		loadingButton.setEnabled(true);
	}
	
	private boolean isUpdating;
	/**
	 * Codes used with this toast are 1 for an empty invite code, 2 for a rejected reply, 3 for a
	 * request error and 5 when busy.
	 */
	private void showModifyError(int code) {
		ToastUtils.show(String.format(FuiApplication.getInstance().getString(R.string.modify_failed), code));
	}
	
	public static String getRelationText(int relation) {
		int textId;
		switch (relation) {
			case 11:
				textId = R.string.relation_following;
				break;
			case 12:
				textId = R.string.relation_follower;
				break;
			case 13:
				textId = R.string.relation_follow;
				break;
			case 10:
				textId = R.string.relation_none;
				break;
			case 1:
				textId = R.string.relation_self;
				break;
			default:
				textId = R.string.relation_unknown;
				break;
		}
		return FuiApplication.getInstance().getString(textId);
	}

	/**
	 * 关系转换
	 */
	public static int toRelationParam(int rawRelation) {
		// -1, 10 and 12 become 1, which is follow; 11 and 13 become 2, which is unfollow and
		// rate-limited; 14 and 16 become 12. Every other value gives 0, which callers refuse with
		// a toast.
		switch (rawRelation) {
			case -1:
			case 10:
			case 12:
				return 1;
			case 11:
			case 13:
				return 2;
			case 14:
			case 16:
				return 12;
			default:
				return 0; // 不支持的关注类型
		}
	}

	private static int toActionCode(int rawRelation) {
		// Unlike toRelationParam, -1, 14 and 16 give 0 here.
		switch (rawRelation) {
			case 11:
			case 13:
				return 1;
			case 10:
			case 12:
				return -1;
		}
		return 0; // 无动作
	}
	
	private RelationManager() {}
	
	private static class InstanceHolder {
		private static final RelationManager INSTANCE = new RelationManager();
	}

	/**
	 * Receives the relation value taken from the server's reply.
	 */
	public interface RelationListener {
		void onUpdated(int relation);
	}
}
