/*
 * Implements a login screen that restores saved credentials, can log in automatically, and posts a
 * signed login request. On a "0" reply it records the account in a slash-separated account string,
 * stores the hashed password, and opens either a main screen or a bike-game flow. A dropdown popup
 * lists saved accounts, and its adapter reports select, delete, close and move-focus events as
 * Handler messages that handleMessage dispatches by code. The popup and handler are built on first
 * window focus. onStop writes the account string back through AccountsHelper and clears it, and
 * onRestart reloads it.
 */
package com.selvilix.ledongym.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;
import com.rensaRio.lib.rensaRioBaseActivity;
import com.selvilix.adapter.OptionsAdapter;
import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;
import com.selvilix.utils.AccountsHelper;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.PathUtil;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.UpdateUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.selvilix.activity.startpage.tv.ForgetPasswordActivity;

/**
 * 登陆界面
 */
@SuppressLint("ResourceAsColor")
public class LoginActivity extends rensaRioBaseActivity implements Handler.Callback,View.OnFocusChangeListener{
	private TextView registerTx;		//注册
	private TextView look_aroundTx;	//随便看看
	private TextView forgetPasswordTx;
	private CheckBox remeberPasswordCheckBox;
	private CheckBox autoLoginCheckBox;
	private EditText useraccount;
	private EditText userpassword;

	private MineApplication mineApplication;
	private AccountsHelper saveAccountsHelper;
	/**
	 * Saved accounts as concatenated "name,hash/" entries; an account saved without a password is
	 * "name,/". It is read in initData, edited after login and on delete, and written back in
	 * onStop.
	 */
	private String accountsInfo;
	
	private boolean intentFlag = true;
	private boolean tempString = false;
	private boolean rememberPasswordFlag = true;
	private boolean autoLoginFlag = true;
	private boolean isEncodeFlag = false;
	private String tag = this.getClass().getName();
	private HttpUtils http;
	/**
	 * Hashed password sent to the server; after success it is what gets stored in the account
	 * string and preferences.
	 */
	private String passwordCode = "";
	
	
	private PopupWindow selectPopupWindow  = null;
	private OptionsAdapter optionsAdapter = null;
	private ListView listView = null;
	private List<Map<String, Object>> datas ;
	/**
	 * Set once initWedget has run; the dropdown arrow also ignores clicks until it is true.
	 */
	private boolean flag = false;
	private ImageView selectAccountImg;
	/**
	 * Focus state of the dropdown list: 1 right after opening, 2 once onFocusChange has focused
	 * row 0, 3 after the first down key that follows.
	 */
	private int listview_counter = 1;
	private LinearLayout parent;
	private int pwidth;
	private Handler handler;
	private static Integer delImage = Integer.valueOf(R.drawable.quit);//删除图标
	
	/**
	 * Filled by initDatas; the index of each slot matches userAccounts, not the popup rows,
	 * because entries it skips leave gaps.
	 */
	private String [] userAccounts;	//用户名与密码
	private String [] userNames;	//用户名
	private String [] userPasswords;//密码

	private DataStorageUtils helper;
	protected boolean isBindLoginService = false;
	private String username;
	private String userpass;
	private ProgressDialog loadingProgressDialog;
	
	final String SHARED_PREFERENCE_LOGIN = "login_info";
	final String SHARED_PREFERENCE_ACCOUNT_KEY = "account";
	final String SHARED_PREFERENCE_PASSWORD_KEY = "password";
	
