package com.privetra.idgen;

import java.util.function.LongSupplier;

/**
 * Time-ordered ids: the clock value in the high bits and a 12-bit sequence for ids made within
 * the same clock tick. The application sets the clock to its server-synchronised elapsed time.
 */
public class IdGenerator {
    private static final int SEQUENCE_BITS = 12;
    private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

    private static LongSupplier clock = System::currentTimeMillis;
    private static long lastTime = -1;
    private static long sequence;

    public static void setClock(LongSupplier clock) {
        IdGenerator.clock = clock;
    }

    public static synchronized long nextId() {
        // A clock that goes back is held at the last time, so ids never repeat or decrease.
        long time = Math.max(clock.getAsLong(), lastTime);
        if (time == lastTime) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                time++;
            }
        } else {
            sequence = 0;
        }
        lastTime = time;
        return (time << SEQUENCE_BITS) | sequence;
    }
}
