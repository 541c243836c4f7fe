/*
 * Handles configuration of a hub over BLE. App requests arrive in receiveApiCmd as an
 * FBKHubConfigCmd ordinal, are built into frames by FBKCommandList and queued on FBKSendCommand,
 * whose callback hands each frame to the base callback for writing. Notifications from the common
 * notify characteristic go to FBKAnalytical. Its callback feeds success and acknowledgement
 * results back to the send queue, reports sync status, or forwards parsed data upward tagged with
 * the result type's ordinal. When the device version arrives, the protocol version is set and a
 * UTC time frame is queued.
 */
package com.belnolix.fitblekit.Protocol.HubConfig;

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
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaHubSocket;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaWiFiSTA;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class FBKProtocolHubConfig extends FBKProtocolBase {

    private static final String TAG = FBKProtocolHubConfig.class.getSimpleName();

    /**
     * Builds the frame for each command; its protocolVersion is set to 1 once the device reports a
     * version.
     */
    private FBKCommandList m_commandList;
    /**
     * Outgoing queue; insertQueueData adds frames, and the success indexes and ack frames reported
     * by m_analytical are passed to it.
     */
    private FBKSendCommand m_sendCommand;
    private FBKAnalytical m_analytical;


    /**
     * Field initialisers run before the constructor body, so both callback objects already exist
     * when they are passed to FBKSendCommand and FBKAnalytical here.
     */
    public FBKProtocolHubConfig(FBKProtocolBaseCallBack callBak){
        m_protocolBaseCallBack = callBak;
        m_commandList = new FBKCommandList();
        m_sendCommand = new FBKSendCommand(m_sendCmdCallBack);
        m_analytical  = new FBKAnalytical(m_analyticalCallBack);
    }


    private FBKSendCmdCallBack m_sendCmdCallBack = new FBKSendCmdCallBack() {
        @Override
        public void writeBleData(byte[] data, FBKSendCommand sendCmd) {
            // Passes this protocol instead of sendCmd, so the base callback knows which protocol
            // is writing.
            m_protocolBaseCallBack.writeBleData(data, FBKProtocolHubConfig.this);
        }
    };


    private FBKAnalyticalCallBack m_analyticalCallBack = new FBKAnalyticalCallBack() {
        @Override
        public void bleAnalyticalData(Object dataInfo, FBKResultType resultType, FBKAnalytical analytical) {
            if (resultType == FBKResultType.ResultDeviceVersion){
                int version = (int)dataInfo;
                // This is set before setUtc is called, so anything in FBKCommandList that reads
                // protocolVersion sees 1.
                m_commandList.protocolVersion = 1;

                final long lCurrentDate = System.currentTimeMillis();
                Date currentDate=new Date(lCurrentDate);
                // The device clock is set to the phone's current time right after the version
                // reply.
                m_sendCommand.insertQueueData(m_commandList.setUtc(currentDate));

            }else if (resultType == FBKResultType.ResultSendSuseed){
                // dataInfo must be an Integer here; the cast throws ClassCastException for any
                // other type.
                int index = (int)dataInfo;
                m_sendCommand.sendCmdSuseed(index);
            }else if (resultType == FBKResultType.ResultAck){
                int index = (int)dataInfo;
                // The ack frame is built from the index and goes through sendAckCommand, not
                // insertQueueData.
                m_sendCommand.sendAckCommand(m_commandList.getAckCmd(index));
            }else if (resultType == FBKResultType.ResultRecordData){
                // Sync-over is reported before the records are delivered, so listeners see the
                // status change first.
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.BleSyncOver, FBKProtocolHubConfig.this);
                m_protocolBaseCallBack.analyticalBleData(dataInfo, resultType.ordinal(), FBKProtocolHubConfig.this);
            }else if (resultType == FBKResultType.ResultSyncing){
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.Blesynchronizing, FBKProtocolHubConfig.this);
            }else {
                // Every other result is passed upward as its FBKResultType ordinal, which
                // receivers must map back to the enum.
                m_protocolBaseCallBack.analyticalBleData(dataInfo, resultType.ordinal(), FBKProtocolHubConfig.this);
            }

        }
    };

    @Override
    public void bleErrorReconnect(){
        super.bleErrorReconnect();
        // After the base reconnect handling, the parser is told of the error.
        m_analytical.receiveBleError();
    }

    @Override
    public void receiveApiCmd(int cmdIndex, Object object){
        super.receiveApiCmd(cmdIndex, object);
        // cmdIndex must be a valid FBKHubConfigCmd ordinal; an out-of-range value throws
        // ArrayIndexOutOfBoundsException. Each branch below casts object to the type its command
        // expects.
        FBKHubConfigCmd cmd = FBKHubConfigCmd.values()[cmdIndex];

        if (cmd == FBKHubConfigCmd.HubConfigCmdLogin){
            String password = (String)object;
            m_sendCommand.insertQueueData(m_commandList.hubLogin(password));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdGetPassword){
            // Read requests pass placeholder values with the flag true; the matching set branch
            // passes real values with false.
            m_sendCommand.insertQueueData(m_commandList.hubPassword("",1, true));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdSetPassword){
            // object must be a Map with a String under "password" and an Integer under "type"; a
            // missing "type" throws NullPointerException on unboxing.
            Map map = (Map) object;
            String password = (String) map.get("password");
            int passwordType = (int) map.get("type");
            m_sendCommand.insertQueueData(m_commandList.hubPassword(password, passwordType, false));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdGetWifiMode){
            m_sendCommand.insertQueueData(m_commandList.hubWifiMode(1, true));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdSetWifiMode){
            int serviceMode = (int)object;
            m_sendCommand.insertQueueData(m_commandList.hubWifiMode(serviceMode, false));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdGetWifiSTA){
            // An empty parameter object is enough for the read request.
            FBKParaWiFiSTA wiFiSTA = new FBKParaWiFiSTA();
            m_sendCommand.insertQueueData(m_commandList.hubWifiSTA(wiFiSTA, true));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdSetWifiSTA){
            FBKParaWiFiSTA wiFiSTA = (FBKParaWiFiSTA) object;
            m_sendCommand.insertQueueData(m_commandList.hubWifiSTA(wiFiSTA, false));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdGetWifiSocket){
            FBKParaHubSocket socketInfo = new FBKParaHubSocket();
            m_sendCommand.insertQueueData(m_commandList.hubSocketInfo(socketInfo, true));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdSetWifiSocket){
            FBKParaHubSocket socketInfo = (FBKParaHubSocket) object;
            m_sendCommand.insertQueueData(m_commandList.hubSocketInfo(socketInfo, false));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdGetNetWorkMode){
            m_sendCommand.insertQueueData(m_commandList.hubNetworkMode(1, true));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdSetNetWorkMode){
            int networkMode = (int) object;
            m_sendCommand.insertQueueData(m_commandList.hubNetworkMode(networkMode, false));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdGetRemark){
            m_sendCommand.insertQueueData(m_commandList.hubRemark("", true));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdSetRemark){
            String remark = (String) object;
            m_sendCommand.insertQueueData(m_commandList.hubRemark(remark, false));
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdGetIpKey){
            m_sendCommand.insertQueueData(m_commandList.getHubIpKey());
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdScanWifi){
            m_sendCommand.insertQueueData(m_commandList.hubScanWifi());
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdRestart){
            m_sendCommand.insertQueueData(m_commandList.hubRestart());
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdReset){
            m_sendCommand.insertQueueData(m_commandList.hubReset());
        }else if (cmd == FBKHubConfigCmd.HubConfigCmdGetWifiStatus){
            m_sendCommand.insertQueueData(m_commandList.getHubWifiStatus());
        }
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic){
        super.receiveBleData(characteristic);
        // Only the common notify characteristic reaches the parser; other characteristics stop at
        // the base class handler.
        if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY))){
            m_analytical.receiveBleData(characteristic.getValue());
        }
    }


}
