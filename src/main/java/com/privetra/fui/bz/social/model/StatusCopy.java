/*
 * Builds a new Status from another's id, title and media list only.
 */
package com.privetra.fui.bz.social.model;

import com.privetra.fui.bz.social.entity.status.Status;

public class StatusCopy extends Status {

    public StatusCopy(Status status) {
        super(status.getId(), status.title, status.getMedias());
    }
}
