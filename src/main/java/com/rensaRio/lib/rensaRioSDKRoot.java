/*
 * Root binder that clients receive. It owns the shared callbacks list and creates one login object
 * and one connection object, each given this root so both broadcast to the same list. Clients are
 * matched by the string from getMarker(), not by object identity. Registration skips a client
 * whose marker is already present, and unregistration removes the first entry with a matching
 * marker. Every list edit here runs inside synchronized(callbacks).
 */
package com.rensaRio.lib;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

class rensaRioSDKRoot extends  IiLodoSDKRoot.Stub 
{
	Context context = null;
	String tag = "rensaRio-Service";

	// 登陆对象
	private IiLodoLogin m_rensaRioLogin;
	
	// 连接对象
	private IiLodoConnection m_rensaRioConnection = null;

	// 回调序列
	ArrayList<IiLodoEvent> callbacks;
	
	rensaRioSDKRoot(Context context)
	{
		this.context = context;
		// The list is created before the login and connection objects, so it already exists when
		// they receive this root.
		callbacks = new ArrayList<IiLodoEvent>();
		// 构造 login 对象
		m_rensaRioLogin = new rensaRioLogin(this, this.context);
		// 构造 connection 对象
		m_rensaRioConnection = new rensaRioConnection(this, this.context);
	}
	
	public void RegisterEvent(IiLodoEvent cb) {
		// Fallback marker used only for the log line when the client cannot be reached.
		String marker = "-1";
		try {
			marker = cb.getMarker();
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e(tag, "RemoteException - get callback's marker failed.");
		}
		Log.v(tag, "registerCallback-- callback's marker is " + marker);
		
		// The check and the add share one lock, so two concurrent registrations with the same
		// marker cannot both add. Java locks are reentrant, so isCallbacksContains can lock the
		// same list again.
		synchronized (callbacks) {
		if (!isCallbacksContains(cb)) {
			callbacks.add(cb);
			Log.v(tag, "registerCallback -- success.");
		}
		else
		{
			Log.v(tag, "this callback already be registered.");
		}
		}
		
		Log.v(tag, "registerCallback -- success - 1");
	}

	public void UnRegisterEvent(IiLodoEvent cb) {
		String marker = "-1";
		try {
			marker = cb.getMarker();
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e(tag, "RemoteException - get callback's marker failed.");
		}
		Log.v(tag, "unRegisterCallback-- callback's marker is " + marker);
		
		// Returns null when no entry's marker matched.
		IiLodoEvent removed = removeCallback(cb);
		if (removed != null)
		{
			Log.v(tag, "unRegisterCallback success.");
		}
		else
		{
			Log.v(tag, "unRegisterCallback failed.");
		}
	}
	
    public IiLodoConnection GetConnection() {
		return m_rensaRioConnection;
	}

	public IiLodoLogin GetLogin() {
		return m_rensaRioLogin;
	}

	// 检查是否已经注册
	boolean isCallbacksContains(IiLodoEvent cb){
		String marker = "-1";
		try {
			marker = cb.getMarker();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		boolean ret = false;
		synchronized (callbacks) {
		for (IiLodoEvent base:callbacks)
		{
			// An entry whose marker cannot be read gets "-2", which differs from the argument's
			// fallback "-1", so two failed reads never count as a match.
			String temp = "-2";
			try {
				temp = base.getMarker();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (temp.equals(marker))
			{
				ret = true;
				break;
			}
		}
		}
		return ret;
	}
	
	// 移除回调
	IiLodoEvent removeCallback(IiLodoEvent cb){
		String marker = "-1";
		try {
			marker = cb.getMarker();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		IiLodoEvent ret = null;
		synchronized (callbacks) {
		Iterator<IiLodoEvent> it = callbacks.iterator();  
		while (it.hasNext()) {  
			IiLodoEvent i = it.next();  
			String temp = "-2";
			try {
				temp = i.getMarker();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (temp.equals(marker))
			{
				ret = i;
				// The loop breaks right after removing through the list, so the iterator is never
				// advanced again and cannot throw ConcurrentModificationException.
				callbacks.remove(i);
				break;
			}
		}
		}
		return ret;
	}
}
