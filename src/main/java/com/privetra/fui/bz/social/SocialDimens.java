/*
 * Holds shared pixel sizes and a name-length limit for the social screens, read from app resources
 * when the interface is first used, so the application must already exist.
 */
package com.privetra.fui.bz.social;

import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;

public interface SocialDimens {


    int commentTextHeight = DisplayUtil.getDimen(R.dimen.s_comment_text_h);
    int controlMargin = DisplayUtil.getDimen(R.dimen.s_control_margin);

    int maxNameLength = FuiApplication.getInstance().getResources()
            .getInteger(R.integer.max_name_length);


    int smallSpacing = DisplayUtil.dpToPx(4);
}
