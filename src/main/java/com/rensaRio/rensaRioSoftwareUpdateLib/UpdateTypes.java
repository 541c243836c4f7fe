package com.rensaRio.rensaRioSoftwareUpdateLib;

/**
 * AppUpdater 使用的回调与实体类型
 */
public class UpdateTypes {

    /** 版本查询回调 */
    public interface CheckCallback {
    }

    /** 下载回调 */
    public interface DownloadCallback {
    }

    /** 更新信息 */
    public static class UpdateInfo {
    }
}
