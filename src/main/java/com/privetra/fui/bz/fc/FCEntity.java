/*
 * Serializable text entry passed between screens as an intent extra; a new one gets an id from
 * IdGenerator and state 1, while the three-argument constructor keeps a given id and state.
 */
package com.privetra.fui.bz.fc;

import com.privetra.base.IdGenerator;

import java.io.Serializable;

public class FCEntity implements Serializable {
    public int    state;
    public final long id;
    public String content;
    public String advice;
    public int    score;
    public long   createTime;

    FCEntity(String content) {
        this(IdGenerator.nextId(), 1, content);
    }

    FCEntity(long id, int state, String content) {
        this.id = id;
        this.state = state;
        this.content = content;
    }

    /**
     * Copies only state, content and advice from a newer copy; id, score and createTime stay, and
     * null is ignored.
     */
    public void modify(FCEntity newest) {
        if (newest == null) return;
        this.state = newest.state;
        this.content = newest.content;
        this.advice = newest.advice;
    }

    @Override public String toString() {
        return "FCEntity{" +
               "id=" + id +
               ", state=" + state +
               ", content='" + content + '\'' +
               ", advice='" + advice + '\'' +
               ", score=" + score +
               ", createTime=" + createTime +
               '}';
    }
}
