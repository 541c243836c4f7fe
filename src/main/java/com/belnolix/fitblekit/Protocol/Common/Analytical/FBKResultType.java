package com.belnolix.fitblekit.Protocol.Common.Analytical;

//解析结果类型，序号作为 dataType 传给应用
public enum FBKResultType {
    ResultDeviceVersion,  //协议版本
    ResultSendSuseed,     //命令发送成功（设备应答）
    ResultAck,            //需要回复设备的应答
    ResultSyncing,        //正在同步记录
    ResultRecordData,     //记录数据
    ResultFitFileList,    //FIT 文件列表
    ResultFitFileData,    //FIT 文件数据
    ResultRealTimeHR,     //实时心率
    ResultPower,          //电量
    ResultFirmVersion,    //固件版本
    ResultHardVersion,    //硬件版本
    ResultSoftVersion,    //软件版本
    ResultCadence,        //踏频/速度（CSC 测量值）
}
