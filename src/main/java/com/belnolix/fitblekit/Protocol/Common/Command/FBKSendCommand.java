/*
 * Queues outgoing command payloads and sends them to the device one at a time through the
 * callback, resending each on a 500 ms timer until an acknowledgement with a matching sequence
 * number arrives or a retry limit is reached. insertQueueData either appends a new entry prefixed
 * with a 16-bit sequence number or merges the payload into a queued entry with the same header
 * byte. setBuferValue moves the queue head into the single in-flight slot and sends it, and
 * sendCmdSuseed empties that slot, which pulls in the next entry. sendBuferCommand splits a
 * payload into frames of at most 20 bytes, each with a length and checksum. The queue, slot and
 * retry counters are shared with the timer thread, so every path to them holds the instance lock.
 */
package com.belnolix.fitblekit.Protocol.Common.Command;

import android.util.Log;

import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description :  分装数据包
 */
public class FBKSendCommand {
    private static final String TAG = FBKSendCommand.class.getSimpleName();

    /**
     * Each entry is a payload with its two sequence-number bytes, high byte first, in front.
     */
    private List<byte[]> m_cmdQueueArray = new ArrayList<>();
    /**
     * The command currently in flight, including its sequence bytes; null means nothing is waiting
     * for an acknowledgement.
     */
    private byte[] m_buferCmd = null;
    /**
     * Next sequence number to assign; it stays within 1..65535, so 0 is never used.
     */
    private int m_headerNumber = 1;
    /**
     * Copy of the last command sent and how many times it has been repeated, compared on each
     * timer tick to detect a resend.
     */
    private byte[] m_againByte = null;
    private int m_againNumber = 0;

    private FBKSendCmdCallBack m_sendCmdCallBack;

    /**
     * The timer starts here, so polling begins 500 ms after construction whether or not anything
     * is queued.
     */
    public FBKSendCommand(FBKSendCmdCallBack sendCmdCallBack) {
        this.m_sendCmdCallBack = sendCmdCallBack;
        startTimer();
    }

