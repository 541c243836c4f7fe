/*
 * Runs the fd19 framed protocol. Notifications on the chosen notify characteristic go to an
 * FBKAnalytical parser. Its results either steer the FBKSendCommand queue (delivery confirmations,
 * acknowledgements, time sync) or are passed up through the base callback, and outgoing bytes
 * leave through that same callback. When the device reports its protocol version, protocolVersion
 * is set to 1 and a set-time command with the phone's current time is queued, so time sync needs
 * no API call.
 */
package com.belnolix.fitblekit.Protocol.ArmBand;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKAnalytical;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKAnalyticalCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.Common.Command.FBKCommandList;
import com.belnolix.fitblekit.Protocol.Common.Command.FBKSendCmdCallBack;
import com.belnolix.fitblekit.Protocol.Common.Command.FBKSendCommand;
import com.belnolix.fitblekit.Protocol.NewTracker.FBKNewTrackerCmd;

import java.util.Date;
import java.util.UUID;

//臂环协议：fd19 帧由 FBKAnalytical 解析，命令沿用 FBKNewTrackerCmd 的序号
public class FBKProtocolArmBand extends FBKProtocolBase {

    private FBKCommandList m_commandList;
    private FBKSendCommand m_sendCommand;
    private FBKAnalytical m_analytical;
    /**
     * Parsed once here, so each notification is matched by UUID equality rather than by reparsing
     * the string.
     */
    private UUID m_notifyUuid;

    public FBKProtocolArmBand(FBKProtocolBaseCallBack callBack){
        this(callBack, FBKBleUuids.UUID_COMMON_NOTIFY);
    }

    //其他 fd19 设备（码表、拳击、跳绳）同样处理，只是通知特征不同
    protected FBKProtocolArmBand(FBKProtocolBaseCallBack callBack, String notifyUuid){
        m_protocolBaseCallBack = callBack;
        m_notifyUuid = UUID.fromString(notifyUuid);
        m_commandList = new FBKCommandList();
        // m_sendCmdCallBack and m_analyticalCallBack are declared below, but as field initializers
        // they run before this body, so neither is null here.
        m_sendCommand = new FBKSendCommand(m_sendCmdCallBack);
        m_analytical  = new FBKAnalytical(m_analyticalCallBack);
    }

    private FBKSendCmdCallBack m_sendCmdCallBack = new FBKSendCmdCallBack() {
        @Override
        public void writeBleData(byte[] data, FBKSendCommand sendCmd) {
            // Bytes are forwarded unchanged; per FBKProtocolBaseCallBack, the owner picks the
            // characteristic by device type.
            m_protocolBaseCallBack.writeBleData(data, FBKProtocolArmBand.this);
        }
    };

    private FBKAnalyticalCallBack m_analyticalCallBack = new FBKAnalyticalCallBack() {
        @Override
        public void bleAnalyticalData(Object dataInfo, FBKResultType resultType, FBKAnalytical analytical) {
            if (resultType == FBKResultType.ResultDeviceVersion){
                m_commandList.protocolVersion = 1;
                // This reuses receiveApiCmd with the NTrackerCmdSetTime ordinal and a new Date, so
                // the time sent is the moment the version reply was parsed.
                receiveApiCmd(FBKNewTrackerCmd.NTrackerCmdSetTime.ordinal(), new Date());
            }else if (resultType == FBKResultType.ResultSendSuseed){
                // dataInfo is the two-byte number from the device's 0x20 reply frame.
                m_sendCommand.sendCmdSuseed((Integer) dataInfo);
            }else if (resultType == FBKResultType.ResultAck){
                // dataInfo is the device's own packet number; the acknowledgement built for it
                // goes out through the queue's ack path.
                m_sendCommand.sendAckCommand(m_commandList.getAckCmd((Integer) dataInfo));
            }else if (resultType == FBKResultType.ResultRecordData){
                // Status goes out before the data, so a listener learns the sync has finished
                // before the records arrive.
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.BleSyncOver, FBKProtocolArmBand.this);
                m_protocolBaseCallBack.analyticalBleData(dataInfo, resultType.ordinal(), FBKProtocolArmBand.this);
            }else if (resultType == FBKResultType.ResultSyncing){
                // Only a status change; the syncing marker carries no data and is not forwarded as
                // a result.
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.Blesynchronizing, FBKProtocolArmBand.this);
            }else {
                // Every other type, such as FIT file lists and FIT data, goes up with its ordinal.
                m_protocolBaseCallBack.analyticalBleData(dataInfo, resultType.ordinal(), FBKProtocolArmBand.this);
            }
        }
    };

    @Override
    public void bleErrorReconnect(){
        super.bleErrorReconnect();
        // After the base call, this drops any half-assembled frame and record state so that a
        // reconnect does not join old bytes to new ones.
        m_analytical.receiveBleError();
    }

    @Override
    public void receiveApiCmd(int cmdIndex, Object object){
        super.receiveApiCmd(cmdIndex, object);
        // cmdIndex is an FBKNewTrackerCmd ordinal. Only set-time and total-record are acted on,
        // other in-range indexes are ignored, and an index past the enum throws.
        FBKNewTrackerCmd cmd = FBKNewTrackerCmd.values()[cmdIndex];
        if (cmd == FBKNewTrackerCmd.NTrackerCmdSetTime){
            // object must be a Date here, otherwise the cast throws ClassCastException.
            m_sendCommand.insertQueueData(m_commandList.setUtc((Date) object));
        }else if (cmd == FBKNewTrackerCmd.NTrackerCmdGetTotalRecord){
            m_sendCommand.insertQueueData(m_commandList.getTotalRecord());
        }
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic){
        super.receiveBleData(characteristic);
        // Other characteristics are ignored here once the base class has handled the standard
        // ones.
        if (characteristic.getUuid().equals(m_notifyUuid)){
            m_analytical.receiveBleData(characteristic.getValue());
        }
    }
}
