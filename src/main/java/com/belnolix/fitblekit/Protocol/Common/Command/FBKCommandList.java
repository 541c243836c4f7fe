/*
 * Builds the raw byte frames that an app writes to a Bluetooth fitness device or hub, one public
 * method per command; nothing here sends data itself. Most frames share a five-byte header: a
 * command group, a byte that packs protocolVersion into its upper four bits with a zero id below,
 * a sub-command, a type byte (1 for commands that set or trigger, 2 for queries) and a payload
 * length, followed by the payload. Multi-byte numbers are written high byte first, and strings are
 * copied in as bytes from FBKSpliceBle, often after a length byte. The only shared state is the
 * public protocolVersion field, which every call reads, so changing it alters every frame built
 * afterwards. setAlarmInfo returns several frames and ends with the frame from setAlarmSwitch,
 * while getAckCmd and resetNameCmd do not use the common header.
 */
package com.belnolix.fitblekit.Protocol.Common.Command;

import android.util.Log;

import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaAlarm;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaHubSocket;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaNotice;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSitWater;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSleep;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaUserInfo;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaWiFiSTA;
import com.belnolix.fitblekit.Tools.FBKDateFormat;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FBKCommandList {
    /**
     * Tag for the Log.e line that each builder writes; the line carries the current thread id and
     * the finished frame as hex from FBKSpliceBle.bytesToHexString.
     */
    private final static String TAG = FBKCommandList.class.getSimpleName();
    // 协议版本
    public int protocolVersion = 1;

    /**
     * 设置用户信息
     *
     * @param userInfo 各种参数
     * @return 写入蓝牙的字节数组
     */
    public byte[] setUserInfo(FBKParaUserInfo userInfo) {
        int id = 0;
        int type = 1;
        int uaLen = 9;
        // Weight is sent in tenths and split into a high and a low byte: 70.5 becomes 705, so
        // weightH is 2 and weightL is 193. The int cast truncates the product, and the pair holds
        // at most 65535 tenths.
        int weightH = (int) (userInfo.getWeight() * 10.0) / 256;
        int weightL = (int) (userInfo.getWeight() * 10.0) % 256;
        /**
         * 目标步数根据实际情况去定
         */
        int targetH = userInfo.getStepGoal() / 65536;
        // The step goal fills three bytes from high to low: 10000 gives targetH 0, targetM 39
        // (10000 / 256) and targetL 16 (10000 % 256).
        int targetM = userInfo.getStepGoal() % 65536 / 256;
        int targetL = userInfo.getStepGoal() % 256;

        // The header is followed by nine payload bytes, matching uaLen: the weight pair, age,
        // height, step size, gender and the three goal bytes. Byte 1 is protocolVersion * 16 + id,
        // so version 1 with id 0 gives 0x10; the version fits the upper nibble only while it stays
        // between 0 and 15. Age, height, step size and gender are each cast to one byte, which
        // keeps only their low 8 bits.
        byte[] db = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 9, (byte) type, (byte) uaLen, (byte) weightH,
                (byte) weightL, (byte) userInfo.getAge(), (byte) userInfo.getHeight(), (byte) userInfo.getStepSize(), (byte) userInfo.getGender(), (byte) targetH, (byte) targetM, (byte) targetL
        };

        Log.e(TAG, "setUserInfo---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(db));
        return db;
    }

    /**
     * 查询总记录
     *
     * @return 写入蓝牙的字节数组
     */
    public byte[] getTotalRecord() {
        int id = 0;
        int type = 2;
        int num = 0;
        // Group 4 asks for records, and byte 2 selects the record kind, 0 here. Type 2 marks a
        // query, and num puts 0 in the length slot, so the frame is just the five header bytes.
        byte[] db = new byte[]{(byte) 4, (byte) (protocolVersion * 16 + id), (byte) 0, (byte) type, (byte) num
        };
        Log.e(TAG, "getTotalRecord---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(db));
        return db;
    }

    /**
     * 查询运动步数记录
     *
     * @return 写入蓝牙的字节数组
     */
    public byte[] getStepRecord() {
        int id = 0;
        int type = 2;
        int num = 0;
        // This is the same query frame as getTotalRecord, with record kind 1.
        byte[] db = new byte[]{(byte) 4, (byte) (protocolVersion * 16 + id), (byte) 1, (byte) type, (byte) num
        };
        Log.e(TAG, "getStepRecord---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(db));
        return db;
    }

    /**
     * 查询心率记录
     *
     * @return 写入蓝牙的字节数组
     */
    public byte[] getHeartRateRecord() {
        int id = 0;
        int type = 2;
        int num = 0;
        // Record kind 2; every other byte matches the other group 4 queries.
        byte[] db = new byte[]{(byte) 4, (byte) (protocolVersion * 16 + id), (byte) 2, (byte) type, (byte) num
        };
        Log.e(TAG, "getHeartRateRecord---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(db));
        return db;
    }

    /**
     * 查询训练计步记录
     *
     * @return 写入蓝牙的字节数组
     */
    public byte[] getTrainRecord() {
        int id = 0;
        int type = 2;
        int num = 0;
        // The kind codes do not follow method order: training uses 4, bike records use 3 and sleep
        // uses 5.
        byte[] db = new byte[]{(byte) 4, (byte) (protocolVersion * 16 + id), (byte) 4, (byte) type, (byte) num
        };
        Log.e(TAG, "getTrainRecord---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(db));
        return db;
    }

    /**
     * 查询睡眠记录
     *
     * @return 写入蓝牙的字节数组
     */
    public byte[] getSleepRecord() {
        int id = 0;
        int type = 2;
        int num = 0;
        byte[] db = new byte[]{(byte) 4, (byte) (protocolVersion * 16 + id), (byte) 5, (byte) type, (byte) num
        };
        Log.e(TAG, "getSleepRecord---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(db));
        return db;
    }

    /**
     * 获取自行车资料记录
     *
     * @return 写入蓝牙的字节数组
     */
    public byte[] getBikeRecord() {
        int id = 0;
        int type = 2;
        int num = 0;
        // Record kind 3, sent with the same five-byte query layout.
        byte[] db = new byte[]{(byte) 4, (byte) (protocolVersion * 16 + id), (byte) 3, (byte) type, (byte) num
        };
        Log.e(TAG, "getBikeRecord---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(db));
        return db;
    }

    /**
     * 获取每日记录
     *
     * @return 写入蓝牙的字节数组
     */
    public byte[] getEverydayRecord() {
        int id = 0;
        int type = 2;
        int num = 0;
        // Record kind 6, the highest kind code this class sends in group 4.
        byte[] db = new byte[]{(byte) 4, (byte) (protocolVersion * 16 + id), (byte) 6, (byte) type, (byte) num
        };
        Log.e(TAG, "getEverydayRecord---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(db));
        return db;
    }

    /**
     * 获取设备支持的功能
     *
     * @return 写入蓝牙的字节数组
     */
    public byte[] getDeviceSupport() {
        int id = 0;
        int type = 2;
        int num = 0;
        // Group 3 queries use sub-command 1 here and 2 in getBeforeUtc, and neither carries a
        // payload.
        byte[] db = new byte[]{(byte) 3, (byte) (protocolVersion * 16 + id), (byte) 1, (byte) type, (byte) num
        };
        Log.e(TAG, "getDeviceSupport---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(db));
        return db;
    }

    /**
     * 获得最后更新的时间戳
     *
     * @return 写入蓝牙的字节数组
     */
    public byte[] getBeforeUtc() {
        int id = 0;
        int type = 2;
        int num = 0;
        byte[] db = new byte[]{(byte) 3, (byte) (protocolVersion * 16 + id), (byte) 2, (byte) type, (byte) num
        };
        Log.e(TAG, "getBeforeUtc---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(db));
        return db;
    }

    /**
     * 设置时间戳
     *
     * @return 写入蓝牙的字节数组
     */
    public byte[] setUtc(Date date) {
        int id = 0;
        int type = 1;
        int utcLen = 4;
        // The epoch seconds are shifted by the value of FBKDateFormat.getNowTimeZoneSeconds(),
        // which is read at call time rather than derived from the given date.
        long utcTime = date.getTime() / 1000 + FBKDateFormat.getNowTimeZoneSeconds();
        // The sum is split into four bytes from high to low; for example, 1700000000 gives 0x65,
        // 0x53, 0xF1 and 0x00.
        long timeLen1 = utcTime / (256 * 256 * 256);
        long timeLen2 = utcTime % (256 * 256 * 256) / (256 * 256);
        long timeLen3 = utcTime % (256 * 256) / 256;
        long timeLen4 = utcTime % 256;

        // utcLen 4 in the length slot matches the four time bytes. This is sub-command 8 of group
        // 1, the group that setUserInfo and the other device settings use.
        byte[] db = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 8, (byte) type, (byte) utcLen, (byte) timeLen1,
                (byte) timeLen2, (byte) timeLen3, (byte) timeLen4
        };
        Log.e(TAG, "setUtc---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(db));
        return db;
    }

    /**
     * 获得Fit文件名称清单
     *
     * @return 写入蓝牙的字节数组
     */
    public byte[] getFitNameList() {
        int id = 0;
        int type = 2;
        int num = 0;
        // Group 6 handles Fit files: sub-command 1 lists the names, 2 fetches one file and 3
        // deletes one.
        byte[] db = new byte[]{(byte) 6, (byte) (protocolVersion * 16 + id), (byte) 1, (byte) type, (byte) num
        };
        Log.e(TAG, "getFitNameList---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(db));
        return db;
    }

    /**
     * 通过Fit文件名称获得具体的Fit文件
     *
     * @param name 要获取的Fit文件名
     * @return 写入蓝牙的字节数组
     */
    public byte[] getFitFile(String name) {
        int id = 0;
        int type = 2;
        // len counts the name-length byte plus the name. For the name "ab", len is 3, the frame is
        // 8 bytes, the name length 2 sits at index 5 and the name starts at index 6.
        int len = name.length() + 1;
        // The buffer is sized by character count while the copy uses getBytes() with the default
        // charset, so each character of name must encode to exactly one byte for the copy to fit
        // the buffer.
        byte[] temp = new byte[name.length() + 6];
        byte[] data = {(byte) 6, (byte) (protocolVersion * 16 + id), (byte) 2, (byte) type, (byte) len, (byte) name.length()
        };
        System.arraycopy(data, 0, temp, 0, data.length);
        System.arraycopy(name.getBytes(), 0, temp, data.length, name.getBytes().length);
        Log.e(TAG, "getFitFile---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(temp));
        return temp;
    }

    /**
     * 删除选中的Fit文件
     *
     * @param name 要删除的Fit文件名
     * @return 写入蓝牙的字节数组
     */
    public byte[] deleteFitFile(String name, int num) {
        int id = 0;
        int type = 1;
        // The num byte comes before the name length, so len is the name length + 2 and the frame
        // is 7 prefix bytes plus the name; "ab" with num 1 gives len 4 and a 9-byte frame.
        int len = name.length() + 2;
        byte[] temp = new byte[name.length() + 7];
        byte[] data = {(byte) 6, (byte) (protocolVersion * 16 + id), (byte) 3, (byte) type, (byte) len, (byte) num, (byte) name.length()
        };
        System.arraycopy(data, 0, temp, 0, data.length);
        System.arraycopy(name.getBytes(), 0, temp, data.length, name.getBytes().length);
        Log.e(TAG, "deleteFitFile---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(temp));
        return temp;
    }

    /**
     * 重置设备名称
     *
     * @return 写入蓝牙的字节数组
     */
    public byte[] resetNameCmd(String newName) {
        // Returns only the ASCII bytes of newName, with no group, type or length header, so the
        // caller writes the name bytes exactly as returned.
        byte[] oldNameBytes = FBKSpliceBle.stringToAscii(newName);
        return oldNameBytes;
    }

    /**
     * 设置闹钟信息
     *
     * @param alarmData 闹钟对象
     */
    public List<byte[]> setAlarmInfo(List<FBKParaAlarm> alarmData) {
        // Builds one frame per alarm in list order and appends a switch frame last, so n alarms
        // yield n + 1 frames; an empty list yields only a switch frame carrying 0.
        List<byte[]> cmd = new ArrayList<byte[]>();
        int len = 0;
        int dayOfWeek = 0;
        int oneTime = 0;


        int id = 0;
        int type = 1;
        int alarmMode = 0;
        // alarmOpen collects one bit per alarm id across the whole list. It starts at 0, and a
        // later entry with the same id overrides the bit set by an earlier one.
        int alarmOpen = 0;

        for (int i = 0; i < alarmData.size(); i++) {
            FBKParaAlarm alarm = alarmData.get(i);

            byte[] name = FBKSpliceBle.utf8ToUnicode(alarm.getAlarmName());
            if (alarm.isSwitchStatus()) {
                // Bit alarmId of the mask follows the alarm's switch state; for example, ids 0 and
                // 2 switched on give 0b101 = 5.
                alarmOpen = alarmOpen | (1 << alarm.getAlarmId());
            } else {
                alarmOpen = alarmOpen & (~(1 << alarm.getAlarmId()));
            }
            // oneTime is reset for each alarm and becomes 1 only when the repeat list holds
            // exactly one entry that is 0 or 8 and above. Any other list, including an empty one,
            // leaves the alarm repeating. Entries must be numeric strings, because
            // Integer.parseInt throws on anything else.
            oneTime = 0;
            for (int j = 0; j < alarm.getRepeatTime().size(); j++) {
                if (alarm.getRepeatTime().size() == 1) {
                    int repeatTime = Integer.parseInt(alarm.getRepeatTime().get(j));
                    if (repeatTime == 0 || repeatTime >= 8) {
                        oneTime = 1;
                    }
                }

            }
            if (oneTime == 0) { //如果闹钟不是一次性
                // The mode byte keeps the one-time flag in bit 0 and the alarm id above it: id 2
                // gives 4 when repeating and 5 when one-time.
                alarmMode = oneTime + alarm.getAlarmId() * 2;
                // The payload is mode, hour, minute and day mask plus the name bytes, so len is 4
                // + name length and the frame is len + 5 bytes long.
                len = 4 + name.length;

                // Repeating alarms read only an HH:mm time, from which Calendar gives the hour and
                // minute; "07:30" yields 7 and 30.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                Date date = null;
                try {
                    date = format.parse(alarm.getAlarmTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                int timeH = calendar.get(Calendar.HOUR_OF_DAY);
                int timeM = calendar.get(Calendar.MINUTE);
                dayOfWeek = 0;
                // Each repeat entry sets one bit of the day mask, and 7 maps onto bit 0 instead of
                // bit 7: entries "1", "5" and "7" give 0b100011 = 35.
                for (int j = 0; j < alarm.getRepeatTime().size(); j++) {
                    int i1 = Integer.parseInt(alarm.getRepeatTime().get(j));
                    if (i1 == 7) {
                        dayOfWeek = dayOfWeek | 1;
                    } else {
                        dayOfWeek = dayOfWeek | (1 << i1);
                    }
                }
                byte[] alarmData0 = new byte[len + 5];
                alarmData0[0] = (byte) 1;
                alarmData0[1] = (byte) (protocolVersion * 16 + id);
                alarmData0[2] = (byte) 5;
                alarmData0[3] = (byte) type;
                alarmData0[4] = (byte) len;

                alarmData0[5] = (byte) alarmMode;
                alarmData0[6] = (byte) timeH;
                alarmData0[7] = (byte) timeM;
                alarmData0[8] = (byte) dayOfWeek;

                // The name bytes follow the nine fixed bytes, starting at index 9.
                for (int i1 = 0; i1 < name.length; i1++) {
                    alarmData0[i1 + 9] = name[i1];
                }
                cmd.add(alarmData0);
                Log.e(TAG, "setAlarmInfo0---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(alarmData0));
            } else {
                // One-time alarms carry a full date and time instead of the hour, minute and day
                // mask, so the payload grows by one byte to 5 + name length.
                alarmMode = oneTime + alarm.getAlarmId() * 2;
                len = 5 + name.length;

                // The alarm time must match "yyyy-MM-dd HH:mm:ss"; it is turned into seconds plus
                // the FBKDateFormat offset and split from high to low exactly as in setUtc.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = format.parse(alarm.getAlarmTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long utcUS = date.getTime() / 1000 + FBKDateFormat.getNowTimeZoneSeconds();
                long timeLen1 = utcUS / (256 * 256 * 256);
                long timeLen2 = (utcUS % (256 * 256 * 256)) / (256 * 256);
                long timeLen3 = (utcUS % (256 * 256)) / 256;
                long timeLen4 = utcUS % 256;
                byte[] alarmData1 = new byte[len + 5];
                alarmData1[0] = (byte) 1;
                alarmData1[1] = (byte) (protocolVersion * 16 + id);
                alarmData1[2] = (byte) 5;
                alarmData1[3] = (byte) type;
                alarmData1[4] = (byte) len;

                alarmData1[5] = (byte) alarmMode;
                alarmData1[6] = (byte) timeLen1;
                alarmData1[7] = (byte) timeLen2;
                alarmData1[8] = (byte) timeLen3;
                alarmData1[9] = (byte) timeLen4;

                // The name bytes start at index 10, after the mode byte and the four time bytes.
                for (int i1 = 0; i1 < name.length; i1++) {
                    alarmData1[i1 + 10] = name[i1];
                }
                cmd.add(alarmData1);
                Log.e(TAG, "setAlarmInfo1---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(alarmData1));
            }

        }
        // The switch frame goes last, after every alarm frame, so it carries the mask built over
        // the whole list.
        cmd.add(this.setAlarmSwitch(alarmOpen));
        return cmd;
    }

    /**
     * 设置闹钟开关
     *
     * @param sumOpen 设置的闹钟开关
     */
    public byte[] setAlarmSwitch(int sumOpen) {
        // This frame is group 1, sub-command 2, type 1, length 1 and then the mask, and byte 1 is
        // protocolVersion * 16 with no id added. The byte cast keeps only bits 0 to 7 of sumOpen,
        // so alarm ids above 7 drop out of the mask.
        byte[] alarmOpenData = new byte[]{(byte) 1, (byte) (protocolVersion * 16),
                (byte) 2, (byte) 1, (byte) 1, (byte) sumOpen};
        Log.e(TAG, "setAlarmSwitch---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(alarmOpenData));
        return alarmOpenData;
    }


    /**
     * 设置自行车轮周长
     */
    public byte[] setBikeWhellDiameter(double diameter) {
        int id = 0;
        int type = 1;
        int len = 2;

        // A zero or negative input falls back to 2.096 before scaling.
        if (diameter <= 0) {
            diameter = 2.096;
        }
        // The value is sent in thousandths as two bytes from high to low: 2.1 gives 2100, sent as
        // 0x08 and 0x34. Results above 50000 are replaced by 2096 (0x08, 0x30), so the pair always
        // stays between 0 and 50000.
        int diameter_int = (int) (diameter * 1000);
        if (diameter_int > 50000) {
            diameter_int = 2096;
        }
        byte[] alarmData = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 11, (byte) type, (byte) len,
                (byte) (diameter_int / 256), (byte) (diameter_int % 256)}; //总共7个字节
        Log.e(TAG, "setBikeWhellDiameter---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(alarmData));
        return alarmData;
    }

    /**
     * 设置ant等级
     */
    public byte[] setANTLevel(int gears) {
        int id = 0;
        int type = 1;
        int len = 1;

        // Sub-commands 12 to 17 of group 1 share this shape of a single payload byte; gears, like
        // maxHeartRate in setHeartRateMax, keeps only its low 8 bits.
        byte[] alarmData = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 12, (byte) type, (byte) len,
                (byte) gears}; //总共6个字节
        Log.e(TAG, "setANTLevel---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(alarmData));
        return alarmData;
    }

    /**
     * 设置心率上限
     */
    public byte[] setHeartRateMax(int maxHeartRate) {
        int id = 0;
        int type = 1;
        int len = 1;

        byte[] alarmData = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 13, (byte) type, (byte) len,
                (byte) maxHeartRate}; //总共6个字节
        Log.e(TAG, "setHeartRateMax---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(alarmData));
        return alarmData;
    }

    /**
     * 设置消息提醒通知开关
     */
    public byte[] setNoticeInfo(FBKParaNotice notice) {
        int id = 0;
        int type = 1;
        int len = 2;
        int content = 0;
        int missCall = 0;
        int mail = 0;
        int message = 0;
        int wechat = 0;
        int qq = 0;
        int skype = 0;
        int whatsApp = 0;
        int facebook = 0;
        int others = 0;

        // Each enabled channel adds its own bit, from missed call as 1, mail as 2 and message as 4
        // up to Facebook as 128.
        if (notice.isMissedCall()) {
            missCall = 1;
        }
        if (notice.isMail()) {
            mail = 2;
        }
        if (notice.isMessage()) {
            message = 4;
        }
        if (notice.isWeChat()) {
            wechat = 8;
        }
        if (notice.isQQ()) {
            qq = 16;
        }
        if (notice.isSkype()) {
            skype = 32;
        }
        if (notice.isWhatsAPP()) {
            whatsApp = 64;
        }
        if (notice.isFaceBook()) {
            facebook = 128;
        }
        // others goes into a separate second payload byte, since the eight flags before it already
        // use every bit of content.
        if (notice.isOthers()) {
            others = 1;
        }
        // Adding distinct powers of two is the same as OR-ing them: missed call plus WeChat gives
        // 1 + 8 = 9.
        content = missCall + mail + message + wechat + qq + skype + whatsApp + facebook;

        byte[] noticeData = new byte[]{
                (byte) 1, (byte) (protocolVersion * 16 + id), (byte) 1, (byte) type, (byte) len,
                (byte) content, (byte) others};
        Log.e(TAG, "setNoticeInfo---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(noticeData));
        return noticeData;
    }

    /**
     * 打开心率模式
     */
    public byte[] openHeartRateMode(boolean flag) {
        int id = 0;
        int type = 1;
        int len = 1;

        // The flag becomes 1 or 0; openANCSMode, openRealTimeSteps and openTakePhoto build the
        // same frame with sub-commands 16, 17 and 15.
        byte[] openData = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 14, (byte) type, (byte) len,
                (byte) (flag ? 1 : 0)};
        Log.e(TAG, "openHeartRateMode---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(openData));
        return openData;
    }

    /**
     * 打开ANCS模式
     */
    public byte[] openANCSMode(boolean flag) {
        int id = 0;
        int type = 1;
        int len = 1;

        byte[] openData = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 16, (byte) type, (byte) len,
                (byte) (flag ? 1 : 0)};
        Log.e(TAG, "openANCSMode---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(openData));
        return openData;
    }

    /**
     * 打开实时步数
     */
    public byte[] openRealTimeSteps(boolean flag) {
        int id = 0;
        int type = 1;
        int len = 1;

        byte[] openData = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 17, (byte) type, (byte) len,
                (byte) (flag ? 1 : 0)};
        Log.e(TAG, "openRealTimeSteps---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(openData));
        return openData;
    }

    /**
     * 打开拍照模式
     */
    public byte[] openTakePhoto(boolean flag) {
        int id = 0;
        int type = 1;
        int len = 1;


        byte[] openData = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 15, (byte) type, (byte) len,
                (byte) (flag ? 1 : 0)};
        Log.e(TAG, "openTakePhoto---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(openData));
        return openData;
    }

    /**
     * 设置久坐喝水开关
     */
    public byte[] setWaterAndSitSwitch(boolean open, boolean close) {
        int id = 0;
        int type = 1;
        int len = 1;

        // open sets bit 1 and close sets bit 0 of one byte, so both true gives 3 and both false
        // gives 0.
        byte[] openData = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 3, (byte) type, (byte) len,
                (byte) ((open ? 2 : 0) + (close ? 1 : 0))};
        Log.e(TAG, "setWaterAndSitSwitch---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(openData));
        return openData;
    }

    /**
     * 设置久坐参数
     */
    public byte[] setSitInfo(FBKParaSitWater sitWater) {
        int id = 0;
        int type = 1;
        int len = 9;

        // The nine payload bytes are the Am start and end hour and minute, the Pm start and end
        // hour and minute, and then the interval minute. setWaterInfo uses the identical layout
        // under sub-command 7.
        byte[] sitData = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 6, (byte) type, (byte) len,
                (byte) sitWater.getAmStartHour(), (byte) sitWater.getAmStartMinute(), (byte) sitWater.getAmEndHour(), (byte) sitWater.getAmEndMinute(),
                (byte) sitWater.getPmStartHour(), (byte) sitWater.getPmStartMinute(), (byte) sitWater.getPmEndHour(), (byte) sitWater.getPmEndMinute(), (byte) sitWater.getIntervalMinute()};
        Log.e(TAG, "setSitInfo---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(sitData));
        return sitData;
    }

    /**
     * 设置喝水参数
     */
    public byte[] setWaterInfo(FBKParaSitWater sitWater) {
        int id = 0;
        int type = 1;
        int len = 9;

        byte[] waterData = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 7, (byte) type, (byte) len,
                (byte) sitWater.getAmStartHour(), (byte) sitWater.getAmStartMinute(), (byte) sitWater.getAmEndHour(), (byte) sitWater.getAmEndMinute(),
                (byte) sitWater.getPmStartHour(), (byte) sitWater.getPmStartMinute(), (byte) sitWater.getPmEndHour(), (byte) sitWater.getPmEndMinute(), (byte) sitWater.getIntervalMinute()};
        Log.e(TAG, "setWaterInfo---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(waterData));
        return waterData;
    }

    /**
     * 设置睡眠参数
     */
    public byte[] setSleepInfo(FBKParaSleep sleep) {
        int id = 0;
        int type = 1;
        int len = 9;

        // The nine payload bytes are a fixed 0x01, the normal start and end hour and minute, the
        // weekend end hour and minute, and the fixed bytes 0x0A and 0x28, which makes a 14-byte
        // frame.
        byte[] sleepData = new byte[]{(byte) 1, (byte) (protocolVersion * 16 + id), (byte) 10, (byte) type, (byte) len, 0x01,
                (byte) sleep.getNormalStartHour(), (byte) sleep.getNormalStartMinute(), (byte) sleep.getNormalEndHour(), (byte) sleep.getNormalEndMinute(),
                (byte) sleep.getWeekendEndHour(), (byte) sleep.getWeekendEndMinute(), 0x0A, 0x28};
        Log.e(TAG, "setSleepInfo---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(sleepData));
        return sleepData;
    }

    /**
     * 设置体脂称角度
     */
    public byte[] setScaleInfo(int angle, int truth) {
        int id = 0;
        int type = 1;
        int len = 2;

        // Group 5 with sub-command 1; angle and truth go in as one byte each.
        byte[] scaleData = new byte[]{(byte) 5, (byte) (protocolVersion * 16 + id), (byte) 1, (byte) type, (byte) len,
                (byte) angle, (byte) truth};
        Log.e(TAG, "setScaleInfo---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(scaleData));
        return scaleData;
    }

    // ==========以下属于集线器连接指令==============

    //扫描wifi
    public byte[] hubScanWifi() {
        int id = 0;
        int type = 1;
        int len = 0;
        // Group 7 holds the hub commands. Scan (9), restart (10) and reset (11) use type 1 with an
        // empty payload.
        byte[] data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 9, (byte) type, (byte) len};
        Log.e(TAG, "hubScanWifi---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(data));
        return data;
    }


    //重置集线器服务
    public byte[] hubReset() {
        int id = 0;
        int type = 1;
        int len = 0;
        byte[] data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 11, (byte) type, (byte) len};
        Log.e(TAG, "hubReset---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(data));
        return data;
    }

    //重启集线器服务
    public byte[] hubRestart() {
        int id = 0;
        int type = 1;
        int len = 0;
        byte[] data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 10, (byte) type, (byte) len};
        Log.e(TAG, "hubRestart---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(data));
        return data;
    }

    //集线器wifi模式
    public byte[] hubWifiMode(int wifiMode, boolean optionMode) {
        int id = 0;
        byte[] data;

        if (optionMode) { //读取
            int type = 2;
            int len = 1;
            // The read form is type 2 with a single 0 byte and ignores wifiMode. The set form puts
            // 1 before the value, so byte 5 is 0 when reading and 1 when setting.
            data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 3, (byte) type, (byte) len, (byte) 0};
        } else {  //设置
            int type = 1;
            int len = 2;
            data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 3, (byte) type, (byte) len, (byte) 1, (byte) (wifiMode)};
        }

        Log.e(TAG, "hubWifiMode---" + optionMode + "---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(data));
        return data;
    }

    public byte[] hubWifiSTA(FBKParaWiFiSTA wifiSTA, boolean optionMode) {
        Log.e(TAG, "hubWifiSTA*******---" + wifiSTA.getSsid());

        int id = 0;
        byte[] data;
        if (optionMode) { //读取
            int type = 2;
            int len = 1;
            data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 4, (byte) type, (byte) len, (byte) 0};
        } else {  //设置
            int type = 1;
            int ssidLen = wifiSTA.getSsid().length();
            int passwordLen = wifiSTA.getPassword().length();
            // len counts the flag, the SSID length byte, the SSID, the encryption, algorithm and
            // password-length bytes, and the password. SSID "home" with password "12345678" gives
            // 1 + 1 + 4 + 1 + 1 + 1 + 8 = 17 and a 22-byte frame.
            int len = 1 + 1 + ssidLen + 1 + 1 + 1 + passwordLen;

            // The buffer is sized from String.length() and index walks it field by field, so the
            // copy loops fill it exactly only when stringToAscii yields one byte per character.
            data = new byte[5 + len];
            int index = 0;


            data[index] = (byte) 7;
            index++;

            data[index] = (byte) (protocolVersion * 16 + id);
            index++;

            data[index] = (byte) 4;
            index++;

            data[index] = (byte) type;
            index++;

            data[index] = (byte) len;
            index++;

            data[index] = (byte) 1;
            index++;

            //ssidLen
            data[index] = (byte) ssidLen;
            index++;

            // The SSID bytes go straight after their length byte, followed by the encryption and
            // algorithm bytes.
            byte[] ssid = FBKSpliceBle.stringToAscii(wifiSTA.getSsid());

            for (int i = 0; i < ssid.length; i++) {
                data[index] = ssid[i];
                index++;
            }

            //加密算法类型
            data[index] = (byte) (wifiSTA.getEncryption());
            index++;

            //认证算法
            data[index] = (byte) (wifiSTA.getAlgorithm());
            index++;

            //passwordLen
            data[index] = (byte) (passwordLen);
            index++;

            byte[] password = FBKSpliceBle.stringToAscii(wifiSTA.getPassword());
            Log.e(TAG, password.length + "---" + data.length + "---" + index);
            for (int i = 0; i < password.length; i++) {
                data[index] = password[i];
                index++;
            }

        }

        // In the set form only the frame length is logged, which keeps the password bytes out of
        // the log; the read form logs the full hex.
        Log.e(TAG, "hubWifiSTA---" + optionMode + "---" + Thread.currentThread().getId() + "---" + (optionMode ? FBKSpliceBle.bytesToHexString(data) : String.valueOf(data.length)));
        return data;
    }

    //集线器网络模式
    public byte[] hubNetworkMode(int netWorkMode, boolean optionMode) {
        int id = 0;
        byte[] data;

        if (optionMode) { //读取
            int type = 2;
            int len = 1;
            // This has the same read and set shape as hubWifiMode, under sub-command 6.
            data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 6, (byte) type, (byte) len, (byte) 0};
        } else {  //设置
            int type = 1;
            int len = 2;
            data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 6, (byte) type, (byte) len, (byte) 1, (byte) (netWorkMode)};
        }

        Log.e(TAG, "hubNetworkMode---" + optionMode + "---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(data));
        return data;
    }


    //集线器socket信息
    public byte[] hubSocketInfo(FBKParaHubSocket socketData, boolean optionMode) {
        int id = 0;
        byte[] data;
        if (optionMode) { //读取
            int type = 2;
            int len = 1;
            // The read form appends the socket number after the 0 flag, which makes this frame
            // seven bytes long.
            data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 5, (byte) type, (byte) len, (byte) 0, (byte) socketData.getSocketNo()};
        } else {  //设置
            int type = 1;
            int len = 1 + 1 + 1 + 1 + 1 + socketData.getSocketIp().length() + 1 + socketData.getSocketPort().length();
            data = new byte[6 + 1 + 1 + 1 + 1 + socketData.getSocketIp().length() + 1 + socketData.getSocketPort().length()];
            int index = 0;

            data[index] = (byte) 7;
            index++;
            data[index] = (byte) (protocolVersion * 16 + id);
            index++;

            data[index] = (byte) 5;
            index++;

            data[index] = (byte) type;
            index++;

            data[index] = (byte) len;
            index++;

            data[index] = (byte) 1;
            index++;

            //socket 编号
            data[index] = (byte) (socketData.getSocketNo());
            index++;

            //socket 协议
            data[index] = (byte) (socketData.getSocketProtocol());
            index++;

            //socket 服务器功能
            data[index] = (byte) (socketData.getSocketCs());
            index++;

            //socket_ip_len
            data[index] = (byte) (socketData.getSocketIp().length());
            index++;

            byte[] ip = FBKSpliceBle.stringToAscii(socketData.getSocketIp());

            for (int i = 0; i < ip.length; i++) {
                data[index] = ip[i];
                index++;
            }

            //socket_port_len
            data[index] = (byte) (socketData.getSocketPort().length());
            index++;

            // The port is sent as its ASCII digits after a length byte, not as a binary number.
            byte[] port = FBKSpliceBle.stringToAscii(socketData.getSocketPort());
            for (int i = 0; i < port.length; i++) {
                data[index] = port[i];
                index++;
            }

        }

        Log.e(TAG, "hubSocketInfo---" + optionMode + "---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(data));
        return data;
    }

    //登陆集线器Api服务器
    public byte[] hubLogin(String apiKey) {
        int id = 0;
        int type = 1;
        // Unlike the other hub set commands, this one has no leading 1 flag: the payload is only
        // the key's bytes, so len equals the key length and the frame is 5 + len bytes.
        int len = apiKey.length();
        byte[] data = new byte[5 + len];
        int index = 0;

        data[index] = (byte) 7;
        index++;
        data[index] = (byte) (protocolVersion * 16 + id);
        index++;

        data[index] = (byte) 1;
        index++;

        data[index] = (byte) type;
        index++;

        data[index] = (byte) len;
        index++;

        byte[] apiKeyByte = FBKSpliceBle.stringToAscii(apiKey);
        for (int i = 0; i < apiKeyByte.length; i++) {
            data[index] = apiKeyByte[i];
            index++;
        }

        Log.e(TAG, "hubLogin---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(data));
        return data;
    }


    //集线器设备备注名称
    public byte[] hubRemark(String remark, boolean optionMode) {
        int id = 0;
        byte[] data;

        if (optionMode) { //读取
            int type = 2;
            int len = 1;
            data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 7, (byte) type, (byte) len, (byte) 0};
        } else {  //设置
            int type = 1;
            // The set payload is the 1 flag plus the remark bytes, so len is 1 + remark length and
            // the frame is 6 + remark length.
            int len = 1 + remark.length();
            data = new byte[6 + remark.length()];
            int index = 0;
            data[index] = (byte) 7;
            index++;

            data[index] = (byte) (protocolVersion * 16 + id);
            index++;

            data[index] = (byte) 7;
            index++;

            data[index] = (byte) type;
            index++;

            data[index] = (byte) len;
            index++;

            data[index] = 1;
            index++;

            byte[] remarkByte = FBKSpliceBle.stringToAscii(remark);
            for (int i = 0; i < remarkByte.length; i++) {
                data[index] = remarkByte[i];
                index++;
            }
        }
        Log.e(TAG, "hubRemark---" + optionMode + "---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(data));
        return data;
    }

    //集线器密码：读取时只带标志 0，设置时带标志 1、密码类型、密码长度和密码
    public byte[] hubPassword(String password, int passwordType, boolean optionMode) {
        int id = 0;
        byte[] data;
        if (optionMode) { //读取
            int type = 2;
            int len = 1;
            data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 2, (byte) type, (byte) len, (byte) 0};
        } else {  //设置
            int type = 1;
            // Unlike the other string-carrying hub builders, this one sizes the frame from the
            // converted bytes, so len is 3 + passwordByte.length: a 6-byte password gives len 9
            // and a 14-byte frame.
            byte[] passwordByte = FBKSpliceBle.stringToAscii(password);
            int len = 1 + 1 + 1 + passwordByte.length;
            data = new byte[5 + len];
            data[0] = (byte) 7;
            data[1] = (byte) (protocolVersion * 16 + id);
            data[2] = (byte) 2;
            data[3] = (byte) type;
            data[4] = (byte) len;
            data[5] = (byte) 1;
            data[6] = (byte) passwordType;
            data[7] = (byte) passwordByte.length;
            for (int i = 0; i < passwordByte.length; i++) {
                data[8 + i] = passwordByte[i];
            }
        }
        // As in hubWifiSTA, the set form logs only the frame length.
        Log.e(TAG, "hubPassword---" + optionMode + "---" + Thread.currentThread().getId() + "---" + (optionMode ? FBKSpliceBle.bytesToHexString(data) : String.valueOf(data.length)));
        return data;
    }

    //读取集线器IP和集线器KEY
    public byte[] getHubIpKey() {
        int id = 0;
        int type = 2;
        int len = 0;
        // Hub queries use sub-command 8 here and 12 in getHubWifiStatus, both with type 2 and an
        // empty payload.
        byte[] data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 8, (byte) type, (byte) len};
        Log.e(TAG, "GetHubIpKey---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(data));
        return data;
    }

    //集线器Wifi状态
    public byte[] getHubWifiStatus() {
        int id = 0;
        int type = 2;
        int len = 0;
        byte[] data = new byte[]{(byte) 7, (byte) (protocolVersion * 16 + id), (byte) 12, (byte) type, (byte) len};
        Log.e(TAG, "GetHubWifiStatus---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(data));
        return data;
    }

    //应答指令，最后一字节为前面各字节之和取低8位
    public byte[] getAckCmd(int num) {
        // This frame uses its own fixed prefix of 0xff, 0x20 and 6 instead of the group and
        // version header, and the 6 matches the frame's six bytes.
        byte[] data = new byte[6];
        data[0] = (byte) 0xff;
        data[1] = (byte) 0x20;
        data[2] = (byte) 6;
        // num is written high byte first: 300 gives 1 and 44.
        data[3] = (byte) (num / 256);
        data[4] = (byte) (num % 256);
        // For num 300 the checksum is 255 + 32 + 6 + 1 + 44 = 338, and 338 % 256 = 82, so the last
        // byte is 0x52.
        data[5] = (byte) ((0xff + 0x20 + 6 + num / 256 + num % 256) % 256);
        Log.e(TAG, "getAckCmd---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(data));
        return data;
    }
}
