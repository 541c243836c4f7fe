package com.belnolix.fitblekit.Protocol.KettleBell;

/*
 enum 必须从 0 开始
 */
public enum FBKKettleBellCmd {
    KettleBellCmdSetTime,         //设置时间
    KettleBellCmdGetTotalRecord,  //获取总记录
}
