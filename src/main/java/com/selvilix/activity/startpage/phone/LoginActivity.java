/*
 * Login screen that validates the account and password fields, signs a login request and, on
 * success, stores the returned profile and opens the next screen. onCreate restores any saved
 * "personInfo" ("account/password") into the fields and watches the password for edits.
 * clickButton sends a register or forgot-password tap to RegisterActivity with a mark flag, or
 * builds the login request. The passwordUnchanged flag, the stored "login" and "personInfo" values
 * and the canX guard flags are shared between these steps and decide which password form is sent,
 * signed and saved.
 */
package com.selvilix.activity.startpage.phone;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.ValidatorUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends NetworkRequestActivity{
	
	private EditText accountInput; // 登录账号
	private EditText passwordInput; // 登录密码
	private CheckBox rememberPasswordBox;
	private CheckBox autoLoginBox;
	
	/**
	 * Each guard flag is cleared when its action starts so repeated taps do nothing; canRegister
	 * and canForgetPassword return in onRestart, canLogin on every handled failure.
	 */
	private boolean canRegister = true;
	private boolean canForgetPassword = true;
	private boolean canLogin = true;
	/**
	 * Stays true until the watcher in onCreate sees a password differing from the restored one;
	 * nothing resets it, so retyping the original still leaves it false.
	 */
	private boolean passwordUnchanged = true;
	private boolean rememberPassword = true; // 默认记住密码
	private boolean autoLogin = true; // 默认自动登录
	
	private Map<String, String>loginParams;
	
	/**
	 * Keeps rememberPassword and autoLogin in step with the check boxes; both start true, so an
	 * untouched box keeps its field's default.
	 */
	private void initViews(){
		accountInput = (EditText)findViewById(R.id.login_useraccount);
		passwordInput = (EditText)findViewById(R.id.login_userpassword);
		rememberPasswordBox = (CheckBox)findViewById(R.id.remember_usePassword);
		rememberPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rememberPassword = isChecked;
			}
		});
		autoLoginBox = (CheckBox)findViewById(R.id.use_autoLogin);
		autoLoginBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				autoLogin = isChecked;
			}
		});
	}
	
	public void clickButton(View v){
		switch (v.getId()) {
		case R.id.login_register:  // 注册
			if(canRegister){
				canRegister = false;
				Map<String, Object>maps = new HashMap<String, Object>();
				// 参数说明：0--修改密码；1--注册
				maps.put("mark", 1);
				activityPageChange(RegisterActivity.class, maps, false);
			}
			break;
		case R.id.user_forgetPassword:  // 忘记密码
			if(canForgetPassword){
				canForgetPassword = false;
				Map<String, Object>maps = new HashMap<String, Object>();
				// 参数说明：0--修改密码；1--注册
				maps.put("mark", 0);
				activityPageChange(RegisterActivity.class, maps, false);
			}
			break;
		case R.id.user_login: // 登录
			if(checkNetWork()){
				if(canLogin){
					canLogin = false;
					if(TextUtils.isEmpty(accountInput.getText().toString())){
						toast("当前账号为空");
						canLogin = true;
					}else if(TextUtils.isEmpty(passwordInput.getText().toString())){
						toast("当前密码为空");
						canLogin = true;
					}else if(!ValidatorUtils.isValidPassword(accountInput.getText().toString())){
						toast("当前账号不符合规范，请重新输入");
						canLogin = true;
					}else{
						loginParams = new HashMap<String, String>();
						final String account = accountInput.getText().toString();
						final String password = passwordInput.getText().toString();
						loginParams.put("accountName", account);
						/** 判断密码是否获取了本地值，如果获取本地值，sign后台存储的是登录密码；若果后台返回的密码形式是普通密码 */
						final String formatPassword = MiscUtils.md5(password);
						// Only a restored, untouched password is sent as is, because the saved
						// value is already the MD5 form; any typed password is hashed first.
						// Example: saved "bob/<hash>", last login flag 0, field unchanged → the
						// stored hash is sent directly.
						if(getInt("login") == 0 && !TextUtils.isEmpty(getString("personInfo")) && passwordUnchanged){
							loginParams.put("accountPassword", password);
						}else{
							loginParams.put("accountPassword", formatPassword);
						}
						// 生成当前的时间戳
						long timeStamp = System.currentTimeMillis() / 1000;
						loginParams.put("time", timeStamp + "");
						String md5SourceString = null;
						// Same condition as above, so the sign covers exactly the password string
						// placed in accountPassword.
						if(getInt("login") == 0 && !TextUtils.isEmpty(getString("personInfo")) && passwordUnchanged){
							md5SourceString = account + password + timeStamp + "YOUR_SIGN_KEY";
						}else{
							md5SourceString = account + formatPassword + timeStamp + "YOUR_SIGN_KEY";
						}
						// The sign is the MD5 of account, sent password, timestamp and a fixed
						// suffix, joined in that order.
						final String formatString = MiscUtils.md5(md5SourceString);
						loginParams.put("sign", formatString);
						applyHttpRequest(ConstantUrl.LOGIN_IN, loginParams, new HttpHelper.Callback() {
							@Override
							public void onStart(String msg) {
								
							}
							
							@Override
							public void onSuccess(String result) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									String ret = jsonObject.getString("ret");
									if("0".equals(ret)){
										toast("登录成功");
										/** 1.如果用户选择并切换自动登录，记住密码无效*/
										if(autoLogin){
											putInt("login", 1);
										}else{
											putInt("login", 0);
											/** 1.记住密码按钮是勾选状态*/
											if(rememberPassword){
												// Every branch saves a hashed password: a first save
												// uses the MD5 of the typed text, and an unchanged
												// field already holds the hash. This keeps the next
												// restore able to send it unhashed.
												if(TextUtils.isEmpty(getString("personInfo"))){
													/** 1.第一次：账号/密码*/
													putString("personInfo", account + "/" + formatPassword);
												}else if(passwordUnchanged){
													/** 如果密码没有发生变化*/
													putString("personInfo", account + "/" + password);
												}else{ 
													/** 如果密码发生了变化*/
													putString("personInfo", account + "/" + formatPassword);
												}
											}else{
												// Blanking personInfo makes onCreate skip the
												// restore and makes the next login hash the typed
												// password.
												if(getString("personInfo") != null){
													// 不记住密码时清空保存的账号信息
													putString("personInfo", "");
												}
											}
										}
										JSONArray jsonArray = jsonObject.getJSONArray("allusers");
										// Only the first user in "allusers" is read.
										JSONObject json = jsonArray.getJSONObject(0);
										int userId = json.getInt("userinforUserId");
										String headImage = json.getString("userinforHeadImages");
										String nickname = json.getString("userinforNickname");
										int sex = json.getInt("userinforSex");
										int height = json.getInt("userinforHeight");
										int weight = json.getInt("userinforWeight");
										String birthday = json.getString("userinforBirth");
										String email = json.getString("userinforEmail");
										putInt("userId", userId);
										// Empty or zero profile values are skipped so earlier
										// stored values are not overwritten.
										if(!TextUtils.isEmpty(headImage)){
											int nhead = Integer.parseInt(headImage);
											putInt("imgId", nhead);
										}
										if(!TextUtils.isEmpty(nickname)){
											putString("nickname", nickname);
										}
										putInt("sex", sex);
										if(height != 0){
											putString("height", height + "");
										}
										if(weight != 0){
											putString("weight",weight + "");
										}
										if(!TextUtils.isEmpty(birthday)){
											putString("birthday", birthday);
										}
										if(!TextUtils.isEmpty(email)){
											putString("email",email );
										}
										//资料完整则进入首页，否则进入完善信息页面
										Class<?> cls = CompleteInfoActivity.class;
										// Example: height 170, weight 0 → CompleteInfoActivity;
										// all three present → StartActivity.
										if(height != 0 && weight != 0 && !TextUtils.isEmpty(birthday)){
											cls = StartActivity.class;
										}
										activityPageChange(cls, null, false);
										// canLogin is not reset here, so no second login can start
										// while the activities close.
										finishAll();
									}else if("1".equals(ret)){
										toast("携带参数错误");
										canLogin = true;
									}else if("2".equals(ret)){
										toast("用户名不存在");
										canLogin = true;
									}else if("3".equals(ret)){
										toast("请求超时");
										canLogin = true;
									}else if("4".equals(ret)){
										toast("账户名和密码为空");
										canLogin = true;
									}else if("5".equals(ret)){
										toast("密码不正确");
										canLogin = true;
									}else if("99".equals(ret)){
										toast("服务器异常");
										canLogin = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									toast("登录失败");
									canLogin = true;
								}
							}
							
							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								
							}
							
							@Override
							public void onFailure(int code, String msg) {
								toast("登录失败");
								Log.i("login", "code:" + code + "+msg:" + msg);
								canLogin = true;
							}
						});
					}
				}
			}else{
				toast("当前网络不可用，请确保网络连接通畅");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		// personInfo is stored as "account/password", so index 0 is the account and index 1 the
		// password.
		if(!TextUtils.isEmpty(getString("personInfo"))){
			final String[] loginInfo = getString("personInfo").split("/");
			accountInput.setText(loginInfo[0]);
			// Puts the cursor at the end of the restored text.
			Selection.setSelection(accountInput.getText(), accountInput.getText().length());
			passwordInput.setText(loginInfo[1]);
			Selection.setSelection(passwordInput.getText(), passwordInput.getText().length());
			// The watcher is added after setText, so filling the field here does not clear
			// passwordUnchanged.
			passwordInput.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
					if(!arg0.toString().equals(loginInfo[1]))
						passwordUnchanged = false;
				}
			});
		}
		
		addActivity();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The guards were cleared when RegisterActivity opened; returning to this screen enables
		// both buttons again.
		if(!canForgetPassword){
			canForgetPassword = true;
		}
		if(!canRegister){
			canRegister = true;
		}
	}
	
}
