/*
 * Builds typed reports for messages, help, feedback, payments, errors and crashes, and sends each
 * through dispatch, which attaches static device parameters, uploads server-reportable types
 * through the log API and hands every report to the mail sender. Success and failure callbacks
 * from both channels end in markSucceeded or markFailed, which update crash flags, log files,
 * feedback rows, saving records or the initialized flag according to the report type. Crash logs
 * are read on an IO thread and trimmed around a version marker before upload. After register, a
 * connectivity receiver refreshes products and startup state on each connection, may check for an
 * upgrade, and on Wi-Fi also uploads crash logs and pending feedback.
 */
package com.privetra.fui.utils.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import com.privetra.common.image.DateUtil;
import com.privetra.common.log.FuiServerLog;
import com.privetra.common.util.NetworkUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.db.pending.FeedbackSender;
import com.privetra.fui.db.pending.SavingRecorder;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.upgrade.UpgradeRequester;
import com.privetra.fui.data.StartupHelper;
import com.privetra.fui.utils.SecureConfig;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.fui.utils.prefs.DeviceInfo;
import com.privetra.fui.utils.report.ReportCallback;
import com.privetra.fui.utils.report.ReportInfo;
import com.privetra.fui.utils.report.ReportType;
import com.privetra.fui.utils.report.mail.MailReport;
import com.privetra.fui.utils.report.mail.MailSender;
import com.privetra.localoger.CrashPrefs;
import com.privetra.localoger.crash.LogFiles;
import com.privetra.net.ResultCallback;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackReporter {
    /**
     * Created on the first register call and reused by later ones.
     */
    private static ConnectivityReceiver receiver;

    public static boolean reportException(Context context, Exception e) {
        return reportWithStack(context, "", e);
    }

    /**
     * Keys each call site by the hash of a stack trace captured here; returns false without
     * sending for a stored key, otherwise the result of dispatch.
     */
    public static boolean reportWithStack(Context context, String message, Throwable e) {
        String callStack = Log.getStackTraceString(new Exception());
        String stackKey = String.valueOf(callStack.hashCode());
        // The check below wraps the comma-separated list and the new key in commas so key 12
        // cannot match inside 123: ",5,123," does not contain ",12,".
        String keys = AppPreferences.getCallMessageStackKeys(context);
        // Each call site is reported only once.
        if (!("," + keys + ",").contains("," + stackKey + ",")) {
            // The key is saved before dispatch, so a send that then fails still counts as
            // reported.
            keys = TextUtils.isEmpty(keys) ? stackKey : keys + "," + stackKey;
            AppPreferences.setCallMessageStackKeys(context, keys);
            // Message first, then the throwable's trace when one is given, then the caller's stack
            // under a label.
            String content = message + (e == null ? "" : "\n" + Log.getStackTraceString(e)) + "\ncall stack：";
            content += callStack;
            ReportInfo reportInfo = new ReportInfo();
            reportInfo.message = content;
            reportInfo.type = ReportType.MESSAGE;
            return dispatch(context, reportInfo);
        } else {
            return false;
        }
    }

    public static boolean reportHelp(Context context, String content) {
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.message = content;
        reportInfo.type = ReportType.HELP;
        return dispatch(context, reportInfo);
    }

    /**
     * The ids travel as the report's tags so the callbacks can mark exactly those feedback rows as
     * uploaded or failed.
     */
    public static boolean sendFeedback(Context context, LinkedList<Integer> ids, String content) {
        return send(context, ReportType.FEEDBACK, ids, content);
    }

    private static boolean send(Context context, ReportType type, LinkedList<Integer> ids, String content) {
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.message = content;
        reportInfo.type = type;
        reportInfo.tags = ids;
        Logger.log("JoeyFui", "content:%s, ids:%s", content, ids);
        return dispatch(context, reportInfo);
    }

    public static boolean reportPayment(Context context, String message) {
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.message = message;
        reportInfo.type = ReportType.PAY;
        return dispatch(context, reportInfo);
    }

    public static boolean report(String message) {
        return reportCurrentStack(FuiApplication.getInstance(), message);
    }

    public static boolean reportCurrentStack(Context context, String message) {
        return reportError(context, message, new Throwable());
    }

    /**
     * Each throwable's trace goes on its own line; a null array adds nothing, but a null message
     * makes the StringBuilder constructor throw.
     */
    public static boolean reportError(Context context, String message, Throwable... e) {
        StringBuilder builder = new StringBuilder(message);
        if (e != null) {
            for (Throwable th : e) {
                builder.append('\n');
                builder.append(Log.getStackTraceString(th));
            }
        }
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.message = builder.toString();
        reportInfo.type = ReportType.ERROR;
        return dispatch(context, reportInfo);
    }

    /**
     * On an IO thread, reads the log file, clears the crash-trace flag even for empty content,
     * skips empty text and sends the rest as a CRASH report; a failure sets the flag back to true.
     * Returns an empty string without waiting for this work.
     */
    public static String uploadLocalLogs(Context context) {
        Observable.just(context).map(c -> readLocalLog(context)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(s -> markSent(context, s)).filter(FeedbackReporter::isNotEmpty).subscribe(s -> onLogLoaded(context, s), e -> onLogFailed(context, e));
        return "";
    }

    private static String readLocalLog(Context context) {
        return LogFiles.readLogFile(context);
    }

    private static String markSent(Context context, String content) {
        CrashPrefs.setHasCrashTrace(context, false);
        return content;
    }

    private static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    private static void onLogLoaded(Context context, String content) {
        reportCrash(context, content);
    }

    private static void onLogFailed(Context context, Throwable e) {
        CrashPrefs.setHasCrashTrace(context, true);
        UiHelper.reportError(e);
    }

    private static void reportCrash(Context context, String content) {
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.message = content;
        reportInfo.type = ReportType.CRASH;
        dispatch(context, reportInfo);
    }

    /**
     * Tries both channels, sendLog for server types and MailSender for every type, and returns
     * true if either accepted; since both channels' callbacks reach markSucceeded or markFailed,
     * the per-type bookkeeping can run twice for one report.
     */
    private static boolean dispatch(Context context, ReportInfo reportInfo) {
        // buildLog later reads the "apps" entry from these extras.
        reportInfo.extras = DeviceInfo.getInstance().getStaticParams();
        boolean good = sendLog(reportInfo);
        // The non-short-circuit |= always tries mail and keeps a true from sendLog even if mail
        // returns false.
        good |= MailSender.send(context, reportInfo, new ReportCallback() {

            @Override
            public void onSuccess(MailReport mailReport) {
                Logger.log("JoeyFui", "onSuccess mail:%s", mailReport);
                if (mailReport == null) {
                    return;
                }
                markSucceeded(mailReport.getType(), mailReport.getTags());
            }

            @Override
            public void onFailure(Throwable e, MailReport mailReport) {
                Logger.logError("JoeyFui", e, "onError mail:%s", mailReport);
                if (mailReport == null) {
                    return;
                }
                markFailed(mailReport.getType(), mailReport.getTags());
            }
        });
        return good;
    }

    /**
     * CRASH sets the crash flag again and falls through to the MESSAGE break; FEEDBACK marks the
     * tagged rows failed; FREQUENCY passes the tags to submitIds; types without a case only log
     * good as false.
     */
    private static void markFailed(ReportType t, LinkedList<Integer> tags) {
        FuiApplication context = FuiApplication.getInstance();
        boolean good = false;
        switch (t) {
            case CRASH:
                CrashPrefs.setHasCrashTrace(context, true);
            case MESSAGE:
                break;
            case FEEDBACK:
                good = FeedbackSender.markUploadFailed(context, tags);
                break;
            case FREQUENCY:
                good = SavingRecorder.submitIds(context, tags);
                break;
        }
        Logger.log("JoeyFui", "onError good:%b", good);
    }

    /**
     * CRASH clears counts and deletes the log file, then falls through to the MESSAGE break;
     * INSTALL marks the app initialized and falls through to the PAY break; FEEDBACK deletes the
     * uploaded rows; FREQUENCY passes the tags to submitIdsRetry.
     */
    private static void markSucceeded(ReportType t, LinkedList<Integer> tags) {
        FuiApplication context = FuiApplication.getInstance();
        boolean good = false, deleted = false;
        switch (t) {
            case CRASH:
                deleted = flushLocalLog(context);
            case MESSAGE:
                break;
            case FEEDBACK:
                good = FeedbackSender.deleteUploaded(context, tags);
                break;
            case INSTALL:
                AppPreferences.markInitialized(context);
            case PAY:
                break;
            case FREQUENCY:
                good = SavingRecorder.submitIdsRetry(context, tags);
                break;
        }
        Logger.log("JoeyFui", "onSuccess good:%b, delete:%b", good, deleted);
    }

    /**
     * Counts are cleared before the delete is tried; any throwable from either step is swallowed
     * and returned as false.
     */
    private static boolean flushLocalLog(Context context) {
        try {
            CrashPrefs.clearCrashCounts(context);
            return LogFiles.deleteLogFile(context);
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Connectivity handling starts only after this call; each call registers the shared receiver
     * with the given context.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (receiver == null) {
            receiver = new ConnectivityReceiver();
        }
        context.registerReceiver(receiver, filter);
    }

    /**
     * True means the upload was started, not that it succeeded; false for types outside
     * isReportable, a null log or a log failing valid(). Crash logs also go to the event tracker
     * before the upload.
     */
    private static boolean sendLog(ReportInfo reportInfo) {
        ReportType type = reportInfo.type;
        if (!isReportable(type)) {
            return false;
        }
        FuiServerLog log = buildLog(reportInfo);
        if (log == null) {
            return false;
        }
        if (!log.valid()) {
            return false;
        }
        if (type == ReportType.CRASH) {
            EventTracker.trackCrash(FuiApplication.getInstance(), log.toString());
        }
        FuiApi.getInstance().uploadLog(
                FuiApplication.getInstance(),
                log,
                new ResultCallback() {

                    @Override
                    public void onSuccess(String s) {
                        Logger.log("JoeyFui", s);
                        markSucceeded(type, reportInfo.tags);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logError("JoeyFui", e, "");
                        markFailed(type, reportInfo.tags);
                    }
                });
        return true;
    }

    /**
     * MESSAGE, PAY and the other types reach only the mail sender.
     */
    private static boolean isReportable(ReportType type) {
        return type == ReportType.ERROR || type == ReportType.CRASH || type == ReportType.FEEDBACK || type == ReportType.HELP;
    }

    private static FuiServerLog buildLog(ReportInfo reportInfo) {
        if (reportInfo == null) {
            return null;
        }
        String extra = reportInfo.extras.get("apps");
        // Non-crash text passes unchanged; crash text becomes null when it holds no version line.
        String message = truncateStack(reportInfo.message, reportInfo.type);
        return new FuiServerLog(reportInfo.type.getCode(), extra, message);
    }

    // Crash traces are cut down to the part around the version line and the following "->" marker.
    private static String truncateStack(String stack, ReportType reportType) {
        if (reportType != ReportType.CRASH) {
            return stack;
        }
        int versionPosition = findVersionIndex(stack);
        if (versionPosition < 0) {
            return null;
        }
        int arrowPosition = findArrowIndex(versionPosition, stack);
        // Example: version line at 1000 and next arrow at 1300 give start 520 and end min(1540,
        // length), keeping 480 characters before the version and 240 after the arrow.
        int range = 480;
        int start = Math.max(0, versionPosition - range);
        // Found arrows always lie past versionPosition, which is never below start, so this branch
        // means no arrow (-2): keep everything from start to the end.
        if (arrowPosition <= start) {
            return stack.substring(start);
        }
        int end = Math.min(arrowPosition + range / 2, stack.length());
        return stack.substring(start, end);
    }

    /**
     * Returns the first "->" after versionPosition, or -2 when there is none.
     */
    private static int findArrowIndex(int versionPosition, String stack) {
        Pattern pattern = Pattern.compile("->");
        Matcher matcher = pattern.matcher(stack);
        while (matcher.find()) {
            if (matcher.start() > versionPosition) {
                return matcher.start();
            }
        }
        return -2;
    }

    private static int findVersionIndex(String stack) {
        // Requires at least three digits between "version:" and ", key:"; returns where the first
        // match begins, or -2.
        Pattern pattern = Pattern.compile("version:\\d{3,}, key:");
        Matcher matcher = pattern.matcher(stack);
        if (matcher.find()) {
            return matcher.start();
        }
        return -2;
    }

    /**
     * Other actions and disconnected states are dropped, connected ones run onNetworkChanged, and
     * errors go to UiHelper.reportError.
     */
    private static class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            ConnectivityReceiver self = this;
            // observeOn comes before the filters, so the network checks and all follow-up work run
            // off the thread that delivered the broadcast.
            Observable.just(intent.getAction())
                    .observeOn(Schedulers.io())
                    .filter(ConnectivityReceiver::isConnectivityAction)
                    .filter(o -> hasNetwork(context, o))
                    .map(o -> self.onNetworkChanged(context, o))
                    .subscribe(Functions.emptyConsumer(), new Consumer<Object>() {
                        @Override
                        public void accept(Object t) {
                            handleError((Throwable) t);
                        }

                        public void handleError(Throwable t) {
                            UiHelper.reportError(t);
                        }
                    });
        }

        private static Boolean isConnectivityAction(String action) {
            return ConnectivityManager.CONNECTIVITY_ACTION.equals(action);
        }

        private static boolean hasNetwork(Context context, Object o) {
            return NetworkUtil.isNetworkConnected(context);
        }

        /**
         * Runs on every connected change; the log and pending-feedback uploads happen only on
         * Wi-Fi.
         */
        private Object onNetworkChanged(Context context, Object o) {
            refreshUpgrade(context);
            if (NetworkUtil.isWifiConnected(context)) {
                onConnected(context);
            }
            return o;
        }

        /**
         * Forces a product fetch on each connect but checks for an upgrade only when more than 20
         * minutes passed since the stored check time: 25 minutes triggers checkUpdate, 10 minutes
         * skips it. StartupHelper.init is then scheduled through runAsyncDelayed with a delay of
         * 500.
         */
        private boolean refreshUpgrade(Context context) {
            ProductManager.getInstance().fetchProducts(context, true, null);
            long lastTime = AppPreferences.getAndUpdateVersionCheckTime(context);
            if (System.currentTimeMillis() - lastTime > 20 * DateUtil.MINUTE) {
                UpgradeRequester.getInstance().checkUpdate(true);
            }
            FuiApplication.getInstance().runAsyncDelayed(() -> notifyDevice(context), 500);
            return true;
        }

        private static void notifyDevice(Context context) {
            StartupHelper.init(context, SecureConfig.getConfig());
        }

        private boolean onConnected(Context context) {
            uploadLocalLogs(context);
            FeedbackSender.sendPendingFeedback(context, -1);
            return true;
        }
    }

}
