/*
 * Defines the numeric event codes passed to the event callback and maps each to display text, in
 * Chinese when the default locale's language is "zh" and in English otherwise; unknown codes give
 * an empty string.
 */
package com.lorvitix.bluetoothConnection;

import java.util.Locale;

public class EventType
{
  public static final int DISCOVERY_COMPLETE = 5;
  public static final int DISCOVERY_SUCCESS = 4;
  public static final int ON_CONNECT_FAILED = 2;
  public static final int ON_CONNECT_SUCCESS = 1;
  public static final int ON_CREATE_SOCKET_FAILED = 3;
  public static final int ON_DISCONNECT = 6;
  public static final int ON_DISCOVERY_ONE_DEVICE = 7;

  public static String getEventMessage(int event)
  {
    String message = "";
    // Only the language is compared, so any zh locale, whatever its region, gets Chinese text.
    boolean chinese = Locale.getDefault().getLanguage().equals("zh");
    switch (event)
    {
    case 1:
      message = chinese ? "已成功连接到指定设备" : "Connect success.";
      break;
    case 2:
      message = chinese ? "连接指定设备时失败" : "Failed on connect.";
      break;
    case 3:
      // In English, code 3 shares its text with code 2, so the two cases can only be told apart by
      // the code.
      message = chinese ? "创建蓝牙socket时失败" : "Failed on connect.";
      break;
    case 4:
      message = chinese ? "已成功搜索到指定设备" : "The device you wanted to connect is discovered";
      break;
    case 5:
      message = chinese ? "搜索附近设备已完成" : "The discovery of the bluetooth devices is complete.";
      break;
    case 6:
      message = chinese ? "蓝牙连接已断开" : "Bluetooth connection were disconnected.";
      break;
    case 7:
      message = chinese ? "搜索到一个设备" : "One device has been discoveryed.";
      break;
    default:
      break;
    }
    return message;
  }
}
