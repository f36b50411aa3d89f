/*
 * Decides whether a trial may go ahead and reports the result as a TrialStatus through an
 * Observable. In regular mode, or when UiHelper allows local data, the trial is granted at once.
 * Otherwise, with four or more days left and no ready EatAnimator, a confirm dialog asks the user
 * to follow on a short-video app or rate in the market, and then an inactive status flagged for
 * refresh is emitted. Fewer days, or a ready animator, lead to emitTrialState. promptLike shows a
 * separate rating dialog when AppPreferences allows it.
 */
package com.privetra.fui.net.trial;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.privetra.common.util.AppLauncher;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.eatanimate.EatAnimator;
import com.privetra.fui.R;
import com.privetra.fui.editor.main.MainActivity;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;

public class TrialGate {

    /**
     * The check runs again for each subscriber. Each path emits one value and none calls
     * onComplete.
     */
    public static Observable<TrialStatus> checkTrial(final AppCompatActivity activity, int daysLeft) {
        return Observable.create(emitter -> doCheckTrial(activity, daysLeft, emitter));
    }

    private static void doCheckTrial(final AppCompatActivity activity, int daysLeft, ObservableEmitter emitter) {
        // Regular mode means FrameBatchHelper.defaultCount is anything other than 1.
        boolean regularMode = isRegularMode();
        if (regularMode || UiHelper.canUseLocalData()) {
            emitter.onNext(new TrialStatus(true, false));
            // This branch shows the toast for any daysLeft, including a negative one.
            ToastUtils.show(activity, String.format(activity.getString(R.string.trial_left_time_hint),
                    daysLeft));

            return;
        }

        EatAnimator eatAnimator = null;
        if (activity instanceof MainActivity) {
            eatAnimator = ((MainActivity) activity).getEatAnimator();
        }

        // For example, 5 days with no animator shows the dialog, 3 days emits active with a toast,
        // and -1 emits inactive with no toast.
        if (daysLeft >= 4) {
            boolean videoInstalled = AppLauncher.isAnyShortVideoAppInstalled(activity);
            int messageResId = videoInstalled ? R.string.follow_for_trial : R.string.rank_for_trial;
            if (null == eatAnimator) {
                // The subscriber emits a status whether the user accepts or declines.
                DialogHelper.showConfirm(messageResId, R.string.pray_accept)
                        .subscribe(ok -> onTrialPromptAnswered(videoInstalled, activity, emitter, ok));
            } else if (eatAnimator.isReady(activity)) {
                emitTrialState(activity, emitter, daysLeft);
            } else {
                // eatAnimator is assigned twice, so it is not effectively final. This final copy
                // is what the lambda can capture.
                final EatAnimator animator = eatAnimator;
                DialogHelper.showConfirm(messageResId, R.string.pray_accept)
                        .subscribe(ok -> onTrialViewPromptAnswered(videoInstalled, animator, activity, emitter, ok));
            }
        } else {
            emitTrialState(activity, emitter, daysLeft);
        }
    }

    private static void onTrialPromptAnswered(boolean videoInstalled,
                                              final AppCompatActivity activity, ObservableEmitter emitter, Boolean ok) {
        if (ok) {
            if (videoInstalled) {
                AppLauncher.openVideoAppProfile(activity);
            } else {
                AppLauncher.openMarket(activity);
            }
        }

        // (false, true) is emitted after any answer: the trial is not granted here, and the caller
        // is asked to refresh.
        emitter.onNext(new TrialStatus(false, true));
    }

    private static void onTrialViewPromptAnswered(boolean videoInstalled,
                                                  EatAnimator eatAnimator, final AppCompatActivity activity, ObservableEmitter emitter, Boolean ok) {
        if (ok) {
            if (videoInstalled) {
                eatAnimator.openVideoProfile(activity);
            } else {
                eatAnimator.openMarketPage(activity);
            }
        }

        emitter.onNext(new TrialStatus(false, true));
    }

    private static void emitTrialState(AppCompatActivity activity,
                                       ObservableEmitter<TrialStatus> emitter, int days) {
        // Zero still counts as active. For example, days 0 emits active and the toast shows 0.
        boolean active = days >= 0;
        emitter.onNext(new TrialStatus(active, false));
        if (active) {
            ToastUtils.show(activity, String.format(activity.getString(R.string.trial_left_time_hint), days));
        }
    }

    public static void promptLike(Activity activity) {
        // The dialog appears only when incrementLikeCount returns true; the counting rule lives in
        // AppPreferences.
        if (!AppPreferences.incrementLikeCount(activity)) {
            return;
        }

        DialogHelper.showConfirm(R.string.rank_for_like, R.string.pray_accept)
                .subscribe(ok -> onLikePromptAnswered(activity, ok));
    }

    private static void onLikePromptAnswered(Activity activity, Boolean ok) {
        if (ok) {
            AppLauncher.openMarket(activity);
        }
    }

    private static boolean isRegularMode() {
        return FrameBatchHelper.defaultCount != 1;
    }
}
