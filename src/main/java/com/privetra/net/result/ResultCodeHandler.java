/*
 * Maps server result codes to user-facing toasts and tells the caller whether the code was
 * consumed. Each known code shows a short or long toast from resources and returns true, and code
 * 51 also ends the process shortly afterwards. Any other code returns false and shows nothing,
 * leaving it to the caller.
 */
package com.privetra.net.result;

import com.privetra.common.util.toast.ToastUtils;
import com.privetra.net.DelayedRunner;
import com.privetra.net.R;

public class ResultCodeHandler {

    public static boolean handleResultCode(final int resultCode) {
        switch (resultCode) {
            case 50: {
                ToastUtils.showLong(R.string.version_deprecated);
                return true;
            }
            // Shows the same message as 50, then schedules the process exit.
            case 51: {
                exitWithMessage();
                return true;
            }
            case 1000:
            case 1100: {
                ToastUtils.showShort(R.string.param_empty);
                return true;
            }
            case 2510: {
                ToastUtils.showShort(R.string.api_sign_error);
                return true;
            }
            case 2300: {
                ToastUtils.showShort(R.string.invalid_text);
                return true;
            }
            case 1200: {
                ToastUtils.showShort(R.string.vip_not_login);
                return true;
            }
            case 2500: {
                ToastUtils.showShort(R.string.cs_time_diff_hint);
                return true;
            }
            case 22000: {
                ToastUtils.showLong(R.string.user_id_not_match);
                return true;
            }
            // Codes 861 through 864 share one message.
            case 861:
            case 862:
            case 863:
            case 864: {
                ToastUtils.showShort(R.string.api_traffic_control);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private static void exitWithMessage() {
        ToastUtils.showLong(R.string.version_deprecated);
        // The exit is delayed by 3000 through DelayedRunner so the toast shows first, and this
        // method returns immediately.
        DelayedRunner.runDelayed(() -> exitApp(), 3000);
    }

    private static void exitApp() {
        System.exit(0);
    }

}
