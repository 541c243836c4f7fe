/*
 * Connects a tracker-style BLE device to the app-facing protocol callback. receiveApiCmd maps each
 * command index to a packet builder on FBKCommandList and queues the result on FBKSendCommand,
 * whose callback writes through the base callback. Incoming notifications take two paths. Common
 * notify data goes through FBKAnalytical, whose callback handles version, send-success and ack
 * results internally and also reports sync status. Heart-rate notify data is decoded directly into
 * a string map. The sit and water switch fields carry state between separate API calls.
 */
package com.belnolix.fitblekit.Protocol.NewTracker;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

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
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaNotice;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSitWater;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSleep;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaUserInfo;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * fitbleKit蓝牙通信协议（Tracker方案）
 * Description:fitbleKit的解析类，BLE产品的发送接收数据，全在本类下操作
 *             该协议下，所有的蓝牙通信数据都会传递到本类中, request类请求命令由API传入；
 *             response类响应命令由BLE设备上传
 *             send类发送命令，是本协议下先把request类命令解析拼接，方便最终发送到BLE设备
 */
public class FBKProtocolNewTracker extends FBKProtocolBase{
    private static final String TAG = FBKProtocolNewTracker.class.getSimpleName();

    /** new tracker Mode*/
    private FBKCommandList m_commandList;
    private FBKAnalytical m_analytical;
    private FBKSendCommand m_sendCommand;

    /**
     * Last switch states sent for sit and water reminders, both starting false. The device takes
     * them in one combined command, so each setter resends the other's stored value.
     */
    private boolean m_sitSwitch;
    private boolean m_waterSwitch;

    /** 构造方法
     *  baseCallBack protocol回调初始化
   	*/
    public FBKProtocolNewTracker(FBKProtocolBaseCallBack baseCallBack){
    	this.m_protocolBaseCallBack = baseCallBack;
    	m_commandList = new FBKCommandList();
    	// The callback fields are assigned by field initializers, which run before this
    	// constructor body, so they are non-null here.
    	m_sendCommand = new FBKSendCommand(m_sendCmdCallBack);
    	m_analytical = new FBKAnalytical(m_analyticalCallBack);

    	m_sitSwitch = false;
    	m_waterSwitch = false;
	}

	/** CallBack message */
	private FBKSendCmdCallBack m_sendCmdCallBack = new FBKSendCmdCallBack() {
		/** BLE数据回传 */
		@Override
		public void writeBleData(byte[] bleData,FBKSendCommand fbkCommand) {
			// Logs each outgoing packet as hex with the current thread id before forwarding it;
			// the FBKSendCommand argument is dropped.
			Log.e(TAG,"FBKSendCmdCallBack---"+Thread.currentThread().getId()+"---"+FBKSpliceBle.bytesToHexString(bleData));
			m_protocolBaseCallBack.writeBleData(bleData,FBKProtocolNewTracker.this);
		}
	};