	/**
	 * Replaced in onCreate by the "way" intent extra, so it can be null; only "second" sends a
	 * successful login to the game flow.
	 */
	private String way = " ";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_old);
		
		//登录之后登录账户和密码的保存路径与名字
		saveAccountsHelper =new AccountsHelper(this, "Accounts.txt");
		//获取全局对象
		mineApplication = (MineApplication) getApplication();
		//初始化一些数据
		helper = new DataStorageUtils(getApplicationContext());
		
		initView();
		mineApplication.addActivity(this);
		initData();
		// getDefaultAdapter returns null on devices without Bluetooth, hence the check before
		// turning the radio on.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()){
			mBluetoothAdapter.enable();
		}
		
		way = getIntent().getStringExtra("way");
	}
	
	/** 界面初始化* */
	private void initView() {
		useraccount = (EditText) findViewById(R.id.login_account);
		userpassword = (EditText) findViewById(R.id.login_password);
		
		selectAccountImg = (ImageView) findViewById(R.id.btn_select);
		
		registerTx = (TextView) findViewById(R.id.main_userRegister);
		registerTx.setOnFocusChangeListener(this);
		
		look_aroundTx = (TextView) findViewById(R.id.main_lookAround);
		look_aroundTx.setOnFocusChangeListener(this);
		
		forgetPasswordTx = (TextView) findViewById(R.id.main_forgetPassword);
		forgetPasswordTx.setOnFocusChangeListener(this);
		
		autoLoginCheckBox = (CheckBox) findViewById(R.id.login_autoLogin);
		remeberPasswordCheckBox = (CheckBox) findViewById(R.id.login_rememberPassword);

		http = new HttpUtils();
		
		// Auto-login branch: both fields are filled from storage, where the password is the hash
		// saved after an earlier login. The request is sent unless the intent carries "back" equal
		// to "1"; for example back="0", a null extra or no extra all log in, while back="1" only
		// fills the form.
		if (helper.getBoolean2("autoLoginFlag")) {
			isEncodeFlag = true;
			username = helper.getString("username");
			userpass = helper.getString("password");
			useraccount.setText(username);
			userpassword.setText(userpass);
			autoLoginCheckBox.setChecked(true);
			remeberPasswordCheckBox.setChecked(true);
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpass)) {
				if(getIntent()!=null&&getIntent().hasExtra("back")){
					String back = getIntent().getStringExtra("back");
					if(back==null)
						loginAccount(username, userpass);
					else if(!back.equals("1"))
						loginAccount(username, userpass);
				}else
					loginAccount(username, userpass);
			}
		} else {
			autoLoginCheckBox.setChecked(false);
			// Remember-password branch: the fields are filled only when both stored values are
			// non-empty, and no request is sent.
			if (helper.getBoolean2("rememberPasswordFlag")) {
				remeberPasswordCheckBox.setChecked(true);
				username = helper.getString("username");
				userpass = helper.getString("password");
				if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpass)) {
					useraccount.setText(username);
					userpassword.setText(userpass);
				}
			} else {
				remeberPasswordCheckBox.setChecked(false);
			}
		}
		// Flags mirror the restored checkbox state; the click handler keeps them in step
		// afterwards.
		rememberPasswordFlag = remeberPasswordCheckBox.isChecked();
		autoLoginFlag= autoLoginCheckBox.isChecked();
	}		
	
	//数据初始化
	private void initData() {
		accountsInfo = "";
		//获取登录过账户和密码的字符串
		accountsInfo = saveAccountsHelper.readAccount();
	}
	
	/** 点击事件* */
	public void loginClick(View v) {
		// Dispatches on the id of the clicked view. Each checkbox writes its state to storage at
		// once, so the choice holds on the next launch even without a successful login.
		Intent loginIntent;
		switch (v.getId()) {
			case R.id.user_reg2:
				loginIntent = new Intent(this, RegisterActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(loginIntent);
				break;
			case R.id.user_login1:
				username = useraccount.getText().toString().trim();
				userpass = userpassword.getText().toString().trim();
				if (TextUtils.isEmpty(username) ||TextUtils.isEmpty(userpass)) {
					toast("用户名或密码为空");
				} else {
					loginAccount(username, userpass);
				}
				break;
			case R.id.login_rememberPassword:
				if (remeberPasswordCheckBox.isChecked()) {
					rememberPasswordFlag = true;
					helper.putBoolean("rememberPasswordFlag", true);
				} else {
					rememberPasswordFlag = false;
					helper.putBoolean("rememberPasswordFlag", false);
				}
				break;
				
			case R.id.login_autoLogin:
				if (autoLoginCheckBox.isChecked()) {
					// Auto-login needs a stored password, so checking it also turns on
					// remember-password. Unchecking remember-password later does not clear
					// auto-login.
					if (!remeberPasswordCheckBox.isChecked()) {
						remeberPasswordCheckBox.setChecked(true);
						rememberPasswordFlag = true;
						helper.putBoolean("rememberPasswordFlag", true);
					}
					autoLoginFlag = true;
					helper.putBoolean("autoLoginFlag", true);
				} else {
					autoLoginFlag = false;
					helper.putBoolean("autoLoginFlag", false);
				}
				break;

			case R.id.main_forgetPassword:
				Intent forgetIntent = new Intent(this,ForgetPasswordActivity.class);
				startActivity(forgetIntent);
				break;
			case R.id.login_otherWX:
				Intent intento = new Intent(this, WeixinLoginActivity.class);
				startActivity(intento);
				break;
			default:

				break;
		}
	}
	//短暂提示
	private void toast(String s){
		Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
	}
	
	/** 登陆* */
	private void loginAccount(final String userAccount,	final String userPassword) {
		// Also reached from initView with stored values, so empty input is caught here as well as
		// in the click handler.
		if (TextUtils.isEmpty(userAccount) ||TextUtils.isEmpty(userPassword)) {
			toast("用户名或密码为空");
			isEncodeFlag = false;
		} else {
			if (!HttpHelper.isNetworkAvailable(getApplicationContext())) {
				toast("网络有问题，请检查网络。");
			}else{
				RequestParams params = new RequestParams();
				params.addBodyParameter("accountName", userAccount);
				// A 32-character value is taken as an already-hashed password, which is the form
				// initView restores, and is sent unchanged. Anything else is hashed first.
				if(userPassword.length() == 32){
					isEncodeFlag = false;
					passwordCode = userPassword;
				}else{
					passwordCode = MiscUtils.md5(userPassword);
				}
				params.addBodyParameter("accountPassword", passwordCode);
				// Unix time in seconds, sent in the body and also folded into the signature.
				long time = System.currentTimeMillis() / 1000l;
				params.addBodyParameter("time", time+"");
				//1.用户名
				//2.密码md5
				//3.时间戳
				//4.签名盐值
				// $sign = md5(1.2.3.4);
				String string = userAccount + passwordCode + time + "SIGN_SALT_PLACEHOLDER";
				// The signature is md5 of account, hash, time and salt joined with no separators;
				// for account "bob" at time 100 the input is "bob" + hash + "100" + salt.
				String sign = MiscUtils.md5(string);
				
				params.addBodyParameter("sign", sign);
				http.send(HttpRequest.HttpMethod.POST, "https://accounts.example/userlogin", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								toast("登录失败:"+msg);
								Log.i(tag, "error:" + error + "," + "code:"
										+ error.getExceptionCode()+ ",msg:"+msg);
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.i(tag, responseInfo.result);
								// These two calls run on every HTTP success, before the reply's
								// ret code is checked.
								SaveAccount(userAccount);
								SavePassword("pwd");
								try {
									JSONObject  object = new JSONObject(responseInfo.result);
									String ret = object.getString("ret");
									// Only ret "0" counts as a successful login; the other codes
									// below just show a message.
									if("0".equals(ret)){
										toast("登陆成功");		
										// A "/" is put in front so that a match can only start at
										// an entry boundary. For example, with "bob,/ann,x/" the
										// user "ob" does not match, because "/ob," is absent.
										if (("/" + accountsInfo).contains("/" + userAccount + ",")) { //相同的用户名
											// Fills in the hash for an entry saved without one
											// when remember is on: "/bob,/" becomes "/bob,HASH/",
											// and substring(1) drops the added slash, giving
											// "bob,HASH/".
											if (("/" + accountsInfo).contains("/" + userAccount + ",/")&&rememberPasswordFlag) {
												accountsInfo = ("/" + accountsInfo).replace("/" + userAccount + ",/","/" + userAccount + "," + passwordCode+ "/").substring(1);
											}																				
										} else {
											Map<String, Object> map;
											// A new account is appended to the string and also
											// added to the dropdown rows, so it shows without
											// re-parsing.
											if (rememberPasswordFlag) {// 勾选记住密码
												accountsInfo = accountsInfo+ userAccount+ ","+ passwordCode+ "/";
												map = new HashMap<String, Object>();
												map.put("number", username);
												map.put("delimage",delImage);
												map.put("password", passwordCode);
												datas.add(map);
											} else {
												accountsInfo = accountsInfo+ userAccount + ","+ "/";
												map = new HashMap<String, Object>();
												map.put("number", userAccount);
												map.put("delimage",delImage);
												map.put("password", "");
												datas.add(map);
											}
										}
										
										// The hash, not the typed text, is stored, so a later
										// auto-login takes the 32-character path above.
										if (autoLoginFlag || rememberPasswordFlag) {// 勾选自动登录														
											helper.putString("username", userAccount);
											helper.putString("password", passwordCode);												
										}
										
										// startGame reads this stored value and refuses to launch
										// the game unless it is 1.
										helper.putInt("viewMarked",1);
										
										// Game flow: profile values from the first "allusers"
										// element go into static fields on SpinningActivity. Empty
										// values are then replaced with defaults such as "0" and
										// "0000/00/00".
										if(way != null && way.equals("second")){
											@SuppressWarnings("unused")
											Intent intentSpin = new Intent(LoginActivity.this, SpinningActivity.class);
											//获取登录返回user信息
											JSONObject info = object.getJSONArray("allusers").getJSONObject(0);
											SpinningActivity.userId = info.getString("userinforUserId");// 真实uid
											SpinningActivity.userAccount = username;
											SpinningActivity.userNickName = info.getString("userinforNickname");
											SpinningActivity.mobile = info.getString("userinforMobile");
											SpinningActivity.userWeight = info.getString("userinforWeight");
											SpinningActivity.userHeight = info.getString("userinforHeight");
											SpinningActivity.userheadimagesURL = info.getString("userinforHeadImages");
											SpinningActivity.userSex = info.getString("userinforSex");
											SpinningActivity.userbirth = info.getString("userinforBirth");
											
											if (TextUtils.isEmpty(SpinningActivity.userAccount))
												SpinningActivity.userAccount = "";
											if (TextUtils.isEmpty(SpinningActivity.userNickName))
												SpinningActivity.userNickName = "";
											if (TextUtils.isEmpty(SpinningActivity.userSex))
												SpinningActivity.userSex = "0";
											if (TextUtils.isEmpty(SpinningActivity.userWeight))
												SpinningActivity.userWeight = "0";
											if (TextUtils.isEmpty(SpinningActivity.userHeight))
												SpinningActivity.userHeight = "0";
											if (TextUtils.isEmpty(SpinningActivity.userheadimagesURL))
												SpinningActivity.userheadimagesURL = "0";

											if (TextUtils.isEmpty(SpinningActivity.userbirth))
												SpinningActivity.userbirth = "0000/00/00";
																
								            // On Wi-Fi, message 10 is posted to the handler, which
								            // runs the update check before the game. Off Wi-Fi the
								            // game is started directly with no update check.
								            if(HttpHelper.isWifiConnected(LoginActivity.this)){
								            	Thread thread = new Thread(){
								                	public void run(){
								                	Message message = Message.obtain();
								                	message.what = 10;
								                	handler.sendMessage(message);
								                	}
								                }; thread.start();
								            }else{
									            startGame();
								            }
										}else{
										// Default flow: the same profile fields go to
										// IndexActivity as intent extras.
										Intent intentMain = new Intent(LoginActivity.this,IndexActivity.class);
										//获取登录返回user信息
										JSONObject info = object
												.getJSONArray("allusers")
												.getJSONObject(0);
										intentMain.putExtra("nickname",info.getString("userinforNickname"));//真实昵称
										intentMain.putExtra("mobile", info.getString("userinforMobile"));//真实手机
										intentMain.putExtra("weight", info.getString("userinforWeight"));//真实体重
										intentMain.putExtra("height",info.getString("userinforHeight"));//真实身高
										intentMain.putExtra("userinforUserId",info.getString("userinforUserId"));//真实UID
										intentMain.putExtra("headimagesURL", info.getString("userinforHeadImages"));//真实头像
										intentMain.putExtra("sex", info.getString("userinforSex"));//真实性别
										intentMain.putExtra("birth", info.getString("userinforBirth"));//真实生日
										intentMain.putExtra("userid",info.getString("userinforUserId"));// 真实用户号码
										intentMain.putExtra("username", username);
										startActivity(intentMain);
										MineApplication.viewMarked = 1;	
									     }
								    }else if("1".equals(ret)){
											toast("参数错误");
										}
									else if("2".equals(ret)){
											toast("帐号不存在");
										}
									else if("3".equals(ret)){
											toast("请求超时");
										}
									else if("4".equals(ret)){
											toast("帐号或者密码错误");
										}
									else if("5".equals(ret)){
										toast("帐号或者密码错误");
										}
									else if("99".equals(ret)){
											toast("登录失败");
										}
									else{
											toast(object.getString("msg")+ret);
										}
								} catch (JSONException e) {
									e.printStackTrace();
									toast("登录失败");
								}
							}
							
						});
			}
		}
	}
	
	/**
	 * 弹出框初始化
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs its body at most once because flag is set at once. It waits for window focus
		// because the layout has been measured by then, so parent.getWidth() is no longer zero.
		while (!flag) {
			initWedget();
			flag = true;
		}
	}
			
	private void initWedget() {
		// Bound to this activity's handleMessage; the adapter gets this handler and reports row
		// events through it.
		handler = new Handler(this);
		parent =  (LinearLayout)findViewById(R.id.login_accountIn);
		// Used as the popup width so the dropdown matches the width of the account row.
		pwidth = parent.getWidth();
		selectAccountImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(flag == true) {
					// Resetting to 1 makes the next focus of the list select and focus row 0.
					listview_counter = 1;
					PopupWindowShowing();
				}
			}
		});
		initPopupWindow();
	}
	
	private void initPopupWindow() {
		// PopupWindow浮动下拉框布局
		datas = initDatas();
		View loginwindow = (View) this.getLayoutInflater().inflate(
				R.layout.options, null);
		listView = (ListView) loginwindow.findViewById(R.id.list);
		optionsAdapter = new OptionsAdapter(LoginActivity.this, handler, datas);
		listView.setAdapter(optionsAdapter);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				toast("listView item click" + arg2);
			}
		});
		listView.setOnFocusChangeListener(this);
		listView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Key codes 20 and 19 are DPAD_DOWN and DPAD_UP. Returning false afterwards lets
				// the ListView still handle the key and move its selection.
				if (keyCode == 20 && event.getAction() == KeyEvent.ACTION_DOWN) {
					toast(" item down" + listView.getSelectedItemPosition());
					// Right after onFocusChange has focused row 0, the first down key keeps focus
					// on row 0 and moves the counter to 3. Later down keys follow the list's
					// selection.
					if (listview_counter == 2) {
						listview_counter = 3;
						listView.getChildAt(0).requestFocus();
					} else {
						focusSelectedChild();
					}

				} else if (keyCode == 19
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					Log.i(tag," item up getSelectedItemPosition()"+ listView.getSelectedItemPosition() + "/"+ listView.getChildCount() + "listView.getSelectedItemId()"+ listView.getSelectedItemId());
					focusSelectedChild();
					toast(" item up"+ listView.getSelectedItemPosition());
				}
				return false;
			}
		});
		// A focusable popup receives key events. Together with the background drawable and
		// outside-touchable, this lets touches outside the popup dismiss it.
		selectPopupWindow = new PopupWindow(loginwindow, pwidth, LinearLayout.LayoutParams.WRAP_CONTENT,	true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setFocusable(true);
	}
	
	protected void PopupWindowShowing() {
		// Shown only when there is at least one saved account, 3 pixels higher than the bottom of
		// the row.
		if (datas.size()>0) {
			// 将selectPopupWindow作为parent的下拉框显示，并指定selectPopupWindow在Y方向上向上偏移3pix
			selectPopupWindow.showAsDropDown(parent, 0,-3);
		}
	}

	private List<Map<String, Object>> initDatas() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Each entry from parserAccounts is split on commas. "bob,abc" gives name bob and password
		// abc, and "bob," gives only one part because split drops trailing empty strings, so the
		// password is "". Entries with no comma or a blank name get no row. If an entry splits
		// into three or more parts, its password slot stays null.
		if (!TextUtils.isEmpty(accountsInfo)) {
			userAccounts = saveAccountsHelper.parserAccounts(accountsInfo);
			Log.i(tag, "accounts:" + userAccounts.toString());
			userNames = new String [userAccounts.length];
			userPasswords = new String [userAccounts.length];
			for (int i = 0; i < userAccounts.length; i++) {
				Map<String, Object> map ;
				if (userAccounts[i].contains(",")) {
					String [] tempString = userAccounts[i].split(",");
					Log.i(tag, tempString.toString());
					userNames[i] = tempString[0];
					if(tempString.length == 1){
						userPasswords[i] = "";
					}else if(tempString.length == 2) {
						userPasswords[i] = tempString[1];
					}
					if(!userNames[i].trim().equals("")){
						map = new HashMap<String, Object>();
						map.put("number", userNames[i]);
						map.put("delimage", delImage);
						map.put("password", userPasswords[i]);
						listItems.add(map);
					}
				}
			}
		}
		return listItems;
	}
	
	//handler控制
	@Override
	public boolean handleMessage(Message message) {
			// Message codes come from the adapter (1 to 6) or from the login callback (10); the
			// row index travels in the Bundle.
			Bundle data = message.getData();
			switch (message.what) {
				// Select: clears list focus and closes the popup, then fills the account. The
				// password field is overwritten only when a saved password exists.
				case 1:// 点击后填充对应的帐号&密码
					int selIndex = data.getInt("selIndex");
					listView.clearChildFocus(listView.getChildAt(selIndex));// 清除listView焦点顺序
					if (listView.getChildCount() > 0) {
						listView.clearChildFocus(listView.getChildAt(0));
						listView.clearChildFocus(listView.getFocusedChild());
						listView.clearFocus();
					}
					dismiss();
						useraccount.setText((CharSequence) datas.get(selIndex).get("number"));
					String password = (String) datas.get(selIndex).get("password");
					if(!TextUtils.isEmpty(password))
						userpassword.setText(password);
					break;
				// Delete: the matching "name,password/" text is cut from the account string and
				// written through the helper. For example, deleting ann from "bob,abc/ann,/"
				// leaves "bob,abc/".
				case 2:// 删除选择的帐号&密码并重新刷新listView数据源
					int delIndex = data.getInt("delIndex");
					listView.clearChildFocus(listView.getChildAt(0));
					listView.clearChildFocus(listView.getChildAt(delIndex));
					// all account
					String account1 = (String) datas.get(delIndex).get("number");
					String password1 = (String) datas.get(delIndex).get("password");
					// deal with accountsInfo delete
					Log.i(tag,"accountsInfo:"	+ delIndex + "///" + account1);
					accountsInfo = accountsInfo.replace(account1 + ","+ password1 + "/", "");
					
					if (TextUtils.isEmpty(accountsInfo)) {
						accountsInfo = "";
					}
					saveAccountsHelper.modifyAccount(accountsInfo);
					// delete sharedpreference
					String s = (String) datas.get(delIndex).get("number");
					String account = helper.getString("username");
					// Stored login values are also removed when they belong to the deleted
					// account, so auto-login will not use them again.
					if (!TextUtils.isEmpty(account) && s.equals(account)) {
						helper.remove("username");
						helper.remove("password");
					}
					
					if (datas.size() > 0) {
						datas.remove(delIndex);
					}
				
					// With rows left the adapter is refreshed and the list refocused; with none
					// left the popup is closed.
					if (datas.size() > 0) {
						// 重新刷新数据
						listView.clearFocus();
						optionsAdapter.notifyDataSetChanged();
						listView.requestFocus();
					} else {
						if (listView.getChildCount() > 0) {
							listView.clearChildFocus(listView.getChildAt(0));
							listView.clearChildFocus(listView.getFocusedChild());
							listView.clearFocus();
							optionsAdapter.notifyDataSetChanged();
							dismiss();
						}

					}
					break;
					
				// Close without selecting, returning focus to the dropdown arrow.
				case 3:
				case 4:
					int index0 = data.getInt("selIndex");
					listView.clearChildFocus(listView.getChildAt(index0));
					if (listView.getChildCount() > 0) {
						listView.clearChildFocus(listView.getChildAt(0));
						listView.clearChildFocus(listView.getFocusedChild());
						listView.clearFocus();
					}
					dismiss();
					selectAccountImg.requestFocus();
					break;
					
				// Moves focus one row up from the sending row; row 0 has nothing above, so nothing
				// happens.
				case 5:
					int index = data.getInt("index");
					if (index > 0) {
						listView.getChildAt(index - 1).requestFocus();
						listView.setSelection(listView.getSelectedItemPosition() - 1);
					}
					break;
					
				// Moves focus one row down, bounded by the number of visible children.
				case 6:
					int index2 = data.getInt("index");
					if (index2 < listView.getChildCount() - 1) {
						listView.getChildAt(index2 + 1).requestFocus();
						listView.setSelection(listView.getSelectedItemPosition() + 1);
					}
					break;
					
				// Posted after a Wi-Fi login in the game flow: runs the update check, then closes
				// the progress dialog if one is showing.
				case 10:
					updateBikeGame();
					if(loadingProgressDialog != null && loadingProgressDialog.isShowing()){
                   	 loadingProgressDialog.dismiss();
					}
					break;
			}
		return false;
	}
	
	private void dismiss() {
		selectPopupWindow.dismiss();
	}
	
	private void focusSelectedChild() {
		// Turns the adapter position into a child index by subtracting the first visible position:
		// selected 7 with first visible 5 gives child 2. getChildAt returns null for an off-screen
		// or negative index, which covers no selection.
		View child = listView.getChildAt(listView.getSelectedItemPosition() - listView.getFirstVisiblePosition());
		if (child != null) {
			child.requestFocus();
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		// Only the list id is acted on; the three text links also report here but change nothing.
		case R.id.list:
			if (hasFocus == true) {
				if (listview_counter == 1 && listView.getChildCount() > 0) {
					listview_counter = 2;
					listView.setSelection(0);
					listView.getChildAt(0).requestFocus();
				}
			}
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Removes Accounts.txt under the app files directory, then passes the current account
		// string to the helper to write.
		File f = new File(getFilesDir(), "Accounts.txt");
		if (f.exists()) {
			f.delete();
		}
		if (accountsInfo != null) {
			saveAccountsHelper.modifyAccount(accountsInfo);
		}
		if(optionsAdapter != null) {
			optionsAdapter.notifyDataSetChanged();
		}
		// Emptying the string makes onRestart reload it from storage.
		accountsInfo = "";
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only when onStop has cleared the string.
		if (accountsInfo.equals("")) {
			initData();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Connection and Bluetooth hooks from the base activity; this screen takes no action on them.
	 */
	@Override
	protected void OnLoginInit(boolean isSuccess, String errcode) {
	}

	@Override
	protected void OnDisconnected() {
	}

	@Override
	protected void OnConnectionInit(boolean isSuccess, String errcode) {
	}

	@Override
	protected void OnConnected(boolean isSuccess, String errcode) {
	}

	@Override
	protected void OnRequestBluetoothName() {
	}

	@Override
	protected void OnGetBluetoothNameTimeout() {
	}

	@Override
	protected void onDiscoveryBluetoothDevices(String[] names) {
	}
	
	private void startGame(){
		// Needs the game installed and the stored viewMarked set to 1 by a successful login, then
		// launches its main activity by explicit component.
		if(GuideActivity.hasBikeGame(getApplicationContext())){
			if(helper.getInt("viewMarked")==1){
				ComponentName cName = new ComponentName("com.rensaRio.rensaRioBike", "com.rensaRio.rensaRioBike.MainActivity");
				Intent intent = new Intent();
				intent.setComponent(cName);
				startActivity(intent);
			}else{
				toast("请先完成登录");
			}
		}else{
			toast("请安装健身车游戏");
		}
	}
	
	
	 /**
     * 更新游戏
     */
   public void updateBikeGame(){
	  // The update check is skipped when it already ran today. Day-of-month is compared together
	  // with a month index of year*12+month, so the same day in another month or year does not
	  // match. The -1 defaults force a check the first time.
	  SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", MODE_PRIVATE);		
	  int date1 = Calendar.getInstance().get(Calendar.DATE);
	  int date2 = settings.getInt("DATE_GYM", -1);
	  int month1 = Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH);
	  if(date1 == date2 && month1 == settings.getInt("MONTH_GYM", -1) && GuideActivity.hasBikeGame(getApplicationContext())){
		  startGame();
	  }else{
		 UpdateUtil updateUtil = new UpdateUtil(this, "PAC_G1",
				PathUtil.getBikeGamePackageName());
		 // The check date is recorded whatever the result. The game is started here only when no
		 // update is needed.
		 updateUtil.Update(new UpdateManager.CheckVersionResult(){

			@Override
			public void OnReturn(boolean isNeedUpdate, long patchSize,
					String changes, String lastVersionName, int lastVersionCode) {
				SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", MODE_PRIVATE); 
				//记录日期
				int date1 = Calendar.getInstance().get(Calendar.DATE);
				SharedPreferences.Editor editor = settings.edit();
			    editor.putInt("DATE_GYM",date1);
			    editor.putInt("MONTH_GYM", Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH));
			    editor.commit();
			    //不需要更新时直接启动游戏
			    if(!isNeedUpdate){
			    	startGame();
			    }
			}

			@Override
			public void OnFailed(int errorCode) {
				if(GuideActivity.hasBikeGame(getApplicationContext())){
					startGame();
				}
			}
			 
		 });
	 }
}
}
