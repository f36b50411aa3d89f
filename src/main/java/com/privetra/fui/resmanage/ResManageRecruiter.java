/*
 * Watches how fast checkAndRecruit is called and, when the calls come too quickly, may show a
 * dialog. Each call records the current time in a ClickHistory list built with a bound of 10 and
 * asks isSpamming to judge the gaps. On a hit, the history is cleared and the dialog shows only
 * when FrequencyLimiter grants the ResManagerRecruit key.
 */
package com.privetra.fui.resmanage;

import com.privetra.common.collect.BoundedLinkedList;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.fui.net.dialog.DialogHelper;

public class ResManageRecruiter {

    private final ClickHistory clickHistory = new ClickHistory();

    /**
     * Holds click times in call order, oldest first.
     */
    private class ClickHistory extends BoundedLinkedList<Long> {

        private ClickHistory() {
            super(10);
        }

        // True when at least 5 clicks are recorded and their average gap is under three seconds
        private boolean isSpamming() {
            final int size = size();
            if(size < 5) {
                return false;
            }

            // Sums only the positive gaps, so equal or backward times add nothing but still count
            // toward the divisor.
            long deltra = 0;
            for(int i = size - 1; i > 0; i--) {
                long delta = get(i) - get(i - 1);
                if(delta > 0) {
                    deltra += delta;
                }
            }

            // Divides by the number of entries, not gaps. Example: five clicks 2 s apart give 8 s
            // / 5 = 1.6 s, which is under 3 s, so this returns true.
            return deltra / size < 3 * DateUtil.SECOND;
        }
    }

    private ResManageRecruiter() { }

    public boolean checkAndRecruit(androidx.appcompat.app.AppCompatActivity activity) {
        clickHistory.add(System.currentTimeMillis());
        boolean isSpamming = clickHistory.isSpamming();

        if(isSpamming) {
            // Clearing means at least five fresh clicks are needed before another hit.
            clickHistory.clear();
            if(FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.ResManagerRecruit)) {
                DialogHelper.getInstance().showAnimated(activity, null, 10030);
            }
        }

        return isSpamming;
    }

    public static ResManageRecruiter getInstance() {
        return ResManageRecruiter.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static ResManageRecruiter instance = new ResManageRecruiter();
    }
}
