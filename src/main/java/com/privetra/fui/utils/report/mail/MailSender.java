/*
 * Turns a ReportInfo into an HTML mail report and processes it off the caller's thread, reporting
 * the result through a ReportCallback. send first checks the message; createReport then reads the
 * mail settings from SecureConfig, builds the subject from the type and device id, and assembles
 * the body from the extras, optional crash counts and the message. The finished report passes
 * through MailReport.send on the RxJava io scheduler, and onSuccess or onFailure runs on that
 * thread, since nothing moves it back.
 */
package com.privetra.fui.utils.report.mail;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.privetra.common.util.AppUtils;
import com.privetra.fui.bz.bundle.util.ConfigStrings;
import com.privetra.fui.utils.SecureConfig;
import com.privetra.fui.utils.report.ReportCallback;
import com.privetra.fui.utils.report.ReportInfo;
import com.privetra.fui.utils.report.ReportType;
import com.privetra.localoger.CrashPrefs;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.SendFailedException;

public class MailSender {

    public static boolean send(Context context, final ReportInfo reportInfo, final ReportCallback callback) {
        if (reportInfo == null || TextUtils.isEmpty(reportInfo.message)) {
            // callback must be non-null because every path uses it; here no report exists yet, so
            // null is passed.
            callback.onFailure(new IllegalArgumentException("Empty mail message or content."), null);
            return false;
        }

        try {
            // The report is built synchronously, so configuration errors and MessagingException
            // reach the catch below rather than the stream.
            final MailReport report = createReport(context, reportInfo);
            // The subscription is not kept, so the work cannot be cancelled once it has started.
            Observable.just(report)
                    .subscribeOn(Schedulers.io())
                    .map((Function<MailReport, MailReport>) MailSender::sendReport)
                    .subscribe(
                            MailReport -> {notifySuccess(callback, MailReport);},
                            e -> {notifyFailure(callback, report, e);}
                    );
            // true only means the report was queued; the outcome arrives later through the
            // callback.
            return true;
        } catch (Exception e) {
            callback.onFailure(e, null);
        }
        return false;
    }

    private static MailReport sendReport(MailReport report) throws SendFailedException {
        return report.send();
    }

    private static void notifySuccess(ReportCallback callback, MailReport report) {
        callback.onSuccess(report);
    }

    private static void notifyFailure(ReportCallback callback, MailReport report, Throwable e) {
        callback.onFailure(e, report);
    }

    private static MailReport createReport(Context context, ReportInfo reportInfo) throws MessagingException {
        ConfigStrings config = SecureConfig.getConfig();
        final String mf = config.getMfText();
        final String mt = config.getMtText();
        final String mp = config.getMpText();
        MailReport report = new MailReport(false, 12, mf, mp);
        String subject = buildSubject(reportInfo.type, reportInfo.extras);
        // The body is built in this order: extras, then crash counts (only for CRASH reports with
        // a context), then a separator and the message. For example, extras {device_id=A} with
        // message "boom" gives "device_id: A\n", then the separator, "\n" and "boom\n".
        StringBuilder builder = new StringBuilder();
        appendExtras(builder, reportInfo.extras);
        if (reportInfo.type == ReportType.CRASH && context != null) {
            appendCrashCounts(builder, context);
        }
        appendLines(builder, reportInfo.message);
        // mf serves as both sender and recipient and mt as the host; setType returns nothing, so
        // it must stay last in the chain.
        report.setSubject(subject)
                .setFrom("Fui", mf)
                .setTo(mf)
                .setHost(mt)
                .setContent(toHtml(builder))
                .withTags(reportInfo.tags)
                .setType(reportInfo.type)
        ;
        return report;
    }

    /**
     * Newlines become <br> and each tab becomes four non-breaking spaces, e.g. "a\tb\n" gives
     * "a&nbsp;&nbsp;&nbsp;&nbsp;b<br>".
     */
    private static String toHtml(StringBuilder builder) {
        if (builder == null) {
            return "";
        }
        return builder.toString()
                .replaceAll("\n", "<br>")
                .replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
    }

    private static void appendCrashCounts(StringBuilder builder, Context context) {
        String defaultCrashString = CrashPrefs.getCrashStackKeys(context);
        // Splitting an empty string gives one empty element, so the separator and newlines are
        // still written when there are no keys. Empty entries are skipped, so "a,,b" gives, for
        // example, "a:3,b:1," with a trailing comma.
        String[] crashStackKeys = defaultCrashString.split(",");
        if (crashStackKeys.length > 0) {
            AppUtils.appendSeparator(builder);
            builder.append('\n');
            for (String key : crashStackKeys) {
                if (!TextUtils.isEmpty(key)) {
                    builder.append(key);
                    builder.append(":");
                    builder.append(CrashPrefs.getCrashCount(context, key));
                    builder.append(',');
                }
            }
            builder.append('\n');
        }
    }

    /**
     * send passes one message, which arrives here as a one-element array; empty entries are
     * skipped.
     */
    private static void appendLines(StringBuilder builder, String... message) {
        if (message == null || message.length <= 0) {
            return;
        }
        AppUtils.appendSeparator(builder);
        builder.append('\n');
        for (String line : message) {
            if (!TextUtils.isEmpty(line)) {
                builder.append(line);
                builder.append('\n');
            }
        }
    }

    private static void appendExtras(StringBuilder builder, LinkedHashMap<String, String> extras) {
        if (extras == null) {
            return;
        }
        Iterator<Map.Entry<String, String>> iterator = extras.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Entries come out in insertion order; a null value prints as "null".
            builder.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
    }

    private static String buildSubject(ReportType type, LinkedHashMap<String, String> extras) {
        // Unlike appendExtras, this reads extras without a null check, so ReportInfo's extras must
        // not be null.
        String deviceId = extras.get("device_id");
        // A missing device_id prints as "null"; the type adds its constant name, e.g. "CRASH",
        // followed by a fixed suffix.
        return deviceId + " " + type + " 195";
    }

}
