/*
 * Adapts the base API to a cadence sensor. It registers the cadence device type and turns each
 * untyped controller result into the matching typed call on the supplied FBKApiCadenceCallBack,
 * passing itself so one listener can serve several sensors.
 */
package com.belnolix.fitblekit.API.Cadence;

import android.content.Context;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;

//踏频器 API
public class FBKApiCadence extends FBKApiBsaeMethod {

    private FBKApiCadenceCallBack m_apiCadenceCallBack;

    public FBKApiCadence(Context context, FBKApiCadenceCallBack callBack) {
        super(context, FBKBleDeviceType.BleCadence);
        m_apiCadenceCallBack = callBack;
    }

    @Override
    protected void apiConnectError(String error) {
        m_apiCadenceCallBack.bleConnectError(error, this);
    }

    @Override
    protected void apiConnectStatus(FBKBleDeviceStatus status) {
        m_apiCadenceCallBack.bleConnectStatus(status, this);
    }

    @Override
    protected void apiConnectResult(Object data, int dataType) {
        // An ordinal past the end of FBKResultType throws ArrayIndexOutOfBoundsException. Types
        // without a branch below, such as ResultRealTimeHR or ResultRecordData, are dropped
        // silently.
        FBKResultType resultType = FBKResultType.values()[dataType];
        if (resultType == FBKResultType.ResultPower) {
            // The cast expects an Integer, which is what FBKProtocolBase produces; it is unboxed
            // to int for the listener.
            m_apiCadenceCallBack.batteryPower((Integer) data, this);
        } else if (resultType == FBKResultType.ResultFirmVersion) {
            m_apiCadenceCallBack.firmwareVersion((String) data, this);
        } else if (resultType == FBKResultType.ResultHardVersion) {
            m_apiCadenceCallBack.hardwareVersion((String) data, this);
        } else if (resultType == FBKResultType.ResultSoftVersion) {
            m_apiCadenceCallBack.softwareVersion((String) data, this);
        } else if (resultType == FBKResultType.ResultDeviceVersion) {
            // String.valueOf is used instead of a cast because the fd19 parser reports the version
            // as a number, not text.
            m_apiCadenceCallBack.protocolVersion(String.valueOf(data), this);
        } else if (resultType == FBKResultType.ResultCadence) {
            // Passed on untouched; from FBKProtocolCadence it is a Map<String, String>.
            m_apiCadenceCallBack.getCadenceData(data, this);
        }
    }
}
