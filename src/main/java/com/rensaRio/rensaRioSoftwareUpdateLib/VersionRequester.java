package com.rensaRio.rensaRioSoftwareUpdateLib;

/**
 * AppUpdater 的版本查询请求，与 SoftwareUpdate 相同，以表单 POST 发送
 */
public class VersionRequester {

    public static String request(String url, String query) {
        return HttpRequest.sendPost(url, query);
    }
}
