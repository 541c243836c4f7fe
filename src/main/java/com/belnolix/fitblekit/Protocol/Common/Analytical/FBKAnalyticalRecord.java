/*
 * Turns raw byte packets into lists of string-valued maps and hands them to a caller-supplied
 * callback. Byte 0 of each packet is a type code: analyticalRecord picks a decoder from it,
 * decodes one or more records per packet and appends them to per-type buffer fields; a 0xFF packet
 * makes analyticalComplete gather every non-empty buffer into one map, report it and clear all
 * buffers. analyticalFitFile works the same way for FIT file names and data chunks, joining the
 * chunks only when its own 0xFF packet arrives. analyticalWeightData keeps no state and reports
 * each weight record as soon as it is decoded. Because buffers persist between calls, the packets
 * of one transfer must reach the same instance in order and end with the 0xFF packet.
 */
package com.belnolix.fitblekit.Protocol.Common.Analytical;

import android.util.Log;

import com.belnolix.fitblekit.Tools.FBKDateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//解析健身数据记录

public class FBKAnalyticalRecord {

    /**
     * Log tag is the class's simple name; every decoded record is logged at error level under it.
     */
    private static final String TAG = FBKAnalyticalRecord.class.getSimpleName();

    /**
     * The callback must be non-null, because analyticalComplete, the FIT end packet and
     * analyticalWeightData all call it without a check.
     */
    public FBKAnalyticalRecord(FBKAnalyticalRecordCallBack analyticalRecordCallBack) {
        m_analyticalRecordCallBack = analyticalRecordCallBack;
    }

    /**
     * analyticalRecord receives either the combined map of lists from analyticalComplete or a
     * single weight map from analyticalWeightData, which is why its parameter is typed Object;
     * every method also gets the parser instance that produced the result.
     */
    public interface FBKAnalyticalRecordCallBack {
        //解析结果返回，返回结果的为Map，里面为多个数组，数组记录了多种类型的数据
        void analyticalRecord(Object recordMap, FBKAnalyticalRecord fbkAnalyticalRecord);
        /**
         * Called on a FIT end packet with a copy of the buffered name entries; each entry holds
         * nameLength, fileByte and fileName as strings.
         */
        void fitFileList(List<Map<String, Object>> recordArray, FBKAnalyticalRecord fbkAnalyticalRecord);
        /**
         * Called on a FIT end packet with all buffered FIT data chunks joined in arrival order.
         */
        void fitFileData(byte[] byteArray, FBKAnalyticalRecord fbkAnalyticalRecord);
    }

    /**
     * Set once by the constructor and used by every method that reports results.
     */
    private FBKAnalyticalRecordCallBack m_analyticalRecordCallBack;

    /**
     * Type codes matched against byte 0 of each packet in analyticalRecord; 0xFF ends a transfer
     * and triggers analyticalComplete. Only this first code is final, but no code in this class
     * reassigns any of them.
     */
    private final int FBKRECORD_STEPS_ONE_MINUTE = 0x01;        //一分钟计录里面包含步数、卡路里
    private int FBKRECORD_HR_TEN_MINUTE = 0x02;                 //十分钟数据里面包含心率
    private int FBKRECORD_BIKE = 0x03;                          //单车
    private int FBKRECORD_TRAIN = 0x04;                         //跑步机
    private int FBKRECORD_SLEEP = 0x05;                         //睡眠
    private int FBKRECORD_EVERYDAY = 0x06;                      //每天记录
    private int FBKRECORD_HR_FIVE_SECONDS = 0x07;               //5秒数据里面包含心率
    private int FBKRECORD_HR_TWO_SECONDS = 0x08;                //2秒数据里面包含心率
    private int FBKRECORD_STEPS_FIFTEEN_MINUTE = 0x09;          //15分钟计录里面包含步数
    private int FBKRECORD_KETTLEBELL = 0x0A;                    //壶铃记录
    private int FBKRECORD_BOXING = 0x0B;                        //拳击记录
    private int FBKRECORD_DATA_OVER = 0xFF;                     //数据结束标志

    /**
     * Per-type buffers that grow across calls to analyticalRecord and are emptied only by
     * clearAnalyticalData, which analyticalComplete calls after reporting. Map values are strings,
     * except the kettlebell sportList, which is a list of maps.
     */
    private List<Map<String, Object> > steps1MinArray =  new ArrayList<>();    //1分钟
    private List<Map<String, Object> > hr10MinArray =  new ArrayList<>();    //10分钟
    private List<Map<String, Object> > speedArray =  new ArrayList<>();      //速度
    private List<Map<String, Object> > trainArray =  new ArrayList<>();      //跑步
    private List<Map<String, Object> > sleepArray =  new ArrayList<>();      //睡眠
    private List<Map<String, Object> > everyDayArray =  new ArrayList<>();   //每天
    private List<Map<String, Object> > hr5SArray =  new ArrayList<>();      //5秒
    private List<Map<String, Object> > hr2SArray =  new ArrayList<>();       //2秒
    private List<Map<String, Object> > steps15MinArray =  new ArrayList<>();   //15分钟
    private List<Map<String, Object> > kettleBellArray =  new ArrayList<>();     //壶铃
    private List<Map<String, Object> > boxingArray =  new ArrayList<>();          //拳击
    /**
     * FIT name entries buffered by analyticalFitFile until its 0xFF packet reports and clears
     * them.
     */
    private List<Map<String, Object> > fitNameArray =  new ArrayList<>();          //FIT名
    /**
     * FIT data chunks in arrival order; the 0xFF packet joins them into one array.
     */
    private List<byte[]> fitDataArray =  new ArrayList<>();          //FIT数据

