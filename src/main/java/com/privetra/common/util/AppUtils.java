/*
 * Null-tolerant static helpers for arrays, strings and collections, plus small platform queries:
 * process names, soft keyboard control and whether packages are installed. The helpers are
 * independent of one another. isCurrentProcess compares against the name the activity manager
 * reports for this pid, while getProcessName reads a name from the proc file system for any pid.
 * The installed checks all funnel through isPackageInstalled, which turns a missing package into
 * false.
 */
package com.privetra.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class AppUtils {
    /**
     * Returns first itself, not a copy, when second is null or empty. Otherwise it returns a new
     * array with first's runtime type; for example, [a, b] and (c) give [a, b, c].
     */
    public static <T> T[] concat(T[] first, T... second) {
        if (second == null || second.length < 1) {
            return first;
        }
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * A null string never matches, while a null prefix matches any non-null string.
     */
    public static boolean startsWith(String string, String prefix) {
        if (string == null) {
            return false;
        }
        if (prefix == null) {
            return true;
        }
        return string.startsWith(prefix);
    }

    /**
     * Null-safe: two nulls are equal, but null and a value are not.
     */
    public static boolean equals(String string1, String string2) {
        return Objects.equals(string1, string2);
    }

    public static boolean isCurrentProcess(Context app, String process) {
        return equals(process, getCurrentProcessName(app));
    }

    /**
     * Finds this process's entry by pid in the activity manager's running list. It returns null
     * when the list is null or no entry matches, and in that case isCurrentProcess is true only if
     * the process argument is also null.
     */
    private static String getCurrentProcessName(Context app) {
        List<ActivityManager.RunningAppProcessInfo> processes =
            ((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid)
                return info.processName;
        }
        return null;
    }

    public static String getProcessName(int pid) {
        String line = null;
        BufferedReader reader = null;
        // Only the file's first line is taken and trimmed. If reading fails, the stack trace is
        // printed and null is returned; the reader is closed in every case.
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            line = reader.readLine();
            if (TextUtils.isEmpty(line) == false){
                line = line.trim();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        return line;
    }

    /**
     * Matches by identity (==), not equals, so two equal but distinct strings do not match. It
     * returns -1 for a null collection and -2 when the object is absent, so callers can tell the
     * two cases apart.
     */
    public static int indexOf(Object object, Collection collection) {
        if (collection == null) {
            return -1;
        }
        int index = 0;
        for (Object each : collection) {
            if (each == object) {
                return index;
            }
            index++;
        }
        return -2;
    }

    public static boolean isEmpty(Object[] objects) {
        return objects == null || objects.length < 1;
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Appends a newline and then a row of 40 asterisks, with no trailing newline.
     */
    public static void appendSeparator(StringBuilder sb) {
        sb.append('\n');
        for (int i=0;i< 40; ++i) {
            sb.append("*");
        }
    }

    public static void showKeyboard(Context context, View input) {
        if (input == null) {
            return;
        }
        InputMethodManager imm =
            (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 2);
    }

    public static void hideKeyboard(Context context, View input) {
        if (input == null) {
            return;
        }
        InputMethodManager imm =
            (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window that holds the input view, found through the
        // view's window token.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public static boolean isWeChatInstalled(final Context context) {
        return isAnyInstalled(context, new String[] {
            "com.tencent.mm",
        });
    }

    public static boolean isQQInstalled(final Context context) {
        return isAnyInstalled(context, new String[] {
            "com.tencent.mobileqq",
            "com.tencent.qqlite"});
    }


    /**
     * Returns true at the first installed package, and false for a null or empty array.
     */
    public static boolean isAnyInstalled(final Context context, String[] packages) {
        if (packages == null) {
            return false;
        }
        for (String packageName : packages) {
            if (isPackageInstalled(context, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that maps to false;
     * flag 0 asks for no extra package details.
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        boolean installed =false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            installed = packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * A null list counts as size 0.
     */
    public static int size(List list) {
        if (list == null)  {
            return 0;
        }
        return list.size();
    }

    /**
     * Same result as isEmpty(Object[]).
     */
    public static boolean isEmptyArray(Object[] objects) {
        return isEmpty(objects);
    }
}
