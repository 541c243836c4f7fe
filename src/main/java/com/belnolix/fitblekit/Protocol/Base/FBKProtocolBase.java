/*
 * Shared by every device protocol. It decodes the standard battery and version characteristics and
 * leaves command handling and error recovery as empty hooks for subclasses to override.
 */
package com.belnolix.fitblekit.Protocol.Base;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;

import java.util.UUID;

/**
 * 协议基类：处理所有设备共有的标准特征值（电量 2A19，固件/硬件/软件版本 2A26/2A27/2A28），
 * 子类先调用 super.receiveBleData，再处理各自的通知数据。
 */
public class FBKProtocolBase {

    /**
     * Each subclass constructor sets this; this class never assigns it.
     */
    protected FBKProtocolBaseCallBack m_protocolBaseCallBack;

    //接收 API 命令，子类按命令索引处理
    public void receiveApiCmd(int cmdIndex, Object object) {
    }

    //接收蓝牙数据
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        // A null value stops only this base handling. Subclasses carry on after super returns, so
        // they check for null themselves.
        if (value == null) {
            return;
        }
        if (uuid.equals(UUID.fromString(FBKBleUuids.UUID_COMMON_POWER))) {
            if (value.length > 0) {
                // An empty value reports nothing. The byte is read unsigned, so 0x64 gives 100.
                m_protocolBaseCallBack.analyticalBleData(value[0] & 0xff, FBKResultType.ResultPower.ordinal(), this);
            }
        } else if (uuid.equals(UUID.fromString(FBKBleUuids.UUID_COMMON_FIRMVERSION))) {
            // Version text is decoded with the platform default charset and every byte is kept, so
            // any padding bytes stay in the string.
            m_protocolBaseCallBack.analyticalBleData(new String(value), FBKResultType.ResultFirmVersion.ordinal(), this);
        } else if (uuid.equals(UUID.fromString(FBKBleUuids.UUID_COMMON_HARDVERSION))) {
            m_protocolBaseCallBack.analyticalBleData(new String(value), FBKResultType.ResultHardVersion.ordinal(), this);
        } else if (uuid.equals(UUID.fromString(FBKBleUuids.UUID_COMMON_SOFTVERSION))) {
            m_protocolBaseCallBack.analyticalBleData(new String(value), FBKResultType.ResultSoftVersion.ordinal(), this);
        }
    }

    //蓝牙连接出错，准备重连
    public void bleErrorReconnect() {
    }
}
