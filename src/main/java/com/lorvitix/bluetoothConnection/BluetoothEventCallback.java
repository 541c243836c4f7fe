/*
 * One listener method that receives a numeric connection event together with a text message.
 */
package com.lorvitix.bluetoothConnection;

/**
 * 蓝牙连接事件回调，事件码见 EventType
 */
public interface BluetoothEventCallback
{
  public void onEvent(int event, String message);
}
