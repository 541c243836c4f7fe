/*
 * Turns speed-and-cadence notifications into string maps. receiveBleData lets the base class
 * handle battery and version reads first, then parses the cadence characteristic and reports the
 * map as ResultCadence.
 */
package com.belnolix.fitblekit.Protocol.Cadence;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 踏频器协议：解析标准速度与踏频测量值（CSC Measurement，2A5B，小端）。
 * 标志位 bit0：轮子数据（累计圈数 u32，最后事件时间 u16）；bit1：曲柄数据（累计圈数 u16，最后事件时间 u16）；
 * 时间单位 1/1024 秒。结果 Map 的键：wheelCount、wheelTime、cadenceCount、cadenceTime（只含标志位给出的项）。
 */
public class FBKProtocolCadence extends FBKProtocolBase {

    public FBKProtocolCadence(FBKProtocolBaseCallBack callBack){
        m_protocolBaseCallBack = callBack;
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic){
        super.receiveBleData(characteristic);
        if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_CADENCE_NOTIFY))){
            Map<String, String> cadenceMap = analyticalCadence(characteristic.getValue());
            // null means an empty or truncated measurement, which is dropped rather than reported
            // half-filled.
            if (cadenceMap != null) {
                m_protocolBaseCallBack.analyticalBleData(cadenceMap, FBKResultType.ResultCadence.ordinal(), this);
            }
        }
    }

    //解析 CSC 测量值，长度不够时返回 null
    private Map<String, String> analyticalCadence(byte[] value){
        if (value == null || value.length < 1) {
            return null;
        }
        // Fields follow in flag order, so index tracks the next unread byte after the flags byte.
        int flags = value[0] & 0xff;
        int index = 1;
        Map<String, String> cadenceMap = new HashMap<String, String>();
        if ((flags & 0x01) != 0) {
            // A wheel block needs six bytes after the flags, so a wheel-only measurement must be
            // at least 7 bytes long.
            if (value.length < index + 6) {
                return null;
            }
            // The count is built as a long because it is an unsigned 32-bit value, and counts from
            // 0x80000000 up would turn negative in an int.
            long wheelCount = (value[index] & 0xffL) + ((value[index + 1] & 0xffL) << 8)
                    + ((value[index + 2] & 0xffL) << 16) + ((value[index + 3] & 0xffL) << 24);
            int wheelTime = (value[index + 4] & 0xff) + ((value[index + 5] & 0xff) << 8);
            cadenceMap.put("wheelCount", String.valueOf(wheelCount));
            cadenceMap.put("wheelTime", String.valueOf(wheelTime));
            // Moving index past the wheel block means crank data is read from byte 7 when both
            // flags are set, and from byte 1 otherwise.
            index += 6;
        }
        if ((flags & 0x02) != 0) {
            if (value.length < index + 4) {
                return null;
            }
            int cadenceCount = (value[index] & 0xff) + ((value[index + 1] & 0xff) << 8);
            // Example: 03 0A 00 00 00 00 04 05 00 00 08 gives wheelCount 10, wheelTime 1024,
            // cadenceCount 5 and cadenceTime 2048.
            int cadenceTime = (value[index + 2] & 0xff) + ((value[index + 3] & 0xff) << 8);
            cadenceMap.put("cadenceCount", String.valueOf(cadenceCount));
            cadenceMap.put("cadenceTime", String.valueOf(cadenceTime));
        }
        // With neither flag bit set, the map is empty but is still returned and reported.
        return cadenceMap;
    }
}
