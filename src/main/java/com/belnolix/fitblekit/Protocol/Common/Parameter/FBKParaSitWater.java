/*
 * Holds a reminder setting: an on/off flag, an interval in minutes, and a morning and an afternoon
 * window. Each window edge is split into separate hour and minute ints, all read and written
 * through plain getters and setters.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 * Description :  久坐提醒
 */
public class FBKParaSitWater {

    private boolean switchStatus;
    /**
     * Stored exactly as given; no unit conversion or lower bound is applied, and an unset interval
     * stays 0.
     */
    private int intervalMinute;
    /**
     * Nothing here checks that hours fall in 0..23, minutes in 0..59, or that a start comes before
     * its end.
     */
    private int amStartHour;
    private int amStartMinute;
    private int amEndHour;
    private int amEndMinute;
    /**
     * The afternoon window is independent of the morning one; an overlap between the two is not
     * detected.
     */
    private int pmStartHour;
    private int pmStartMinute;
    private int pmEndHour;
    private int pmEndMinute;

    public int getAmEndHour() {
        return amEndHour;
    }

    public int getAmEndMinute() {
        return amEndMinute;
    }

    public int getAmStartHour() {
        return amStartHour;
    }

    public int getAmStartMinute() {
        return amStartMinute;
    }

    public int getIntervalMinute() {
        return intervalMinute;
    }

    public int getPmEndHour() {
        return pmEndHour;
    }

    public int getPmEndMinute() {
        return pmEndMinute;
    }

    public int getPmStartHour() {
        return pmStartHour;
    }

    public int getPmStartMinute() {
        return pmStartMinute;
    }

    public boolean isSwitchStatus() {
        return switchStatus;
    }

    public void setAmEndHour(int amEndHour) {
        this.amEndHour = amEndHour;
    }

    public void setAmEndMinute(int amEndMinute) {
        this.amEndMinute = amEndMinute;
    }

    public void setAmStartHour(int amStartHour) {
        this.amStartHour = amStartHour;
    }

    public void setAmStartMinute(int amStartMinute) {
        this.amStartMinute = amStartMinute;
    }

    public void setIntervalMinute(int intervalMinute) {
        this.intervalMinute = intervalMinute;
    }

    public void setPmEndHour(int pmEndHour) {
        this.pmEndHour = pmEndHour;
    }

    public void setPmEndMinute(int pmEndMinute) {
        this.pmEndMinute = pmEndMinute;
    }

    public void setPmStartHour(int pmStartHour) {
        this.pmStartHour = pmStartHour;
    }

    public void setPmStartMinute(int pmStartMinute) {
        this.pmStartMinute = pmStartMinute;
    }

    public void setSwitchStatus(boolean switchStatus) {
        this.switchStatus = switchStatus;
    }
}
