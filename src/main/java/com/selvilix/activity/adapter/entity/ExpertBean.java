/*
 * Holds a result with a ret code, a msg, a list of ranking rows and one row for the current user,
 * each reached through a getter and setter. RankDataBean and UserBean share most of their fields.
 * A ranking row also carries rankid, rankCreateDate and rankUpdateDate, while the user row carries
 * an int rank instead. Values such as calorie and distance are kept as Strings, so callers must
 * parse them before doing any arithmetic.
 */
package com.selvilix.activity.adapter.entity;

import java.util.List;

public class ExpertBean {

    /**
     * ret and msg are plain Strings that nothing here checks, so callers decide which values mean
     * success.
     */
    private String msg;
    private String ret;
    /**
     * Stays null until setRankData is called. getRankData returns that same list, so changes made
     * through it show here.
     */
    private List<RankDataBean> rankData;
    /**
     * Null until setUser is called, so callers must check it before reading its fields.
     */
    private UserBean user;

    /**
     * getMsg and getRet return the stored Strings, which are null until set.
     */
    public String getMsg() {
        return msg;
    }

    public List<RankDataBean> getRankData() {
        return rankData;
    }

    public String getRet() {
        return ret;
    }

    public UserBean getUser() {
        return user;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Stores the caller's list reference without copying it, so later edits to that list show
     * through getRankData.
     */
    public void setRankData(List<RankDataBean> rankData) {
        this.rankData = rankData;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }



    /**
     * One ranking row. Its getUserId is declared above the fields but reads the same userId field
     * that setUserId writes.
     */
    public static class RankDataBean {
        public int getUserId() {
            return userId;
        }

        private String accountName;
        /**
         * calorie and distance are Strings here, so an empty or non-numeric value is stored as is
         * and only fails when a caller parses it.
         */
        private String calorie;
        private String deviceName;
        private String deviceType;
        private String deviceid;
        private String distance;
        /**
         * Both stamps are longs and default to 0 when never set; this class fixes no unit for
         * them.
         */
        private long rankCreateDate;
        private long rankUpdateDate;
        /**
         * rankid and userId are ints that default to 0, so an unset id reads the same as a real 0.
         */
        private int rankid;
        private String ranktime;
        private int userId;
        private String userNickname;
        private String wxHeadimgurl;
        private String wxNickname;

        public String getAccountName() {
            return accountName;
        }

        public String getCalorie() {
            return calorie;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getDeviceid() {
            return deviceid;
        }

        public String getDistance() {
            return distance;
        }

        public long getRankCreateDate() {
            return rankCreateDate;
        }

        public long getRankUpdateDate() {
            return rankUpdateDate;
        }

        public int getRankid() {
            return rankid;
        }

        public String getRanktime() {
            return ranktime;
        }

        public String getUserNickname() {
            return userNickname;
        }

        public String getWxHeadimgurl() {
            return wxHeadimgurl;
        }

        public String getWxNickname() {
            return wxNickname;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public void setCalorie(String calorie) {
            this.calorie = calorie;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setRankCreateDate(long rankCreateDate) {
            this.rankCreateDate = rankCreateDate;
        }

        public void setRankUpdateDate(long rankUpdateDate) {
            this.rankUpdateDate = rankUpdateDate;
        }

        public void setRankid(int rankid) {
            this.rankid = rankid;
        }

        public void setRanktime(String ranktime) {
            this.ranktime = ranktime;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUserNickname(String userNickname) {
            this.userNickname = userNickname;
        }

        public void setWxHeadimgurl(String wxHeadimgurl) {
            this.wxHeadimgurl = wxHeadimgurl;
        }

        public void setWxNickname(String wxNickname) {
            this.wxNickname = wxNickname;
        }
    }

    /**
     * Row for one user, with the same text fields as a ranking row but an int rank in place of
     * rankid and without the two stamps.
     */
    public static class UserBean {
        public int getUserId() {
            return userId;
        }

        private String accountName;
        /**
         * As in RankDataBean, calorie and distance stay Strings and need parsing before use.
         */
        private String calorie;
        private String deviceName;
        private String deviceType;
        private String deviceid;
        private String distance;
        /**
         * Defaults to 0 when never set, and a caller cannot tell that apart from a rank of 0.
         */
        private int rank;
        private String ranktime;
        private int userId;
        private String userNickname;
        private String wxHeadimgurl;
        private String wxNickname;

        public String getAccountName() {
            return accountName;
        }

        public String getCalorie() {
            return calorie;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getDeviceid() {
            return deviceid;
        }

        public String getDistance() {
            return distance;
        }

        public int getRank() {
            return rank;
        }

        public String getRanktime() {
            return ranktime;
        }

        public String getUserNickname() {
            return userNickname;
        }

        public String getWxHeadimgurl() {
            return wxHeadimgurl;
        }

        public String getWxNickname() {
            return wxNickname;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public void setCalorie(String calorie) {
            this.calorie = calorie;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setRanktime(String ranktime) {
            this.ranktime = ranktime;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUserNickname(String userNickname) {
            this.userNickname = userNickname;
        }

        public void setWxHeadimgurl(String wxHeadimgurl) {
            this.wxHeadimgurl = wxHeadimgurl;
        }

        public void setWxNickname(String wxNickname) {
            this.wxNickname = wxNickname;
        }
    }
}
