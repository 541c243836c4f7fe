/*
 * Holds two sleep windows, one for normal days and one for weekends, each stored as a start and
 * end hour and minute, with plain getters and setters and no validation.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 *  Description :  睡眠设置
 */
public class FBKParaSleep {

    private int normalStartHour;
    private int normalStartMinute;
    /**
     * An end earlier than its start is stored as given; nothing here decides whether such a window
     * crosses midnight.
     */
    private int normalEndHour;
    private int normalEndMinute;

    /**
     * The weekend window is separate, so setting the normal window leaves these fields at their
     * default of 0.
     */
    private int weekendStartHour;
    private int weekendStartMinute;
    private int weekendEndHour;
    private int weekendEndMinute;

    public int getNormalEndHour() {
        return normalEndHour;
    }

    public int getNormalEndMinute() {
        return normalEndMinute;
    }

    public int getNormalStartHour() {
        return normalStartHour;
    }

    public int getNormalStartMinute() {
        return normalStartMinute;
    }

    public int getWeekendEndHour() {
        return weekendEndHour;
    }

    public int getWeekendEndMinute() {
        return weekendEndMinute;
    }

    public int getWeekendStartHour() {
        return weekendStartHour;
    }

    public int getWeekendStartMinute() {
        return weekendStartMinute;
    }

    public void setNormalEndHour(int normalEndHour) {
        this.normalEndHour = normalEndHour;
    }

    public void setNormalEndMinute(int normalEndMinute) {
        this.normalEndMinute = normalEndMinute;
    }

    public void setNormalStartHour(int normalStartHour) {
        this.normalStartHour = normalStartHour;
    }

    public void setNormalStartMinute(int normalStartMinute) {
        this.normalStartMinute = normalStartMinute;
    }

    public void setWeekendEndHour(int weekendEndHour) {
        this.weekendEndHour = weekendEndHour;
    }

    public void setWeekendEndMinute(int weekendEndMinute) {
        this.weekendEndMinute = weekendEndMinute;
    }

    public void setWeekendStartHour(int weekendStartHour) {
        this.weekendStartHour = weekendStartHour;
    }

    public void setWeekendStartMinute(int weekendStartMinute) {
        this.weekendStartMinute = weekendStartMinute;
    }
}
