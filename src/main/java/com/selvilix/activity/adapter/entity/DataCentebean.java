/*
 * Keeps process-wide state in public static fields only: daily series lists, three date Strings,
 * Double totals and maxima, and a group of cruise values. Any code can read or change these
 * fields, and clearCruiseData resets only the cruise group to zero.
 */
package com.selvilix.activity.adapter.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataCentebean {


    /**
     * 将巡航数据归零
     */
    public static void clearCruiseData() {
        // The begin time and data type are zeroed along with the measured values.
        cruiseSportTime = 0;
        cruiseDistance = 0;
        cruiseConsume = 0;
        cruiseSportBeginTime = 0;
        cruiseSportDataType = 0;
        cruiseSportHeartbeat = 0;
        cruiseSportMaxSpeed = 0;
        cruiseSportMaxHeartbeat = 0;
    }

    /**
     * Nothing in this class clears these lists or keeps them aligned, so matching indexes across
     * them depends on callers adding to each in step.
     */
    public static List<Double> dailyDistances = new ArrayList<>();
    public static List<Double> dailyCalories = new ArrayList<>();
    public static List<Double> dailyTimes = new ArrayList<>();
    public static List<Double> dailyLabels = new ArrayList<>();
    public static List<Date> LDate = new ArrayList<>();

    public static String firstDate;
    public static String lastDate;
    public static String middleDate;
    /**
     * These Double fields start at 0.0 rather than null, while firstDate, lastDate and middleDate
     * start null.
     */
    public static Double totalCalories = (double) 0;
    public static Double totalTime = (double) 0;
    public static Double maxdistance = (double) 0;
    public static Double maxcolorle = (double) 0;
    public static Double maxtime = (double) 0;


    public static int cruiseSportTime;
    public static double cruiseDistance;
    public static double cruiseConsume;
    public static long cruiseSportBeginTime;

    public static int cruiseSportDataType;
    public static double cruiseSportHeartbeat;
    public static double cruiseSportMaxSpeed;
    public static double cruiseSportMaxHeartbeat;
}
