package com.rensaRio.lib;

import com.rensaRio.lib.IiLodoEvent;
import com.rensaRio.lib.IiLodoConnection;
import com.rensaRio.lib.IiLodoLogin;

// 服务根对象：注册事件，取连接与登录服务
interface IiLodoSDKRoot {
	void RegisterEvent(IiLodoEvent cb);
	void UnRegisterEvent(IiLodoEvent cb);
	IiLodoConnection GetConnection();
	IiLodoLogin GetLogin();
}
