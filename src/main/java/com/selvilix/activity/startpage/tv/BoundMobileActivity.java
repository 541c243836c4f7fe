/*
 * Binds a mobile number to the user whose profile arrives as a JSON string in the "data" Intent
 * extra. onCreate stores that profile first, so the user id is already saved when onClick builds
 * the signed bind request. After a successful bind the profile is saved again with the new number,
 * DataStorageUtils records the uuid and thirdIdentify extras, and the handler opens GuideActivity
 * and calls finishAll. The checkNetWork field blocks repeat submissions while a request is in
 * flight, and key events reach the focused CustomEditText before the activity.
 */
package com.selvilix.activity.startpage.tv;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.activity.customview.CustomEditText;
import com.selvilix.activity.mainpage.tv.GuideActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.NetworkUtils;
import com.selvilix.utils.SignUtils;
import com.selvilix.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundMobileActivity extends NetworkRequestActivity implements View.OnClickListener{
	private CustomEditText CE_Mobile;
	private List<CustomEditText> CEList;
	private TextView titleText;
	private ImageView logoImage;
	private ImageButton back;
	private Button binding;
	private ImageView accountIcon;
	/**
	 * Acts as a submit guard: onClick sets it false before validating and every failure path sets
	 * it back to true, while success leaves it false because the screen is about to close.
	 */
	private boolean checkNetWork = true;
	private Map<String, String> params;
	/**
	 * Raw profile JSON from the "data" extra, parsed in onCreate and parsed again after a
	 * successful bind.
	 */
	private String jsonData;
	private String uuid;
	private String thirdIdentify;

	private void initViews() {
		back = (ImageButton) this.findViewById(R.id.logi_back);
		back.setOnClickListener(this);
		logoImage = (ImageView) findViewById(R.id.basetitle_logo);
		logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
		accountIcon = (ImageView) this.findViewById(R.id.bound_account);
		accountIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.icon_telphone));
		titleText = (TextView) findViewById(R.id.basetitle_logo_text);
		if (verifyTvVersion()) {
			titleText.setText(R.string.Ld_mobile);
		}else {
			titleText.setText(R.string.Ld_mobile);
		}
		binding = (Button) findViewById(R.id.bound_mobile);
		binding.setOnClickListener(this);
		CE_Mobile = (CustomEditText)this.findViewById(R.id.sms_input_account);
		CE_Mobile.setHint(R.string.hint_phone);
		// onKeyDown and onKeyUp walk this list, so any input box that should get key events first
		// has to be added here.
		CEList = new ArrayList<CustomEditText>();
		CEList.add(CE_Mobile);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bound_mobile:
			// The number is not trimmed, so surrounding spaces reach
			// ValidationUtils.isMobileNumber as typed.
			final String mobile= CE_Mobile.getText().toString();
			// Two separate checks: checkNetWork() tests connectivity, and the field tells whether
			// a bind is already pending; a tap during a pending bind is ignored silently.
			if (checkNetWork()) {
				if (checkNetWork) {
					checkNetWork = false;
					if (TextUtils.isEmpty(mobile)) {
						toast("手机号码不能为空");
						checkNetWork = true;
					}else { 
						boolean mobileNumber = ValidationUtils.isMobileNumber(mobile);
						if (!mobileNumber) {
							toast("当前手机号码不符合规范，请重新输入");
							checkNetWork = true;
						} else {
							params = new HashMap<String, String>();
							long time = System.currentTimeMillis()/1000;
							// This reads the id that onCreate stored from the Intent JSON, so it
							// depends on onCreate having parsed that JSON.
							String userId = getString("userinforUserId");
							params.put("time", time+"");
								params.put("userid", userId);
								params.put("mobile", mobile);
							// Signed fields are user id, mobile, seconds timestamp and a fixed
							// suffix, joined without separators in that order; the same time value
							// is sent as "time".
							String originStr = userId + mobile + time + "YOUR_BIND_SIGN_SECRET";
							String sign = SignUtils.sign(originStr);
							params.put("sign", sign);
							applyHttpRequest(ConstantUrl.BOUND_MOBILE, params, new NetworkUtils.HttpCallback() {
							
								@Override
								public void onProgress(long progress, long total, boolean done) {}
								
								@Override
								public void onSuccess(String resultStr) {
									try {
										JSONObject jObj = new JSONObject(resultStr);
										String retStr = jObj.getString("ret");
										if ("0".equals(retStr)) {
											toast("绑定成功");
											// The profile is stored again with the just-bound
											// mobile in place of userinforMobile; if parsing fails
											// here the error is only printed, and the move to
											// GuideActivity still happens.
											try {
												JSONObject obj = new JSONObject(jsonData);
												putString("nickname", obj.getString("userinforNickname"));
												putString("mobile", mobile);
												putString("weight", obj.getString("userinforWeight"));
												putString("height", obj.getString("userinforHeight"));
												putString("userinforUserId", obj.getString("userinforUserId"));
												putString("headimagesURL", obj.getString("userinforHeadImages"));
												putString("sex", obj.getString("userinforSex"));
												putString("birth", obj.getString("userinforBirth"));
												putString("userinforAge", obj.getString("userinforAge"));
												putInt("loginMark",1);
												// The saved identity is the literal "wx:" plus
												// thirdIdentify and uuid joined by a slash, e.g. ab
												// and 42 give ab/42.
												DataStorageUtils.savePersonData(BoundMobileActivity.this, "wx:", thirdIdentify+"/"+uuid, obj.getString("userinforHeadImages"), obj.getString("userinforNickname"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											handler.sendEmptyMessage(0);
										} else {
											checkNetWork = true;
											toast("绑定失败");
										}
									} catch (JSONException e) {
										e.printStackTrace();
										checkNetWork = true;
										toast("绑定失败");
									}
								} 
								
								@Override
								public void onFailure(int code, String msg) {
									// Resetting the guard lets the user tap again after a
									// transport failure.
									checkNetWork = true;
									Log.i("freeRegister", "code:"+code+"+msg:"+msg);
									toast("绑定失败");
								}

								@Override
								public void onComplete(String resultStr) {}
							}); 
						}
					} 
				} 
			} else {
				toast("当前网络不可用，请确保网络连接通畅");
			}
			break;
		case R.id.logi_back:
			// Back goes explicitly to LoginSelectActivity and closes this page.
			this.activityPageChange(LoginSelectActivity.class, null, false);
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Built by the no-argument constructor while the activity is constructed on the main thread,
	 * so it runs on the main Looper; only message 0 does anything.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				activityPageChange(GuideActivity.class, null, false);
				finishAll();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is visible and keeps the soft keyboard hidden when
		// it first gains focus.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		addActivity();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_bound_mobile);
		// Each extra is null if the starting Intent did not supply it.
		jsonData = this.getIntent().getStringExtra("data");
		uuid = this.getIntent().getStringExtra("uuid");
		thirdIdentify =this.getIntent().getStringExtra("thirdIdentify");
		try {
			JSONObject obj = new JSONObject(jsonData);
			putString("nickname", obj.getString("userinforNickname"));
			putString("mobile", obj.getString("userinforMobile"));
			putString("weight", obj.getString("userinforWeight"));
			putString("height", obj.getString("userinforHeight"));
			putString("userinforUserId", obj.getString("userinforUserId"));
			putString("headimagesURL", obj.getString("userinforHeadImages"));
			putString("sex", obj.getString("userinforSex"));
			putString("birth", obj.getString("userinforBirth"));
			putString("userinforAge", obj.getString("userinforAge"));
			putInt("loginMark",1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initViews();
	}
	
	/**
	 * Gives the focused input box the first chance to handle the key; only when it declines does
	 * the key fall through to the default activity handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(CEList!=null && CEList.size()>0)
		{
			for(CustomEditText et:CEList)
			{
				if(et.isFocused())
				{
					if(et.onKeyDown(keyCode, event))
					{
						log("et.onKeyDown");
						// 代表事件在et内部完成了处理，不用再想外传递了
						return true;
					}
				}
			}
		}
		log("onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Mirrors onKeyDown, so a key the input box takes on press is also taken on release.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(CEList!=null && CEList.size()>0)
		{
			for(CustomEditText et:CEList)
			{
				if(et.isFocused())
				{
					if(et.onKeyUp(keyCode, event))
					{
						log("et.onKeyUp");
						return true;
					}
				}
			}
		}
		log("onKeyUp");
		return super.onKeyUp(keyCode, event);
	}
}
