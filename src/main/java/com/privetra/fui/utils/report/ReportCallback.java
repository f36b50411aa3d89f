/*
 * Receives the outcome of a mail report. The report passed to onFailure is null when the failure
 * happened before a report was built.
 */
package com.privetra.fui.utils.report;

import com.privetra.fui.utils.report.mail.MailReport;

public interface ReportCallback {

    void onSuccess(MailReport report);
    void onFailure(Throwable throwable, MailReport report);

}
