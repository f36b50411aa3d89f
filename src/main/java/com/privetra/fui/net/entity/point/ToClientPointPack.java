/*
 * Holds the points summary the server returns, which PointManager caches on disk: sign-in streak,
 * last sign-in time, running total, server time, the last award, and a map of earning rules.
 * pointAll is the only field PointManager changes locally. serverTime and earnRuler have no
 * setters and keep their deserialised values.
 */
package com.privetra.fui.net.entity.point;

import java.io.Serializable;
import java.util.Map;

public class ToClientPointPack implements Serializable{
    private long countContinue; //连续签到天数
    private long lastTime; //上一次签到时间
    private long pointAll; //总积分
    /**
     * serverTime also names the files the pack is saved under, so two packs with the same server
     * time get the same name.
     */
    private long serverTime; //到客户端获取时服务器的时间
    private long pointEarn; //最后一次签到赠送积分

    /**
     * If the server omits this map, Gson leaves it null, and PointManager.getEarnRuler passes that
     * null on.
     */
    private Map<Integer, Integer> earnRuler;

    public long getCountContinue() {
        return countContinue;
    }

    public void setCountContinue(long countContinue) {
        this.countContinue = countContinue;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getPointAll() {
        return pointAll;
    }

    public void setPointAll(long pointAll) {
        this.pointAll = pointAll;
    }

    public long getPointEarn() {
        return pointEarn;
    }

    public void setPointEarn(long pointEarn) {
        this.pointEarn = pointEarn;
    }

    public long getServerTime() {
        return serverTime;
    }

    public Map<Integer, Integer> getEarnRuler() {
        return earnRuler;
    }

    @Override
    public String toString() {
        return "ToClientPointPack{" +
                "countContinue=" + countContinue +
                ", lastTime=" + lastTime +
                ", pointAll=" + pointAll +
                ", serverTime=" + serverTime +
                ", pointEarn=" + pointEarn +
                ", earnRuler=" + earnRuler +
                '}';
    }
}
