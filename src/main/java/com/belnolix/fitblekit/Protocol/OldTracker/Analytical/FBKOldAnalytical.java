/*
 * Decodes checksummed BLE packets from an older tracker into user info, per-minute steps, sleep,
 * heart rate, RR intervals, speed sessions and daily totals. receiveOldBleData checks each packet
 * and picks a branch by bagInfo. It acknowledges the packet through the callback, then either
 * decodes it at once or queues its payload until the last fragment of a multi-packet set arrives.
 * analyBigData then parses the joined bytes. Decoded records pile up in per-kind lists shared
 * across calls, until a transfer-complete packet (bagInfo 6) or receiveBleError calls
 * analyticalComplete, which sends copies of the non-empty lists in one map and then empties the
 * lists.
 */
package com.belnolix.fitblekit.Protocol.OldTracker.Analytical;

import android.util.Log;

import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaUserInfo;
import com.belnolix.fitblekit.Tools.FBKDateFormat;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FBKOldAnalytical
{
    private static final String TAG = FBKOldAnalytical.class.getSimpleName();

    /**
     * Receives ResultAck for each handled packet and ResultRecordData from analyticalComplete;
     * each call also passes this instance.
     */
    private FBKOldAnalyticalCallBack m_oldAnalyticalCallBack;


    ///需要多包传输的数据
    private List<byte[]> m_receiveQueueArray = new ArrayList<byte[]>();
    /**
     * These record lists persist across packets and across sets; only clearAnalyticalData empties
     * them, which analyticalComplete calls after handing copies to the callback.
     */
    private List<Map<String, Object>> stepsArray = new ArrayList<Map<String, Object>>();                             //每分钟步数
    private List<Map<String, Object>> sleepArray = new ArrayList<Map<String, Object>>();                             //睡眠数据
    private List<Map<String, Object>> heartRateArray = new ArrayList<Map<String, Object>>();                         //心率数据
    private List<Map<String, Object>> RRArray = new ArrayList<Map<String, Object>>();                         //RR数据
    private List<Map<String, Object>> speedArray = new ArrayList<Map<String, Object>>();                             //运动过程的速度上报
    private List<Map<String, Object>> everyDayArray = new ArrayList<Map<String, Object>>();                             //每天的步数
    /**
     * Number of fragments queued since the last first packet: a first packet sets it to 1, each
     * middle packet raises it, and the last packet compares it with the count it carries.
     */
    private int m_addNumber = 0;
    /**
     * bagInfo of the set whose fragments are currently queued.
     */
    private int m_queueBagInfo = 0;
    private byte[] m_recordByte = null;

    // init
    public FBKOldAnalytical(FBKOldAnalyticalCallBack oldAnalyticalCallBack)
    {
        // The callback is stored as given; every ACK and the final record map go through it, so a
        // null here makes the first acknowledged packet throw NullPointerException.
        m_oldAnalyticalCallBack = oldAnalyticalCallBack;
    }

    /**
     * 接收到的第一次数据
     *
     * @param bleData 数据体
     */
    public void receiveOldBleData(byte[] bleData)
    {
        Log.e(TAG, "^%%*(_HKLJLJ:JLLKHKLJGJGHJH");
        ////// -- 长数据包协议解决单包长度不够的问题, 即是多次连包发包, 最终拼成一个完整的数据包; 数据包长度 >= 3 ///////////
        /*
        |  包头(1byte)  |  序列号(包的个数)(1byte) |  数据包体(nbytes) | 校验位(1byte) |
        1.包头
        |  包类型(4bit)  |  数据包信息(4bit) |
        2.序列号(包的个数)/包类型
        3.数据包体
        4.校验
        */
        if (bleData.length > 2) {
            //数据校验
            int dataSerialL = bleData[(bleData.length - 1)] & 0xff;
            // The checksum is the low 8 bits of the sum of every byte except the last; adding
            // signed bytes and masking at each step still yields the sum mod 256. Example: packet
            // 10 20 30 (hex) sums to 0x30 over its first two bytes, so it passes because its last
            // byte is 0x30.
            int dataSerialR = 0;
            for (int i = 0; i < bleData.length - 1; i++) {
                dataSerialR = (dataSerialR + bleData[i]) & 0xff;
            }
            // A mismatch drops the packet with no ACK and no state change, so any queued fragments
            // stay queued.
            if (dataSerialL != (dataSerialR % 256)) {
                Log.e(TAG, "\u6570\u636e\u68c0\u9a8c\u5931\u8d25\uff01\uff01\uff01");
                return;
            }

            //包头
            int bagHead = bleData[0] & 0xff;
            // bagType and bagInfo come from two bit ranges of the header byte; only bagInfo picks
            // the branch below, while bagType is only logged and echoed back in ACKs.
            int bagType = FBKSpliceBle.getIntBit(bagHead, 4, 7);
            int bagInfo = FBKSpliceBle.getIntBit(bagHead, 0, 3);

            //序列号/报的个数
            int bagSerial = bleData[1] & 0xff;

            Log.e(TAG, "receiveOldBleData ***---" + FBKSpliceBle.bytesToHexString(bleData));
            Log.e(TAG, "receiveOldBleData ***---" + bagHead + "---" + bagType + "---" + bagInfo + "---" + bagSerial);

            //////// ------------ ///////////
            if (bagInfo == 1) {                                      //用户信息
                // Single-packet kinds acknowledge first, before any length check, so a short
                // packet is still ACKed even when nothing is decoded.
                m_oldAnalyticalCallBack.bleAnalyticalResult(bagType, bagInfo, FBKResultType.ResultAck, this);

                //解析byte[]数组里的体重、年龄、身高、步长、性别、步数目标，并打印出来
                if (bleData.length > 15) {
                    // Weight is a big-endian 16-bit value in tenths: bytes 02 BC give 700, i.e.
                    // 70.0 kg. The step goal is a 24-bit big-endian value from bytes 13 to 15.
                    double getWeight = (double) (((bleData[7] & 0xff) << 8) + (bleData[8] & 0xff)) / 10.0;       //体重kg
                    int getAge = bleData[9] & 0xff;           //年龄岁
                    int getHeight = bleData[10] & 0xff;        //身高cm
                    int getStepSize = bleData[11] & 0xff;          //步长cm
                    int getGender = bleData[12] & 0xff; //0-女;1-男
                    int getSteps = ((bleData[13] & 0xff) << 16) + ((bleData[14] & 0xff) << 8) + (bleData[15] & 0xff);  //步数目标


                    FBKParaUserInfo userInfo = new FBKParaUserInfo();
                    userInfo.setWeight(getWeight);
                    userInfo.setAge(getAge);
                    userInfo.setHeight(getHeight);
                    userInfo.setStepSize(getStepSize);
                    userInfo.setGender(getGender);
                    userInfo.setStepGoal(getSteps);
                    Log.e(TAG, "userInfo ***---" + getWeight + "--" + getAge + "--" + getHeight + "--" + getGender + "--" + getSteps);
                }
            } else if (bagInfo == 2)                                 //请求
            {   //手环请求Rtc
                m_oldAnalyticalCallBack.bleAnalyticalResult(bagType, bagInfo, FBKResultType.ResultAck, this);

                //解析手环请求的时间戳，并打印出来
                if (bleData.length > 4) {
                    // The RTC value is read from bytes 1 to 4, so byte 1 serves both as bagSerial
                    // and as the high byte of the timestamp. getNowTimeZoneSeconds is subtracted
                    // from the device seconds before formatting.
                    long timeSenconds = (((bleData[1] & 0xff) << 24) + ((bleData[2] & 0xff) << 16) + ((bleData[3] & 0xff) << 8) + (bleData[4] & 0xff)) - FBKDateFormat.getNowTimeZoneSeconds();
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeSenconds * 1000L));
                    Log.e(TAG, "\u624b\u73af\u65f6\u95f4\u4e3a:" + time);
                }
            } else if (bagInfo == 3)                                  //全天记录
            {
                m_oldAnalyticalCallBack.bleAnalyticalResult(bagType, bagInfo, FBKResultType.ResultAck, this);

                //进行数据处理
                if (bleData.length > 13) {
                    // Daily records hold a 32-bit big-endian timestamp in bytes 1 to 4, followed
                    // by three 24-bit big-endian counters for steps, distance and calories.
                    long everyDayTimeSenconds = (((bleData[1] & 0xff) << 24) + ((bleData[2] & 0xff) << 16) + ((bleData[3] & 0xff) << 8) + (bleData[4] & 0xff)) - FBKDateFormat.getNowTimeZoneSeconds();
                    String everyDayCreateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1000L * everyDayTimeSenconds));

                    //解析byte[]数组里的一天当前时间戳的步数、距离、热量，并打印出来
                    int everyDaySteps = ((bleData[5] & 0xff) << 16) + ((bleData[6] & 0xff) << 8) + (bleData[7] & 0xff);
                    // Distance is divided by 100000 to give km: bytes 00 27 10 give 10000, i.e.
                    // 0.1 km. Calories are in tenths, so 00 01 F4 gives 50.0 kcal.
                    double everyDayDistance = (double) (((bleData[8] & 0xff) << 16) + ((bleData[9] & 0xff) << 8) + (bleData[10] & 0xff)) / 100000.0;   //单位: km
                    double everyDayCalories = (double) (((bleData[11] & 0xff) << 16) + ((bleData[12] & 0xff) << 8) + (bleData[13] & 0xff)) / 10.0;    //单位：kcal

                    Map<String, Object> everyDayMap = new HashMap<String, Object>();
                    // Values are stored as strings, as in the other record maps.
                    everyDayMap.put("timeStamps", String.valueOf(everyDayTimeSenconds));
                    everyDayMap.put("createTime", everyDayCreateTime);
                    everyDayMap.put("steps", String.valueOf(everyDaySteps));
                    everyDayMap.put("calories", String.valueOf(everyDayCalories));
                    everyDayMap.put("distance", String.valueOf(everyDayDistance));
                    //打印过程
                    Log.e(TAG, "EVERY_DAY---" + Thread.currentThread().getId() + "----" + everyDayMap.toString());
                    // Each daily packet adds one map; a packet sent twice gives two entries.
                    everyDayArray.add(everyDayMap);
                }
            } else if (bagInfo == 4
                    || bagInfo == 5
                    || bagInfo == 9)                                 //大数据传输: 步数、睡眠、速度
            {
                //大数据多包发送一同合包, 解析
                byte[] batchBagData = new byte[bleData.length - 3];
                // The payload is the packet minus its header, serial and checksum bytes: a 20-byte
                // packet gives 17 payload bytes, and a 3-byte packet gives an empty one.
                for (int i = 2; i < bleData.length - 1; i++) {
                    batchBagData[i - 2] = bleData[i];
                }

                // Sets of kinds 4, 5 and 9 use serial 1 for the first packet, 2 for each middle
                // one and 3 for the last; any other serial value is ignored without an ACK.
                if (bagSerial == 1)   //长包数据头包数据包
                {
                    // Fragments left from a set that never got its last packet are parsed now,
                    // before the queue is cleared. They are parsed with the bagInfo of the set
                    // they came from.
                    if (m_receiveQueueArray.size() > 0) {
                        //求长数组的长度
                        int BigPkLength = 0;
                        // Joining copies the fragments in arrival order into one array whose
                        // length is the sum of their lengths.
                        for (int i = 0; i < m_receiveQueueArray.size(); i++) {
                            BigPkLength = BigPkLength + m_receiveQueueArray.get(i).length;
                        }
                        //合成长数组
                        byte[] BigBleData = new byte[BigPkLength];
                        int bigBagData = 0;
                        for (int i = 0; i < m_receiveQueueArray.size(); i++) {
                            byte[] valueBytes = m_receiveQueueArray.get(i);
                            for (int j = 0; j < valueBytes.length; j++) {
                                BigBleData[bigBagData] = valueBytes[j];
                                bigBagData++;
                            }
                        }
                        /*
                        * 处理之前数据
                        * */
                        analyBigData(BigBleData, m_queueBagInfo);
                    }
                    //先清空,再添加
                    m_receiveQueueArray.clear();
                    // The new first packet's payload starts the queue, and m_queueBagInfo records
                    // its kind, so a later flush parses it correctly even if the next set is of
                    // another kind.
                    m_receiveQueueArray.add(batchBagData);
                    m_queueBagInfo = bagInfo;
                    // m_addNumber restarts here, so it counts fragments since this first packet.
                    m_addNumber = 1;
                } else if (bagSerial == 2)  //长包数据中间包数据包
                {
                    // Middle packets only append; they are not ACKed, and their kind is not
                    // checked against m_queueBagInfo.
                    m_receiveQueueArray.add(batchBagData);
                    m_addNumber++;
                } else if (bagSerial == 3)    //长包数据最后包包数据
                {
                    // Only the last packet of a set is ACKed, and the ACK goes out whether or not
                    // the count matches.
                    m_oldAnalyticalCallBack.bleAnalyticalResult(bagType, bagInfo, FBKResultType.ResultAck, this);

                    // The last packet's own payload is not queued; its first payload byte is the
                    // number of fragments the device sent before it. Example: a first packet plus
                    // two middles make m_addNumber 3, so byte 2 must be 3 for the set to be
                    // parsed.
                    int serialNum = bleData[2] & 0xff;
                    //数据包的序列号与添加的数据包(分包)的个数相等
                    if (m_addNumber == serialNum) {
                        //求长数组的长度
                        int BigPkLength = 0;
                        for (int i = 0; i < m_receiveQueueArray.size(); i++) {
                            BigPkLength = BigPkLength + m_receiveQueueArray.get(i).length;
                        }
                        //合成长数组
                        byte[] BigBleData = new byte[BigPkLength];
                        int bigBagData = 0;
                        for (int i = 0; i < m_receiveQueueArray.size(); i++) {
                            byte[] valueBytes = m_receiveQueueArray.get(i);
                            for (int j = 0; j < valueBytes.length; j++) {
                                BigBleData[bigBagData] = valueBytes[j];
                                bigBagData++;
                            }
                        }
                        // A complete set is parsed with the last packet's bagInfo. The queue and
                        // counter are then reset, so the next first packet finds nothing to flush.
                        analyBigData(BigBleData, bagInfo);
                        m_addNumber = 0;
                        m_receiveQueueArray.clear();
                    } else {
                        // On a count mismatch the whole set is discarded without parsing.
                        m_addNumber = 0;
                        m_receiveQueueArray.clear();
                    }
                }
            }
            else if (bagInfo == 8 || bagInfo == 12)                              //大数据传输: 心率、RR
            {
                //大数据多包发送一同合包, 解析
                byte[] batchBagData = new byte[bleData.length - 3];
                for (int i = 2; i < bleData.length - 1; i++) {
                    batchBagData[i - 2] = bleData[i];
                }

                // Heart-rate and RR sets use serial 1 for the first packet, 2 to 4 for middle ones
                // and 5 for the last, unlike the 1/2/3 scheme above; the flush of leftover
                // fragments, the queueing and the count check otherwise work the same way.
                if (bagSerial == 1)   //长包数据头包数据包
                {
                    if (m_receiveQueueArray.size() > 0) {
                        //求长数组的长度
                        int BigPkLength = 0;
                        for (int i = 0; i < m_receiveQueueArray.size(); i++) {
                            BigPkLength = BigPkLength + m_receiveQueueArray.get(i).length;
                        }
                        //合成长数组
                        byte[] BigBleData = new byte[BigPkLength];
                        int bigBagData = 0;
                        for (int i = 0; i < m_receiveQueueArray.size(); i++) {
                            byte[] valueBytes = m_receiveQueueArray.get(i);
                            for (int j = 0; j < valueBytes.length; j++) {
                                BigBleData[bigBagData] = valueBytes[j];
                                bigBagData++;
                            }
                        }
                        /*
                         * 处理之前数据
                         * */
                        analyBigData(BigBleData, m_queueBagInfo);
                    }

                    //先清空,再添加
                    m_receiveQueueArray.clear();
                    m_receiveQueueArray.add(batchBagData);
                    m_queueBagInfo = bagInfo;
                    m_addNumber = 1;
                } else if (bagSerial == 2 || bagSerial == 3 || bagSerial == 4) {
                    m_receiveQueueArray.add(batchBagData);
                    m_addNumber++;
                } else if (bagSerial == 5)    //长包数据最后包包数据
                {
                    m_oldAnalyticalCallBack.bleAnalyticalResult(bagType, bagInfo, FBKResultType.ResultAck, this);

                    // As above, byte 2 of the last packet must equal the number of queued
                    // fragments: a first packet and three middles give 4.
                    int serialNum = bleData[2] & 0xff;
                    //数据包的序列号与添加的数据包(分包)的个数相等
                    if (m_addNumber == serialNum) {
                        //求长数组的长度
                        int BigPkLength = 0;
                        for (int i = 0; i < m_receiveQueueArray.size(); i++) {
                            BigPkLength = BigPkLength + m_receiveQueueArray.get(i).length;
                        }
                        //合成长数组
                        byte[] BigBleData = new byte[BigPkLength];
                        int bigBagData = 0;
                        for (int i = 0; i < m_receiveQueueArray.size(); i++) {
                            byte[] valueBytes = m_receiveQueueArray.get(i);
                            for (int j = 0; j < valueBytes.length; j++) {
                                BigBleData[bigBagData] = valueBytes[j];
                                bigBagData++;
                            }
                        }
                        analyBigData(BigBleData, bagInfo);
                        m_addNumber = 0;
                        m_receiveQueueArray.clear();
                    } else {
                        m_addNumber = 0;
                        m_receiveQueueArray.clear();
                    }
                }
            }
            else if (bagInfo == 10)                                 //计时
            {
                // Timing packets carry big-endian start and end timestamps at bytes 2 to 5 and 6
                // to 9, each shifted by getNowTimeZoneSeconds before formatting.
                m_oldAnalyticalCallBack.bleAnalyticalResult(bagType, bagInfo, FBKResultType.ResultAck, this);

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                if (bleData.length > 9) {
                    //运动开始时间戳
                    long startSenconds = (((bleData[2] & 0xff) << 24) + ((bleData[3] & 0xff) << 16) + ((bleData[4] & 0xff) << 8) + (bleData[5] & 0xff)) - FBKDateFormat.getNowTimeZoneSeconds();
                    String startTime = format.format(new Date(startSenconds * 1000L));

                    //运动结束时间戳
                    long endSenconds = (((bleData[6] & 0xff) << 24) + ((bleData[7] & 0xff) << 16) + ((bleData[8] & 0xff) << 8) + (bleData[9] & 0xff)) - FBKDateFormat.getNowTimeZoneSeconds();
                    String endTime = format.format(new Date(endSenconds * 1000L));
                }
            } else if (bagInfo == 7)
            {
                m_oldAnalyticalCallBack.bleAnalyticalResult(bagType, bagInfo, FBKResultType.ResultAck, this);

                //读取各数据字段, 暂未使用
                if (bleData.length > 14) {
                    int value1 = bleData[1] & 0xff;
                    int value2 = bleData[2] & 0xff;
                    int value3 = bleData[3] & 0xff;
                    int value4 = bleData[4] & 0xff;
                    int value5 = bleData[5] & 0xff;
                    int value6 = bleData[6] & 0xff;
                    int value7 = bleData[7] & 0xff;
                    int value8 = bleData[8] & 0xff;
                    int value9 = bleData[9] & 0xff;
                    // Bytes 10 and 11 form a big-endian 16-bit value divided by 1000: 03 E8 gives
                    // 1.0.
                    double value10 = (double) (((bleData[10] & 0xff) << 8) + (bleData[11] & 0xff)) / 1000.0;
                    int value11 = bleData[12] & 0xff;
                    int value12 = bleData[13] & 0xff;
                    int value13 = bleData[14] & 0xff;
                }
            } else if (bagInfo == 6)                                 //记录传输完成
            {
                // The transfer-complete packet is ACKed and then flushes every record list to the
                // callback; fragments still queued are neither parsed nor cleared here.
                m_oldAnalyticalCallBack.bleAnalyticalResult(bagType, bagInfo, FBKResultType.ResultAck, this);
                analyticalComplete();
            }
        }
    }

    /**
     * 接收蓝牙错误
     */
    public void receiveBleError() {
        // A BLE error delivers whatever records were gathered so far, the same way as a normal
        // completion.
        analyticalComplete();
    }

    public void analyticalComplete() {

        // Only the fragment counter is reset here; the fragment queue and m_queueBagInfo keep
        // their contents.
        m_addNumber = 0;
        Map<String, Object> baseMap = new HashMap<String, Object>();

        // Each kind is added only when it has records, so the map lacks keys for empty kinds and
        // may be empty; it is still sent.
        if (stepsArray.size() > 0) {
            // Copies are taken before clearAnalyticalData runs, so clearing the lists afterwards
            // does not empty the lists already handed to the callback.
            List<Map<String, Object>> oldStepsArray = deepCopy(stepsArray);
            baseMap.put("stepsRecord", oldStepsArray);
        }

        if (sleepArray.size() > 0) {
            List<Map<String, Object>> oldSleepArray = deepCopy(sleepArray);
            baseMap.put("sleepRecord", oldSleepArray);
        }

        if (heartRateArray.size() > 0) {
            List<Map<String, Object>> oldHeartRateArray = deepCopy(heartRateArray);
            baseMap.put("heartRateRecord", oldHeartRateArray);
        }

        if (RRArray.size() > 0) {
            List<Map<String, Object>> oldRRArray = deepCopy(RRArray);
            baseMap.put("RRIntervalData", oldRRArray);
        }

        if (speedArray.size() > 0) {
            List<Map<String, Object>> oldSpeedArray = deepCopy(speedArray);
            baseMap.put("speedRecord", oldSpeedArray);
        }

        if (everyDayArray.size() > 0) {
            List<Map<String, Object>> oldEverydayArray = deepCopy(everyDayArray);
            baseMap.put("everyDayRecord", oldEverydayArray);
        }

        // The map takes the place that bagType holds in ACK calls, and 0 the place of bagInfo,
        // with ResultRecordData marking it as the full record set.
        m_oldAnalyticalCallBack.bleAnalyticalResult(baseMap, 0, FBKResultType.ResultRecordData , this);

        /*----------------- 同步完成, 数组清零 -----------------*/
        clearAnalyticalData();
    }

    /**
     * Empties the six record lists; the fragment queue, m_addNumber and m_queueBagInfo are not
     * touched.
     */
    public void clearAnalyticalData() {
        stepsArray.clear();
        sleepArray.clear();
        heartRateArray.clear();
        speedArray.clear();
        everyDayArray.clear();
        RRArray.clear();
    }



    /*
     *  function: 完成对长包数据的解析
     * */
    public void analyBigData(byte[] bigBagData, int bagInfo)
    {
        if (bigBagData != m_recordByte) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (bagInfo == 4)//每一分钟步数、热量
            {
                // Steps buffer: a 4-byte timestamp, then one (steps, calories) byte pair per
                // minute. The inner loop consumes all remaining pairs, so the whole buffer shares
                // the first timestamp and the outer loop runs once. Example: 10 bytes give 3
                // records at T, T+60 and T+120; an odd trailing byte is skipped.
                int index = 0;
                while (index + 3 < bigBagData.length) {
                    //解析byte[]数组判断读取到的发送时间戳
                    long stepsTimeSenconds = (((bigBagData[index + 0] & 0xff) << 24) + ((bigBagData[index + 1] & 0xff) << 16) + ((bigBagData[index + 2] & 0xff) << 8) + (bigBagData[index + 3] & 0xff)) - FBKDateFormat.getNowTimeZoneSeconds();
                    int byteLength = bigBagData.length - 4;
                    index = index + 4;
                    for (int i = 0; i < byteLength / 2 && index + 1 < bigBagData.length; i++) {
                        int steps = bigBagData[index + 0] & 0xff;     //步数
                        int calories = bigBagData[index + 1] & 0xff;   //热量卡路里

                        // The time is formatted before the timestamp advances, so each record
                        // shows its own minute.
                        String stepsTime = format.format(new Date(stepsTimeSenconds * 1000L));

                        Map<String, Object> stepsMap = new HashMap<String, Object>();
                        stepsMap.put("timeStamps", String.valueOf(stepsTimeSenconds));
                        stepsMap.put("createTime", stepsTime);
                        stepsMap.put("steps", String.valueOf(steps));
                        stepsMap.put("calories", String.valueOf(calories));
                        stepsArray.add(stepsMap);
                        stepsTimeSenconds = stepsTimeSenconds + 60;
                        index = index + 2;

                        Log.e(TAG, "STEPS_ONE_MINUTE---" + Thread.currentThread().getId() + "----" + stepsMap.toString());
                    }
                }
            } else if (bagInfo == 5)     //每5分钟睡眠判断显示
            {
                // Sleep buffer: a timestamp, then one movement-count byte per 5 minutes. 7 bytes
                // give 3 records at T, T+300 and T+600; as with steps, one timestamp covers the
                // whole buffer.
                int index = 0;
                while (index + 3 < bigBagData.length) {
                    //解析byte[]数组判断读取到的发送时间戳
                    long sleepTimeSenconds = (((bigBagData[index + 0] & 0xff) << 24) + ((bigBagData[index + 1] & 0xff) << 16) + ((bigBagData[index + 2] & 0xff) << 8) + (bigBagData[index + 3] & 0xff)) - FBKDateFormat.getNowTimeZoneSeconds();
                    int byteLength = bigBagData.length - 4;
                    index = index + 4;
                    for (int i = 0; i < byteLength && index < bigBagData.length; i++) {
                        int moveCounts = bigBagData[index] & 0xff;     //运动次数

                        String sleepTime = format.format(new Date(sleepTimeSenconds * 1000L));

                        Map<String, Object> sleepMap = new HashMap<String, Object>();
                        sleepMap.put("timeStamps", String.valueOf(sleepTimeSenconds));
                        sleepMap.put("createTime", sleepTime);
                        sleepMap.put("moveCounts", String.valueOf(moveCounts));
                        sleepArray.add(sleepMap);

                        Log.e(TAG, "SLEEP---" + Thread.currentThread().getId() + "----" + sleepMap.toString());
                        sleepTimeSenconds = sleepTimeSenconds + 300;
                        index = index + 1;
                    }
                }
            } else if (bagInfo == 8)//每2秒心率显示
            {
                // Heart-rate buffer: a timestamp, then one byte per reading, 2 seconds apart. For
                // example, bytes 48 4A (hex) after T give 72 at T and 74 at T+2.
                int index = 0;
                while (index + 3 < bigBagData.length) {
                    //解析byte[]数组判断读取到的发送时间戳
                    long hrTimeSenconds = (((bigBagData[index + 0] & 0xff) << 24) + ((bigBagData[index + 1] & 0xff) << 16) + ((bigBagData[index + 2] & 0xff) << 8) + (bigBagData[index + 3] & 0xff)) - FBKDateFormat.getNowTimeZoneSeconds();
                    int byteLength = bigBagData.length - 4;
                    index = index + 4;
                    for (int i = 0; i < byteLength && index < bigBagData.length; i++) {
                        int hrNum = bigBagData[index] & 0xff;

                        String heartRateTime = format.format(new Date(hrTimeSenconds * 1000L));

                        Map<String, Object> hrMap = new HashMap<String, Object>();
                        hrMap.put("timeStamps", String.valueOf(hrTimeSenconds));
                        hrMap.put("createTime", heartRateTime);
                        hrMap.put("heartRateNum", String.valueOf(hrNum));
                        heartRateArray.add(hrMap);

                        Log.e(TAG, "HR_TWO_SECONDS---" + Thread.currentThread().getId() + "----" + hrMap.toString());
                        hrTimeSenconds = hrTimeSenconds + 2;
                        index = index + 1;
                    }
                }
            } else if (bagInfo == 12)//RR间期
            {
                // RR buffer: a timestamp, then big-endian 16-bit intervals, all gathered into one
                // list in a single map rather than one map per value. Only even values of i read,
                // so 4 bytes after the timestamp give two intervals, and an odd trailing byte is
                // skipped.
                int index = 0;
                while (index + 3 < bigBagData.length) {
                    //解析byte[]数组判断读取到的发送时间戳
                    long rrIntervalSenconds = (((bigBagData[index + 0] & 0xff) << 24) + ((bigBagData[index + 1] & 0xff) << 16) + ((bigBagData[index + 2] & 0xff) << 8) + (bigBagData[index + 3] & 0xff)) - FBKDateFormat.getNowTimeZoneSeconds();

                    String intervalTime = format.format(new Date(rrIntervalSenconds * 1000L));
                    Map<String, Object> rrIntervalMap = new HashMap<String, Object>();
                    rrIntervalMap.put("timeStamps", String.valueOf(rrIntervalSenconds));
                    rrIntervalMap.put("intervalTime", intervalTime);

                    List<String> tempRRIntervalArray = new ArrayList<String>();

                    int byteLength = bigBagData.length - 4;
                    index = index + 4;
                    for (int i = 0; i < byteLength; i++) {
                        if (i % 2 == 0 && index + 1 < bigBagData.length) {
                            //高字节在前, 低字节在后
                            String hrNum = String.valueOf(((bigBagData[index + 0] & 0xff) << 8) + (bigBagData[index + 1] & 0xff));
                            index = index + 2;
                            tempRRIntervalArray.add(hrNum);
                        }
                    }

                    rrIntervalMap.put("RRInterval", tempRRIntervalArray);
                    RRArray.add(rrIntervalMap);
                }
            } else if (bagInfo == 9) {
                // Speed sessions need at least 22 bytes; shorter buffers add nothing, bytes past
                // 22 are ignored, and each buffer gives at most one map.
                if (bigBagData.length >= 22) {
                    //参数1-解析byte[]数组判断读取到的发送时间戳
                    long startSenconds = (((bigBagData[0] & 0xff) << 24) + ((bigBagData[1] & 0xff) << 16) + ((bigBagData[2] & 0xff) << 8) + (bigBagData[3] & 0xff)) - FBKDateFormat.getNowTimeZoneSeconds();
                    String startTime = format.format(new Date(startSenconds * 1000L));

                    //参数2-解析byte[]数组判断读取到的发送时间戳
                    long endSenconds = (((bigBagData[4] & 0xff) << 24) + ((bigBagData[5] & 0xff) << 16) + ((bigBagData[6] & 0xff) << 8) + (bigBagData[7] & 0xff)) - FBKDateFormat.getNowTimeZoneSeconds();
                    String endTime = format.format(new Date(endSenconds * 1000L));

                    //参数3-最大步频
                    int maxCadence = bigBagData[8] & 0xff;

                    //参数4-平均步频
                    int avgCadence = bigBagData[9] & 0xff;

                    //参数5-最大速度
                    double maxSpeed = ((bigBagData[10] & 0xff) << 8) + (bigBagData[11] & 0xff);   //单位千米/时
                    // Speeds are in tenths of km/h: 01 2C gives 300, i.e. 30.0 km/h.
                    maxSpeed = maxSpeed / 10;

                    //参数6-平均速度
                    double avgSpeed = ((bigBagData[12] & 0xff) << 8) + (bigBagData[13] & 0xff);   //单位千米/时
                    avgSpeed = avgSpeed / 10;

                    //参数7-车轮数量
                    long wheelsNumber = ((bigBagData[14] & 0xff) << 24) + ((bigBagData[15] & 0xff) << 16) + ((bigBagData[16] & 0xff) << 8) + (bigBagData[17] & 0xff);

                    //参数8-脚板数量
                    long pedalsNumber = ((bigBagData[18] & 0xff) << 24) + ((bigBagData[19] & 0xff) << 16) + ((bigBagData[20] & 0xff) << 8) + (bigBagData[21] & 0xff);

                    // Unlike the other kinds, this map has no timeStamps key, only the formatted
                    // start and end times.
                    Map<String, Object> everyOneSpeedMap = new HashMap<String, Object>();
                    everyOneSpeedMap.put("startTime", startTime);
                    everyOneSpeedMap.put("endTime", endTime);
                    everyOneSpeedMap.put("maxCadence", String.valueOf(maxCadence));
                    everyOneSpeedMap.put("avgCadence", String.valueOf(avgCadence));
                    everyOneSpeedMap.put("maxSpeed", String.valueOf(maxSpeed));
                    everyOneSpeedMap.put("avgSpeed", String.valueOf(avgSpeed));
                    everyOneSpeedMap.put("wheelsNumber", String.valueOf(wheelsNumber));
                    everyOneSpeedMap.put("pedalsNumber", String.valueOf(pedalsNumber));

                    speedArray.add(everyOneSpeedMap);
                }
            }
        }
    }

    /*
     *  function: 复制列表, 元素仍为原来的引用
     * */
    public List<Map<String, Object>> deepCopy(List<Map<String, Object>> array) {
        // Only the list is new; the maps in it are the same objects. That is enough for
        // analyticalComplete because it clears the lists, never the maps.
        List<Map<String, Object>> tempArray = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < array.size(); i++) {
            tempArray.add(array.get(i));
        }
        return tempArray;
    }
}
