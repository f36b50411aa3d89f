/*
 * A screen that lists the current user's coupons and balance history under a pull-to-zoom header.
 * onCreate wires the adapter and starts two requests. Coupons go in at index 0 and balance entries
 * go at the end, so coupons sit above the balance rows whichever request finishes first. Binding
 * the user header is posted to run afterwards. Any balance-side failure ends in showErrorPage,
 * which passes the resolved avatar URL to PayHelper.createBalanceList.
 */
package com.privetra.fui.pay.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.R;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.entity.balance.BalanceParam;
import com.privetra.fui.net.entity.coupon.CouponC;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.pay.history.entity.BalanceEntity;
import com.privetra.fui.pay.history.entity.CouponBalanceEntity;
import com.privetra.fui.pay.history.widget.PullToZoomRecyclerView;
import com.privetra.fui.utils.UiHelper;
import com.privetra.localoger.cache.ThrowsLogger;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 提供一个简单的显示界面，展示用户个人资产。
 */
public class BalanceHistoryActivity extends DefaultAnimCompatActivity {
    /**
     * Read once when the activity is created, so a later account change is not reflected here. It
     * may be null, and every use checks for that.
     */
    private final UserEntity currentUser = AccountManager.getInstance().getCurrentUser();
    private BalanceHistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the layout root itself is the PullToZoomRecyclerView used as
        // the content view.
        final PullToZoomRecyclerView view = (PullToZoomRecyclerView) LayoutInflater.from(this).inflate(R.layout.activity_balance_history, null);
        setContentView(view);
        setTitle(R.string.balance_actionbar_title);
        view.setAdapterWithLayoutManager(historyAdapter = new BalanceHistoryAdapter(this), new LinearLayoutManager(this));
        // The header keeps a 16:9 shape. A screen 1080 wide gives 1080/16*9 = 607.5, which
        // truncates to 607.
        view.setHeaderLayoutParams(new AbsListView.LayoutParams(DisplayUtil.screenWidth, (int) (DisplayUtil.screenWidth / 16f * 9)));
        loadBalanceData();
        this.postTask(() -> BalanceHistoryActivity.this.loadCoupons());
    }

    /**
     * Loads no coupons itself. It only runs loadUserInBackground, and so bindUserHeader, through
     * UiHelper.runSafely.
     */
    private void loadCoupons() {
        UiHelper.runSafely(this::loadUserInBackground);
    }

    private void loadUserInBackground() {
        bindUserHeader();
    }

    /**
     * The long-click listener and the avatar are set up before the null check, so they apply even
     * when no user is signed in. The nickname is filled in only for a real user.
     */
    private void bindUserHeader() {
        findViewById(R.id.tv_user_name).setOnLongClickListener(BalanceHistoryActivity::onUserNameLongClick);
        PayHelper.setupAvatar((ImageView) findViewById(R.id.iv_user_head));
        if (currentUser == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_user_name)).setText(currentUser.nickName);
    }

    /**
     * Uploads the cached throwables and shows a toast. It returns false, so the long click is not
     * consumed.
     */
    private static boolean onUserNameLongClick(View view) {
        ThrowsLogger.getInstance().uploadThrows();
        ToastUtils.show("开始...");
        return false;
    }

    /**
     * Because && binds tighter than ||, a user passes the second guard only when it is non-null
     * and has a sourceID or an invite code. Each of the three guards ends in showErrorPage before
     * any request is sent.
     */
    private void loadBalanceData() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            showErrorPage();
            return;
        }
        if (currentUser == null || TextUtils.isEmpty(currentUser.sourceID) && TextUtils.isEmpty(currentUser.inviteCode)) {
            showErrorPage();
            return;
        }
        if (UiHelper.isTrafficControlled()) {
            showErrorPage();
            return;
        }
        // Coupon failures are ignored without any notice. Only the balance request decides whether
        // showErrorPage runs.
        FuiApi.getInstance().fetchOwnedCoupons(this, new ResultCallback() {
            @Override
            public void onError(final Throwable throwable) {
            }

            @Override
            public void onSuccess(final String resultStr) {
                Type couponResultType = new TypeToken<Result<List<CouponC>>>() {
                }.getType();
                Result<List<CouponC>> couponInfoResult = PersistUtil.gson.fromJson(resultStr, couponResultType);
                if (couponInfoResult == null || couponInfoResult.getCode() != 0) {
                    return;
                }
                if (ResultCodeHandler.handleResultCode(couponInfoResult.getCode())) {
                    return;
                }
                List<CouponC> coupons = couponInfoResult.getData();
                if (AppUtils.isEmpty(coupons)) {
                    return;
                }
                // Each coupon is wrapped as a CouponBalanceEntity so it can share the adapter with
                // the balance rows.
                List<CouponBalanceEntity> l = new ArrayList<>();
                for (CouponC coupon : coupons) {
                    CouponBalanceEntity couponBalanceEntity = new CouponBalanceEntity(coupon);
                    l.add(couponBalanceEntity);
                }
                appendItems(0, l);
            }
        });
        BalanceParam param = new BalanceParam();
        FuiApi.getInstance().fetchBalanceHistory(this, param, new ResultCallback() {
            @Override
            public void onError(final Throwable throwable) {
                showErrorPage();
            }

            @Override
            public void onSuccess(final String resultStr) {
                Type baseResultType = new TypeToken<Result<List<BalanceEntity>>>() {
                }.getType();
                Result<List<BalanceEntity>> resultList = PersistUtil.gson.fromJson(resultStr, baseResultType);
                // Every rejection path in this callback, including a network error, a non-zero
                // code or empty data, leads to showErrorPage.
                if (resultList == null || resultList.getCode() != 0) {
                    showErrorPage();
                    return;
                }
                if (ResultCodeHandler.handleResultCode(resultList.getCode())) {
                    showErrorPage();
                    return;
                }
                List<BalanceEntity> list = resultList.getData();
                if (list == null || list.isEmpty()) {
                    showErrorPage();
                    return;
                }
                applyAvatar(list);
                appendItems(-1, list);
            }

            // Gives every non-null, non-reward entry the current user's avatar. Reward entries
            // keep their own, and null entries are skipped.
            private void applyAvatar(final List<BalanceEntity> list) {
                final String avatar = getAvatarUrl();
                for (BalanceEntity info : list) {
                    if (info != null && !BalanceEntity.isReward(info.state)) {
                        info.avatar = avatar;
                    }
                }
            }
        });
    }

    private void showErrorPage() {
        PayHelper.createBalanceList(getAvatarUrl());
    }

    /**
     * Takes a raw List so that both CouponBalanceEntity and BalanceEntity lists can be passed in.
     * An index of -1 makes the adapter append rather than insert.
     */
    private void appendItems(int index, List l) {
        if (historyAdapter == null) {
            return;
        }
        historyAdapter.addItems(index, l);
    }

    /**
     * Falls back to DefaultAvatar both when there is no user and when the user's avatar string is
     * empty.
     */
    private String getAvatarUrl() {
        if (currentUser == null) {
            return DefaultAvatar.getDefaultAvatar();
        }
        if (TextUtils.isEmpty(currentUser.avatar)) {
            return DefaultAvatar.getDefaultAvatar();
        }
        return currentUser.avatar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Delegates to the base class's handleBack with false.
        super.handleBack(false);
    }

    @Override
    protected boolean onHomeAction(View v) {
        // Closes the screen and returns true to mark the home action as handled.
        finish();
        return true;
    }

    @Override
    protected boolean onMoreAction(View v) {
        return false;
    }

    @Override
    protected boolean isMoreHidden() {
        return true;
    }

}
