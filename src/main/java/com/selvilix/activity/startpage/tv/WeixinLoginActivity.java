/*
 * Signs a user in on the TV through a Weixin QR-code page shown in a WebView. initViews loads the
 * authorisation URL and exposes WeixinJsBridge to the page as myInterfaceName. When the page calls
 * showToast, the bridge stores the returned code and passes it, with the nickname, a mapped sex
 * flag and the avatar URL, to loginWithThirdParty on the UI thread. That method signs the
 * parameters and posts them to ConstantUrl.AUTO_AUTH. A reply carrying a stored mobile number
 * caches the profile and moves on to GuideActivity through handler, while a reply without one
 * opens BoundMobileActivity.
 */
package com.selvilix.activity.startpage.tv;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.activity.mainpage.tv.GuideActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TV端微信登录
 */
public class WeixinLoginActivity extends NetworkRequestActivity implements View.OnClickListener{

	private ImageButton backButton, helpButton; //返回键 
	private ImageView logoView, connectTypeView; //连接方式
	private TextView titleText; //标题内容
	private WebView webView = null;
	/**
	 * Written by the bridge just before login; this value is what gets sent to the server as
	 * unionid.
	 */
	private String authCode = "";//网页回传的用户标识
	private String unionId = "";//微信用户唯一标识
	private String nickname = "";// 微信用户名
	private String headImageUrl = "";//微信头像

	/**
	 * Turned off by the first click in onClick and turned back on only in onRestart, so further
	 * clicks are ignored until the activity comes back to the foreground.
	 */
	private boolean clickEnabled = true; //控制点击频率

