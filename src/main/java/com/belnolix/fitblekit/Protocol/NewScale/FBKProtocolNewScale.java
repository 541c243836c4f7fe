/*
 * Connects a scale-style BLE device to the app-facing protocol callback. API commands enter
 * through receiveApiCmd. There an FBKCommandList turns them into byte packets, which are queued on
 * an FBKSendCommand; its callback hands each packet to the base callback for writing.
 * Notifications from the common notify characteristic go to an FBKAnalytical parser. Its callback
 * handles version, send-success and ack results inside this class and forwards every other result
 * type to the base callback by ordinal.
 */
package com.belnolix.fitblekit.Protocol.NewScale;

import android.bluetooth.BluetoothGattCharacteristic;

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

/**
 * fitbleKit蓝牙通信协议（New Scale方案）
 * Description:fitbleKit的解析类，BLE产品的发送接收数据，全在本类下操作
 *             该协议下，所有的蓝牙通信数据都会传递到本类中,
 *             request类请求命令由API传入；
 *             response类响应命令由BLE设备上传，
 *             send类发送命令，是本协议下先把request类命令解析拼接，方便最终发送到BLE设备
 */
@SuppressWarnings("unused")
public class FBKProtocolNewScale extends FBKProtocolBase {
    private static final String TAG = FBKProtocolNewScale.class.getSimpleName();

    /** new scale Mode*/
    private FBKCommandList m_commandList;
    private FBKAnalytical m_analytical;
    private FBKSendCommand m_sendCommand;

    /** 构造方法，baseCallBack 为协议回调 */
    public FBKProtocolNewScale(FBKProtocolBaseCallBack baseCallBack){
    	// The base callback must be set first because both anonymous callbacks forward through it.
    	// The callback fields are built by field initializers, which run before this body, so they
    	// are already non-null when passed below.
    	this.m_protocolBaseCallBack = baseCallBack;
    	m_commandList = new FBKCommandList();
    	m_sendCommand = new FBKSendCommand(m_sendCmdCallBack);
    	m_analytical = new FBKAnalytical(m_analyticalCallBack);
    }
    
    /** CallBack message */
    private FBKSendCmdCallBack m_sendCmdCallBack = new FBKSendCmdCallBack() {
		/** BLE数据回传 */
		@Override
		public void writeBleData(byte[] bleData,FBKSendCommand fbkCommand) {
			// The FBKSendCommand argument is dropped, and the packet is reported as coming from
			// this protocol object.
			m_protocolBaseCallBack.writeBleData(bleData,FBKProtocolNewScale.this);
		}		
	};
	
	/** 解析类回传 */
	private FBKAnalyticalCallBack m_analyticalCallBack = new FBKAnalyticalCallBack() {
		
		@Override
		public void bleAnalyticalData(Object bleData, FBKResultType type,
				FBKAnalytical fbkAnalytical) {

			// A version report fixes the protocol version at 1, then re-enters receiveApiCmd with
			// the current Date as the payload.
			if (type == FBKResultType.ResultDeviceVersion) {//协议版本回调
				((Integer) bleData).intValue();
				m_commandList.protocolVersion = 1;
				receiveApiCmd(FBKNewTrackerCmd.NTrackerCmdSetTime.ordinal(), new Date());
			}else if (type == FBKResultType.ResultSendSuseed) {
				int protocolSuseed = (Integer) bleData;
				// Send-success and ack results never reach the base callback. The first is handed
				// to sendCmdSuseed, and the second is turned into an ack packet by getAckCmd and
				// sent.
				m_sendCommand.sendCmdSuseed(protocolSuseed);
			}else if (type == FBKResultType.ResultAck) {
				int protocolAck = (Integer) bleData;
				m_sendCommand.sendAckCommand(m_commandList.getAckCmd(protocolAck));
			}else {
				// Every other result goes out with its enum ordinal as the type code.
				m_protocolBaseCallBack.analyticalBleData(bleData,type.ordinal(),FBKProtocolNewScale.this);
			}
		}
	};
    
    /**
     * 接收到设备重连接的外部命令
     * <p>按需求，做一些相应处理</p>
     * 
     * */
    public void bleErrorReconnect(){
    	super.bleErrorReconnect();
    	m_analytical.receiveBleError();
    }
    
    /**
     * 接收到外部命令
     * <pre>按需求，做一些相应处理</pre>
     * 
     * 
     * @param cmdIndex 命令索引
     * @param object 命令对象
     */
    @SuppressWarnings("unchecked")
	public void receiveApiCmd(int cmdIndex, Object object) {
		super.receiveApiCmd(cmdIndex, object);
		
		// values()[cmdIndex] throws ArrayIndexOutOfBoundsException for an index outside the enum.
		// The object must match the type its branch casts to, and an index with no branch queues
		// nothing.
		FBKNewScaleCmd newScaleCmd = FBKNewScaleCmd.values()[cmdIndex];
		if (newScaleCmd == FBKNewScaleCmd.NScaleCmdSetTime) {
			
			m_sendCommand.insertQueueData(m_commandList.setUtc((Date)object));
		}else if (newScaleCmd == FBKNewScaleCmd.NScaleCmdSetType) {
			// Type and unit share setScaleInfo. A type is sent with 0 as the second argument, and
			// a unit with the first argument fixed at 8.
			m_sendCommand.insertQueueData(m_commandList.setScaleInfo((Integer)object, 0));
		}else if (newScaleCmd == FBKNewScaleCmd.NScaleCmdSetUnit) {
			m_sendCommand.insertQueueData(m_commandList.setScaleInfo(8, (Integer)object));
		}
	}
    
    /*
     * 接收到蓝牙返回数据，进行解析处理
	 */
	@Override
	public void receiveBleData(BluetoothGattCharacteristic characteristic) {
		super.receiveBleData(characteristic);
		
		// Only the common notify characteristic is parsed; values from any other characteristic
		// get only the base handling.
		if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY))) {
			m_analytical.receiveBleData(characteristic.getValue());
		}
	}
}
