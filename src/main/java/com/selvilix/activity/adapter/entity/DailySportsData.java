/*
 * Holds one per-user, per-device, per-date record of three int totals, set through the constructor
 * and changeable through setters. The fields are also public, so code can write them directly
 * without going through the setters.
 */
package com.selvilix.activity.adapter.entity;

/**
 * Description ( 每日运动数据 )
 */

public class DailySportsData {
    public String user_id;
    public String device_id;
    public String date;
    /**
     * These totals are ints, so only whole numbers are kept and any fractional part must be
     * dropped before storing.
     */
    public int totalTime; // 总时间
    public int totalDistance; // 总距离
    public int totalCalorie; // 总热量

    /**
     * Copies each argument into its field with no checks, so null ids, an empty date or negative
     * totals are kept exactly as given.
     */
    public DailySportsData(String user_id, String device_id, String date, int totalTime, int totalDistance, int totalCalorie) {
        this.user_id = user_id;
        this.device_id = device_id;
        this.date = date;
        this.totalTime = totalTime;
        this.totalDistance = totalDistance;
        this.totalCalorie = totalCalorie;
    }

    public String getDate() {
        return date;
    }

    public String getDevice_id() {
        return device_id;
    }

    public int getTotalCalorie() {
        return totalCalorie;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setTotalCalorie(int totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
