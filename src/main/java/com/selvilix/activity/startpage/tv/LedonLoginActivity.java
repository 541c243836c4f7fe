/*
 * Lets a user sign in to an account from account and password fields, with "remember password" and
 * "auto login" check boxes. A login click validates the fields, builds a request with the account,
 * a password value, a seconds timestamp and a signature, and sends it through applyHttpRequest. On
 * a "0" result the returned profile is stored, the saved credential is updated, and a handler
 * message opens GuideActivity. A stored "personInfo" value ("account/password") pre-fills the
 * fields in onCreate, and passwordUnchanged decides whether the password text is sent as-is or
 * encrypted first.
 */
package com.selvilix.activity.startpage.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.activity.customview.CustomEditText;
import com.selvilix.activity.mainpage.tv.GuideActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.HttpUtils;
import com.selvilix.utils.SignUtils;
import com.selvilix.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LedonLoginActivity extends NetworkRequestActivity implements OnClickListener{
	private ImageButton backButton;
	private CheckBox rememberPasswordBox, autoLoginBox;
	private CustomEditText accountEdit,passwordEdit;
	private ImageView logoImage,userIcon,passwordIcon;
	private TextView titleText;
	private Map<String, String> params ;
	/**
	 * Set false when the register page is opened so repeated clicks don't open it twice; onRestart
	 * sets it back when this screen returns.
	 */
	private boolean registerEnabled = true;
	private boolean pageReady = true;
	/**
	 * Guards against overlapping login requests: cleared when a request starts, restored on each
	 * validation error, listed error result, JSON failure or network error, and left false after
	 * success since the page then changes.
	 */
	private boolean loginEnabled = true;
	/**
	 * Only the watcher added in onCreate sets this false and nothing sets it back, so one edit to
	 * the pre-filled password keeps it false for the activity's life.
	 */
	private boolean passwordUnchanged = true;//密码是否更改
	private boolean rememberPassword = true;//是否记住密码
	private boolean autoLogin = true;//是否自动登录
	private List<CustomEditText> editTexts;//EditText 用来转发按键事件
	/**
	 * Created with the activity on the UI thread, so message 0 sent from the request callback runs
	 * the page change on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//登陆成功
				activityPageChange(GuideActivity.class, null, false);
				finishAll();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Binds the header, icons and fields, and registers the two check boxes, whose listeners copy
	 * their state into rememberPassword and autoLogin; those flags keep their initial true until a
	 * box reports a change.
	 */
	private void initViews(){
		/***引导栏***/
		backButton = (ImageButton)findViewById(R.id.logi_back);
		backButton.setOnClickListener(this);
		logoImage = (ImageView)findViewById(R.id.basetitle_logo);
		logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
		titleText = (TextView)findViewById(R.id.basetitle_logo_text);
		titleText.setText(R.string.ld_zh_title);
		
		/***登陆内容***/
		userIcon = (ImageView)findViewById(R.id.ledo_user);
		userIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.icon_telphone));
		passwordIcon = (ImageView)findViewById(R.id.ledon_pasword);
		passwordIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.icon_pin));
		editTexts = new ArrayList<CustomEditText>();
		accountEdit = (CustomEditText)findViewById(R.id.tv_login_account);
		passwordEdit = (CustomEditText)findViewById(R.id.tv_login_password);
		// Key forwarding scans this list in this order and stops at the first focused field.
		editTexts.add(accountEdit);
		editTexts.add(passwordEdit);
		rememberPasswordBox = (CheckBox)findViewById(R.id.tv_login_rememberPassword);
		rememberPasswordBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rememberPassword = isChecked;
			}
		});
		
		//自动登陆
		autoLoginBox = (CheckBox)findViewById(R.id.tv_login_autoLogin);
		autoLoginBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				autoLogin = isChecked;
			}
		});
	}
	
	/*
	 * 点击事件
	 */
	public void clickButton(View view){
		// Dispatches by view id; any id not listed here does nothing.
		switch(view.getId()){
		case R.id.tv_forget_ps :
			//忘记密码
			activityPageChange(ForgetPasswordActivity.class, null, false);
			break;
		case R.id.tv_user_reg :
			//没有账户，立即注册
			if(registerEnabled){//按钮使能
				registerEnabled = false;
				activityPageChange(RegisterActivity.class, null, false);
			}
			break;
		case R.id.tv_user_login:
			//立即登陆
			if(!checkNetWork()){
				toast("当前网络不可用，请确保网络连接通畅");
				break;
			}
			if(loginEnabled){
				loginEnabled =false;
				// Checks run in order: empty account, empty password, then the account text
				// against ValidationUtils.isValidPassword; each failure shows a toast and
				// re-enables login.
				if(TextUtils.isEmpty(accountEdit.getText().toString())){
					toast("当前账号为空");
					loginEnabled = true;
				}  else if(TextUtils.isEmpty(passwordEdit.getText().toString())){
					toast("当前密码为空");
					loginEnabled = true;
				}else if(!ValidationUtils.isValidPassword(accountEdit.getText().toString())){
					toast("当前账号不符合规范，请重新输入");
					loginEnabled = true;
					break;
				} else {
					params = new HashMap<String, String>();
					//获取输入的账号
					final String account = accountEdit.getText().toString();
					//获取输入的密码
					final String password = passwordEdit.getText().toString();
					params.put("accountName", account);
					//对输入密码进行加密
					final String accountPassword = SignUtils.encrypt(password);
					// With a saved credential and an untouched pre-filled field, the field text is
					// sent as-is: the first save below stores the SignUtils.encrypt result, and
					// later saves on this branch write that same text back, so the field already
					// holds the encrypted form. An edit, or no saved credential, sends
					// encrypt(password) instead.
					if(!TextUtils.isEmpty(getString("personInfo"))&&passwordUnchanged){
						//个人信息不为空且密码未发生改变
						params.put("accountPassword", password);
					}else{
						//个人信息为空，或者密码发生改变
						params.put("accountPassword", accountPassword);
					}
					//获取系统当前秒数
					final long timeMillis = System.currentTimeMillis()/1000;
					// Integer division drops the milliseconds, e.g. 1700000123456 ms gives
					// "1700000123"; the same value goes into the signature.
					params.put("time", timeMillis+"");
					//生成签名
					String sign = null;
					// The signature covers account, the same password value chosen for
					// accountPassword above, the timestamp and a fixed suffix, so this test must
					// match the one above or the signature would cover a different password than
					// the one sent.
					if(!TextUtils.isEmpty(getString("personInfo"))&&passwordUnchanged){
						//个人信息不为空且密码未发生改变
						sign = SignUtils.encrypt(account+password+timeMillis+"YOUR_SIGN_SECRET");
					} else {//密码更改
						sign = SignUtils.encrypt(account+accountPassword+timeMillis+"YOUR_SIGN_SECRET");
					}
					params.put("sign", sign);
					//登陆请求
					applyHttpRequest(ConstantUrl.LOGIN_IN, params, new HttpUtils.HttpCallback() {
						
						@Override
						public void onSuccess(String t) {
							// A non-JSON body or a missing key lands in the catch, which toasts
							// and re-enables login.
							try {
								JSONObject jsonObject = new JSONObject(t);
								String ret = jsonObject.getString("ret");
								if("0".equals(ret)){
									//登陆成功
									toast("登录成功");
									// Only the first entry of allusers is read; its fields are
									// stored under the keys below.
									JSONArray allusers = jsonObject.getJSONArray("allusers");
									JSONObject json = allusers.getJSONObject(0);
									//昵称
									putString("nickname", json.getString("userinforNickname"));
									//电话
									putString("mobile", json.getString("userinforMobile"));
									//体重
									putString("weight", json.getString("userinforWeight"));
									//身高
									putString("height", json.getString("userinforHeight"));
									//userID
									putString("userinforUserId", json.getString("userinforUserId"));
									//头像URL
									putString("headimagesURL", json.getString("userinforHeadImages"));
									//性别
									putString("sex", json.getString("userinforSex"));
									//生日
									putString("birth", json.getString("userinforBirth"));
									//年龄
									putString("userinforAge", json.getString("userinforAge"));
									/** 登陆成功标记 */
									putInt("loginMark", 1);
									// Same test as when building params, so the saved person data
									// holds exactly the password value that was sent.
									if(!TextUtils.isEmpty(getString("personInfo"))&&passwordUnchanged){
										DataStorageUtils.savePersonData(
												LedonLoginActivity.this,
												"ac:",
												account+"/"+password, 
												json.getString("userinforHeadImages"),
												json.getString("userinforNickname"));
									}else{
										DataStorageUtils.savePersonData(
												LedonLoginActivity.this,
												"ac:",
												account+"/"+accountPassword, 
												json.getString("userinforHeadImages"),
												json.getString("userinforNickname"));
									}
									//是否自动登陆标记
									if(autoLogin){
										// Records the auto-login box state as 1 or 0.
										putInt("login", 1);
									}else{
										putInt("login", 0);
									}
									// With remember on, personInfo becomes "account/value" with
									// the sent password form; with remember off an existing value
									// is blanked to "", which onCreate treats as empty and so
									// leaves the fields unfilled.
									if(rememberPassword){
										if(TextUtils.isEmpty(getString("personInfo"))){
											putString("personInfo", account+"/"+accountPassword);
										}else{
											if(passwordUnchanged){
												putString("personInfo", account+"/"+password);
											}else{
												putString("personInfo", account+"/"+accountPassword);
											}
										}
									}else{
										if(getString("personInfo")!=null){
											putString("personInfo", "");
										}
									}
									// The page change goes through the handler instead of being
									// called from the callback.
									handler.sendEmptyMessage(0);
								} else if("1".equals(ret)){
									toast("携带参数错误");
									loginEnabled = true;
								} else if("2".equals(ret)){
									toast("用户名不存在");
									loginEnabled = true;
								} else if("3".equals(ret)){
									toast("请求超时");
									loginEnabled = true;
								} else if("4".equals(ret)){
									toast("账户名和密码为空");
									loginEnabled = true;
								} else if("5".equals(ret)){
									toast("密码不正确");
									loginEnabled = true;
								} else if("99".equals(ret)){
									toast("服务器异常");
									loginEnabled = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								toast("登录失败");
								loginEnabled = true;
							}
						  }
						
						@Override
						public void onProgress(long transferredBytes, long totalSize, boolean needCancel) {}
						
						@Override
						public void onFinish(String t) {}
						
						@Override
						public void onError(int errorNo, String strMsg) {
							toast("登录失败"+errorNo+"----"+strMsg);
							Log.i("login",  "code:"+errorNo+"+msg:"+strMsg);
							// Re-enabled so the user can retry after a transport error.
							loginEnabled = true;
						}
					});
				}
			}
			break;
		case R.id.sms_login:
			//短信登陆
			activityPageChange(SMSLoginActivity.class, null, false);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; its click closes the screen.
		switch(v.getId()){
		case R.id.logi_back :
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 设置软键盘隐藏
		setContentView(R.layout.activity_ledon_login);
		addActivity();
		initViews();
		// Pre-fill: the stored value is split on "/" into account (index 0) and password (index
		// 1), and each caret is moved to the end of its text.
		if(!TextUtils.isEmpty(getString("personInfo"))){
			final String[] split = getString("personInfo").split("/");
			accountEdit.setText(split[0]);
			Selection.setSelection(accountEdit.getText(), accountEdit.getText().length());
			passwordEdit.setText(split[1]);
			Selection.setSelection(passwordEdit.getText(), passwordEdit.getText().length());
			// The watcher is attached after setText, so the pre-fill itself does not trip it; any
			// later text that differs from split[1] clears passwordUnchanged, and retyping the old
			// text does not restore it.
			passwordEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					//密码如果有改动，passwordUnchanged变量值变为false
					if(!s.toString().equals(split[1])){
						passwordUnchanged = false;
					}
				}
			});
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the key to the focused field first; if the field consumes it, the activity's
		// default handling such as back is skipped.
		if(editTexts!=null&&editTexts.size()>0){
			for(CustomEditText et : editTexts){
				if(et.isFocused()){
					if(et.onKeyDown(keyCode, event)){
						log("et.onKeyDown");
						
						return true;
					}
				}
			}
		}
		log("onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Mirrors onKeyDown for key releases.
		if(editTexts!=null&&editTexts.size()>0){
			for(CustomEditText et : editTexts){
				if(et.isFocused()){
					if(et.onKeyUp(keyCode, event)){
						log("et.onKeyUp");
						return true;
					}
				}
			}
		}
		log("onKeyUp");
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returning to this screen re-enables the register link that was disabled when
	 * RegisterActivity was opened.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(!pageReady){
			pageReady = true;
		}
		if(!registerEnabled){
			registerEnabled = true;
		}

	}
}
