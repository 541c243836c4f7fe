/*
 * Listener for FBKApiCadence, covering connection errors and status, the standard battery and
 * version reads, and parsed cadence measurements. Each call names the API instance it came from.
 */
package com.belnolix.fitblekit.API.Cadence;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;

//踏频器 API 回调（运行在蓝牙线程上）
public interface FBKApiCadenceCallBack {
    public void bleConnectError(String error, FBKApiBsaeMethod apiMethod);

    public void bleConnectStatus(FBKBleDeviceStatus status, FBKApiBsaeMethod apiMethod);

    /**
     * FBKProtocolBase reads this as one unsigned byte, so it ranges from 0 to 255.
     */
    public void batteryPower(int power, FBKApiBsaeMethod apiMethod);

    public void firmwareVersion(String version, FBKApiBsaeMethod apiMethod);

    public void hardwareVersion(String version, FBKApiBsaeMethod apiMethod);

    public void softwareVersion(String version, FBKApiBsaeMethod apiMethod);

    public void protocolVersion(String version, FBKApiBsaeMethod apiMethod);

    //踏频数据：Map<String,String>，键 wheelCount、wheelTime、cadenceCount、cadenceTime
    public void getCadenceData(Object data, FBKApiCadence apiCadence);
}
