/*
 * Reassembles and decodes fd19 notifications. receiveBleData validates each frame and reports
 * device reply frames at once. Data frames collect in m_frameBuffer until a single or final frame
 * completes a packet. analyticalPacket then reports the packet number for acknowledging and walks
 * the commands inside. It reports version results itself and hands record bytes to an
 * FBKAnalyticalRecord, whose three results return through m_recordCallBack. The buffer and the
 * record parser keep state between calls; receiveBleError clears both.
 */
package com.belnolix.fitblekit.Protocol.Common.Analytical;

import android.util.Log;

import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 解析 fd19 通知数据。帧格式与 FBKSendCommand 发出的相同：
 * 0xFF，标记（0x00 单帧，0x80+i 中间帧，0xC0+i 末帧，0x20 设备应答），帧长度，数据，校验（前面各字节之和的低 8 位）。
 * 设备应答帧 FF 20 06 序号高 序号低 校验 表示我方命令已送达（ResultSendSuseed）。
 * 数据帧拼好后前两个字节是设备的序号（ResultAck，需回应答），其后是命令：
 * 组，版本*16+id，命令码，类型，长度，数据。组 3 命令 0 为协议版本；组 4 为记录数据，交给 FBKAnalyticalRecord。
 */
public class FBKAnalytical {
    private static final String TAG = FBKAnalytical.class.getSimpleName();

    private FBKAnalyticalCallBack m_analyticalCallBack;
    private FBKAnalyticalRecord m_analyticalRecord;
    //多帧数据缓存
    private List<Byte> m_frameBuffer = new ArrayList<Byte>();

    public FBKAnalytical(FBKAnalyticalCallBack analyticalCallBack) {
        m_analyticalCallBack = analyticalCallBack;
        m_analyticalRecord = new FBKAnalyticalRecord(m_recordCallBack);
    }

    /**
     * A field initializer, so it exists before the constructor passes it to FBKAnalyticalRecord.
     */
    private FBKAnalyticalRecord.FBKAnalyticalRecordCallBack m_recordCallBack = new FBKAnalyticalRecord.FBKAnalyticalRecordCallBack() {
        @Override
        public void analyticalRecord(Object recordMap, FBKAnalyticalRecord fbkAnalyticalRecord) {
            m_analyticalCallBack.bleAnalyticalData(recordMap, FBKResultType.ResultRecordData, FBKAnalytical.this);
        }

        @Override
        public void fitFileList(List<Map<String, Object>> recordArray, FBKAnalyticalRecord fbkAnalyticalRecord) {
            m_analyticalCallBack.bleAnalyticalData(recordArray, FBKResultType.ResultFitFileList, FBKAnalytical.this);
        }

        @Override
        public void fitFileData(byte[] byteArray, FBKAnalyticalRecord fbkAnalyticalRecord) {
            m_analyticalCallBack.bleAnalyticalData(byteArray, FBKResultType.ResultFitFileData, FBKAnalytical.this);
        }
    };

    //接收一帧蓝牙数据
    public void receiveBleData(byte[] bleData) {
        // Every frame is logged as hex at error level, including frames rejected below.
        Log.e(TAG, "receiveBleData---" + FBKSpliceBle.bytesToHexString(bleData));
        // Frames shorter than header plus checksum, or not starting with 0xFF, are dropped without
        // a log.
        if (bleData == null || bleData.length < 4 || (bleData[0] & 0xff) != 0xff) {
            return;
        }
        int frameLength = bleData[2] & 0xff;
        // The length byte counts the whole frame including the checksum. Bytes past it are
        // ignored, and a length beyond the array is rejected.
        if (frameLength > bleData.length || frameLength < 4) {
            return;
        }
        int checkSum = 0;
        for (int i = 0; i < frameLength - 1; i++) {
            checkSum += bleData[i] & 0xff;
        }
        // Example: FF 20 06 00 01 sums to 294, and 294 % 256 = 38, so the checksum byte must be
        // 0x26.
        if ((checkSum % 256) != (bleData[frameLength - 1] & 0xff)) {
            Log.e(TAG, "check sum error");
            return;
        }

        int mark = bleData[1] & 0xff;
        // Device reply frames are never buffered. FF 20 06 00 01 26 reports ResultSendSuseed with
        // number 1.
        if (mark == 0x20) {
            if (frameLength >= 6) {
                int number = ((bleData[3] & 0xff) << 8) + (bleData[4] & 0xff);
                m_analyticalCallBack.bleAnalyticalData(number, FBKResultType.ResultSendSuseed, this);
            }
            return;
        }

        // && binds tighter than ||, so the buffer resets for a single frame (0x00) or the first
        // middle frame (0x80), but not for 0x81 onward.
        if (mark == 0x00 || (mark & 0xc0) == 0x80 && (mark & 0x3f) == 0) {
            m_frameBuffer.clear();
        }
        // Only the payload between the length byte and the checksum is kept.
        for (int i = 3; i < frameLength - 1; i++) {
            m_frameBuffer.add(bleData[i]);
        }
        // A single frame or any 0xC0+i final frame completes the packet; middle frames just wait
        // for more.
        if (mark == 0x00 || (mark & 0xc0) == 0xc0) {
            byte[] packet = new byte[m_frameBuffer.size()];
            for (int i = 0; i < packet.length; i++) {
                packet[i] = m_frameBuffer.get(i);
            }
            m_frameBuffer.clear();
            analyticalPacket(packet);
        }
    }

    //解析完整数据包
    private void analyticalPacket(byte[] packet) {
        // A packet without its two-byte number is dropped and not acknowledged.
        if (packet.length < 2) {
            return;
        }
        int number = ((packet[0] & 0xff) << 8) + (packet[1] & 0xff);
        // Every complete packet is acknowledged by number before its contents are checked.
        m_analyticalCallBack.bleAnalyticalData(number, FBKResultType.ResultAck, this);

        int index = 2;
        // Each command needs a five-byte header; fewer leftover bytes end the walk.
        while (packet.length - index >= 5) {
            int group = packet[index] & 0xff;
            int cmd = packet[index + 2] & 0xff;
            int length = packet[index + 4] & 0xff;
            int start = index + 5;
            // Group 4 ignores its length byte, so nothing after a group 4 command is parsed.
            if (group == 4) {
                //记录数据占用剩余全部字节
                length = packet.length - start;
            }
            // A command that runs past the packet end stops the walk; commands already reported
            // stay reported.
            if (start + length > packet.length) {
                return;
            }
            byte[] data = new byte[length];
            System.arraycopy(packet, start, data, 0, length);

            // Other groups and commands are skipped by their length without being reported.
            if (group == 3 && cmd == 0 && length > 0) {
                m_analyticalCallBack.bleAnalyticalData(data[0] & 0xff, FBKResultType.ResultDeviceVersion, this);
            } else if (group == 4 && length > 0) {
                // A leading 0xFF suppresses the syncing notice, but the bytes still go to the
                // record parser.
                if ((data[0] & 0xff) != 0xff) {
                    m_analyticalCallBack.bleAnalyticalData(null, FBKResultType.ResultSyncing, this);
                }
                m_analyticalRecord.analyticalRecord(data);
            }
            index = start + length;
        }
    }

    //连接出错，丢弃未完成的数据
    public void receiveBleError() {
        // Drops half-assembled frames along with the record parser's own state.
        m_frameBuffer.clear();
        m_analyticalRecord.clearAnalyticalData();
    }
}