    //数据接收完成，把所有记录打包成一个Map返回
    public void analyticalComplete(){
        // A key is added only for a non-empty buffer, so an end packet that follows no records
        // reports an empty map; consumers must read a missing key as no records of that kind.
        Map<String, Object >  recordMap =  new HashMap<>();

        if (steps1MinArray.size() > 0) {
            // Each list is copied before clearAnalyticalData runs below; handing over the field
            // itself would give the caller a list that the clear then empties.
            recordMap.put("steps1MinRecord", deepCopy(steps1MinArray));
        }
        if (hr10MinArray.size() > 0) {
            recordMap.put("hr10MinRecord", deepCopy(hr10MinArray));
        }
        if (speedArray.size() > 0) {
            recordMap.put("speedRecord", deepCopy(speedArray));
        }
        if (trainArray.size() > 0) {
            recordMap.put("trainRecord", deepCopy(trainArray));
        }
        if (sleepArray.size() > 0) {
            recordMap.put("sleepRecord", deepCopy(sleepArray));
        }
        if (everyDayArray.size() > 0) {
            recordMap.put("everyDayRecord", deepCopy(everyDayArray));
        }
        if (hr5SArray.size() > 0) {
            recordMap.put("hr5SRecord", deepCopy(hr5SArray));
        }
        if (hr2SArray.size() > 0) {
            recordMap.put("hr2SRecord", deepCopy(hr2SArray));
        }
        if (steps15MinArray.size() > 0) {
            recordMap.put("steps15MinRecord", deepCopy(steps15MinArray));
        }
        if (kettleBellArray.size() > 0) {
            recordMap.put("kettleBellRecord", deepCopy(kettleBellArray));
        }
        if (boxingArray.size() > 0) {
            recordMap.put("boxingRecord", deepCopy(boxingArray));
        }

        // The report runs first and the clear second, so if the callback feeds more packets to
        // this instance, whatever they buffer is wiped by the clear that follows.
        m_analyticalRecordCallBack.analyticalRecord(recordMap, this);
        // This also drops any buffered FIT names and chunks, since clearAnalyticalData empties
        // every buffer.
        clearAnalyticalData();
    }

    //解析FIT文件数据
    public void analyticalFitFile(byte[] recordArray){

        // Byte 0 is the packet type: 0x01 is a file-name entry, 0x02 a data chunk and 0xFF the
        // end. An empty array or any other type is ignored.
        if (recordArray.length > 0) {
            int typeValue = recordArray[0 - 0] & 0xFF;
            if (typeValue == 0x01) {
                // Name packet: byte 1 is the name length, bytes 2..5 a big-endian size and bytes 6
                // onward the name. The minimum of 6 covers the header before the name length is
                // known.
                if ((recordArray.length - 0) >= 6) {
                    int nameLength = (recordArray[1 - 0] & 0xFF);  //名字的长度
                    // Drops the packet if it is shorter than the header plus the declared name;
                    // for example, nameLength 10 needs at least 16 bytes.
                    if (recordArray.length < 6 + nameLength) {
                        return;
                    }
                    // Joins bytes 2..5 with the most significant byte first, so bytes 00 00 01 00
                    // give 256.
                    long fileByte = ((recordArray[2 - 0] & 0xFF) << 24) + ((recordArray[3 - 0] & 0xFF) << 16) + ((recordArray[4 - 0] & 0xFF) << 8) + (recordArray[5 - 0] & 0xFF);
                    //名字
                    byte[] fileNameByte = new byte[nameLength];
                    for (int i = 0; i < nameLength; i++) {
                        fileNameByte[i] = recordArray[6 + i];
                    }
                    // No charset is passed, so the name is decoded with the platform default
                    // charset.
                    String fileNameStr = new String(fileNameByte);
                    int backIndex =  2 + 3 + nameLength;

                    Map<String, Object >  fitNameMap = new HashMap<>();
                    // Values are stored as strings, like the record maps.
                    fitNameMap.put("nameLength", String.valueOf(nameLength));
                    fitNameMap.put("fileByte", String.valueOf(fileByte));
                    fitNameMap.put("fileName", fileNameStr);

                    Log.e(TAG, "FITNAME---" + Thread.currentThread().getId() + "----" + fitNameMap.toString());
                    fitNameArray.add(fitNameMap);
                }
            }else if (typeValue == 0x02) {
                //FIT数据
                if ((recordArray.length - 0) >= 2) {
                    int nameLength = (recordArray[1 - 0] & 0xFF);
                    if (recordArray.length < 2 + nameLength) {
                        return;
                    }
                    byte[] fileByte = new byte[nameLength];
                    for (int i = 0; i < nameLength; i++) {
                        fileByte[i] = recordArray[2 + i];
                    }
                    int backIndex =  1 + nameLength;

                    Log.e(TAG, "FITDATA---" + Thread.currentThread().getId() + "----" + fileByte.toString());
                    fitDataArray.add(fileByte);
                }
            }else if (typeValue == 0xFF) {
                //结束
                if (fitNameArray.size() > 0){
                    m_analyticalRecordCallBack.fitFileList(deepCopy(fitNameArray), this);
                    // Names are cleared here on their own because clearAnalyticalData below runs
                    // only when data chunks exist.
                    fitNameArray.clear();
                }

                if (fitDataArray.size() > 0){
                    // A first pass adds up the chunk lengths to size the result, and a second pass
                    // copies the chunks in order. For example, chunks of 3 and 5 bytes give an
                    // 8-byte array with the second chunk starting at index 3.
                    int allByteLength = 0;
                    for (int i = 0; i < fitDataArray.size(); i++){
                        byte[] byteArray = fitDataArray.get(i);
                        allByteLength = allByteLength + byteArray.length;
                    }
                    //合并数据
                    byte[] allByte = new byte[allByteLength];
                    int index = 0;
                    for (int i = 0; i < fitDataArray.size(); i++){
                        byte[] byteArray = fitDataArray.get(i);
                        for (int j = 0; j < byteArray.length; j++){
                            allByte[index] = byteArray[j];
                            index++;
                        }
                    }

                    Log.e(TAG, "FIT_OVER---" + Thread.currentThread().getId() + "----");
                    m_analyticalRecordCallBack.fitFileData(allByte, this);
                    // This clears the step, heart-rate and every other record buffer too, not just
                    // the FIT data.
                    clearAnalyticalData();
                }
            }

        }
    }

