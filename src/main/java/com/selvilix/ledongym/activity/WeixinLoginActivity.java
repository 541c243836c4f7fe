/*
 * Logs in through a third-party QR-code authorisation page shown in a WebView, then binds the
 * result to an account on the app's server. onCreate wires the help and back buttons, limits
 * navigation to the authorisation site and the redirect address, exposes WebAppInterface to page
 * script as "myInterfaceName", and loads the QR page. The redirect page calls showToast with the
 * user's id, name, sex and image address, which passes them to bindAccount. bindAccount validates,
 * signs and posts them, and when "ret" is "0" it opens GuideActivity with profile fields from the
 * first "allusers" entry.
 */
package com.selvilix.ledongym.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.DataStorageUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;

public class WeixinLoginActivity extends Activity {

	private DataStorageUtils helper;
	private HttpUtils http;
	private MineApplication mineApplication;
	private WebView myWebView = null;
	private ImageView connect_type_Img;
	private String uuid = "";
	private String sex = "";
	private String nickName = "";
	private String imgUrl = "";
	/**
	 * Holds the runtime class name and is used as the log tag for the server exchange.
	 */
	private String tag = this.getClass().getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_login_old);
		connect_type_Img = (ImageView) findViewById(R.id.connnect_type);

		findViewById(R.id.connnect_help).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(WeixinLoginActivity.this,
								ConnectHelpActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WeixinLoginActivity.this.finish();
			}
		});
		
		helper = new DataStorageUtils(getApplicationContext());
		http = new HttpUtils();
		myWebView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Returning the super result keeps the WebView's default alert handling.
				return super.onJsAlert(view, url, message, result);
			}
		});

		// Can be overridden by a system property; the value serves both as the redirect_uri and as
		// the allowed URL prefix below, so one setting keeps the two in step.
		final String redirect = System.getProperty("ledongym.weixin.redirect", "http://203.0.113.10:8080/ScancodeLogin2");
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the authorisation page and the login redirect are followed, as the page gets
				// the bridge below.
				if (url != null && (url.startsWith("https://open.weixin.qq.com/") || url.startsWith(redirect)))
					view.loadUrl(url);
				// Returning true stops the WebView from loading by itself, so URLs outside the two
				// prefixes are dropped, and allowed ones load only through the loadUrl call above.
				return true;
			}

		});
		// Page script reaches the bridge under this name; on newer platform levels, only the
		// methods marked @JavascriptInterface are callable.
		myWebView.addJavascriptInterface(new WebAppInterface(this),
				"myInterfaceName");
		// The redirect address is appended as is, without URL encoding.
		myWebView
				.loadUrl("https://open.weixin.qq.com/connect/qrconnect?appid=YOUR_WEIXIN_APP_ID&scope=snsapi_login&response_type=code&redirect_uri=" + redirect + "&state=90c6f3d893d2338c704011a78c30e785");
	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Page script calls this; the WebView runs it on a background thread, not the UI thread.
		 */
		@JavascriptInterface
		public void showToast(String id, String name, String sex, String imgurl) {
			Log.i("test", id + "/" + name + "/" + sex + "/" + imgurl);
			uuid = id;
			// Here sex is the parameter, which shadows the field: "2" becomes "0" and any other
			// value becomes "1", and the field stays empty.
			if (sex.equals("2"))
				sex = "0";
			else
				sex = "1";
			bindAccount("1", uuid, name, sex, imgurl);
		}
	}

	private void bindAccount(String thirdLoginType, String thirdUserId,
			String thirdUsername, String thirdSex, String thirdImgUrl) {
		// Checks run in order: empty type or id, then no network, then an id of "error", which the
		// page sends when the login fails.
		if (TextUtils.isEmpty(thirdLoginType) || TextUtils.isEmpty(thirdUserId))
			toast("参数不能为空");
		else if (!HttpHelper.isNetworkAvailable(getApplicationContext()))
			toast("网络有问题，请检查网络。");
		else if(thirdUserId.equals("error"))
			toast("微信登录失败");
		else{
			RequestParams rp = new RequestParams();
			
			rp.addBodyParameter("thirdIdentify", thirdLoginType);
			rp.addBodyParameter("unionid", thirdUserId);
			rp.addBodyParameter("nickname", thirdUsername);
			rp.addBodyParameter("sex", thirdSex);
			rp.addBodyParameter("headimgurl", thirdImgUrl);
			// The timestamp is in seconds and enters both the body and the signature, so both must
			// use this same value.
			long time = System.currentTimeMillis() / 1000;
			rp.addBodyParameter("time", time + "");
			// Values are joined in a fixed order with no separators, and the three null literals
			// each add the text "null"; for example, "1", "abc", "n", "0", "u" and time 100 give
			// "1abcn0nullnullnullu100" followed by the key, and the server must rebuild the same
			// string.
			String md5 = 
					thirdLoginType
					+ thirdUserId
					+ thirdUsername
					+ thirdSex
					+ null
					+ null
					+ null
					+ thirdImgUrl
					+ time
					+ "YOUR_SIGN_SECRET";
			md5 = MiscUtils.md5(md5);
			// The hash of that string is sent as "sign" next to the plain fields.
			rp.addBodyParameter("sign", md5);
			http.send(HttpRequest.HttpMethod.POST, "http://login.example/AutoAuthorize",
					rp, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							toast("绑定失败:" + msg);
							// Logs the exception code along with the message for diagnosis.
							Log.i(tag,"error:" + error + ",code:"+error.getExceptionCode()+",msg:" + msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i(tag,responseInfo.result);
							try {
								JSONObject jObj = new JSONObject(responseInfo.result);
								// getString throws JSONException when "ret" is missing, and the
								// catch below handles it.
								String code = jObj.getString("ret");
								if ("0".equals(code)) {
									toast("登陆成功");
									// The viewMarked flag is kept both in stored data here and in
									// the static field after finish.
									helper.putInt("viewMarked", 1);
									Intent intentMain = new Intent(
											WeixinLoginActivity.this,
											GuideActivity.class);
									// If "allusers" is empty or missing, this throws after the
									// success toast, so no screen opens.
									JSONObject json = jObj
											.getJSONArray("allusers")
											.getJSONObject(0);
									intentMain.putExtra("nickname", json.getString("userinforNickname"));
									intentMain.putExtra("mobile", json.getString("userinforMobile"));
									intentMain.putExtra("weight", json.getString("userinforWeight"));
									intentMain.putExtra("height", json.getString("userinforHeight"));
									intentMain.putExtra("userinforUserId", json.getString("userinforUserId"));
									intentMain.putExtra("headimagesURL", json.getString("userinforHeadImages"));
									intentMain.putExtra("sex", json.getString("userinforSex"));
									intentMain.putExtra("birth", json.getString("userinforBirth"));
									// The same user id is sent under both "userinforUserId" and
									// "userid".
									intentMain.putExtra("userid", json.getString("userinforUserId"));
									startActivity(intentMain);
									finish();
									MineApplication.viewMarked = 1;
								} else if ("1".equals(code)) {
									toast("参数错误2");
								} else if("3".equals(code)){
									toast("请求超时");
								} else if ("99".equals(code)) {
									toast("登录失败");
								} else {
									// Any other code shows the server's "msg" followed by the
									// code, for example "x" and "5" give "x5".
									toast(jObj.getString("msg") + code);
								}
							} catch (JSONException e) {
								// Parse errors are only printed, so the user sees no message.
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	private void toast(String s){
		// Uses the activity as context with a long duration; every status message goes through
		// here.
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

}
