/*
 * Runs the login screen: it restores saved credentials, signs and posts a login request, then
 * routes the user on success. initView reads saved flags from DataStorageUtils and may log in at
 * once; loginAccount builds the signed POST and, on success, updates the in-memory account list,
 * saves credentials and opens either GuideActivity or the bike game. A dropdown of past accounts
 * is built once, on first window focus. OptionsAdapter and a worker thread send Messages to
 * handleMessage to select, delete or move focus between rows, or to start the game update check.
 * onStop writes the account string back to its file and clears it, and onRestart reloads it.
 */
package com.selvilix.ledongym.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
 * 登录界面（内含记住密码功能和自动登录功能的实现）
 */
@SuppressLint("ResourceAsColor")
public class Login2Activity extends rensaRioBaseActivity  implements Handler.Callback, View.OnFocusChangeListener {

	/** 用户名输入框 **/
	private EditText useraccount;
	/** 密码输入框 **/
	private EditText userpassword;

	/** 用户名 **/
	private String username;
	/** 密码 **/
	private String userpass;
	/** 记住密码复选框 **/
	private CheckBox remeberPasswordCheckBox;
	/** 自动登录复选框 **/
	private CheckBox autoLoginCheckBox;
	/** 注册按钮 **/
	private Button regBt;
	/** 跳转GuideActivity标识 **/
	private boolean intentFlag = true;
	private boolean tempString = false;
	/** 记住密码标识 **/
	private boolean rememberPasswordFlag = true;
	/** 自动登录标识 **/
	private boolean autoLoginFlag = true;
	/** 判断是否是从本地SharedPreferences取的密码 **/
	private boolean isEncodeFlag = false;
	private String tag = getClass().getName();
	/** 输入的密码的短MD5加密值 **/
	private String passwordCode = "";
	/** SharedPreferences封装类 **/
	private DataStorageUtils helper;
	/**
	 * Async HTTP client shared by every login request; created in initView before any auto-login
	 * can use it.
	 */
	private HttpUtils http;
	/**
	 * Only dismissed in handleMessage case 10, and only when it is non-null and showing.
	 */
	private ProgressDialog loadingProgressDialog;
	/** 弹出界面全局变量  **/
	private PopupWindow selectPopupWindow = null;
	/**
	 * Adapter for the dropdown; it is given the handler, so row actions come back as Messages.
	 */
	private OptionsAdapter optionsAdapter = null;
	private LinearLayout parent;
	private int pwidth;
	/**
	 * Rows of the dropdown, each a map with "number" (account), "delimage" (icon resource) and
	 * "password" (saved code, or "" when none); built by initDatas and appended to on a successful
	 * login with a new account.
	 */
	private List<Map<String, Object>> datas;
	private Handler handler;
	/**
	 * Icon resource shown on each dropdown row for its delete action.
	 */
	private static Integer delImage = R.drawable.quit;
	private ListView listView = null;
	/**
	 * One-shot guard so the popup is built only on the first window focus.
	 */
	private boolean flag = false;
	/**
	 * Focus step for the dropdown: 1 before it is first focused, 2 after onFocusChange moves to
	 * row 0, 3 after the first DPAD-down.
	 */
	private int listview_counter = 1;


	protected boolean isBindLoginService = false;
	