    private void sendBuferCommand(byte[] commandBufer) {
        if (commandBufer != null) {
            if (m_againByte != null) {
                if (FBKSpliceBle.compareByte(commandBufer, m_againByte)) {
                    // The first send plus six repeats go out. On the next tick the command is
                    // dropped, the retry tracking resets and the next queued command is loaded.
                    if (m_againNumber < 6) {
                        m_againNumber++;
                    } else {
                        m_againByte = null;
                        m_againNumber = 0;
                        m_buferCmd = null;
                        setBuferValue();
                        return;
                    }
                } else {
                    m_againNumber = 0;
                }
            } else {
                m_againNumber = 0;
            }
            // Copied so the next tick compares against the bytes actually sent.
            m_againByte = new byte[commandBufer.length];
            for (int i = 0; i < commandBufer.length; i++) {
                m_againByte[i] = commandBufer[i];
            }
            Log.e(TAG, "sendBuferCommand---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(commandBufer));
            List<byte[]> cmdArrayFrame = new ArrayList<>();
            // Payloads of up to 16 bytes fit one frame: 0xFF, 0x00, the frame length, the payload,
            // then a checksum.
            if (commandBufer.length <= 16) {
                int commandFrameLength = commandBufer.length + 4;
                byte[] frameByte = new byte[commandFrameLength];
                frameByte[0] = (byte) 255;
                frameByte[1] = (byte) 0X00;
                frameByte[2] = (byte) commandFrameLength;
                int checkValueNumber = 0;
                for (int i = 0; i < commandBufer.length; i++) {
                    frameByte[i + 3] = commandBufer[i];
                    checkValueNumber += commandBufer[i];
                }
                // The checksum is the low 8 bits of the sum of every earlier frame byte; summing
                // signed byte values gives the same low 8 bits. Example: payload 01 02 gives
                // length 6 and sum 255+6+1+2=264, so the checksum is 8.
                frameByte[commandFrameLength - 1] = (byte) ((255 + commandFrameLength + checkValueNumber) % 256);
                cmdArrayFrame.add(frameByte);
            } else {
                // Frame count is the length divided by 16, rounded up. Example: 40 bytes give
                // three frames: two of 20 bytes marked 0x80 and 0x81, then a 12-byte last frame
                // marked 0xC2.
                int frameNumber = commandBufer.length / 16;
                if (commandBufer.length % 16 != 0) {
                    frameNumber++;
                }
                for (int i = 0; i < frameNumber; i++) {
                    if (i == frameNumber - 1) {
                        // last frame carries the remaining bytes
                        int finishFrameLength = commandBufer.length - 16 * i + 4;
                        int checkCode = 0;
                        checkCode += (0XC0 + i);
                        checkCode += 255;
                        checkCode += finishFrameLength;
                        byte[] frameByte = new byte[finishFrameLength];
                        frameByte[0] = (byte) 255;
                        frameByte[1] = (byte) (0XC0 + i);
                        frameByte[2] = (byte) finishFrameLength;
                        for (int j = 16 * i; j < commandBufer.length; j++) {
                            frameByte[j + 3 - 16 * i] = commandBufer[j];
                            checkCode += commandBufer[j];
                        }
                        frameByte[finishFrameLength - 1] = (byte) ((checkCode) % 256);
                        cmdArrayFrame.add(frameByte);
                    } else {
                        int checkCode = 0;
                        checkCode += (0X80 + i);
                        checkCode += 255;
                        checkCode += 20;
                        byte[] frameByte = new byte[20];
                        frameByte[0] = (byte) 255;
                        frameByte[1] = (byte) (0X80 + i);
                        frameByte[2] = (byte) 20;
                        for (int k = i * 16; k < i * 16 + 16; k++) {
                            frameByte[k + 3 - 16 * i] = commandBufer[k];
                            checkCode += commandBufer[k];
                        }
                        frameByte[19] = (byte) ((checkCode) % 256);
                        cmdArrayFrame.add(frameByte);
                    }
                }
            }
            for (int i = 0; i < cmdArrayFrame.size(); i++) {
                Log.e(TAG, "sendBuferCommand---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(cmdArrayFrame.get(i)));
            }
            for (int i = 0; i < cmdArrayFrame.size(); i++) {
                // All frames of one command are written back to back in a single call, each with
                // this sender passed along.
                m_sendCmdCallBack.writeBleData(cmdArrayFrame.get(i), this);
            }
        }
    }

    /**
     * 添加数据队列头
     * @param queueData queue data
     */
    public synchronized void insertQueueData(byte[] queueData) {
        Log.e(TAG, "insertQueueData---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(queueData));
        if (queueData.length > 0) {
            boolean isCombine = false;
            byte headerBufer = queueData[0];
            for (int i = 0; i < m_cmdQueueArray.size(); i++) {
                byte[] queueValue = m_cmdQueueArray.get(i);
                // Index 2 of a queued entry is its first payload byte, just after the sequence
                // number; entries are always at least 3 bytes long.
                if (queueValue[2] == headerBufer) {
                    // Merging is allowed only while the combined entry stays under 100 bytes;
                    // otherwise the search continues and a new entry may be created.
                    if(queueValue.length+queueData.length-2<100){
                        isCombine = true;
                        byte[] saveByte = new byte[queueValue.length+queueData.length-2];
                        int saveNumber = 0;
                        for (int m = 0; m < queueValue.length; m++) {
                            saveByte[saveNumber++] = queueValue[m];
                        }
                        // Copying starts at index 2, so the first two bytes of the new data are
                        // not appended to the merged entry.
                        for (int m = 2; m < queueData.length; m++) {
                            saveByte[saveNumber++] = queueData[m];
                        }
                        m_cmdQueueArray.set(i,saveByte);
                        break;
                    }
                }
            }
            if (isCombine == false) {
                // Splits the sequence number into high and low bytes. Example: 300 becomes 1 and
                // 44.
                int number1 = m_headerNumber / 256;
                int number2 = m_headerNumber % 256;
                byte[] saveUpByte = new byte[queueData.length+2];
                saveUpByte[0] = (byte) number1;
                saveUpByte[1] = (byte) number2;
                for (int i = 0; i < queueData.length; i++) {
                    saveUpByte[i+2] = queueData[i];
                }
                m_cmdQueueArray.add(saveUpByte);
                m_headerNumber++;
                if (m_headerNumber >= 65536) {
                    m_headerNumber = 1;
                }
            }
        }
        // This runs even when nothing was queued, so an idle slot always picks up the queue head.
        setBuferValue();
    }

    /**
     * 发送ACK command
     *
     * @param ackCommand
     */
    public void sendAckCommand(byte[] ackCommand) {
        Log.e(TAG, "sendAckCommand---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(ackCommand));
        m_sendCmdCallBack.writeBleData(ackCommand, this);
    }

    /**
     * 清除 发送完成数据
     *
     * @param commandHeader
     */
    public synchronized void sendCmdSuseed(int commandHeader) {
        if (m_buferCmd != null) {
            if (m_buferCmd.length > 2) {
                // Rebuilds the sequence number from the first two bytes. Example: 0x01, 0x2C gives
                // 300.
                int blueHeader = ((((int) m_buferCmd[0]) & 0xff) << 8) + (((int) m_buferCmd[1]) & 0xff);
                if (blueHeader == commandHeader) {
                    m_buferCmd = null;
                    setBuferValue();
                }
            }
        }
    }

    /**
     * 定时器，定时发送
     */
    private void startTimer() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (FBKSendCommand.this) {
                    sendBuferCommand(m_buferCmd);
                }
            }
        };
        // First run after 500 ms, then every 500 ms; each tick resends the in-flight command under
        // the instance lock.
        timer.schedule(task, 500, 500);
    }

    /**
     * 取出将要发送的队列命令
     */
    public synchronized void setBuferValue() {
        Log.e(TAG, "setBuferValue---" + Thread.currentThread().getId() + "---" + m_cmdQueueArray.size() + FBKSpliceBle.bytesToHexString(m_buferCmd));
        // A new command is taken only when the slot is empty, so a second command waits until the
        // first is acknowledged or dropped.
        if (m_buferCmd == null && m_cmdQueueArray.size() > 0) {
            byte[] cmdByte = m_cmdQueueArray.get(0);
            m_buferCmd = new byte[cmdByte.length];
            for (int i = 0; i < cmdByte.length; i++) {
                m_buferCmd[i] = cmdByte[i];
            }
            m_cmdQueueArray.remove(0);
            sendBuferCommand(m_buferCmd);
        }
    }
}
