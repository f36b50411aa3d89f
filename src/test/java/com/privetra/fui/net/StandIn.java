package com.privetra.fui.net;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.privetra.account.AccountManager;
import com.privetra.account.b.WxAccount;
import com.privetra.account.entity.UserEntity;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.net.entity.pay.OrderParam;
import com.privetra.net.ResultCallback;
import com.privetra.common.util.ContextHolder;
import com.privetra.nettoggle.NetToggleManager;
import com.privetra.nettoggle.ToggleStorage;
import com.privetra.nettoggle.config.ToggleConfig;
import com.privetra.stub.server.FuiStubServer;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test support: one stand-in server for the test JVM, a user signed in through the app's own path
 * (its RequestConfig names the user in every request), and waiting for async answers on the main looper.
 */
public final class StandIn {
    private static FuiStubServer server;
    /** While set, the address url() names instead of the server's: a closed port, so calls fail to connect. */
    private static volatile String unreachable;

    private StandIn() {
    }

    public static synchronized FuiStubServer server() {
        if (server == null) {
            try {
                server = new FuiStubServer(0).start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static String url() {
        String closed = unreachable;
        return closed != null ? closed : server().getUrl();
    }

    /** Points the app at a loopback port nobody listens on (false) or back at the server (true). */
    public static void setReachable(boolean reachable) {
        if (reachable) {
            unreachable = null;
            return;
        }
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            unreachable = "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs in a WeChat user the server knows as uid, as the WeChat answer leads to.
     */
    public static FuiApplication signIn(String uid) {
        FuiApplication app = FuiApplication.getInstance();
        server();
        UserEntity user = new UserEntity("open-" + uid, "token-" + uid, "7200").setSource(2);
        user.inviteCode = uid;
        // the server learns the user (and its WeChat nickname) as the WeChat sign-in tells it
        String json;
        try {
            json = AccountManager.uploadUser(user.setNickName("Ann"));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        if (!WxAccount.getInstance().handleLoginResponse(app, user, json)) {
            throw new IllegalStateException("sign-in refused");
        }
        WxAccount.getInstance().loadUser();
        return app;
    }

    /** Orders the signed-in user a plan (OrderParam's first and last values, as the pay screen sends them) and returns the stand-in's order id, still unpaid. */
    public static String placeOrder(Context context, int fee, int months) {
        String[] answer = {null};
        FuiApi.getInstance().createOrder(context, new OrderParam(fee, "", "", 0, 1, months), new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                answer[0] = json;
            }

            @Override
            public void onError(Throwable e) {
                answer[0] = "error";
            }
        });
        if (!await(() -> answer[0] != null)) {
            throw new IllegalStateException("no order");
        }
        return server().getLastOrderId();
    }

    public static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Runs main-looper tasks until the condition holds; false after about five seconds.
     */
    public static boolean await(BooleanSupplier condition) {
        return await(condition, 5000);
    }

    /**
     * As await, giving up after about the given time; for answers that must not come.
     */
    public static boolean await(BooleanSupplier condition, int millis) {
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Forgets failed calls counted by the net toggle, which a test may have tripped on purpose, and
     * the server's switch that keeps it open. Its storage is a singleton that outlives each test's app.
     */
    public static void resetNetToggle() throws Exception {
        Context context = ContextHolder.getContext();
        ToggleStorage.setKeys(context, null);
        ToggleStorage.setOffTime(context, 0);
        ToggleConfig.getInstance().setActive(false);
        Field state = NetToggleManager.class.getDeclaredField("state");
        state.setAccessible(true);
        Constructor<?> fresh = state.getType().getDeclaredConstructor();
        fresh.setAccessible(true);
        state.set(NetToggleManager.getInstance(), fresh.newInstance());
    }
}
