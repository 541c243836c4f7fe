/*
 * Runs the kettlebell's BLE exchange with the shared command builder, send queue and parser.
 * receiveApiCmd maps an FBKKettleBellCmd ordinal to a set-time or total-record request and queues
 * the frame, whose bytes reach the base callback through m_sendCmdCallBack. Parsed notifications
 * come back through the analytical callback, either to the send queue or up to the base callback.
 * Once the device reports its version, the current time is sent by calling receiveApiCmd itself.
 */
package com.belnolix.fitblekit.Protocol.KettleBell;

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

public class FBKProtocolKettleBell extends FBKProtocolBase {

    private static final String TAG = FBKProtocolKettleBell.class.getSimpleName();


    private FBKCommandList m_commandList;
    private FBKSendCommand m_sendCommand;
    private FBKAnalytical m_analytical;

    public FBKProtocolKettleBell(FBKProtocolBaseCallBack callBak){
        m_protocolBaseCallBack = callBak;
        m_commandList = new FBKCommandList();
        // Both callback fields are initialised before this body runs, so non-null objects are
        // handed over.
        m_sendCommand = new FBKSendCommand(m_sendCmdCallBack);
        m_analytical  = new FBKAnalytical(m_analyticalCallBack);
    }


    private FBKSendCmdCallBack m_sendCmdCallBack = new FBKSendCmdCallBack() {
        @Override
        public void writeBleData(byte[] data, FBKSendCommand sendCmd) {
            // Passes this protocol rather than sendCmd, so the base callback knows the writer.
            m_protocolBaseCallBack.writeBleData(data, FBKProtocolKettleBell.this);
        }
    };


    private FBKAnalyticalCallBack m_analyticalCallBack = new FBKAnalyticalCallBack() {
        @Override
        public void bleAnalyticalData(Object dataInfo, FBKResultType resultType, FBKAnalytical analytical) {
            if (resultType == FBKResultType.ResultDeviceVersion){
                int version = (int)dataInfo;

                m_commandList.protocolVersion = 1;
                // The ordinal comes from FBKNewTrackerCmd, but receiveApiCmd reads it as an
                // FBKKettleBellCmd index, so the position of each enum decides which branch runs.
                int ordinalSetTime = FBKNewTrackerCmd.NTrackerCmdSetTime.ordinal();
                final long lCurrentDate = System.currentTimeMillis();
                Date currentDate=new Date(lCurrentDate);
                // Going through receiveApiCmd also runs the base class's receiveApiCmd for this
                // request.
                receiveApiCmd(ordinalSetTime,currentDate);

            }else if (resultType == FBKResultType.ResultSendSuseed){
                int index = (int)dataInfo;
                m_sendCommand.sendCmdSuseed(index);
            }else if (resultType == FBKResultType.ResultAck){
                int index = (int)dataInfo;
                // The ack frame for the reported index is sent through sendAckCommand, not
                // insertQueueData.
                m_sendCommand.sendAckCommand(m_commandList.getAckCmd(index));
            }else if (resultType == FBKResultType.ResultRecordData){
                // Sync-over is reported before the record data, so listeners see the status change
                // first.
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.BleSyncOver, FBKProtocolKettleBell.this);
                m_protocolBaseCallBack.analyticalBleData(dataInfo, resultType.ordinal(), FBKProtocolKettleBell.this);
            }else if (resultType == FBKResultType.ResultSyncing){
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.Blesynchronizing, FBKProtocolKettleBell.this);
            }else {
                m_protocolBaseCallBack.analyticalBleData(dataInfo, resultType.ordinal(), FBKProtocolKettleBell.this);
            }

        }
    };

    @Override
    public void bleErrorReconnect(){
        super.bleErrorReconnect();
        m_analytical.receiveBleError();
    }

    @Override
    public void receiveApiCmd(int cmdIndex, Object object){
        super.receiveApiCmd(cmdIndex, object);
        // Only set-time and total-record are handled; any other valid ordinal queues nothing, and
        // an out-of-range value throws ArrayIndexOutOfBoundsException.
        FBKKettleBellCmd cmd = FBKKettleBellCmd.values()[cmdIndex];

        if (cmd == FBKKettleBellCmd.KettleBellCmdSetTime){
            // object must be a Date, as the version handler passes.
            Date time = (Date)object;
            m_sendCommand.insertQueueData(m_commandList.setUtc(time));
        }else if (cmd == FBKKettleBellCmd.KettleBellCmdGetTotalRecord){
            m_sendCommand.insertQueueData(m_commandList.getTotalRecord());
        }

    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic){
        super.receiveBleData(characteristic);
        // Only the common notify characteristic feeds the parser.
        if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY))){
            m_analytical.receiveBleData(characteristic.getValue());
        }
    }



}
