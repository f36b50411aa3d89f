package com.privetra.fui.bz.social.main.list;

import com.privetra.account.entity.UserEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a collection of {@link UserEntity}.
 */
public class Users implements Serializable {

  /**
   * Holds the list exactly as passed to the constructor; it is not copied and null is accepted.
   */
  public final List<UserEntity> users;

  public Users(List<UserEntity> users) {
    this.users = users;
  }

  @Override
  public String toString() {
    return "Users{" +
        "users=" + users +
        '}';
  }
}
