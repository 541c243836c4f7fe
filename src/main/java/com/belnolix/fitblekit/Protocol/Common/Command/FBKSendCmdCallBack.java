/*
 * Lets FBKSendCommand hand finished outgoing bytes to its owner for writing.
 */
package com.belnolix.fitblekit.Protocol.Common.Command;

//发送命令回调
public interface FBKSendCmdCallBack {
    public void writeBleData(byte[] data, FBKSendCommand sendCommand);
}
