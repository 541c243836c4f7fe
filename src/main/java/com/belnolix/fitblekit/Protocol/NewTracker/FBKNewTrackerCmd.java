package com.belnolix.fitblekit.Protocol.NewTracker;

/*
 enum 必须从 0 开始
 */
public enum FBKNewTrackerCmd {
    NTrackerCmdSetTime,              //设置时间
    NTrackerCmdSetUserInfo,          //设置用户信息
    NTrackerCmdSetSleepInfo,         //设置睡眠
    NTrackerCmdSetWaterInfo,         //设置喝水提醒
    NTrackerCmdSetSitInfo,           //设置久坐提醒
    NTrackerCmdSetNoticeInfo,        //设置通知
    NTrackerCmdSetAlarmInfo,         //设置闹钟
    NTrackerCmdSetBikeInfo,          //设置车轮直径
    NTrackerCmdSetHRMax,             //设置最大心率
    NTrackerCmdSetANTInfo,           //设置ANT
    NTrackerCmdOpenRealTImeSteps,    //实时步数
    NTrackerCmdOpenTakePhoto,        //拍照
    NTrackerCmdOpenHRMode,           //心率模式
    NTrackerCmdOpenANCSMode,         //ANCS
    NTrackerCmdGetDeviceSupport,     //设备支持的功能
    NTrackerCmdGetBeforeUtc,         //最后更新的时间
    NTrackerCmdGetTotalRecord,       //总记录
    NTrackerCmdGetStepRecord,        //步数记录
    NTrackerCmdGetSleepRecord,       //睡眠记录
    NTrackerCmdGetHRRecord,          //心率记录
    NTrackerCmdGetBikeRecord,        //单车记录
    NTrackerCmdGetTrainRecord,       //训练记录
    NTrackerCmdGetEverydayRecord,    //每日记录
}
