/*
 * Handed to onGetDeviceName so the app can answer with the chosen device name.
 */
package com.rensario.ldJavaSdk;

public interface IDeviceNameCallback {
    void setDeviceName(String deviceName);
}
