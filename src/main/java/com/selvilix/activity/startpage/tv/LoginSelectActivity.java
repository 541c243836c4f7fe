/*
 * Runs a TV start screen with three login tiles and routes the user on to the guide screen or to
 * one of the login screens. On create it may run an update check, wipes the stored login fields,
 * wires the tiles, and on TV builds reads saved person data through isLoginMessageExist. Non-TV
 * builds then check the stored activation code with the server. Clicks are gated by clickEnabled,
 * which the click handler clears and the branches, network callbacks or onRestart set back. A
 * successful login stores the profile fields and posts message 0 to messageHandler, which opens
 * GuideActivity and then calls finishAll().
 */
package com.selvilix.activity.startpage.tv;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.activity.customview.CustomAlertDialog;
import com.selvilix.activity.mainpage.tv.GuideActivity;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.GameLauncher;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.DeviceInfoUtils;
import com.selvilix.utils.DisplayUtil;
import com.selvilix.utils.ViewBackgroundUtils;
import com.selvilix.utils.SignUtils;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSelectActivity extends NetworkRequestActivity implements View.OnClickListener {

	private ImageView skipLoginView;
	private ImageView ledonLoginView, wxLoginView;
	private TextView wxText, skipText;
	private TextView titleText;
	private ImageView logoView, rightImageView;
	private ImageButton backButton;
	/**
	 * Re-entry guard for onClick: set false as soon as a click is handled, and set true again by
	 * each branch that stays on this screen, by every login callback outcome that reaches a toast,
	 * or by onRestart after a launched screen returns.
	 */
	private boolean clickEnabled = true;
	/**
	 * Filled by isLoginMessageExist on TV builds only; the code treats it as a stored login only
	 * when it holds exactly four entries, read in order as login type, login info, head image URL
	 * and nickname.
	 */
	private List<String> personData;
	/**
	 * loginType is compared with "wx:" or "ac:" in onClick; loginInfo holds two fields joined by
	 * "/".
	 */
	private String loginType, loginInfo, headImageUrl, nickname;
	private int retryCount = 0;
	private String sourceCode;
	/**
	 * Reset to 0 in onCreate just before GameLauncher.recordAppUpdate runs.
	 */
	public static int Update_Source = 0;

	/**
	 * 清除本地保存的登录信息
	 */
	private void clearLoginData() {
		// Writes a zero or null to every key that the two login callbacks fill. onCreate calls it
		// before any view is built, and the callbacks call it when parsing fails, so half-written
		// profile fields are wiped.
		this.putInt("loginMark", 0);
		this.putInt("login", 0);
		this.putString("nickname", null);
		this.putString("mobile", null);
		this.putString("weight", null);
		this.putString("height", null);
		this.putString("userinforUserId", null);
		this.putString("headimagesURL", null);
		this.putString("sex", null);
		this.putString("birth", null);
		this.putString("userinforAge", null);
	}

	/**
	 * 显示登录提示信息
	 *
	 */
	private void showAlertDialog(final Boolean keepPage, String message) {
		// keepPage true leaves the screen open after the user confirms; false finishes this
		// activity, which is used when activation cannot even be tried.
		CustomAlertDialog.Builder builder = new com.selvilix.activity.customview.CustomAlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!keepPage) {
					LoginSelectActivity.this.finish();
					return;
				}
			}
		});
		builder.create().show();
	}

	private void loginByAccount(String userName, String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountName", userName);
		map.put("accountPassword", password);
		// The sign is md5 of userName + password + seconds + a fixed suffix; e.g. user "a",
		// password "b", time 100 gives md5("ab100" + suffix), so the server can recompute it from
		// the sent fields.
		long timestampInSeconds = System.currentTimeMillis() / 1000;
		map.put("time", timestampInSeconds + "");
		String key = SignUtils.md5(userName + password + timestampInSeconds + "SIGN_SECRET_PLACEHOLDER");
		map.put("sign", key);

		applyHttpRequest(ConstantUrl.LOGIN_IN, map, new DisplayUtil.HttpCallback() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject loginJson = new JSONObject(t);
					String result = loginJson.getString("ret");
					// On ret "0" nine fields of the first "allusers" entry are stored, loginMark
					// becomes 1 and the handler opens the guide. A missing array or field throws
					// JSONException, and the catch clears everything already written.
					if ("0".equals(result)) {
						toast("登录成功");
						JSONObject allInfo = loginJson.getJSONArray("allusers").getJSONObject(0);
						putString("nickname", allInfo.getString("userinforNickname"));
						putString("mobile", allInfo.getString("userinforMobile"));
						putString("weight", allInfo.getString("userinforWeight"));
						putString("height", allInfo.getString("userinforHeight"));
						putString("userinforUserId", allInfo.getString("userinforUserId"));
						putString("headimagesURL", allInfo.getString("userinforHeadImages"));
						putString("sex", allInfo.getString("userinforSex"));
						putString("birth", allInfo.getString("userinforBirth"));
						putString("userinforAge", allInfo.getString("userinforAge"));
						putInt("loginMark", 1);
						messageHandler.sendEmptyMessage(0);
						clickEnabled = true;
					} else if ("1".equals(result)) {
						toast("携带参数错误");
						clickEnabled = true;
					} else if ("2".equals(result)) {
						toast("用户名不存在");
						clickEnabled = true;
					} else if ("3".equals(result)) {
						toast("请求超时");
						clickEnabled = true;
					} else if ("4".equals(result)) {
						toast("账户名和密码为空");
						clickEnabled = true;
					} else if ("5".equals(result)) {
						toast("密码不正确");
						clickEnabled = true;
					} else if ("99".equals(result)) {
						toast("服务器异常");
						clickEnabled = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					clearLoginData();
					toast("登录失败");
					clickEnabled = true;
				}
			}

			@Override
			public void onFailure(int code, String str) {
				toast("登录失败");
				Log.i("login", "code:" + code + "+msg:" + str);
				clickEnabled = true;
			}

			@Override
			public void onComplete(String s) {
			}

			@Override
			public void onProgress(long l, long l1, boolean b) {
			}

		});
	}

	/**
	 * 自动登录
	 *
	 */
	private void loginByThirdParty(String thirdType, String unionId, String nickName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("thirdIdentify", thirdType);
		map.put("unionid", unionId);
		map.put("nickname", nickName);
		long timestampInSeconds = System.currentTimeMillis() / 1000;
		map.put("time", timestampInSeconds + "");
		// Java string concatenation turns each null literal into the text "null". For thirdType
		// "t", unionId "u" and nickname "" the signed text is "tu" + "nullnullnullnullnull" +
		// seconds + suffix.
		String key = SignUtils.md5(thirdType + unionId + nickName + null + null + null + null + null + timestampInSeconds + "SIGN_SECRET_PLACEHOLDER");
		map.put("sign", key);
		/**
		 *  验证登录接口
		 */
		applyHttpRequest(ConstantUrl.AUTO_AUTH, map, new DisplayUtil.HttpCallback() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject loginJson = new JSONObject(t);
					String result = loginJson.getString("ret");
					if ("0".equals(result)) {
						toast("登陆成功");
						JSONObject allInfo = loginJson.getJSONArray("allusers").getJSONObject(0);
						putString("nickname", allInfo.getString("userinforNickname"));
						putString("mobile", allInfo.getString("userinforMobile"));
						putString("weight", allInfo.getString("userinforWeight"));
						putString("height", allInfo.getString("userinforHeight"));
						putString("userinforUserId", allInfo.getString("userinforUserId"));
						putString("headimagesURL", allInfo.getString("userinforHeadImages"));
						putString("sex", allInfo.getString("userinforSex"));
						putString("birth", allInfo.getString("userinforBirth"));
						putString("userinforAge", allInfo.getString("userinforAge"));
						putInt("loginMark", 1);
						messageHandler.sendEmptyMessage(0);
						clickEnabled = true;
					} else if ("1".equals(result)) {
						toast("参数错误");
						clickEnabled = true;
					} else if ("3".equals(result)) {
						toast("请求超时");
						clickEnabled = true;
					} else if ("99".equals(result)) {
						toast("登录失败");
						clickEnabled = true;
					} else {
						toast(loginJson.getString("msg"));
						clickEnabled = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					clearLoginData();
					toast("登录失败");
					clickEnabled = true;
				}
			}

			@Override
			public void onFailure(int code, String str) {
				toast("登录失败:" + str);
				log("code:" + code + ",msg:" + str);
				clickEnabled = true;
			}

			@Override
			public void onComplete(String s) {
			}

			@Override
			public void onProgress(long l, long l1, boolean b) {
			}

		});
	}

	/**
	 * Created during activity construction, so it handles messages on the main thread; only what
	 * == 0 does anything, and both login callbacks send it on success.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// false keeps activityPageChange from finishing this screen itself;
					// finishAll() follows.
					activityPageChange(GuideActivity.class, null, false);
					finishAll();
					break;
			}
		}
	};

	/**
	 * Runs after setContentView. isLoginMessageExist needs wxText, skipText and both tiles found
	 * first, because it relabels and re-skins them.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.logi_back);
		// The back button stays hidden on this screen.
		backButton.setVisibility(View.GONE);
		wxLoginView = (ImageView) findViewById(R.id.login_wx);
		wxLoginView.setOnClickListener(this);
		wxText = (TextView) findViewById(R.id.wxTx);
		skipLoginView = (ImageView) findViewById(R.id.login_skip);
		skipLoginView.setOnClickListener(this);
		skipText = (TextView) findViewById(R.id.skipTx);
		ledonLoginView = (ImageView) findViewById(R.id.login_zh);
		ledonLoginView.setOnClickListener(this);
		logoView = (ImageView) findViewById(R.id.basetitle_logo);
		logoView.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
		titleText = (TextView) findViewById(R.id.basetitle_logo_text);
		// verifyTvVersion picks the title string here, the stored-login lookup in
		// isLoginMessageExist, and whether onCreate checks the activation code.
		if (verifyTvVersion()) {
			titleText.setText(R.string.ld_person_title);
		} else {
			titleText.setText(R.string.ld_company_title);
		}

		rightImageView = (ImageView) findViewById(R.id.imag_right_rensario);
		rightImageView.setImageBitmap(transformResourceIdToBitmap(R.drawable.login_selec_right));
		isLoginMessageExist();
		ledonLoginView.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.zhdl_normal)));
		// Focus is shown by swapping in a larger background (px580 by y394) and returning to the
		// normal size (px500 by y350) when focus leaves; the same pattern is repeated for every
		// tile.
		ledonLoginView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					ViewBackgroundUtils.setSizedBackground(ledonLoginView, getApplicationContext(), R.drawable.zhdl_foused, R.dimen.px580, R.dimen.y394);
				} else {
					ViewBackgroundUtils.setSizedBackgroundVariant(ledonLoginView, getApplicationContext(), R.drawable.zhdl_normal, R.dimen.px500, R.dimen.y350);
				}
			}
		});
	}


	/**
	 * Installs the default skins for the wx and skip tiles. It is used only when there is no
	 * four-entry person data, so these skins and the stored-login skins set in isLoginMessageExist
	 * are never both applied.
	 */
	private void initFocusListeners() {
		wxLoginView.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.wxdl_normal)));
		wxLoginView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					ViewBackgroundUtils.setSizedBackground(wxLoginView, getApplicationContext(), R.drawable.wxdl_foused, R.dimen.px580, R.dimen.y394);
				} else {
					ViewBackgroundUtils.setSizedBackgroundVariant(wxLoginView, getApplicationContext(), R.drawable.wxdl_normal, R.dimen.px500, R.dimen.y350);
				}
			}
		});
		skipLoginView.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.sbkk_normal)));
		skipLoginView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					ViewBackgroundUtils.setSizedBackground(skipLoginView, getApplicationContext(), R.drawable.sbkk_foused, R.dimen.px580, R.dimen.y394);
				} else {
					ViewBackgroundUtils.setSizedBackgroundVariant(skipLoginView, getApplicationContext(), R.drawable.sbkk_normal, R.dimen.px500, R.dimen.y350);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// cls stays null when the branch stays on this screen; currentActFinish is set only for
		// the guide path of the skip tile.
		Class<?> cls = null;
		boolean currentActFinish = false;
		if (clickEnabled) {
			// Cleared before the switch. A branch that navigates leaves it false until onRestart,
			// so repeated presses cannot launch a screen twice.
			clickEnabled = false;
			switch (v.getId()) {
				case R.id.login_skip:
					// With stored data this tile is relabelled for the third-party login and opens
					// WeixinLoginActivity; without it the user goes straight to the guide and this
					// screen is finished.
					if (personData != null && personData.size() == 4) {
						//如果存的数据不为空，就调登录微信
						cls = WeixinLoginActivity.class;
					} else {
						cls = GuideActivity.class;
						currentActFinish = true;
					}
					break;
				case R.id.login_wx:
					// With stored data this tile is the last-user tile: it logs in again with the
					// saved credentials without opening another screen, so only the login
					// callbacks re-enable clicks.
					if(personData != null && personData.size() == 4) {
						//检测网络
						if(checkNetWork()){
							// "x/y" splits into ["x", "y"]; for "wx:" these are thirdType and
							// unionId, for "ac:" account name and password. Fewer than two fields
							// gives the error toast.
							String[] loginArray = loginInfo.split("/");
							if (loginType.equals("wx:")) {
								//调用微信登录接口
								if (loginArray != null && loginArray.length > 1) {
									// A missing nickname is sent as "" instead of null, so the
									// text "null" does not end up in the parameter or in the
									// signed string.
									if (TextUtils.isEmpty(nickname)) {
										//自动登录
										loginByThirdParty(loginArray[0], loginArray[1], "");
									} else {
										//自动登录
										loginByThirdParty(loginArray[0], loginArray[1], nickname);
									}
								} else {
									toast("登录信息异常");
									clickEnabled = true;
								}
							} else if (loginType.equals("ac:")) {
								//调用账号登录接口
								if (loginArray != null && loginArray.length > 1) {
									loginByAccount(loginArray[0], loginArray[1]);
								} else {
									toast("登录信息异常");
									clickEnabled = true;
								}
							} else {
								toast("登录信息异常");
								clickEnabled = true;
							}
						}else{
							toast("当前无网络,请检查您的连接设置");
							clickEnabled = true;
						}
					}else{
						// Without stored data the tile opens WeixinLoginActivity and this screen
						// stays underneath.
						cls = WeixinLoginActivity.class;
					}
					break;
				case R.id.login_zh:
					// onCreate resets "login" to 0 through clearLoginData(), so this reads 1 only
					// if it was set again after that; the user then goes to the guide with
					// loginMark set, and otherwise LedonLoginActivity opens.
					if (getInt("login") == 1) {
						this.putInt("loginMark", 1);
						cls = GuideActivity.class;
					} else {
						cls = LedonLoginActivity.class;
					}
					break;
			}

			if (cls != null) {
				activityPageChange(cls, null, currentActFinish);
				if (currentActFinish) {
					finishAll();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the TV display awake while this screen is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_login_select);
		addActivity();

		sourceCode = SignUtils.getChannel(this);
		// Channel "tv_cw_default" skips the update check; other channels check only when online,
		// and otherwise just show a toast.
		if (!"tv_cw_default".equals(sourceCode)) {
			if (checkNetWork()) {
				//检查更新
				Update_Source = 0;
				GameLauncher.recordAppUpdate(this);
			} else {
				toast("检查完毕");
			}
		}

		// Runs before initViews, so the tiles are built with no stored login fields.
		clearLoginData();
		initViews();
		if (verifyTvVersion()) {
			//tv用户不验证激活码
		}else{
			verifyActivationCode();
		}
	}


	/**
	 * 验证激活码接口
	 */
	private void verifyActivationCode() {

		// Needs a network and a stored "actcode"; otherwise a dialog finishes this screen on
		// confirm.
		if (DisplayUtil.isNetworkConnected(this)) {
			if (!TextUtils.isEmpty(getString("actcode"))) {
				Map<String, String> map = new HashMap<String, String>();

				map.put("actcode", this.getString("actcode"));
				DeviceInfoUtils.getInstance();
				StringBuilder deviceInfo = new StringBuilder(String.valueOf(DeviceInfoUtils.getDeviceId(this.getApplicationContext())));
				DeviceInfoUtils.getInstance();
				deviceInfo.append(DeviceInfoUtils.getMacAddress());
				DeviceInfoUtils.getInstance();
				deviceInfo.append(DeviceInfoUtils.getDeviceSerial(getApplicationContext()));
				DeviceInfoUtils.getInstance();
				// mcode is md5 of device ID, MAC address, serial and CPU info joined in that
				// order; the getInstance() calls before each static call have their results
				// ignored.
				String mcode = SignUtils.md5(deviceInfo.append(DeviceInfoUtils.getCpuInfo()).toString());
				map.put("mcode", mcode);
				long currentTme = System.currentTimeMillis();
				String currentTmeString = String.valueOf(currentTme / 1000);//获取系统时间戳
				map.put("time", currentTmeString + "");
				// Signed as md5(actcode + mcode + seconds + a fixed suffix), matching the sent
				// fields.
				String key = SignUtils.md5(this.getString("actcode") + mcode + currentTmeString + "ACTIVATION_SECRET_PLACEHOLDER");
				map.put("sign", key);

				applyHttpRequest("http://service.example/active", map, new DisplayUtil.HttpCallback() {
					@Override
					public void onSuccess(String t) {
						try {
							JSONObject loginJson = new JSONObject(t);
							String result = loginJson.getString("ret");

							// Server-side rejections show a dialog with keepPage true, so the user
							// stays on this screen; transport failures in onFailure are only
							// logged.
							if ("0".equals(result)) {
								toast("激活码验证成功！");
							} else if ("1".equals(result)) {
								showAlertDialog(true, "请求参数错误，请重新登录！");
							} else if ("2".equals(result)) {
								showAlertDialog(true, "激活码不存在，请重新登录！");
							} else if ("3".equals(result)) {
								showAlertDialog(true, "请求超时，请重新登录！");
							} else if ("4".equals(result)) {
								showAlertDialog(true, "激活码已经绑定过其他机器，请重新登录！");
							} else if ("99".equals(result)) {
								showAlertDialog(true, "服务器异常，请重新登录！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showAlertDialog(true, "服务器出现异常，请您检查网络或者其它确认后进行登陆！");
						}
					}

					@Override
					public void onFailure(int code, String str) {
						Log.i("TAG", "acterrorcode:" + code + "+msg:" + str);
					}

					@Override
					public void onComplete(String s) {
					}

					@Override
					public void onProgress(long l, long l1, boolean b) {
					}

				});
			} else {
				showAlertDialog(false, "找不到激活码，请重新登录！");
			}
		} else {
			showAlertDialog(false, "您的网络连接有误，请您重新检查网络进行登陆！");
		}
	}

	/**
	 * On TV builds with four stored entries, the wx tile becomes a last-user tile showing the
	 * nickname and head image, and the skip tile becomes the third-party login tile. In every
	 * other case the default skins from initFocusListeners apply.
	 */
	public void isLoginMessageExist() {
		if (verifyTvVersion()) {
			personData = DataStorageUtils.getPersonData(this);
			if (personData != null && personData.size() == 4) {
				loginType = personData.get(0);
				loginInfo = personData.get(1);
				headImageUrl = personData.get(2);
				nickname = personData.get(3);
				wxText.setText(nickname);
				skipText.setText(R.string.weixin_login);
				skipLoginView.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.wxdl_normal)));
				skipLoginView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							ViewBackgroundUtils.setSizedBackground(skipLoginView, getApplicationContext(), R.drawable.wxdl_foused, R.dimen.px580, R.dimen.y394);
						} else {
							ViewBackgroundUtils.setSizedBackgroundVariant(skipLoginView, getApplicationContext(), R.drawable.wxdl_normal, R.dimen.px500, R.dimen.y350);
						}
					}
				});
				ViewBackgroundUtils.setSizedBackgroundVariant(wxLoginView, getApplicationContext(), R.drawable.lastuser_normal, R.dimen.px500, R.dimen.y350);
				wxLoginView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							ViewBackgroundUtils.setSizedBackground(wxLoginView, getApplicationContext(), R.drawable.lastuser_foused, R.dimen.px580, R.dimen.y394);
						} else {
							ViewBackgroundUtils.setSizedBackgroundVariant(wxLoginView, getApplicationContext(), R.drawable.lastuser_normal, R.dimen.px500, R.dimen.y350);
						}
					}
				});
				// Only http or https URLs are loaded, asynchronously through xUtils BitmapUtils;
				// anything else shows the bundled default head.
				if(headImageUrl.contains("http://") || headImageUrl.contains("https://")){
					new BitmapUtils(this).display(wxLoginView, headImageUrl);
				}else{
					wxLoginView.setImageBitmap(transformResourceIdToBitmap(R.drawable.person_head1));
				}
			} else {
				initFocusListeners();
			}
		} else {
			initFocusListeners();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng analytics session follows the activity: onResume here is paired with onPause
		// below.
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from a screen opened by onClick finds the flag still false, because those
		// branches never reset it; setting it here lets the tiles respond again.
		if (!clickEnabled) {
			clickEnabled = true;
		}
	}

}
