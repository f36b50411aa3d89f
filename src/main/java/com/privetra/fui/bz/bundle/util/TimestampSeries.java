/*
 * Keeps a list of timestamps bounded at three and reports whether they come close together.
 */
package com.privetra.fui.bz.bundle.util;

import com.privetra.common.collect.BoundedLinkedList;
import com.privetra.common.image.DateUtil;

/**
 * 记录时间线列表
 */
public class TimestampSeries extends BoundedLinkedList<Long> {

    public TimestampSeries() {
        super(3);
    }

    public boolean isFrequent() {
        int total = size();
        if (total < 2) {
            return false;
        }

        long dScroll = 0L;
        // Positive gaps between neighbours are summed, but the divisor is the entry count. For
        // example, gaps of 90 and 60 over three entries give 150 / 3 = 50, which is then compared
        // against DateUtil.MINUTE.
        for (int i = total - 1; i > 0; i--) {
            long cs = get(i) - get(i - 1);
            if (cs <= 0) {
                continue;
            }
            dScroll += cs;
        }
        return dScroll / total < DateUtil.MINUTE;
    }
}
