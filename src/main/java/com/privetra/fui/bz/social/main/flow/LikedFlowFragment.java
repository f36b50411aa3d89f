package com.privetra.fui.bz.social.main.flow;

import android.content.Context;

/**
 * The flow of the statuses a user published (the first profile tab).
 */
public class LikedFlowFragment extends FlowFragment {
    public LikedFlowFragment(Context context) {
        super(context);
    }
}
