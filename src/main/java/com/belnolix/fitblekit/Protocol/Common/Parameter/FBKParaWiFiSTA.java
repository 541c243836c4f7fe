/*
 * Holds Wi-Fi station credentials: an SSID, a password and two integer settings for encryption and
 * algorithm, each with an unchecked getter and setter.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 * Description : WiFi 账号参数
 */
public class FBKParaWiFiSTA {

    private String ssid;
    /**
     * Kept as a plain String and returned unchanged by getPassword.
     */
    private String password;
    private int encryption;
    private int algorithm;

    public int getAlgorithm() {
        return algorithm;
    }

    public int getEncryption() {
        return encryption;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
