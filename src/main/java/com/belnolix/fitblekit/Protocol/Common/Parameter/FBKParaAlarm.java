/*
 * Holds one alarm's id, name, time text, repeat list and on/off flag, each read and written
 * through a matching getter and setter with no checks.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

import java.util.List;

/**
 * Description :  闹钟
 */
public class FBKParaAlarm {
    private int alarmId;
    private String alarmName;
    private String alarmTime;
    private List<String> repeatTime;
    private boolean switchStatus;

    public int getAlarmId() {
        return alarmId;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public List<String> getRepeatTime() {
        return repeatTime;
    }

    public boolean isSwitchStatus() {
        return switchStatus;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    /**
     * The given list itself is stored, not a copy, so later changes to it by the caller show
     * through getRepeatTime.
     */
    public void setRepeatTime(List<String> repeatTime) {
        this.repeatTime = repeatTime;
    }

    public void setSwitchStatus(boolean switchStatus) {
        this.switchStatus = switchStatus;
    }
}