    //解析数据，每收到一次数据，调用次方法
    public void analyticalRecord(byte[]recordArray){

        // An empty packet is ignored; otherwise byte 0 selects the decoder, and a type matching no
        // branch is ignored.
        if (recordArray.length > 0) {
            int typeValue = recordArray[0 - 0] & 0xFF;

            // One formatter per call turns the shifted timestamps into createTime, startTime and
            // endTime strings in the formatter's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (typeValue == FBKRECORD_STEPS_ONE_MINUTE) { //一分钟数据
                //记录长度，时间戳，步数，卡路里
                for (int i = 0 ; i < recordArray.length - 1; ){

                    // Blocks repeat through the packet. At block offset i, byte i+1 gives the byte
                    // count of step/calorie pairs, bytes i+2..i+5 the big-endian start time, and
                    // the pairs start at i+6.
                    int recordLength = (recordArray[1 + i- 0] & 0xFF);  //记录数据的长度，用于计算记录的总条数
                    // Stops when fewer bytes remain than the block needs: 6 header bytes plus the
                    // pair bytes, with the count rounded down to an even number.
                    if ((recordArray.length - i) < (1 + 4 + 1 + recordLength / 2 * 2)) {
                        break;
                    }
                    // The four time bytes are combined big-endian and
                    // FBKDateFormat.getNowTimeZoneSeconds() is subtracted; every timestamp in this
                    // class gets the same shift.
                    long timeSystemp = ((recordArray[1 + 1+ i - 0] & 0xFF) << 24) + ((recordArray[2 + 1+ i - 0] & 0xFF) << 16) + ((recordArray[3 + 1+ i - 0] & 0xFF) << 8) + (recordArray[4 + 1+ i - 0] & 0xFF) - FBKDateFormat.getNowTimeZoneSeconds();
                    // Each pair covers one minute, and later pairs are stamped 60 s apart from the
                    // block's start time.
                    long recordNum = recordLength / 2;
                    int backIndex = 0;

                    for (int j = 0 ; j < recordNum; j++){
                        backIndex =  2 * j;
                        // Steps and calories are one unsigned byte each, so each ranges from 0 to
                        // 255 per minute.
                        int stepsNum = (recordArray[1 + 4 + 1+ backIndex + i - 0] & 0xFF);      //步数
                        int calories = (recordArray[1 + 4 + 1 + 1+ backIndex+ i - 0] & 0xFF);   //卡路里
                        // Multiplied by 1000 because Date takes milliseconds.
                        String createTime = simpleDateFormat.format(new Date(timeSystemp*1000));

                        Map<String, Object >  recordMap =  new HashMap<>();
                        recordMap.put("timeStamps", String.valueOf(timeSystemp));
                        recordMap.put("createTime", createTime);
                        recordMap.put("steps", String.valueOf(stepsNum));
                        recordMap.put("calories", String.valueOf(calories));

                        Log.e(TAG, "STEPS_ONE_MINUTE---"+ Thread.currentThread().getId() + "----" + recordMap.toString());
                        steps1MinArray.add(recordMap);
                        timeSystemp =  timeSystemp + 60;
                    }

                    // Advances so the next block's count sits at i+1. With count 4 in a 10-byte
                    // packet, i goes from 0 to 9 and the loop ends, because 9 is not below length
                    // - 1.
                    i = i + 1 + 4 + (int) recordNum * 2;
                }

            }else if (typeValue == FBKRECORD_HR_TEN_MINUTE) {  //10分钟心率
                //记录长度，时间戳，心率
                for (int i = 0 ; i < recordArray.length - 1; ){

                    // Same block layout as the one-minute steps, but each sample is one heart-rate
                    // byte, so the count equals the number of samples.
                    int recordLength = (recordArray[1 + i- 0] & 0xFF);  //记录数据的长度，用于计算记录的总条数
                    if ((recordArray.length - i) < (1 + 4 + 1 + recordLength)) {
                        break;
                    }
                    long timeSystemp = ((recordArray[1 + 1+ i - 0] & 0xFF) << 24) + ((recordArray[2 + 1+ i - 0] & 0xFF) << 16) + ((recordArray[3 + 1+ i - 0] & 0xFF) << 8) + (recordArray[4 + 1+ i - 0] & 0xFF) - FBKDateFormat.getNowTimeZoneSeconds();
                    long recordNum = recordLength;
                    int backIndex = 0;

                    for (int j = 0 ; j < recordNum; j++){
                        backIndex =  j;
                        int heartRateNum = (recordArray[1 + 4 + 1 + backIndex + i - 0] & 0xFF);      //心率
                        String createTime = simpleDateFormat.format(new Date(timeSystemp*1000));

                        Map<String, Object >  recordMap =  new HashMap<>();
                        recordMap.put("timeStamps", String.valueOf(timeSystemp));
                        recordMap.put("createTime", createTime);
                        recordMap.put("heartRateNum", String.valueOf(heartRateNum));
                        hr10MinArray.add(recordMap);

                        Log.e(TAG, "HR_TEN_MINUTE---"+ Thread.currentThread().getId() + "----" + recordMap.toString());
                        // Samples are 600 s apart, so three samples starting at time T are stamped
                        // T, T+600 and T+1200.
                        timeSystemp =  timeSystemp + 600;
                    }

                    // Skips the 5 header bytes after i plus the samples, which leaves i on the
                    // block's last byte.
                    i = i + 1 + 4 + recordLength;
                }

            }else if (typeValue == FBKRECORD_BIKE) {  //单车
                //开始时间戳，结束时间戳，最高配速，平均配速，最高速度，平均速度，轮周数，踏频
                for (int i = 0 ; i < recordArray.length - 1; ){

                    // A fixed 22-byte record read from i+1: start and end times, one byte each for
                    // highest and average pace, two-byte highest and average speed, then four-byte
                    // wheel and cadence counts. The check asks for 23 bytes from i because it
                    // counts i itself.
                    if ((recordArray.length - i) >= (1 + 4 + 4 + 1 + 1+ 2+2+4+4)) {
                        long timeSystemp = ((recordArray[1 + i - 0] & 0xFF) << 24) + ((recordArray[2 + i - 0] & 0xFF) << 16) + ((recordArray[3 + i - 0] & 0xFF) << 8) + (recordArray[4 + i - 0] & 0xFF) - FBKDateFormat.getNowTimeZoneSeconds();
                        String startTime = simpleDateFormat.format(new Date(timeSystemp*1000));
                        int backIndex =  4 ;
                        long endTimeSystemp = ((recordArray[1 + backIndex + i - 0] & 0xFF) << 24) + ((recordArray[2 + backIndex + i - 0] & 0xFF) << 16) + ((recordArray[3 + backIndex + i - 0] & 0xFF) << 8) + (recordArray[4 + backIndex + i - 0] & 0xFF) - FBKDateFormat.getNowTimeZoneSeconds();
                        String endTime = simpleDateFormat.format(new Date(endTimeSystemp*1000));
                        backIndex =  4 + 4 ;
                        int hightestPace = (recordArray[1 + backIndex + i - 0] & 0xFF);
                        int avgPace  = (recordArray[2 + backIndex + i - 0] & 0xFF);
                        backIndex =  4 + 4 + 1 + 1 ;
                        // Speeds are two-byte big-endian values reported divided by ten; raw 253
                        // becomes 25.3.
                        int highestSpeed = ((recordArray[1 + backIndex + i - 0] & 0xFF) << 8) + (recordArray[2 + backIndex + i - 0] & 0xFF);
                        backIndex =  4 + 4 + 1 + 1 + 2;
                        int avgSpeed = ((recordArray[1 + backIndex + i - 0] & 0xFF) << 8) + (recordArray[2 + backIndex + i - 0] & 0xFF);
                        backIndex =  4 + 4 + 1 + 1 + 2 + 2;
                        long wheelNum = ((recordArray[1 + backIndex + i - 0] & 0xFF) << 24) + ((recordArray[2 + backIndex + i - 0] & 0xFF) << 16) + ((recordArray[3 + backIndex + i - 0] & 0xFF) << 8) + (recordArray[4 + backIndex + i - 0] & 0xFF);
                        backIndex =  4 + 4 + 1 + 1 + 2 + 2 + 4;
                        long cadenceNum = ((recordArray[1 + backIndex + i - 0] & 0xFF) << 24) + ((recordArray[2 + backIndex + i - 0] & 0xFF) << 16) + ((recordArray[3 + backIndex + i - 0] & 0xFF) << 8) + (recordArray[4 + backIndex + i - 0] & 0xFF);

                        Map<String, Object >  recordMap =  new HashMap<>();
                        recordMap.put("startTime", startTime);
                        recordMap.put("startTimestamps", String.valueOf(timeSystemp));
                        recordMap.put("endTime", endTime);
                        recordMap.put("endTimestamps", String.valueOf(endTimeSystemp));
                        recordMap.put("hightestPace", String.valueOf(hightestPace));
                        recordMap.put("avgPace", String.valueOf(avgPace));
                        recordMap.put("highestSpeed", String.valueOf((double)highestSpeed/10.0));
                        recordMap.put("avgSpeed", String.valueOf((double)avgSpeed/10.0));
                        recordMap.put("wheelNum", String.valueOf(wheelNum));
                        recordMap.put("cadenceNum", String.valueOf(cadenceNum));
                        Log.e(TAG, "BIKE---"+ Thread.currentThread().getId() + "----" + recordMap.toString());
                        speedArray.add(recordMap);

                        // backIndex is 18 here, so i moves by 22 and lands on the last byte of
                        // this record.
                        i = i + backIndex + 4;
                    } else {
                        //剩余数据不足一条记录
                        break;
                    }
                }

            }else if (typeValue == FBKRECORD_TRAIN) {  //跑步机
                //开始时间戳，结束时间戳
                for (int i = 0 ; i < recordArray.length - 1; ){

                    // The record is two four-byte times at i+1..i+8, and i then advances by 8.
                    if ((recordArray.length - i) >= (1 + 4 + 4)) {
                        long timeSystemp = ((recordArray[1 + i - 0] & 0xFF) << 24) + ((recordArray[2 + i - 0] & 0xFF) << 16) + ((recordArray[3 + i - 0] & 0xFF) << 8) + (recordArray[4 + i - 0] & 0xFF) - FBKDateFormat.getNowTimeZoneSeconds();
                        String startTime = simpleDateFormat.format(new Date(timeSystemp*1000));
                        int backIndex =  4 ;
                        long endTimeSystemp = ((recordArray[1 + backIndex + i - 0] & 0xFF) << 24) + ((recordArray[2 + backIndex + i - 0] & 0xFF) << 16) + ((recordArray[3 + backIndex + i - 0] & 0xFF) << 8) + (recordArray[4 + backIndex + i - 0] & 0xFF)- FBKDateFormat.getNowTimeZoneSeconds();
                        String endTime = simpleDateFormat.format(new Date(endTimeSystemp*1000));
                        backIndex =  4 + 4;
                        i = i + backIndex;

                        Map<String, Object >  recordMap =  new HashMap<>();
                        recordMap.put("startTime", startTime);
                        recordMap.put("startTimestamps", String.valueOf(timeSystemp));
                        recordMap.put("endTime", endTime);
                        recordMap.put("endTimestamps", String.valueOf(endTimeSystemp));
                        Log.e(TAG, "TRAIN---"+ Thread.currentThread().getId() + "----" + recordMap.toString());
                        trainArray.add(recordMap);
                    } else {
                        //剩余数据不足一条记录
                        break;
                    }
                }

            }else if (typeValue == FBKRECORD_SLEEP) {  //睡眠
                //记录长度，时间戳，活动次数（睡眠）
                for (int i = 0 ; i < recordArray.length - 1; ){

                    // Same block layout as the ten-minute heart rate; each byte is a movement
                    // count for one 300 s slot.
                    int recordLength = (recordArray[1 + i- 0] & 0xFF);  //记录数据的长度，用于计算记录的总条数
                    if ((recordArray.length - i) < (1 + 4 + 1 + recordLength)) {
                        break;
                    }
                    long timeSystemp = ((recordArray[1 + 1+ i - 0] & 0xFF) << 24) + ((recordArray[2 + 1+ i - 0] & 0xFF) << 16) + ((recordArray[3 + 1+ i - 0] & 0xFF) << 8) + (recordArray[4 + 1+ i - 0] & 0xFF)- FBKDateFormat.getNowTimeZoneSeconds();
                    long recordNum = recordLength;
                    int backIndex = 0;

                    for (int j = 0 ; j < recordNum; j++){
                        backIndex =  j;
                        int moveCounts = (recordArray[1 + 4 + 1 + backIndex + i - 0] & 0xFF);      //活动次数
                        String createTime = simpleDateFormat.format(new Date(timeSystemp*1000));

                        Map<String, Object >  recordMap =  new HashMap<>();
                        recordMap.put("timeStamps", String.valueOf(timeSystemp));
                        recordMap.put("createTime", createTime);
                        recordMap.put("moveCounts", String.valueOf(moveCounts));
                        sleepArray.add(recordMap);

                        Log.e(TAG, "SLEEP---"+ Thread.currentThread().getId() + "----" + recordMap.toString());
                        // Three counts starting at time T are stamped T, T+300 and T+600.
                        timeSystemp =  timeSystemp + 300;
                    }

                    i = i + 1 + 4 + recordLength;
                }
            }else if (typeValue == FBKRECORD_EVERYDAY) {  //每天统计记录
                for (int i = 0 ; i < recordArray.length - 1; ){

                    // A fixed 12-byte record at i+1: the time, a four-byte step total and a
                    // four-byte calorie total. i advances by 8 + 4 = 12.
                    if ((recordArray.length - i) >= (1 + 4+ 4+ 4)) {
                        long timeSystemp = ((recordArray[1 + i- 0] & 0xFF) << 24) + ((recordArray[2 + i- 0] & 0xFF) << 16) + ((recordArray[3 + i- 0] & 0xFF) << 8) + (recordArray[4 + i- 0] & 0xFF)- FBKDateFormat.getNowTimeZoneSeconds();
                        int backIndex =  4;
                        long stepsNum = ((recordArray[1 + backIndex + i- 0] & 0xFF) << 24) + ((recordArray[2 + backIndex + i- 0] & 0xFF) << 16) + ((recordArray[3 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[4 +backIndex + i- 0] & 0xFF);
                        backIndex =  4+4;
                        long calories = ((recordArray[1 + backIndex + i- 0] & 0xFF) << 24) + ((recordArray[2 + backIndex + i- 0] & 0xFF) << 16) + ((recordArray[3 +backIndex + i- 0] & 0xFF) << 8) + (recordArray[4 +backIndex + i- 0] & 0xFF);
                        String createTime = simpleDateFormat.format(new Date(timeSystemp*1000));

                        Map<String, Object >  recordMap =  new HashMap<>();
                        recordMap.put("timeStamps", String.valueOf(timeSystemp));
                        recordMap.put("createTime", createTime);
                        recordMap.put("steps", String.valueOf(stepsNum));
                        recordMap.put("calories", String.valueOf(calories));
                        Log.e(TAG, "EVERYDAY---"+ Thread.currentThread().getId() + "----" + recordMap.toString());
                        everyDayArray.add(recordMap);

                        i = i + backIndex + 4;
                    } else {
                        //剩余数据不足一条记录
                        break;
                    }
                }
            }else if (typeValue == FBKRECORD_HR_FIVE_SECONDS) { //5秒心率
                //记录长度，时间戳，心率
                for (int i = 0 ; i < recordArray.length - 1; ){

                    // Same layout as the ten-minute heart-rate block, with samples 5 s apart.
                    int recordLength = (recordArray[1 + i- 0] & 0xFF);  //记录数据的长度，用于计算记录的总条数
                    if ((recordArray.length - i) < (1 + 4 + 1 + recordLength)) {
                        break;
                    }
                    long timeSystemp = ((recordArray[1 + 1+ i - 0] & 0xFF) << 24) + ((recordArray[2 + 1+ i - 0] & 0xFF) << 16) + ((recordArray[3 + 1+ i - 0] & 0xFF) << 8) + (recordArray[4 + 1+ i - 0] & 0xFF)- FBKDateFormat.getNowTimeZoneSeconds();
                    long recordNum = recordLength;
                    int backIndex = 0;

                    for (int j = 0 ; j < recordNum; j++){
                        backIndex =  j;
                        int heartRateNum = (recordArray[1 + 4 + 1 + backIndex + i - 0] & 0xFF);      //心率
                        String createTime = simpleDateFormat.format(new Date(timeSystemp*1000));

                        Map<String, Object >  recordMap =  new HashMap<>();
                        recordMap.put("timeStamps", String.valueOf(timeSystemp));
                        recordMap.put("createTime", createTime);
                        recordMap.put("heartRateNum", String.valueOf(heartRateNum));
                        Log.e(TAG, "HR_FIVE_SECONDS---"+ Thread.currentThread().getId() + "----" + recordMap.toString());
                        hr5SArray.add(recordMap);
                        timeSystemp =  timeSystemp + 5;
                    }

                    i = i + 1 + 4 + recordLength;
                }
            }else if (typeValue == FBKRECORD_HR_TWO_SECONDS) { //2秒心率
                //记录长度，时间戳，心率
                for (int i = 0 ; i < recordArray.length - 1; ){

                    // Same layout as the ten-minute heart-rate block, with samples 2 s apart.
                    int recordLength = (recordArray[1 + i- 0] & 0xFF);  //记录数据的长度，用于计算记录的总条数
                    if ((recordArray.length - i) < (1 + 4 + 1 + recordLength)) {
                        break;
                    }
                    long timeSystemp = ((recordArray[1 + 1+ i - 0] & 0xFF) << 24) + ((recordArray[2 + 1+ i - 0] & 0xFF) << 16) + ((recordArray[3 + 1+ i - 0] & 0xFF) << 8) + (recordArray[4 + 1+ i - 0] & 0xFF)- FBKDateFormat.getNowTimeZoneSeconds();
                    long recordNum = recordLength;
                    int backIndex = 0;

                    for (int j = 0 ; j < recordNum; j++){
                        backIndex =  j;
                        int heartRateNum = (recordArray[1 + 4 + 1 + backIndex + i - 0] & 0xFF);      //心率
                        String createTime = simpleDateFormat.format(new Date(timeSystemp*1000));

                        Map<String, Object >  recordMap =  new HashMap<>();
                        recordMap.put("timeStamps", String.valueOf(timeSystemp));
                        recordMap.put("createTime", createTime);
                        recordMap.put("heartRateNum", String.valueOf(heartRateNum));
                        Log.e(TAG, "HR_TWO_SECONDS---"+ Thread.currentThread().getId() + "----" + recordMap.toString());
                        hr2SArray.add(recordMap);
                        timeSystemp =  timeSystemp + 2;
                    }

                    i = i + 1 + 4 + recordLength;
                }
            }else if (typeValue == FBKRECORD_STEPS_FIFTEEN_MINUTE) { //15分钟计步
                //记录长度，时间戳，时长，步数
                for (int i = 0 ; i < recordArray.length - 1; ){

                    // Block at i: count at i+1, time at i+2..i+5, a duration byte at i+6 and
                    // two-byte big-endian step values from i+7. The check needs 7 header bytes
                    // plus the value bytes.
                    int recordLength = (recordArray[1 + i- 0] & 0xFF);  //记录数据的长度，用于计算记录的总条数
                    if ((recordArray.length - i) < (1 + 4 + 1 + 1 + recordLength / 2 * 2)) {
                        break;
                    }
                    long timeSystemp = ((recordArray[1 + 1+ i - 0] & 0xFF) << 24) + ((recordArray[2 + 1+ i - 0] & 0xFF) << 16) + ((recordArray[3 + 1+ i - 0] & 0xFF) << 8) + (recordArray[4 + 1+ i - 0] & 0xFF)- FBKDateFormat.getNowTimeZoneSeconds();
                    long recordNum = recordLength / 2;
                    int backIndex = 0;
                    // Only the last entry of the block uses this duration; every earlier entry is
                    // reported as 15.
                    int spendTime = (recordArray[1 + 4 + 1+ i - 0] & 0xFF); //最后一条数据的时长

                    for (int j = 0 ; j < recordNum; j++){
                        backIndex =  2 * j;
                        int stepsNum = ((recordArray[2 + 4 + 1+ backIndex + i - 0] & 0xFF) << 8) + (recordArray[3 + 4 + 1+ backIndex + i - 0] & 0xFF);      //步数
                        String createTime = simpleDateFormat.format(new Date(timeSystemp*1000));

                        int recordTime = 15;
                        // With count 4 and duration byte 7 there are two entries: the first at T
                        // with spendTime 15, the second at T+900 with spendTime 7.
                        if (j == (recordNum - 1)){
                            recordTime = spendTime;
                        }

                        Map<String, Object >  recordMap =  new HashMap<>();
                        recordMap.put("timeStamps", String.valueOf(timeSystemp));
                        recordMap.put("createTime", createTime);
                        recordMap.put("steps", String.valueOf(stepsNum));
                        recordMap.put("spendTime", String.valueOf(recordTime));
                        Log.e(TAG, "STEPS_FIFTEEN_MINUTE---"+ Thread.currentThread().getId() + "----" + recordMap.toString());
                        steps15MinArray.add(recordMap);
                        timeSystemp =  timeSystemp + 60 * 15;
                    }

                    // Skips the 6 header bytes after i plus the value bytes, leaving i on the
                    // block's last byte.
                    i = i + 1 + 4 + 1 + (int) recordNum * 2;
                }
            }else if (typeValue == FBKRECORD_KETTLEBELL) { //壶铃数据
                //壶铃类型，用户使用个数，运动个数，开始时间，结束时间，运动类型，动作时间
                for (int i = 0 ; i < recordArray.length - 1; ){

                    // Record at i: weight grade, user count and sport count at i+1..i+3, start and
                    // end times at i+4..i+11, then one 3-byte entry per sport from i+12. This
                    // first check covers only the fixed part, so that the sport count can be read
                    // safely.
                    if ((recordArray.length - i) < (1 + 3 + 4 + 4)) {
                        break;
                    }

                    int weightGrade = (recordArray[1 + i- 0] & 0xFF);  //负重等级
                    int userNumber = (recordArray[2 + i- 0] & 0xFF);  //用户壶铃个数
                    int sportNumber = (recordArray[3 + i- 0] & 0xFF);  //运动总个数
                    // Now that the count is known, the second check adds 3 bytes per sport entry;
                    // 2 sports need 18 bytes from i.
                    if ((recordArray.length - i) < (1 + 3 + 4 + 4 + sportNumber * 3)) {
                        break;
                    }

                    int backIndex = 3;
                    long startTimeSystemp = ((recordArray[1 + backIndex + i- 0] & 0xFF) << 24) + ((recordArray[2 + backIndex + i- 0] & 0xFF) << 16) + ((recordArray[3 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[4 + backIndex + i- 0] & 0xFF)- FBKDateFormat.getNowTimeZoneSeconds();
                    String startTime = simpleDateFormat.format(new Date(startTimeSystemp*1000));
                    backIndex =  3 + 4;
                    long endTimeSystemp = ((recordArray[1 + backIndex + i- 0] & 0xFF) << 24) + ((recordArray[2 + backIndex + i- 0] & 0xFF) << 16) + ((recordArray[3 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[4 + backIndex + i- 0] & 0xFF)- FBKDateFormat.getNowTimeZoneSeconds();
                    String endTime = simpleDateFormat.format(new Date(endTimeSystemp*1000));
                    backIndex =  3 + 4 + 4;

                    List<Map<String, Object> > sportArray =  new ArrayList<>();
                    for (int j = 0; j < sportNumber; j++){
                        // Each entry is a type byte followed by a two-byte big-endian duration,
                        // and backIndex steps by 3 per entry.
                        int sportType = ((recordArray[1 + backIndex + i- 0] & 0xFF)); //运动类型
                        int sportTime = ((recordArray[2 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[3 + backIndex + i- 0] & 0xFF);  //运动时长

                        Map<String, Object >  sportDic =  new HashMap<>();
                        sportDic.put("sportType", String.valueOf(sportType));
                        sportDic.put("sportTime", String.valueOf(sportTime));
                        sportArray.add(sportDic);

                        backIndex =  backIndex + 3;
                    }

                    Map<String, Object >  recordMap =  new HashMap<>();
                    recordMap.put("startTime", startTime);
                    recordMap.put("startTimestamps", String.valueOf(startTimeSystemp));
                    recordMap.put("endTime", endTime);
                    recordMap.put("endTimestamps", String.valueOf(endTimeSystemp));
                    recordMap.put("userNumber", String.valueOf(userNumber));
                    recordMap.put("weightGrade", String.valueOf(weightGrade));
                    recordMap.put("sportNumber", String.valueOf(sportNumber));
                    // sportList holds a List, unlike every other value, which is a string.
                    recordMap.put("sportList", sportArray);
                    Log.e(TAG, "KETTLEBELL---"+ Thread.currentThread().getId() + "----" + recordMap.toString());
                    kettleBellArray.add(recordMap);

                    // backIndex ends at 11 + 3 * sportNumber, which puts i on the record's last
                    // byte.
                    i = i + backIndex;
                }
            }else if (typeValue == FBKRECORD_BOXING) { //拳击
                for (int i = 0 ; i < recordArray.length - 1; ){

                    // Byte i+1 counts the punch records that follow. i is moved onto that count
                    // byte, so each 19-byte record starts at i+1.
                    int recordNum = (recordArray[1 + i- 0] & 0xFF);  //拳击记录总数
                    i++;

                    for (int j = 0; j < recordNum; j++){
                        // A short remainder returns from the whole method instead of breaking, so
                        // nothing later in the packet is decoded; records already added stay
                        // buffered.
                        if ((recordArray.length - i) < (1 + 1 + 2 + 2 + 2 + 3 + 3 + 4 + 2)) {
                            return;
                        }
                        int backIndex =  0; //拳击类型
                        Map<String, Object >  recordMap =  new HashMap<>();
                        recordMap.put("fistType", String.valueOf(recordArray[1 + backIndex + i- 0] & 0xFF));
                        backIndex =  0 + 1; //拳击时间
                        recordMap.put("fistOutTime", String.valueOf(((recordArray[1 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[2 + backIndex + i- 0] & 0xFF)));
                        backIndex =  0 + 1 + 2; //收拳的时间
                        recordMap.put("fistInTime", String.valueOf(((recordArray[1 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[2 + backIndex + i- 0] & 0xFF)));
                        backIndex =  0 + 1 + 2 + 2; //拳力
                        // Power is a two-byte value divided by 100, so raw 1234 gives 12.34. Speed
                        // and distance below are three-byte values divided by 1000.
                        recordMap.put("fistPower", String.valueOf(((double)((recordArray[1 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[2 + backIndex + i- 0] & 0xFF)) / 100.0));
                        backIndex =  0 + 1 + 2 + 2 + 2; //拳速
                        recordMap.put("fistSpeed", String.valueOf(((double)((recordArray[1 + backIndex + i- 0] & 0xFF) << 16) + ((recordArray[2 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[3 + backIndex + i- 0] & 0xFF)) / 1000.0));
                        backIndex =  0 + 1 + 2 + 2 + 2 + 3; //拳距
                        recordMap.put("fistDistance", String.valueOf(((double)((recordArray[1 + backIndex + i- 0] & 0xFF) << 16) + ((recordArray[2 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[3 + backIndex + i- 0] & 0xFF)) / 1000.0));
                        backIndex =  0 + 1 + 2 + 2 + 2 + 3 + 3; //时间戳
                        long timeSystemp = ((recordArray[1 + backIndex + i- 0] & 0xFF) << 24) + ((recordArray[2 + backIndex + i- 0] & 0xFF) << 16) + ((recordArray[3 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[4 + backIndex + i- 0] & 0xFF)- FBKDateFormat.getNowTimeZoneSeconds();
                        // The two bytes after the timestamp are appended to the formatted time
                        // after a space; raw 250 adds " 250".
                        int timeMSCounts = ((recordArray[1 + 4 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[2 + 4 + backIndex + i- 0] & 0xFF);
                        recordMap.put("fistDate", simpleDateFormat.format(new Date(timeSystemp*1000)) + " " + timeMSCounts);


                        Log.e(TAG, "BOXING---"+ Thread.currentThread().getId() + "----" + recordMap.toString());
                        boxingArray.add(recordMap);

                        backIndex =  0 + 1 + 2 + 2 + 2 + 3 + 3 + 4 + 2;
                        // Advances by 19, so i lands on this record's last byte and the next
                        // record, or the next group's count byte, sits at i+1.
                        i = i + backIndex;
                    }
                }
            }else if (typeValue == FBKRECORD_DATA_OVER) { //数据结束
                // End of a transfer: all buffered records are reported together and then the
                // buffers are cleared.
                Log.e(TAG, "DATA_OVER---"+ Thread.currentThread().getId() + "----");
                analyticalComplete();
            }

        }

    }


    //解析体重数据，每收到一次数据，调用次方法
    public void analyticalWeightData(byte[]recordArray){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        //记录长度，时间戳，体重，阻抗，加密阻抗，设备类型
        for (int i = 0 ; i < recordArray.length - 1; ){

            // No type check and no stored state here: reading starts at i+1, so byte 0 is skipped.
            // A record spans i+1..i+13: a length byte, a four-byte time, a two-byte weight, a
            // two-byte value reported as ohm, a three-byte value reported as encryptOhm and a
            // device-type byte. 14 bytes from i are required.
            if ((recordArray.length - i) >= (1 + 1 + 4+ 2 + 2+ 3+ 1)) {
                Map<String, Object >  recordMap =  new HashMap<>();

                // Only copied into the output; it does not control how far i advances.
                int recordLength = (recordArray[1 + i- 0] & 0xFF);  //记录数据的长度
                long timeSystemp = ((recordArray[1 + 1+ i - 0] & 0xFF) << 24) + ((recordArray[2 + 1+ i - 0] & 0xFF) << 16) + ((recordArray[3 + 1+ i - 0] & 0xFF) << 8) + (recordArray[4 + 1+ i - 0] & 0xFF)- FBKDateFormat.getNowTimeZoneSeconds();
                String createTime = simpleDateFormat.format(new Date(timeSystemp*1000));
                int backIndex =  0 + 1 + 4;
                int weight = ((recordArray[1 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[2 + backIndex + i- 0] & 0xFF);
                backIndex =  0 + 1 + 4+2;
                int bfr = ((recordArray[1 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[2 + backIndex + i- 0] & 0xFF);
                backIndex =  0 + 1 + 4+2+2;
                long encryptionBfr = ((recordArray[1 + backIndex + i- 0] & 0xFF) << 16) + ((recordArray[2 + backIndex + i- 0] & 0xFF) << 8) + (recordArray[3 + backIndex + i- 0] & 0xFF);
                backIndex =  0 + 1 + 4+2+2+3;
                int deviceType = (recordArray[1 + backIndex + i- 0] & 0xFF);
                // Moves i by 13, onto the last byte of this record.
                i = i + backIndex + 1;

                recordMap.put("length", String.valueOf(recordLength));
                recordMap.put("timestamps", String.valueOf(timeSystemp));
                recordMap.put("weightTime", createTime);
                // Weight is the raw value divided by 100 and ohm the raw value divided by 10; a
                // raw weight of 6543 gives 65.43.
                recordMap.put("weight", String.valueOf((double)weight / 100.0));
                recordMap.put("ohm", String.valueOf((double)bfr / 10.0));
                recordMap.put("encryptOhm", String.valueOf(encryptionBfr));
                recordMap.put("deviceType", String.valueOf(deviceType));

                Log.e(TAG, "WeightDataRecord---"+ Thread.currentThread().getId() + "----" + recordMap.toString());
                // Each record is reported on its own as one map, so the callback's
                // analyticalRecord receives a flat Map here instead of the map of lists from
                // analyticalComplete.
                m_analyticalRecordCallBack.analyticalRecord(recordMap, this);

            } else {
                //剩余数据不足一条记录
                break;
            }
        }
    }

    //清除原来的解析的数据
    public void clearAnalyticalData(){
        // Empties every buffer, FIT names and chunks included. The method is public, so a caller
        // can also use it to drop a half-finished transfer.
        steps1MinArray.clear();
        hr10MinArray.clear();
        speedArray.clear();
        trainArray.clear();
        sleepArray.clear();
        everyDayArray.clear();
        hr5SArray.clear();
        hr2SArray.clear();
        steps15MinArray.clear();
        kettleBellArray.clear();
        boxingArray.clear();
        fitNameArray.clear();
        fitDataArray.clear();
    }


    //复制列表
    public List<Map<String, Object>> deepCopy(List<Map<String, Object>> srcList){
        // Builds a new list that holds the same map objects. A later clear() on the source list
        // leaves the copy intact, but the maps themselves stay shared.
        List<Map<String, Object>> copyList = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < srcList.size(); i++){
            copyList.add(srcList.get(i));
        }

        return copyList;
    }
}
