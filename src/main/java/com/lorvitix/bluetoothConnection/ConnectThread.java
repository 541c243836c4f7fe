/*
 * Runs one classic RFCOMM connection on its own thread. It connects, publishes the writer and the
 * connected flag on BluetoothConnection, then reads bytes until the stream ends or cancel closes
 * the socket, copying valid frames into shared buffers. After cancel, run sends no failure or
 * disconnect event.
 */
package com.lorvitix.bluetoothConnection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 经典蓝牙(2.0)连接线程：在 MY_UUID 上打开 RFCOMM socket，设置 dataWriter，
 * 按 GATT 路径同样的方式解析 20 字节 AA…BB 数据帧，事件 1/2/3/6 经主线程回调。
 */
public class ConnectThread extends Thread
{
  private final BluetoothDevice device;
  private BluetoothSocket socket;
  /**
   * volatile because cancel runs on another thread and the read loop must see the change.
   */
  private volatile boolean canceled = false;

  public ConnectThread(BluetoothDevice device)
  {
    this.device = device;
  }

  private void sendEvent(int event)
  {
    // A new EventHandler2 bound to the main looper is created for each event.
    BluetoothConnection.sendEventMessage(new BluetoothConnection.EventHandler2(Looper.getMainLooper()), event);
  }

  @Override
  public void run()
  {
    try
    {
      socket = device.createRfcommSocketToServiceRecord(UUID.fromString(BluetoothConnection.MY_UUID));
    }
    catch (IOException e)
    {
      // No socket exists yet, so there is nothing to close.
      sendEvent(EventType.ON_CREATE_SOCKET_FAILED);
      return;
    }
    InputStream in;
    try
    {
      // connect blocks until it succeeds or fails; cancel can abort it by closing the socket.
      socket.connect();
      in = socket.getInputStream();
      BluetoothConnection.dataWriter = new DataWriter(socket.getOutputStream());
    }
    catch (IOException e)
    {
      close();
      // When cancel caused the failure, no failure event is sent.
      if (!canceled)
        sendEvent(EventType.ON_CONNECT_FAILED);
      return;
    }
    // The flag is set only after the streams and the writer are ready.
    BluetoothConnection._isConnected = true;
    sendEvent(EventType.ON_CONNECT_SUCCESS);

    // frame and count persist across reads, so a frame split over several reads is still joined.
    byte[] frame = new byte[20];
    int count = 0;
    try
    {
      int b;
      // in.read() returns one byte as 0 to 255, or -1 at end of stream; a closed socket leaves the
      // loop through IOException instead.
      while (!canceled && (b = in.read()) != -1)
      {
        // 以 0xAA 开始收满 20 字节为一帧
        if (count == 0 && (b & 0xFF) != 0xAA)
          continue;
        // Bytes before a 0xAA start byte are skipped, which resynchronizes after a damaged frame.
        frame[count++] = (byte) b;
        if (count == 20)
        {
          count = 0;
          // The array is reused for the next frame; parseFrame copies its bytes, so reuse does not
          // disturb stored frames.
          parseFrame(frame);
        }
      }
    }
    catch (IOException e)
    {
    }
    // Shared state is cleared on every exit from the read loop, including after cancel.
    BluetoothConnection.dataWriter = null;
    BluetoothConnection._isConnected = false;
    close();
    if (!canceled)
      sendEvent(EventType.ON_DISCONNECT);
  }

  // 与 gattCallback.onCharacteristicChanged 相同：按第 1 字节的类型存入对应缓存
  static void parseFrame(byte[] value)
  {
    // A frame must be exactly 20 bytes, starting with 0xAA (170) and ending with 0xBB (187);
    // anything else is dropped.
    if (value.length != 20 || (0xFF & value[0]) != 170 || (0xFF & value[19]) != 187)
      return;
    Byte[] target;
    // Byte 1 selects the buffer; types other than 1, 2, 3 and 5 are dropped.
    if (value[1] == 1)
      target = BluetoothConnection.deviceByteAry;
    else if (value[1] == 2)
      target = BluetoothConnection.normalByteAry;
    else if (value[1] == 3)
      target = BluetoothConnection.healthByteAry;
    else if (value[1] == 5)
      target = BluetoothConnection.phoenixByteAry;
    else
      return;
    // Locks the target array, so a reader holding the same lock sees either the old frame or the
    // new one, never a mix.
    synchronized (target)
    {
      for (int i = 0; i <= 19; i++)
        target[i] = Byte.valueOf(value[i]);
    }
  }

  private void close()
  {
    try
    {
      if (socket != null)
        socket.close();
    }
    catch (IOException e)
    {
    }
  }

  public void cancel()
  {
    // The flag is set first, so the failures caused by closing below send no event.
    canceled = true;
    BluetoothConnection.dataWriter = null;
    // Closing the socket makes a blocked connect or read fail, which ends run.
    close();
  }
}