	/**
	 * 初始化
	 */
	private void initViews()
	{
		//标题
		logoView = (ImageView) findViewById(R.id.basetitle_logo);
		logoView.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
		connectTypeView = (ImageView) findViewById(R.id.basetitle_connnect_type);
		connectTypeView.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.basetitle_logo_text);
		titleText.setText(R.string.ld_wx_title);
		backButton = (ImageButton) findViewById(R.id.basetitle_back);
		backButton.setOnClickListener(this);
		backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
		helpButton = (ImageButton) findViewById(R.id.basetitle_connnect_he);
		helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
		helpButton.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.weixin_webView);
		// 设置WebView是否支持使用JavaScript
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on, or the page cannot call the bridge registered below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");

		webView.setWebViewClient(new WebViewClient());

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// This client replaces the one set above. Returning true for every URL stops the WebView
		// from navigating by itself, so only the two prefixes below are loaded by hand and any
		// other link is dropped.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the authorisation page and the login redirect are followed, as the page gets
				// the bridge below.
				if(url != null && (url.startsWith("https://open.weixin.qq.com/") || url.startsWith("http://login.example/ScancodeLogin2")))
				{
					view.loadUrl(url);
				}
				return true;
			}
		});
		// 接口服务
		webView.addJavascriptInterface(new WeixinJsBridge(this), "myInterfaceName");
		// 加载微信授权地址
		webView.loadUrl("https://open.weixin.qq.com/connect/qrconnect?appid=YOUR_WEIXIN_APP_ID&scope=snsapi_login&response_type=code&redirect_uri=http://login.example/ScancodeLogin2&state=YOUR_STATE");
		
		// The focus listeners swap between the normal and chosen images, so the button that has
		// focus is visible.
		backButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_choosed)));
				}
				else
				{
					backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
				}
			}
		});
		helpButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq_choosed)));
				}
				else
				{
					helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
				}
			}
		});
	}

	/**
	 * 微信授权服务(js with java)
	 */
	public class WeixinJsBridge
	{
		/**
		 * Kept from the constructor; showToast works on the outer activity's fields and methods
		 * directly.
		 */
		Context context;

		// 构造函数
		WeixinJsBridge(Context context) {
			this.context = context;
		}

		/**
		 * 授权服务
		 * @param result 用户标识
		 * @param nick 微信昵称(用户)
		 * @param sex  性别(用户)
		 * @param url 头像url
		 */
		@JavascriptInterface
		public void showToast(String result, final String nick, String sex, final String url) {
			log(result+"/"+nick+"/"+sex+"/"+url);
			authCode = result;			
			// Any sex other than "2" becomes "1": "2" gives "0", and "1" or "0" gives "1". sex
			// must not be null, because equals is called on it.
			final String flag = sex.equals("2") ? "0": "1";
			// 桥接方法运行在 WebView 的后台线程, 登录与提示放到主线程
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// authCode is read when the runnable runs, so a second bridge call before then
					// replaces the value used.
					loginWithThirdParty("1", authCode, nick, flag, url);
				}
			});
		}

	}

	/**
	 * 登录
	 */
	private void loginWithThirdParty(String type, String unionid, String nick,
			String sex, String headimg)
	{	
		// The checks run in order: empty type or unionid, then the network, then the literal
		// "error" marker. Each failure only shows a toast and sends nothing.
		if(TextUtils.isEmpty(type) || TextUtils.isEmpty(unionid))
		{
			toast("参数不能为空");
		}
		else
		{
			if (!checkNetWork())
			{
				toast("网络有问题，请检查网络。");
			}
			else
			{
				if (unionid.equals("error"))
				{
					toast("微信登录失败");
				}
				else
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("thirdIdentify", type);// 渠道：1代表微信
					params.put("unionid", unionid);
					params.put("nickname", nick);// 昵称
					params.put("sex", sex);// 性别 0代表女，1代表男.
					params.put("headimgurl", headimg);// 头像url

					// MD5签名
					long time = System.currentTimeMillis() / 1000;
					params.put("time", time + "");
					// The signature is the MD5 of type, unionid, nick, sex, three null operands
					// (each appended as the text "null"), headimg, time and the key, in that
					// order. Changing the order or any value changes sign.
					String originStr = type + unionid + nick + sex + null
							+ null + null + headimg + time + "YOUR_SIGN_KEY";
					params.put("sign", MiscUtils.md5(originStr));// 签名
					applyHttpRequest(ConstantUrl.AUTO_AUTH, params,
							new HttpHelper.Callback() {

								@Override
								public void onStart(String url) {

								}

								@Override
								public void onLoading(long count, long current,
										boolean isUploading) {

								}

								@Override
								public void onSuccess(String result) {
									try {
										JSONObject obj = new JSONObject(result);
										// getString throws JSONException when ret is missing, and
										// the catch below turns that into the login-failure toast.
										String ret = obj.getString("ret");

										if ("0".equals(ret)) {
											toast("授权成功");
											// 获取列表数据
											JSONObject allusers = obj
													.getJSONArray("allusers")
													.getJSONObject(0);
											
											// Only the first entry of allusers is read; an empty
											// array throws and lands in the catch. A non-empty
											// mobile means the profile is cached and login
											// completes; an empty one sends the user to bind a
											// phone.
											if (allusers.getString(
													"userinforMobile") != null
													&& !""
															.equals(allusers
																	.getString("userinforMobile")))
											{
												putString("nickname",allusers.getString("userinforNickname"));
												putString("mobile",allusers.getString("userinforMobile"));
												putString("weight",allusers.getString("userinforWeight"));
												putString("height",allusers.getString("userinforHeight"));
												putString("userinforUserId",allusers.getString("userinforUserId"));
												putString("headimagesURL",allusers.getString("userinforHeadImages"));
												putString("sex", allusers.getString("userinforSex"));
												putString("birth", allusers.getString("userinforBirth"));
												putString("userinforAge", allusers.getString("userinforAge"));
												// Records the signed-in state alongside the cached
												// profile fields.
												putInt("loginMark", 1);
												// 记录用户登录标识
												DataStorageUtils.savePersonData(WeixinLoginActivity.this, "wx:", type+"/"+unionid, 
														 allusers.getString("userinforHeadImages")
														,allusers.getString("userinforNickname"));
												// Navigation goes through handler message 0 rather
												// than directly from this callback.
												handler.sendEmptyMessage(0);
											}
											else
											{
												// 绑定,跳转去绑定手机页面
												Intent intent = new Intent(
														WeixinLoginActivity.this,
														BoundMobileActivity.class);
												// The raw user object, the channel and the unionid
												// travel to the binding page. This activity
												// finishes, so going back does not return here.
												intent.putExtra("data",
														allusers.toString());
												intent.putExtra("thirdIdentify", type);
												intent.putExtra("uuid", unionid);
												startActivity(intent);
												finish();
											}
										} else if ("1".equals(ret)) {
											toast("参数错误");
										} else if ("3".equals(ret)) {
											toast("请求超时");
										} else if ("99".equals(ret)) { // 登录失败
											toast("登录失败");
										} else {
											// Any other ret code shows the server's msg; a missing
											// msg throws and gives the failure toast.
											toast(obj.getString("msg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										toast("登录失败");
									}
								}

								@Override
								public void onFailure(int code, String result) {
									// Called for request-level failures, as opposed to a ret code
									// from the server.
									toast("绑定失败:" + result);
									log("code:" + code + ",msg:" + result);
								}
							});
				}
			}
		}
	}

	/**
	 * Empty handler; clicks are served by onClick.
	 */
	public void clickButton(View v) {}

	@Override
	public void onClick(View v) {
		if(clickEnabled)
		{
			clickEnabled = false;
			// Only back and help act, but the flag stays off whichever view was clicked.
			switch(v.getId())
			{
			case R.id.basetitle_back: //返回
				destroyActivity();
				break;
			case R.id.basetitle_connnect_he: //连接帮助
			    activityPageChange(ConnectHelpActivity.class, null, false);
				break;
			default:
				break;
			}

		}
	}

	private Handler handler = new Handler (){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 0:
				// Opens GuideActivity, then closes this and the other registered activities with
				// finishAll.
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
		
		// 屏幕常亮
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_weixin_login);
		// 加入活动列表，退出时一次性全部关闭
		addActivity();

		// Must run after setContentView, because initViews looks up its views in that layout.
		initViews();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(!clickEnabled)
		{
			clickEnabled = true;
		}
	}

}
