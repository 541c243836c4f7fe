package com.belnolix.fitblekit.Protocol.NewScale;

/*
 enum 必须从 0 开始
 */
public enum FBKNewScaleCmd {
    NScaleCmdSetTime,      //设置时间
    NScaleCmdSetType,      //设置类型
    NScaleCmdSetUnit,      //设置单位
}
