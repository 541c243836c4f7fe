/*
 * Holds a result with a ret code, a msg and a list of DataBean entries. Each entry carries title,
 * name, time, imgurl, audio and url Strings, int type fields and long create and update stamps.
 * The accessors only store and return fields, so lists and Strings come back as the same
 * references that were set.
 */
package com.selvilix.activity.adapter.entity;

import java.util.List;

public class ShiJingBean {

    private String msg;
    private String ret;
    /**
     * Null until setData is called, so callers must check it before iterating; an empty list and a
     * missing one are different states.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getRet() {
        return ret;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public static class DataBean {

        /**
         * apptype, mctype and vdid are ints that default to 0, and this class gives no meaning to
         * their values.
         */
        private int apptype;
        private String audio;
        private long createdate;
        private String imgurl;
        private int mctype;
        private String name;
        /**
         * time is a String, separate from the long createdate and updatedate, so it is never
         * parsed or checked here.
         */
        private String time;
        private String title;
        private long updatedate;
        /**
         * url, imgurl and audio are stored as given, with no format check.
         */
        private String url;
        private int vdid;

        public int getApptype() {
            return apptype;
        }

        public String getAudio() {
            return audio;
        }

        public long getCreatedate() {
            return createdate;
        }

        public String getImgurl() {
            return imgurl;
        }

        public int getMctype() {
            return mctype;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public long getUpdatedate() {
            return updatedate;
        }

        public String getUrl() {
            return url;
        }

        public int getVdid() {
            return vdid;
        }

        public void setApptype(int apptype) {
            this.apptype = apptype;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public void setCreatedate(long createdate) {
            this.createdate = createdate;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public void setMctype(int mctype) {
            this.mctype = mctype;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUpdatedate(long updatedate) {
            this.updatedate = updatedate;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVdid(int vdid) {
            this.vdid = vdid;
        }
    }
}
