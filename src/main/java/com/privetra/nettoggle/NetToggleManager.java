/*
 * A process-wide singleton, created lazily by the holder idiom, that decides whether a key may be
 * requested. The decision rests on how many recently seen keys NetToggleState has marked disabled.
 */
package com.privetra.nettoggle;

public class NetToggleManager {

    private final NetToggleState state = new NetToggleState();

    private NetToggleManager() {
    }

    public static NetToggleManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A key that passes is recorded as enabled, overwriting an earlier failure for it. When a key
     * is refused after the off window has passed, the state is reset in the background, but this
     * call still returns false.
     */
    public boolean isAllowed(final String key) {
        boolean allowed = state.isBelowLimit();
        if (allowed) {
            state.markKeyEnabled(key);
        } else {
            if (state.isOffWindowExpired()) {
                state.resetAsync();
            }
        }
        return allowed;
    }

    public void markFailed(final String key) {
        state.markKeyDisabled(key);
        // Once failures reach the limit, the off window starts from now.
        if (!state.isBelowLimit()) {
            state.startOffWindow();
        }
    }

    public boolean isEnabled() {
        return state.isBelowLimit();
    }

    private static class Holder {

        private static final NetToggleManager INSTANCE = new NetToggleManager();
    }
}
