/*
 * Collects the GATT characteristic UUID strings the kit uses, grouped by device family, and maps a
 * device type plus a write-or-notify choice to one of them. The constants are public static and
 * not final, so all instances share them and any code may reassign them. chooseDeviceUuid reads
 * them at call time, so a reassignment applies to the next lookup. The manager creates a new
 * instance on every protocol write just to resolve the write UUID, because the lookup method is an
 * instance method.
 */
package com.belnolix.fitblekit.Ble.FBKBleDevice;

//设备Uuid的类
public class FBKBleUuids {

    //所有设备
    //Name的Uuid字符串
    public static String UUID_COMMON_NAME =          "00002a00-0000-1000-8000-00805f9b34fb";
    //Power的Uuid字符串
    public static String UUID_COMMON_POWER =         "00002a19-0000-1000-8000-00805f9b34fb";
    //固件版本的Uuid字符串
    public static String UUID_COMMON_FIRMVERSION =   "00002a26-0000-1000-8000-00805f9b34fb";
    //硬件版本的Uuid字符串
    public static String UUID_COMMON_HARDVERSION =   "00002a27-0000-1000-8000-00805f9b34fb";
    //软件版本Uuid字符串
    public static String UUID_COMMON_SOFTVERSION =   "00002a28-0000-1000-8000-00805f9b34fb";
    //通知数据的Uuid字符串
    public static String UUID_COMMON_NOTIFY =        "0000fd19-0000-1000-8000-00805f9b34fb";
    //写入数据的Uuid字符串
    public static String UUID_COMMON_WRITE =         "0000fd1a-0000-1000-8000-00805f9b34fb";
    //写入ota的Uuid16字符串
    public static String UUID_COMMON_OTAWRITE16 =    "0000fd0a-0000-1000-8000-00805f9b34fb";
    //写入ota的Uuid128字符串
    public static String UUID_COMMON_OTAWRITE128 =   "8fc3fd0a-f21d-11e3-976c-0002a5d5c51b";

    //老款运动手环
    //老款运动手环通知数据的字符串
    public static String UUID_OLDBAND_NOTIFYFC20 =   "0000fc20-0000-1000-8000-00805f9b34fb";
    //老款运动手环通知数据的字符串
    public static String UUID_OLDBAND_NOTIFYFC22 =  "0000fc22-0000-1000-8000-00805f9b34fb";
    //老款运动手环通知数据的字符串
    public static String UUID_OLDBAND_NOTIFYFD17 =  "0000fd17-0000-1000-8000-00805f9b34fb";
    //老款运动手环写入数据的字符串
    public static String UUID_OLDBAND_WRITE =        "0000fc21-0000-1000-8000-00805f9b34fb";

    //老款体脂称
    //老款体脂称的通知数据的字符串
    public static String UUID_OLDSCALE_NOTIFY =      "0000fc22-0000-1000-8000-00805f9b34fb";
    //老款体脂成的写入数据的字符串
    public static String UUID_OLDSCALE_WRITE =       "0000fc23-0000-1000-8000-00805f9b34fb";

    //踏频器
    //踏频器的通知数据字符串
    public static String UUID_CADENCE_NOTIFY =       "00002a5b-0000-1000-8000-00805f9b34fb";
    //踏频器的写入数据字符串
    public static String UUID_CADENCE_WRITE =        "00002a55-0000-1000-8000-00805f9b34fb";

    //绳子
    //绳子的通知数据的字符串
    public static String UUID_SKIPPING_NOTIFY =      "8fc3fc25-f21d-11e3-976c-0002a5d5c51b";
    //绳子的写入数据的字符串
    public static String UUID_SKIPPING_WRITE =       "8fc3fc26-f21d-11e3-976c-0002a5d5c51b";

    //心率带
    //心率带的通知数据字符串
    public static String UUID_HEARTRATE_NOTIFY =     "00002a37-0000-1000-8000-00805f9b34fb";

    //佛珠
    //佛珠的通知数据字符串
    public static String UUID_ROSARY_NOTIFY =        "0000fd1b-0000-1000-8000-00805f9b34fb";
    //佛珠的写入数据字符串
    public static String UUID_ROSARY_WRITE =         "0000fd1c-0000-1000-8000-00805f9b34fb";


    //根据设备类型和写入或者通知选择相应的Uuid
    public String chooseDeviceUuid (FBKBleDeviceType deviceType, boolean isWrite) {
        // The null start value is always replaced, because both switches have a default branch. A
        // null deviceType throws NullPointerException when the enum switch runs.
        String uuid = null;
        if (isWrite) {
            switch (deviceType) {
                // Types with no case of their own, such as BleBikeComputer, BleArmBand,
                // BleKettleBell, BleHubConfig and BleBoxing, fall to the default and get
                // UUID_COMMON_WRITE.
                case BleNewTracker:   uuid = UUID_COMMON_WRITE;break;
                case BleOldTracker:   uuid = UUID_OLDBAND_WRITE;break;
                case BleNewScale:     uuid = UUID_COMMON_WRITE;break;
                case BleOldScale:     uuid = UUID_OLDSCALE_WRITE;break;
                case BleCadence:      uuid = UUID_CADENCE_WRITE;break;
                // Heart rate straps resolve to the old band write characteristic, because there is
                // no heart-rate write constant.
                case BleHeartRate:    uuid = UUID_OLDBAND_WRITE;break;
                case BleSkipping:     uuid = UUID_SKIPPING_WRITE;break;
                case BleRosary:       uuid = UUID_ROSARY_WRITE;break;
                default: uuid = UUID_COMMON_WRITE;break;
            }
        }else {
            // For notify lookups only one UUID comes back for each type. For example,
            // BleOldTracker yields fc20, even though the manager also enables fc22 and fd17 when
            // it connects.
            switch (deviceType) {
                case BleNewTracker:   uuid = UUID_COMMON_NOTIFY;break;
                case BleOldTracker:   uuid = UUID_OLDBAND_NOTIFYFC20;break;
                case BleNewScale:     uuid = UUID_COMMON_NOTIFY;break;
                // UUID_OLDSCALE_NOTIFY holds the same string as UUID_OLDBAND_NOTIFYFC22, so
                // comparing UUID strings cannot tell these two apart.
                case BleOldScale:     uuid = UUID_OLDSCALE_NOTIFY;break;
                case BleCadence:      uuid = UUID_CADENCE_NOTIFY;break;
                // BleHeartRate maps to the standard heart rate measurement characteristic.
                // Unlisted types get UUID_COMMON_NOTIFY.
                case BleHeartRate:    uuid = UUID_HEARTRATE_NOTIFY;break;
                case BleSkipping:     uuid = UUID_SKIPPING_NOTIFY;break;
                case BleRosary:       uuid = UUID_ROSARY_NOTIFY;break;
                default: uuid = UUID_COMMON_NOTIFY;break;
            }
        }
        return uuid;
    }
}
