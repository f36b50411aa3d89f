package com.privetra.fui.bz.social.main.list;

import com.privetra.fui.bz.social.entity.status.Status;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a collection of {@link Status}, passed in a Bundle.
 */
public class Statuses implements Serializable {

  public final List<Status> statuses;

  public Statuses(List<Status> statuses) {
    this.statuses = statuses;
  }
}
