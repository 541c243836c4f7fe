/*
 * Routes notifications for older bands and heart-rate straps. The three legacy characteristics
 * feed an FBKOldAnalytical parser, whose results return through one listener that answers
 * acknowledgement requests, reports sync completion or forwards data. Standard heart-rate
 * notifications are parsed inline into a map with a phone-side timestamp. Battery and version
 * reads are handled first by the base class.
 */
package com.belnolix.fitblekit.Protocol.OldTracker;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.OldTracker.Analytical.FBKOldAnalytical;
import com.belnolix.fitblekit.Protocol.OldTracker.Analytical.FBKOldAnalyticalCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 老款手环（也用于心率带）协议：fc20/fc22/fd17 的数据交给 FBKOldAnalytical，
 * 需要应答的包回一个三字节应答（包头，0，校验）；2A37 为标准心率测量值。
 */
public class FBKProtocolOldTracker extends FBKProtocolBase {

    private FBKOldAnalytical m_oldAnalytical;

    public FBKProtocolOldTracker(FBKProtocolBaseCallBack callBack){
        m_protocolBaseCallBack = callBack;
        // The listener field is initialized before this body runs, so the parser never receives
        // null.
        m_oldAnalytical = new FBKOldAnalytical(m_oldAnalyticalCallBack);
    }

    private FBKOldAnalyticalCallBack m_oldAnalyticalCallBack = new FBKOldAnalyticalCallBack() {
        @Override
        public void bleAnalyticalResult(Object data, int bagInfo, FBKResultType resultType, FBKOldAnalytical oldAnalytical) {
            if (resultType == FBKResultType.ResultAck){
                // Puts the packet type in the high nibble and bagInfo in the low one, so type 2
                // with info 3 gives 0x23 and is sent as 23 00 23. The byte casts keep only the low
                // 8 bits.
                int head = (((Integer) data) << 4) + bagInfo;
                byte[] ack = new byte[]{(byte) head, (byte) 0, (byte) head};
                m_protocolBaseCallBack.writeBleData(ack, FBKProtocolOldTracker.this);
            }else if (resultType == FBKResultType.ResultRecordData){
                // Status goes out before the records, as on the fd19 path.
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.BleSyncOver, FBKProtocolOldTracker.this);
                m_protocolBaseCallBack.analyticalBleData(data, resultType.ordinal(), FBKProtocolOldTracker.this);
            }else {
                // Every other type is passed up unchanged with its ordinal.
                m_protocolBaseCallBack.analyticalBleData(data, resultType.ordinal(), FBKProtocolOldTracker.this);
            }
        }
    };

    @Override
    public void bleErrorReconnect(){
        super.bleErrorReconnect();
        // Drops any partly received old-band data before reconnecting.
        m_oldAnalytical.receiveBleError();
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic){
        super.receiveBleData(characteristic);
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(UUID.fromString(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20))
                || uuid.equals(UUID.fromString(FBKBleUuids.UUID_OLDBAND_NOTIFYFC22))
                || uuid.equals(UUID.fromString(FBKBleUuids.UUID_OLDBAND_NOTIFYFD17))){
            m_oldAnalytical.receiveOldBleData(characteristic.getValue());
        }else if (uuid.equals(UUID.fromString(FBKBleUuids.UUID_HEARTRATE_NOTIFY))){
            byte[] value = characteristic.getValue();
            // Needs at least the flags byte and one rate byte. With bit0 set but only two bytes,
            // the rate comes out 0.
            if (value == null || value.length < 2) {
                return;
            }
            //标志位 bit0 为 1 时心率为两字节（小端）
            int heartRate = (value[0] & 0x01) == 0 ? (value[1] & 0xff) : (value.length > 2 ? (value[1] & 0xff) + ((value[2] & 0xff) << 8) : 0);
            // Example: 00 48 gives 72, and 01 2C 01 gives 300.
            Map<String, Object> heartRateMap = new HashMap<>();
            heartRateMap.put("heartRate", String.valueOf(heartRate));
            // Taken from the phone clock in whole seconds when the notification is handled, not
            // from the strap.
            heartRateMap.put("timeStamps", String.valueOf(System.currentTimeMillis() / 1000));
            m_protocolBaseCallBack.analyticalBleData(heartRateMap, FBKResultType.ResultRealTimeHR.ordinal(), this);
        }
    }
}
