/*
 * Vertical white panel inflated from a layout that listens for taps on eleven share buttons. A tap
 * is mapped to a ShareType code, logged to analytics under that constant's name, then passed to
 * the listener if one is set. The listener is cleared on detach, so it must be set again before
 * the panel is reused in a new window.
 */
package com.privetra.share;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.privetra.common.util.PersistUtil;
import com.privetra.track.analytics.EventTracker;

public class SharePanel extends LinearLayout implements View.OnClickListener {

    private ShareItemListener listener;

    public SharePanel(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_main_bottom_panel_share, this, true);

        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        setBackgroundColor(Color.WHITE);

        int[] clickable = new int[]{
                R.id.share_common,
                R.id.share_wx_f,
                R.id.share_wx_t,
                R.id.share_qq_f,
                R.id.share_poster,
                R.id.share_qq_z,
                R.id.share_setting,
                R.id.share_template,
                R.id.share_app,
                R.id.share_publish,
                R.id.share_gallery,
        };

        // Each id must exist in the inflated layout; otherwise findViewById returns null here.
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Bit flags that swap items: 2 hides QQ_Z and shows Setting, 8 hides QQ_Z and shows Poster, 4
     * hides QQ_F and shows AddTemplate. E.g. tag 10 (2|8) hides QQ_Z and shows both Setting and
     * Poster. Views change only for set bits, so a later call cannot undo an earlier one.
     */
    public void setItemTag(int tag) {
        if ((tag & 2) != 0) {
            findViewById(R.id.share_qq_z).setVisibility(GONE);
            findViewById(R.id.share_setting).setVisibility(VISIBLE);
        }
        if ((tag & 8) != 0) {
            findViewById(R.id.share_qq_z).setVisibility(GONE);
            findViewById(R.id.share_poster).setVisibility(VISIBLE);
        }
        if ((tag & 4) != 0) {
            findViewById(R.id.share_qq_f).setVisibility(GONE);
            findViewById(R.id.share_template).setVisibility(VISIBLE);
        }
    }

    public SharePanel setShareItemListener(ShareItemListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach the panel no longer holds the listener or anything it captures.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        int shareType;
        if (id == R.id.share_common) {
            shareType = ShareType.COMMON;
        } else if (id == R.id.share_wx_f) {
            shareType = ShareType.WX_F;
        } else if (id == R.id.share_wx_t) {
            shareType = ShareType.WX_T;
        } else if (id == R.id.share_qq_f) {
            shareType = ShareType.QQ_F;
        } else if (id == R.id.share_qq_z) {
            shareType = ShareType.QQ_Z;
        } else if (id == R.id.share_poster) {
            shareType = ShareType.Poster;
        } else if (id == R.id.share_setting) {
            shareType = ShareType.Setting;
        } else if (id == R.id.share_template) {
            shareType = ShareType.AddTemplate;
        } else if (id == R.id.share_app) {
            shareType = ShareType.App;
        } else if (id == R.id.share_gallery) {
            shareType = ShareType.AS_Gallery;
        } else if (id == R.id.share_publish) {
            shareType = ShareType.AS_PUBLISH;
        } else {
            shareType = ShareType.UNKNOWN;
        }
        // Tracking runs for every non-null click, even when no listener is set. Unmatched ids are
        // reported as UNKNOWN.
        EventTracker.trackValue(v.getContext(), "share_by",
                PersistUtil.findConstantName(shareType, ShareType.class));
        if (listener != null) {
            listener.onShareItemClicked(shareType);
        }

    }

}
