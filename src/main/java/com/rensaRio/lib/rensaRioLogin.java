/*
 * Remote login object that reports initialization to registered clients and stores a user profile
 * in one private SharedPreferences file, "login_info". The profile covers account, password,
 * avatar URL, nickname, age and sex. Each Save method opens the file, writes one key and commits.
 * Each Get method reads one key back and returns a fixed default when the key is absent. Init
 * walks the root's shared callbacks list under that list's lock and removes clients whose binder
 * has died.
 */
package com.rensaRio.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.DeadObjectException;
import android.util.Log;

class rensaRioLogin extends IiLodoLogin.Stub {
	Context context = null;
	String tag = "rensaRio-Service";
	
	rensaRioSDKRoot m_rensaRioSDKRoot;
	/**
	 * Only ever goes from false to true, so every Init reports true.
	 */
	boolean isLoginInit = false;
	
    /**
     * Not used by the methods below, which pass the literal "login_info" instead; it must stay
     * equal to that literal so both name the same file.
     */
    final String SHARED_PREFERENCE_LOGIN = "login_info";
    final String SHARED_PREFERENCE_ACCOUNT_KEY = "account";
    final String SHARED_PREFERENCE_PASSWORD_KEY = "password";
    final String SHARED_PREFERENCE_HEADIMGURL = "headImgURL";
    final String SHARED_PREFERENCE_NICKNAME = "nickname";
    final String SHARED_PREFERENCE_AGE = "age";
    final String SHARED_PREFERENCE_SEX = "sex";

	rensaRioLogin (rensaRioSDKRoot sdkRoot, Context context) {
		m_rensaRioSDKRoot = sdkRoot;
		this.context = context;
	}

    // 初始化
	public void Init() {
		if (!isLoginInit) {
			isLoginInit = true;
		}

    	// Locks the same list object that rensaRioSDKRoot locks when it adds or removes callbacks,
    	// so those edits cannot run during this walk.
    	synchronized (m_rensaRioSDKRoot.callbacks) {
    	for (int i = 0; i < m_rensaRioSDKRoot.callbacks.size();i++) {
    		IiLodoEvent cb =  m_rensaRioSDKRoot.callbacks.get(i);
    		if (cb != null) {
    			try {
    				cb.OnLoginInit(isLoginInit, "0");
    			}
    			catch (Exception e) {
    				Log.e(tag, "An exception has been thrown when service call 'OnLoginInit' client.");
    				// 客户端已失效时移除其回调
    				if (e.getClass().equals(DeadObjectException.class)) {
    					Log.e(tag, "DeadObjectException");
    					m_rensaRioSDKRoot.callbacks.remove(cb);
    					// The next client shifts into slot i after removal, so i is stepped back
    					// to avoid skipping it.
    					i--;
    					Log.e(tag, "The callback which caused DeadObjectException has been removed.");
    				}
				}
    		}
    	}
    	}
    }
    
    // 销毁
    public void Destroy() {
    }

    // 保存账号
	public void SaveAccount(String a) {
	    SharedPreferences preferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SHARED_PREFERENCE_ACCOUNT_KEY, a);
		// commit writes synchronously before returning, so a Get that follows sees the new value.
		editor.commit();
	}

    // 保存密码
	public void SavePassword(String p) {
	    SharedPreferences preferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SHARED_PREFERENCE_PASSWORD_KEY, p);
		editor.commit();
	}

    // 保存头像URL
	public void SaveHeadImgURL(String h) {
	    SharedPreferences preferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SHARED_PREFERENCE_HEADIMGURL, h);
		editor.commit();
	}

    // 保存昵称
	public void SaveNickname(String n) {
	    SharedPreferences preferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SHARED_PREFERENCE_NICKNAME, n);
		editor.commit();
	}

    // 保存年龄
	public void SaveAge(int a) {
	    SharedPreferences preferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(SHARED_PREFERENCE_AGE, a);
		editor.commit();
	}

    // 保存性别
	public void SaveSex(int s) {
	    SharedPreferences preferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(SHARED_PREFERENCE_SEX, s);
		editor.commit();
	}

    // 返回账号
	public String GetAccount() {
		Context ctx = context;
	    SharedPreferences sp = ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE);		
		// When no account was ever saved, this returns the four-letter text "null", not a Java
		// null, so callers must compare against that text.
		return sp.getString(SHARED_PREFERENCE_ACCOUNT_KEY, "null");
	}

    // 返回密码
	public String GetPassword() {
		Context ctx = context;
	    SharedPreferences sp = ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// Same "null" text default as the account.
		return sp.getString(SHARED_PREFERENCE_PASSWORD_KEY, "null");
	}

    // 返回头像URL
	public String GetHeadImgURL() {
		Context ctx = context;
	    SharedPreferences sp = ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		return sp.getString(SHARED_PREFERENCE_HEADIMGURL, "null");
	}

    // 返回昵称
	public String GetNickname() {
		Context ctx = context;
	    SharedPreferences sp = ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		return sp.getString(SHARED_PREFERENCE_NICKNAME, "null");
	}

    // 返回性别
	public int GetSex() {
		Context ctx = context;
	    SharedPreferences sp = ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// An unset sex reads as 0, the same as a saved 0; the two cannot be told apart.
		return sp.getInt(SHARED_PREFERENCE_SEX, 0);
	}

    // 返回年龄
	public int GetAge() {
		Context ctx = context;
	    SharedPreferences sp = ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// An unset age also reads as 0.
		return sp.getInt(SHARED_PREFERENCE_AGE, 0);
	}

}
