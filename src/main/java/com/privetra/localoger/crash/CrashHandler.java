/*
 * Installs itself as the process-wide uncaught exception handler, records each crash's stack
 * trace, then passes the crash on to the handler installed before it. init must run first so that
 * the context and the previous handler are set.
 */
package com.privetra.localoger.crash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.privetra.localoger.CrashPrefs;
import com.privetra.localoger.ViewTracker;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
  private Context context;
  private Thread.UncaughtExceptionHandler defaultHandler;

  private static class CrashHandlerHolder {
    private static final CrashHandler instance = new CrashHandler();
  }

  private CrashHandler() {
  }

  public static CrashHandler getInstance() {
    return CrashHandlerHolder.instance;
  }

  public void init(Context context) {
    this.context = context;
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void uncaughtException(Thread t, Throwable e) {
    reportThrowable(context, e);
    defaultHandler.uncaughtException(t, e);
  }

  private String reportThrowable(Context context, Throwable ex) {
    String stackTrace = Log.getStackTraceString(ex);
    return saveStackTrace(context, stackTrace);
  }

  private String saveStackTrace(Context context, String stackTrace) {
    ViewTracker.logDebug(stackTrace);
    // The hash is the decimal String.hashCode of the trace and may be negative, such as "-1234".
    String hashStr = String.valueOf(stackTrace.hashCode());
    CrashPrefs.incrementCrashCount(context, hashStr);

    String crashStackKeys = CrashPrefs.getCrashStackKeys(context);
    // The trace is written before the list check, so repeated crashes still reach the log.
    boolean storageOk = ViewTracker.recordEvent("\nversion:1\n" + stackTrace);
    // Wrapping both sides in commas avoids partial matches: with list "123,45" and hash "12",
    // ",123,45," does not contain ",12,".
    if (TextUtils.isEmpty(crashStackKeys) || !("," + crashStackKeys + ",").contains("," + hashStr + ",")) {
      // A hash joins the list, and the flag is set, only when the write succeeded.
      if (storageOk) {
        CrashPrefs.setHasCrashTrace(context, true);
        CrashPrefs.setCrashStackKeys(context, TextUtils.isEmpty(crashStackKeys) ? hashStr : crashStackKeys + "," + hashStr);
      }
    }
    return hashStr;
  }

}