	/** 解析类回传 */
	private FBKAnalyticalCallBack m_analyticalCallBack = new FBKAnalyticalCallBack() {

		@Override
		public void bleAnalyticalData(Object bleData, FBKResultType type,
                                      FBKAnalytical fbkAnalytical) {
			if (type == FBKResultType.ResultDeviceVersion) {
				((Integer) bleData).intValue();
				// A version report fixes the protocol version at 1 and then queues a set-time
				// command carrying the current Date.
				m_commandList.protocolVersion = 1;
                receiveApiCmd(FBKNewTrackerCmd.NTrackerCmdSetTime.ordinal(), new Date());
			}else if (type == FBKResultType.ResultSendSuseed) {
				int protocolSuseed = (Integer) bleData;
				// Send-success and ack results stay inside this class. The first is passed to
				// sendCmdSuseed, and the second is turned into an ack packet by getAckCmd.
				m_sendCommand.sendCmdSuseed(protocolSuseed);
			}else if (type == FBKResultType.ResultAck) {
				int protocolAck = (Integer) bleData;
				m_sendCommand.sendAckCommand(m_commandList.getAckCmd(protocolAck));
			}else if (type == FBKResultType.ResultRecordData) {
				// Record data reports BleSyncOver before passing the records on, so listeners see
				// the status change ahead of the data.
				m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.BleSyncOver,FBKProtocolNewTracker.this);
				m_protocolBaseCallBack.analyticalBleData(bleData, type.ordinal(), FBKProtocolNewTracker.this);
			}else if (type == FBKResultType.ResultSyncing){
				// A syncing result reports Blesynchronizing only; its payload is not forwarded.
				m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.Blesynchronizing, FBKProtocolNewTracker.this);
            }else {
				m_protocolBaseCallBack.analyticalBleData(bleData, type.ordinal(), FBKProtocolNewTracker.this);
			}
		}
	};

    /**
     * 接收到设备重连接的外部命令
     * <pre>按需求，做一些相应处理</pre>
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
		
		// values()[cmdIndex] throws ArrayIndexOutOfBoundsException for an out-of-range index. A
		// payload of the wrong type for its branch raises ClassCastException, and an index with no
		// branch queues nothing.
		FBKNewTrackerCmd scaleCmd = FBKNewTrackerCmd.values()[cmdIndex];
		if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdSetTime) {
			
			m_sendCommand.insertQueueData(m_commandList.setUtc((Date)object));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdSetUserInfo) {
			m_sendCommand.insertQueueData(m_commandList.setUserInfo((FBKParaUserInfo)object));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdSetSleepInfo) {
			m_sendCommand.insertQueueData(m_commandList.setSleepInfo((FBKParaSleep)object));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdSetWaterInfo) {
			m_sendCommand.insertQueueData(m_commandList.setWaterInfo((FBKParaSitWater)object));
			// Example: the sit reminder was earlier set on, and water is now set off, so the
			// combined command becomes setWaterAndSitSwitch(true, false) and sit stays enabled.
			// The settings packet is queued before the switch packet.
			m_waterSwitch = ((FBKParaSitWater)object).isSwitchStatus();
			m_sendCommand.insertQueueData(m_commandList.setWaterAndSitSwitch(m_sitSwitch, m_waterSwitch));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdSetSitInfo) {
			m_sendCommand.insertQueueData(m_commandList.setSitInfo((FBKParaSitWater)object));
			m_sitSwitch = ((FBKParaSitWater)object).isSwitchStatus();
			m_sendCommand.insertQueueData(m_commandList.setWaterAndSitSwitch(m_sitSwitch, m_waterSwitch));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdSetNoticeInfo) {
			m_sendCommand.insertQueueData(m_commandList.setNoticeInfo((FBKParaNotice)object));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdSetAlarmInfo) {
			// Alarm settings can yield several packets; they are queued in list order.
			List<byte[]> commandList = m_commandList.setAlarmInfo((List)object);
			for (int i = 0; i < commandList.size(); i++) {
				m_sendCommand.insertQueueData(commandList.get(i));
			}
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdSetBikeInfo) {
			m_sendCommand.insertQueueData(m_commandList.setBikeWhellDiameter((Double)object));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdSetHRMax) {
			m_sendCommand.insertQueueData(m_commandList.setHeartRateMax((Integer)object));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdSetANTInfo) {
			m_sendCommand.insertQueueData(m_commandList.setANTLevel((Integer)object));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdOpenRealTImeSteps) {
			m_sendCommand.insertQueueData(m_commandList.openRealTimeSteps((Boolean)object));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdOpenTakePhoto) {
			m_sendCommand.insertQueueData(m_commandList.openTakePhoto((Boolean)object));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdOpenHRMode) {
			m_sendCommand.insertQueueData(m_commandList.openHeartRateMode((Boolean)object));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdOpenANCSMode) {
			m_sendCommand.insertQueueData(m_commandList.openANCSMode((Boolean)object));
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdGetDeviceSupport) {
			m_sendCommand.insertQueueData(m_commandList.getDeviceSupport());
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdGetBeforeUtc) {
			m_sendCommand.insertQueueData(m_commandList.getBeforeUtc());
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdGetTotalRecord) {
			m_sendCommand.insertQueueData(m_commandList.getTotalRecord());
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdGetStepRecord) {
			m_sendCommand.insertQueueData(m_commandList.getStepRecord());
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdGetSleepRecord) {
			m_sendCommand.insertQueueData(m_commandList.getSleepRecord());
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdGetHRRecord) {
			m_sendCommand.insertQueueData(m_commandList.getHeartRateRecord());
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdGetBikeRecord) {
			m_sendCommand.insertQueueData(m_commandList.getBikeRecord());
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdGetTrainRecord) {
			m_sendCommand.insertQueueData(m_commandList.getTrainRecord());
		}else if (scaleCmd == FBKNewTrackerCmd.NTrackerCmdGetEverydayRecord) {
			m_sendCommand.insertQueueData(m_commandList.getEverydayRecord());
		}
	}
    
    /*
     * 接收到蓝牙返回数据，进行解析处理
	 */
	@Override
	public void receiveBleData(BluetoothGattCharacteristic characteristic) {
		super.receiveBleData(characteristic);
		// Logs every incoming value as hex, whatever characteristic it came from.
		Log.e(TAG,"receiveBleData---"+Thread.currentThread().getId()+"---"+FBKSpliceBle.bytesToHexString(characteristic.getValue()));
		if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY))) {
		
			m_analytical.receiveBleData(characteristic.getValue());
		
		}else if(characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_HEARTRATE_NOTIFY))) {

			Map<String, Object> heartRateMap = new HashMap<>();
			byte[] responseData = characteristic.getValue();
			// Byte 0 is reported as dataLength and byte 1 as the heart rate, both read unsigned. A
			// value shorter than two bytes throws ArrayIndexOutOfBoundsException.
			int dataLength = responseData[0] & 0xff;
			int realTimeRate = responseData[1] & 0xff;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// timeStamps is seconds since the epoch, taken at arrival; createTime is the same
			// moment in local time.
			long timeStamt = System.currentTimeMillis()/1000;
			String writeTime = sdf.format(new Date());
			List<String> intervalList = new ArrayList<>();
			// Intervals are read only when the length is above 2 and even, so i + 1 never passes
			// the end; an odd length yields no intervals. Example: bytes 10 48 03 20 (hex) give
			// heart rate 72 and one interval 0x0320 = 800.
			if (responseData.length > 2 && responseData.length % 2 == 0) {
				for (int i = 2; i < responseData.length; i++) {
					if (i % 2 == 0) {
						// Each interval is two bytes with the high byte first; odd indices are
						// skipped because they were read as the low byte.
						int interval = ((responseData[i] & 0xff) << 8) + (responseData[i + 1] & 0xff);
						intervalList.add(String.valueOf(interval));
					}
				}
			}
			// The interval key is left out entirely when no intervals were decoded.
			if (intervalList.size() > 0) {
				heartRateMap.put("interval", intervalList);
			}
			// All map values are strings, including the numbers.
			heartRateMap.put("timeStamps", String.valueOf(timeStamt));
			heartRateMap.put("createTime", writeTime);
			heartRateMap.put("dataLength", String.valueOf(dataLength));
			heartRateMap.put("heartRate", String.valueOf(realTimeRate));

			// Sent as the ResultRealTimeHR ordinal with this protocol as the source, bypassing
			// FBKAnalytical.
			m_protocolBaseCallBack.analyticalBleData(heartRateMap, FBKResultType.ResultRealTimeHR.ordinal(), this);
		}
	}
}
