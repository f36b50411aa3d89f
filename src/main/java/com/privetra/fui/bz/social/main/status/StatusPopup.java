/*
 * Wraps an OrderPopup anchored to one view and reports its state: visibilityPublisher emits true
 * when toggle opens it and false whenever the popup's dismiss listener fires. Selection changes
 * come straight from the popup's own order stream.
 */
package com.privetra.fui.bz.social.main.status;

import android.view.View;

import io.reactivex.subjects.PublishSubject;

import com.privetra.common.widget.popup.OrderPopup;
import com.privetra.fui.FuiApplication;

public class StatusPopup {
    private final OrderPopup popup;
    private final View anchor;
    private final PublishSubject<Boolean> visibilityPublisher = PublishSubject.create();

    public StatusPopup(View anchor) {
        this.anchor = anchor;

        popup = new OrderPopup(FuiApplication.getInstance().getBaseContext());
        popup.setOnDismissListener(this::onPopupDismissed);
    }

    private void onPopupDismissed() {
        visibilityPublisher.onNext(false);
    }

    public PublishSubject<Boolean> getVisibilityPublisher() {
        return visibilityPublisher;
    }

    public PublishSubject<Integer> getSelectionPublisher() {
        return popup.getOrderChanges();
    }

    public void toggle() {
        boolean isShown = popup.isShowing();

        setPopupShown(!isShown);

        // Only opening emits here; closing is reported through the dismiss listener, so it is not
        // sent twice.
        if (!isShown) {
            visibilityPublisher.onNext(true);
        }
    }

    private void setPopupShown(boolean status) {
        if (status) {
            popup.showAnchored(anchor, 2, 3, false);
        } else {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    /**
     * Dismisses unconditionally and returns whether the popup had been open before the call.
     */
    public boolean dismissAndWasShowing() {
        boolean wasShowing = popup.isShowing();
        popup.dismiss();
        return wasShowing;
    }
}
