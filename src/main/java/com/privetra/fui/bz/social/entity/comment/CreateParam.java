package com.privetra.fui.bz.social.entity.comment;

/**
 * Fields shared by the create requests of comments and private messages.
 */
abstract class CreateParam {
    protected long id;
    protected String fromUID;
    protected String toUID;
    protected String content;
}
