/*
 * Writes each byte array to an output stream given at construction and flushes at once, returning
 * true when both steps succeed.
 */
package com.lorvitix.bluetoothConnection;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 经典蓝牙(RFCOMM)连接的写出端，把指令帧写入 socket 的输出流
 */
public class DataWriter
{
  private final OutputStream outputStream;

  public DataWriter(OutputStream outputStream)
  {
    this.outputStream = outputStream;
  }

  public boolean write(byte[] data)
  {
    try
    {
      outputStream.write(data);
      outputStream.flush();
      return true;
    }
    catch (IOException e)
    {
      // Any IOException from write or flush becomes false, and the exception is dropped.
      return false;
    }
  }
}
