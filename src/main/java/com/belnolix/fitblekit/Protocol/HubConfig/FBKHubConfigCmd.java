package com.belnolix.fitblekit.Protocol.HubConfig;

/*
 enum 必须从 0 开始
 */
public enum FBKHubConfigCmd {

    HubConfigCmdLogin,               //登录

    HubConfigCmdGetPassword,         //获取密码
    HubConfigCmdSetPassword,         //修改密码

    HubConfigCmdGetWifiMode,         //获取服务模式
    HubConfigCmdSetWifiMode,         //设置服务模式

    HubConfigCmdGetWifiSTA,          //获取HUB的WIFI的配置
    HubConfigCmdSetWifiSTA,          //设置HUB的WIFI的配置

    HubConfigCmdGetWifiSocket,       //获取HUB的TCP/UDP属性
    HubConfigCmdSetWifiSocket,       //设置HUB的TCP/UDP属性

    HubConfigCmdGetNetWorkMode,      //获取上传数据方式
    HubConfigCmdSetNetWorkMode,      //设置上传数据方式

    HubConfigCmdGetRemark,           //获取数据备注
    HubConfigCmdSetRemark,           //设置数据备注


    HubConfigCmdGetIpKey,            //获取实际上传的数据及状态
    HubConfigCmdScanWifi,            //扫描wifi信号
    HubConfigCmdRestart,             //重启
    HubConfigCmdReset,               //恢复出厂设置
    HubConfigCmdGetWifiStatus        //获取路由状态


}
