/*
 * Stores crash bookkeeping in a private preferences file: a flag saying a trace was written, a
 * comma-separated list of stack hashes, and one integer count per hash stored under the hash
 * itself. Every method goes through a lazily created shared instance, which keeps the preferences
 * obtained from the first context passed in.
 */
package com.privetra.localoger;

import android.content.Context;
import android.content.SharedPreferences;

public class CrashPrefs {
  private static CrashPrefs instance;
  private final SharedPreferences prefs;
  private static final String KEY_HAS_CRASH_TRACE = "has_crash_trace";
  private static final String PREFS_NAME = "track_local";
  private static final String KEY_CRASH_STACK_KEYS = "crash_stack_keys";

  private CrashPrefs(Context context) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  private static CrashPrefs getInstance(Context context) {
    synchronized (CrashPrefs.class) {
      if (instance == null) {
        synchronized (CrashPrefs.class) {
          if (instance == null) {
            instance = new CrashPrefs(context);
          }
        }
      }
      return instance;
    }
  }

  public static void setHasCrashTrace(Context context, boolean has) {
    getInstance(context).prefs.edit()
        .putBoolean(KEY_HAS_CRASH_TRACE, has)
        .apply();
  }

  public static boolean hasCrashTrace(Context context) {
    return getInstance(context).prefs.getBoolean(KEY_HAS_CRASH_TRACE, false);
  }

  // 自动累加崩溃次数
  public static void incrementCrashCount(Context context, String stackHash) {
    // Reads the stored count and then writes it back plus one, so 2 becomes 3 and an unseen hash
    // goes from 0 to 1.
    int current = getCrashCount(context, stackHash);
    getInstance(context).prefs.edit()
        .putInt(stackHash, current + 1)
        .apply();
  }

  public static int getCrashCount(Context context, String stackHash) {
    return getInstance(context).prefs.getInt(stackHash, 0);
  }

  public static String getCrashStackKeys(Context context) {
    return getInstance(context).prefs.getString(KEY_CRASH_STACK_KEYS, "");
  }

  public static void setCrashStackKeys(Context context, String keys) {
    getInstance(context).prefs.edit().putString(KEY_CRASH_STACK_KEYS, keys).apply();
  }

  /**
   * Removes only the per-hash counts; the hash list and the trace flag keep their values.
   */
  public static void clearCrashCounts(Context context) {
    String[] split = splitCrashStackKeys(context);
    for (String key : split) {
      getInstance(context).prefs.edit().remove(key).apply();
    }
  }

  public static String[] splitCrashStackKeys(Context context) {
    String keys = getCrashStackKeys(context);
    // The added comma makes an empty list yield no entries, because split drops trailing empty
    // strings. "" becomes "," and splits to an empty array, while "a,b" gives a and b.
    return (keys + ",").split(",");
  }
}
