/*
 * Declares how a client checks whether the service is installed or running, starts it, binds or
 * unbinds it from an activity, and tears it down.
 */
package com.rensaRio.lib;

import android.app.Activity;
import android.content.Context;

/**
 * 客户端与 rensaRio 服务之间的桥接：安装检查、启动、绑定与解绑。
 */
public interface IServiceBridge
{
	boolean bindService(Activity acivity);

	void destroyService();

	boolean hasBindService(Activity acivity);

	boolean isServiceInstalled(Context context);

	boolean isServiceRunning(Context context);

	boolean startService(Activity activity);

	boolean unBindService(Activity acivity);
}