	final String SHARED_PREFERENCE_LOGIN = "login_info";
	final String SHARED_PREFERENCE_ACCOUNT_KEY = "account";
	final String SHARED_PREFERENCE_PASSWORD_KEY = "password";
	/**
	 * Entries have the form account,code/ one after another, e.g. "alice,<code>/bob,/" where bob
	 * has no saved password.
	 */
	private String accountsInfo;// 文件内全部的账号
	private String[] userAccounts;
	private String[] userNames;
	private String[] userPasswords;
	private AccountsHelper saveAccountsHelper;
	private MineApplication mineApplication;
	private String way = " ";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login2);
		saveAccountsHelper= new AccountsHelper(this, "Accounts.txt");
		mineApplication=(MineApplication) getApplication();
		// helper must exist before initView, which reads the saved flags and credentials from it.
		helper = new DataStorageUtils(Login2Activity.this.getApplicationContext());
		handler = new Handler(this);
		initView();
		mineApplication.addActivity(this);
		initData();
		// Turns Bluetooth on if the device has an adapter and it is off; nothing happens on
		// devices without one.
		BluetoothAdapter mBluetoothAdapter =BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();
			}
		}
		way =getIntent().getStringExtra("way");
	}

	/** 初始化控件方法 **/
	private void initView() {
		useraccount = (EditText) findViewById(R.id.login_account);
		userpassword = (EditText) findViewById(R.id.login_password);
		autoLoginCheckBox = (CheckBox) findViewById(R.id.login_autoLogin);
		remeberPasswordCheckBox = (CheckBox) findViewById(R.id.login_rememberPassword);
		http = new HttpUtils();
		// Auto-login branch: both boxes are checked and the saved credentials are loaded and sent
		// at once, unless the intent carries "back" with value "1".
		if (helper.getBoolean2("autoLoginFlag")) {
			isEncodeFlag = true;
			username = helper.getString("username");
			userpass = helper.getString("password");
			useraccount.setText(username);
			userpassword.setText(userpass);
			autoLoginCheckBox.setChecked(true);
			remeberPasswordCheckBox.setChecked(true);
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpass)) {
				// 如果以前已经登录过,一开始取出存储的用户名和密码进行自动登录
				if (getIntent() != null && getIntent().hasExtra("back")) {
					String back = getIntent().getStringExtra("back");
					// A "back" extra that is present but null still triggers login; only the exact
					// string "1" suppresses it.
					if (back == null) {
						loginAccount(username, userpass);
					} else if (!back.equals("1")) {
						loginAccount(username, userpass);
					}

				} else {
					loginAccount(username, userpass);
				}
			}

		} else {
			autoLoginCheckBox.setChecked(false);
			// Without auto-login, the saved pair is shown only when remember-password is on and
			// both values are non-empty.
			if(helper.getBoolean2("rememberPasswordFlag")){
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
		// The flags mirror the checkboxes after restoring, so a later login uses the restored
		// choices.
		rememberPasswordFlag = remeberPasswordCheckBox.isChecked();
		autoLoginFlag = autoLoginCheckBox.isChecked();
		// A space is inserted at the cursor in the account field; the login button trims both
		// fields, so it does not reach the request.
		int cursor = useraccount.getSelectionStart();  
		useraccount.getText().insert(cursor, " ");  
	}

	private void initData() {		
		// Loaded once here and again in onRestart after onStop clears it.
		accountsInfo="";
		accountsInfo = saveAccountsHelper.readAccount();		
	}

	/** 控件点击事件 **/
	public void loginClick(View v) {
		switch (v.getId()) {
		case R.id.login_rememberPassword:
			// Each checkbox change is saved at once, so the choice holds even if no login follows.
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
				// Checking auto-login also forces remember-password on, keeping auto-login from
				// being saved without remembering the password.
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
		// 登陆按钮
		case R.id.user_login1:
			// Input is trimmed before the empty check, so a field of only spaces counts as empty.
			username = useraccount.getText().toString().trim();
			userpass = userpassword.getText().toString().trim();
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpass)) {
				loginAccount(username, userpass);
			} else {
				toast("用户名或密码为空");
			}
			
			break;
		// 注册按钮
		case R.id.user_reg2:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}


	private void toast(String s) {
		Toast.makeText(this,s ,Toast.LENGTH_SHORT).show();
	}
	/** 登录时账号和密码的验证 **/
	private void loginAccount(final String userAccount,final String userPassword) {
		// Re-checks emptiness because initView calls this too; an empty pair only toasts and
		// resets isEncodeFlag.
		if (!TextUtils.isEmpty(userAccount)
				&& !TextUtils.isEmpty(userPassword)) {
			
				if (!HttpHelper.isNetworkAvailable(getApplicationContext())) {
					toast("网络有问题，请检查网络。");
				} else {
							RequestParams params=new RequestParams();
							params.addBodyParameter("accountName", userAccount);
							if(userPassword.length()==32){
								isEncodeFlag=false;
								passwordCode =userPassword;
							} else {
								//传输本地计算的密码前，先把本地的密码进行MD5加密
								passwordCode = MiscUtils
										.md5(userPassword);
							}
							
							params.addBodyParameter("accountPassword", passwordCode);
							// Time is in whole seconds; it is sent as a field and also folded into
							// the signature.
							long time = System.currentTimeMillis() / 1000;
							params.addBodyParameter("time", new StringBuilder().append(time).toString());
							// The signature is md5 of account, code, seconds and a fixed suffix
							// joined in that order, e.g. "alice" + code + "1000" + suffix for time
							// 1000; the server can only match it if the order is the same.
							String string = new StringBuilder().append(userAccount).append(passwordCode).append(time).append("SIGN_SECRET_PLACEHOLDER").toString();
							String sign= MiscUtils.md5(string);
							params.addBodyParameter("sign", sign);
							// The callback arrives later, so fields such as way, datas and the
							// checkbox flags are read when it runs, not when the request is sent.
							http.send(HttpRequest.HttpMethod.POST, "https://accounts.example/userlogin",params,new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException error, String msg) {
									toast("登录失败:"+msg);
									Log.i(tag,"error:"+error+",code:"+error.getExceptionCode()+",msg:"+msg);
								}
	
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {					
	
									Log.i(tag,responseInfo.result);
									JSONObject object;
									try {
										object = new JSONObject(responseInfo.result);
										String ret =object.getString("ret");
										// Only ret "0" counts as success; other known codes each
										// map to a fixed toast, and any unknown code shows the
										// server's "msg" followed by the code.
										if("0".equals(ret)){
											toast("登陆成功");		
											//rememberPasswordFlag:记住密码标识
											if(("/"+accountsInfo).contains("/"+userAccount+",")){
												
												if(("/"+accountsInfo).contains("/"+userAccount+",/")&&rememberPasswordFlag){
													accountsInfo = ("/"+accountsInfo).replace("/"+userAccount + ",/","/"+userAccount + ","
															+ passwordCode + "/").substring(1);
												}
											} else {
												// A new account is appended to both the string and
												// datas, with its code only if remember-password is
												// on; an account already listed adds no second row.
												if (rememberPasswordFlag) {
													accountsInfo = accountsInfo + userAccount + ","+passwordCode + "/";
													Map<String, Object> map = new HashMap<String, Object>();
													map.put("number", username);
													map.put("delimage", delImage);
													map.put("password", passwordCode);
													datas.add(map);
												} else {
													accountsInfo = accountsInfo + userAccount + ",/";
													Map<String, Object> map = new HashMap<String, Object>();
													map.put("number", userAccount);
													map.put("delimage", delImage);
													map.put("password", "");
													datas.add(map);					
												}
											}
											// 判断是否选中自动登录标识：是否在下次进入系统中自动登录
											if (autoLoginFlag || rememberPasswordFlag) {
												helper.putString("username", userAccount);
												helper.putString("password", passwordCode);
											}
											
											//如果是从第二界面进入，就直接在第二界面到进到骑车模式
											helper.putInt("viewMarked", 1);
											if(way!=null&&way.equals("second")){
												Intent nextdata =new Intent(Login2Activity.this,SpinningActivity.class);
											
												// Profile values come from the first element of the
												// "allusers" array and are copied into
												// SpinningActivity's static fields.
												JSONObject userobj = object.getJSONArray("allusers").getJSONObject(0);
												SpinningActivity.userId = userobj.getString("userinforUserId");											
												SaveAccount(SpinningActivity.userId);
												SavePassword("pwd");
												SpinningActivity.userAccount=username;
												SpinningActivity.userNickName =userobj.getString("userinforNickname");
												SpinningActivity.mobile =userobj.getString("userinforMobile");
												SpinningActivity.userWeight =userobj.getString("userinforWeight");
												SpinningActivity.userHeight =userobj.getString("userinforHeight");
												SpinningActivity.userheadimagesURL = userobj.getString("userinforHeadImages");
												SpinningActivity.userSex = userobj.getString("userinforSex");
												SpinningActivity.userbirth = userobj.getString("userinforBirth");									
												// Empty profile values get defaults: "" for account
												// and nickname, "0" for sex, weight, height and head
												// image, and "0000/00/00" for birth.
												if (TextUtils.isEmpty(SpinningActivity.userAccount)) {
													SpinningActivity.userAccount = "";
												}
												if (TextUtils.isEmpty(SpinningActivity.userNickName)) {
													SpinningActivity.userNickName = "";
												}
												if (TextUtils.isEmpty(SpinningActivity.userSex)) {
													SpinningActivity.userSex = "0";
												}
												if (TextUtils.isEmpty(SpinningActivity.userWeight)) {
													SpinningActivity.userWeight = "0";
												}
												if (TextUtils.isEmpty(SpinningActivity.userHeight)) {
													SpinningActivity.userHeight = "0";
												}
												if (TextUtils.isEmpty(SpinningActivity.userheadimagesURL)) {
													SpinningActivity.userheadimagesURL = "0";
												}
												if (TextUtils.isEmpty(SpinningActivity.userbirth)) {
													SpinningActivity.userbirth = "0000/00/00";
												}
												// On Wi-Fi a thread posts message 10, so
												// updateBikeGame runs on the handler's thread;
												// otherwise the game starts with no update check.
												if (HttpHelper.isWifiConnected(Login2Activity.this)) {
													Thread workThread = new Thread() {
														@Override
														public void run() {
															Message msg = Message.obtain();
															msg.what = 10;
															handler.sendMessage(msg);
														}
													};
													workThread.start();
												} else {
													startGame();
												}
											}else{
												
												// GuideActivity gets every profile field as an
												// extra; the user id is put under both
												// "userinforUserId" and "userid".
												Intent intentMain = new Intent(
														Login2Activity.this,
														GuideActivity.class);
												JSONObject userobj = object.getJSONArray("allusers").getJSONObject(0);
			
												//昵称
												intentMain.putExtra("nickname",
														userobj.getString("userinforNickname"));
												//电话号码
												intentMain.putExtra("mobile",
														userobj.getString("userinforMobile"));
												//体重
												intentMain.putExtra("weight",
														userobj.getString("userinforWeight"));
												//身高
												intentMain.putExtra("height",
														userobj.getString("userinforHeight"));
												
												intentMain.putExtra("userinforUserId", userobj.getString("userinforUserId"));// 用户id
												//头像URL
												intentMain.putExtra("headimagesURL",
														userobj.getString("userinforHeadImages"));
												//性别
												intentMain.putExtra("sex",
														userobj.getString("userinforSex"));
												//生日
												intentMain.putExtra("birth",
														userobj.getString("userinforBirth"));
												//用户ID
												intentMain.putExtra("userid",
														userobj.getString("userinforUserId"));
												intentMain.putExtra("username", username);
												startActivity(intentMain);
												MineApplication.viewMarked = 1;
											}
										
											
										}else if("1".equals(ret)){
											toast("参数错误");
										}else if("2".equals(ret)){
											toast("帐号不存在");
										}else if("3".equals(ret)){
											toast("请求超时");
										}else if("4".equals(ret)){
											toast("帐号或者密码错误");
										}else if("5".equals(ret)){
											toast("帐号或者密码错误");
										}else if("99".equals(ret)){
											toast("登录失败");
										}else{
											toast(object.getString("msg")+ret);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});		
				}

			} else {
				toast("用户名或密码为空");
				isEncodeFlag = false;
		}
	}

	/**
	 * Builds the dropdown rows from accountsInfo. Entries without a comma and entries with a blank
	 * name are skipped. Example: "bob," splits to ["bob"] because split drops trailing empty
	 * parts, so bob's password becomes "".
	 */
	private List<Map<String, Object>> initDatas() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		if (!TextUtils.isEmpty(accountsInfo)) {
			userAccounts = saveAccountsHelper.parserAccounts(accountsInfo);
			Log.i(tag,"accounts:"+userAccounts.toString());
			
			userNames=new String[userAccounts.length];
			userPasswords = new String[userAccounts.length];
			for (int i = 0; i < userAccounts.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				
				if(userAccounts[i].contains(",")){
					String[] tempString=userAccounts[i].split(",");
					Log.i(tag,tempString.toString());
					
					userNames[i]=tempString[0];
					if(tempString.length==1){
						userPasswords[i]="";
					} else if(tempString.length==2){
						userPasswords[i]=tempString[1];
					}
					if (!userNames[i].trim().equals("")) {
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

	@Override
	public boolean handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		View child;
		int itenId;
		switch (msg.what) {
		// Selecting a row: focus is cleared, the popup closed, and the account copied into the
		// field; the password field is changed only when the row has a saved code.
		case 1:
			itenId = bundle.getInt("selIndex");
			child = listView.getChildAt(itenId);
			listView.clearChildFocus(child);
			if (listView.getChildCount() > 0) {
				listView.clearChildFocus(listView.getChildAt(0));
				listView.clearChildFocus(listView.getFocusedChild());
				listView.clearFocus();
			}
			dismiss();
			useraccount.setText((CharSequence) datas.get(itenId).get("number"));
			String password=(String)datas.get(itenId).get("password");
			if(!TextUtils.isEmpty(password)){
				userpassword.setText(password);
			}
			
			break;
		// Deleting a row removes its exact "account,code/" text from accountsInfo and saves at
		// once. Example: "alice,h1/bob,/" minus bob (code "") gives "alice,h1/". Saved preferences
		// credentials are cleared too when they belong to the same account.
		case 2:
			int itenId_del = bundle.getInt("delIndex");
				listView.clearChildFocus(listView.getChildAt(0));
				listView.clearChildFocus(listView.getChildAt(itenId_del));
				String account = (String) datas.get(itenId_del).get("number");
				String password_old=(String) datas.get(itenId_del).get("password");
				Log.i(tag, "accountsInfo:"+ itenId_del+"///" + account);
				//在accountsInfo里查询,并删除
				accountsInfo = accountsInfo.replace(account + ","+password_old	+ "/", "");
				if(TextUtils.isEmpty(accountsInfo)){
					accountsInfo="";
				}
				saveAccountsHelper.modifyAccount(accountsInfo);
				String selectAccount = (String) datas.get(itenId_del).get(
						"number");
				String account1 = helper.getString("username");
				if (!TextUtils.isEmpty(account1) && selectAccount.equals(account1)) {
					helper.remove("username");
					helper.remove("password");
				}
				// The row is removed from datas after its values are read above, since they are
				// read by the same index.
				if (datas.size() > 0) {
					datas.remove(itenId_del);
				}
				// The list is redrawn when rows remain; when it becomes empty, the popup is closed
				// only if the list still shows child views.
				if (datas.size() > 0) {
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
		// Both codes just clear focus and close the popup without changing any field.
		case 3:
		case 4:
			itenId = bundle.getInt("selIndex");
			child = listView.getChildAt(itenId);
			listView.clearChildFocus(child);
			if (listView.getChildCount() > 0) {
				listView.clearChildFocus(listView.getChildAt(0));
				listView.clearChildFocus(listView.getFocusedChild());
				listView.clearFocus();
			}
			dismiss();
			break;
		// Moves focus one row up; index 0 has nothing above it, so it is ignored.
		case 5:
			int index6 = bundle.getInt("index");
			if (index6 > 0) {
				listView.getChildAt(index6 - 1).requestFocus();
				listView.setSelection(listView.getSelectedItemPosition() - 1);
			}
			break;
		// Moves focus one row down, but never past the last visible child view.
		case 6:
			int index7 = bundle.getInt("index");
			if (index7 < listView.getChildCount()-1) {
				listView.getChildAt(index7 + 1).requestFocus();
				listView.setSelection(listView.getSelectedItemPosition() + 1);
			}
			break;
		// Starts the game update check, then closes the loading dialog if it is showing.
		case 10:
			updateBikeGame();
			if(loadingProgressDialog!=null&&loadingProgressDialog.isShowing()){
				loadingProgressDialog.dismiss();
			}
			break;

		default:
			break;
		}
		return false;
	}

	private void dismiss() {
		selectPopupWindow.dismiss();
	}

	public void onFocusChange(View v, boolean hasFocus) {

		switch (v.getId()) {
		case R.id.list:
			// The first time the list gains focus while it has rows, row 0 gets both selection and
			// focus.
			if (hasFocus && listview_counter == 1 && listView.getChildCount() > 0) {
				listview_counter = 2;
				listView.setSelection(0);
				listView.getChildAt(0).requestFocus();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes the old file before modifyAccount writes the current string, so rows deleted in
		// this session do not return.
		File f = new File(this.getFilesDir(), "Accounts.txt");
		if(f.exists())
		{
			f.delete();
		}
		if(accountsInfo!=null)
		{
			saveAccountsHelper.modifyAccount(accountsInfo);
		}
		if(optionsAdapter!=null)
		{
			optionsAdapter.notifyDataSetChanged();
		}
		// Cleared so onRestart knows to reload the list from the file.
		accountsInfo="";
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(accountsInfo.equals(""))
		{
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
	protected void onDiscoveryBluetoothDevices(String[] devices) {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 首次获得窗口焦点时初始化弹出框
		while (!flag) {
			initWedget();
			flag = true;
		}
	}

	private void initWedget() {
		initPopupWindow();
	}

	private void initPopupWindow() {
		// datas is created here, so it is filled only after the first window focus.
		datas = initDatas();

		View loginwindow = getLayoutInflater().inflate(R.layout.options, null);
		listView = (ListView) loginwindow.findViewById(R.id.list);
		optionsAdapter = new OptionsAdapter(this, handler, datas);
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
		listView.setOnFocusChangeListener(Login2Activity.this);
		listView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On the first DPAD-down after the list gained focus, row 0 is focused again;
				// later presses focus the selected row. The listener returns false, so the list
				// still handles the key itself.
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					toast(" item down"
							+ listView.getSelectedItemPosition());
					if (listview_counter == 2) {
						listview_counter = 3;
						listView.getChildAt(0).requestFocus();
					} else {
						listView.getChildAt(
								listView.getSelectedItemPosition())
								.requestFocus();
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					Log.i(tag, " item up getSelectedItemPosition()" + listView.getSelectedItemPosition()+"/"
							+ listView.getChildCount()+ "listView.getSelectedItemId()"+ listView.getSelectedItemId());
					listView.getChildAt(listView.getSelectedItemPosition())
							.requestFocus();
					toast(" item up"
							+ listView.getSelectedItemPosition());
				}
				return false;
			}
		});

		// Focusable, outside-touchable popup; the background drawable is set so outside touches
		// can close it.
		selectPopupWindow = new PopupWindow(loginwindow, pwidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setFocusable(true);
	}

	/** selectPopupWindow显示 **/
	protected void PopupWindowShowing() {

		// The popup is shown only when there is at least one saved account.
		if (datas.size() > 0) {
			selectPopupWindow.showAsDropDown(parent, 0, -3);
		}

	}

	private void startGame() {
		// The game must be installed and this login must have set viewMarked to 1; otherwise only
		// a toast is shown.
		if (GuideActivity.hasBikeGame(getApplicationContext())) {
			if (helper.getInt("viewMarked")==1) {
				// Launches the game's main activity by explicit package and class name.
				ComponentName cName = new ComponentName(
						"com.rensaRio.rensaRioBike",
						"com.rensaRio.rensaRioBike.MainActivity");
				Intent intent = new Intent();
				intent.setComponent(cName);
				startActivity(intent);
			} else {
				toast("请先完成登录");
			}
		} else {
			toast(("请安装健身车游戏"));
		}
	}

	public void updateBikeGame() {

		SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", Context.MODE_PRIVATE);

		// The last check is stored as day of month and a month key of year*12+month, so together
		// they name one calendar day. If both match today and the game is installed, the game
		// starts without checking.
		int date1 = Calendar.getInstance().get(Calendar.DATE);

		int date2 = settings.getInt("DATE_GYM", -1);
		int month1 = Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH);
		if (date1 == date2 && month1 == settings.getInt("MONTH_GYM", -1) && GuideActivity.hasBikeGame(getApplicationContext())) {
			startGame();
		} else {
			// Otherwise an update check runs. OnReturn records today, so the next check waits
			// until another day, and starts the game only when no update is needed.
			UpdateUtil updateUtil = new UpdateUtil(this, "PAC_G1", PathUtil.getBikeGamePackageName());
			updateUtil.Update(new UpdateManager.CheckVersionResult() {
				@Override
				public void OnReturn(boolean isNeedUpdate, long size, String changeString, String versionName,
									 int versionCode) {

					SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", Context.MODE_PRIVATE);
					int date1 = Calendar.getInstance().get(Calendar.DATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("DATE_GYM", date1);
					editor.putInt("MONTH_GYM", Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH));
					editor.commit();
					if (!isNeedUpdate) {
						startGame();
					}
				}

				@Override
				public void OnFailed(int errorType) {

					if(GuideActivity.hasBikeGame(getApplicationContext())){
						startGame();
					}
				}
			});
		}

	}

}
