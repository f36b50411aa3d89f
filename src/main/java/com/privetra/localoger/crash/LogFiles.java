/*
 * Reads and deletes the crash trace file whose path TraceLogger supplies, gated by the trace flag
 * in CrashPrefs. Reading always returns text, giving an empty string or a diagnostic message
 * instead of throwing.
 */
package com.privetra.localoger.crash;

import android.content.Context;
import android.text.TextUtils;

import com.privetra.localoger.CrashPrefs;
import com.privetra.localoger.cache.TraceLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogFiles {

  private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("[yy-MM-dd HH:mm:ss]", Locale.US);

  public static boolean deleteLogFile(Context context) {
    String traceFilePath = TraceLogger.getTracePath(context);
    // The flag is cleared even when the file is missing or cannot be deleted.
    CrashPrefs.setHasCrashTrace(context, false);

    File traceFile = new File(traceFilePath);
    // True only when the file existed and was removed.
    return traceFile.exists() && traceFile.delete();
  }

  public static String readLogFile(Context context) {
    // Without the flag the file is never opened, so an existing file stays unread until a new
    // crash sets the flag.
    if (!CrashPrefs.hasCrashTrace(context)) {
      return "";
    }
    String traceFilePath = TraceLogger.getTracePath(context);
    if (TextUtils.isEmpty(traceFilePath)) {
      return "";
    }
    File traceFile = new File(traceFilePath);
    return readFileText(traceFile);
  }

  private static String readFileText(File traceFile) {
    try {
      if (!traceFile.exists()) {
        return "No File:" + traceFile;
      }
      // Uses the platform default charset. Each line is rejoined with '\n', so the result ends
      // with a newline unless the file is empty.
      try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(traceFile));
           BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
        String readLine = bufferedReader.readLine();
        StringBuilder logStr = new StringBuilder();
        while (readLine != null) {
          logStr.append(readLine).append('\n');
          readLine = bufferedReader.readLine();
        }
        return logStr.toString();
      }
    } catch (Exception fnfe) {
      return "Read File Exception:" + fnfe;
    }
  }
}
