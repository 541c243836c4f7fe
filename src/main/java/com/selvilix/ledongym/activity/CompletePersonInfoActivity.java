/*
 * Collects a nickname, sex, height, weight, birthday and avatar index for an account whose account
 * name and password arrive as intent extras, then posts them as a signed registration form. The
 * radio-group, date and avatar listeners write the shared fields userSex, user_birthday and
 * headerImageNumer, and submitRegisterInfo reads them when the form is sent. Clicks are routed by
 * view id through completePersonInfo. On a response with ret "0" it stores a flag, copies the
 * credentials into static fields of SpinningActivity and opens GuideActivity with user fields
 * taken from the response.
 */
package com.selvilix.ledongym.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;

public class CompletePersonInfoActivity extends Activity {
	
	private RadioGroup register_sex;
	private int userSex;	// 1:男性，0：女性
	private RadioButton userSex_man;
	private RadioButton userSex_woman;
	
	private EditText userHeightEt;
	private EditText userWeightEt;
	private EditText userNameEt;
	private Button submit;
	
	private Button register_birthday;
	// 出生日期
	private String user_birthday;
	
	private PopupWindow choosePersonImage;
	
	private ImageView headerImageView;
	// 头像编号
	private int headerImageNumer = 0;
	
	private String user_account;
	private String user_password;
	private String user_height;
	private String user_weight;
	private HttpUtils http;
	private String nick_name;
	private String tag = getClass().getName();
	private DataStorageUtils helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_complete_person_info);
		
		// Display size is read before initView.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth  = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
	
		// Looked up before initView because the birthday popup's dismiss listener sets this
		// layout's alpha.
		personinfo_main = (LinearLayout) findViewById(R.id.personinfo_main);
		
		// initView must run before the default sex is checked: the listener it registers turns the
		// checked male button into userSex = 1. Without that listener userSex would stay at its
		// default 0.
		initView();

		// 默认设为男性
		userSex_man.setChecked(true);
		
		http   = new HttpUtils();
		helper = new DataStorageUtils(getApplicationContext());
		
		Intent intent  = getIntent();
		// The key "userAccout" is used exactly as written. A missing extra leaves the field null,
		// which submitRegisterInfo rejects through TextUtils.isEmpty.
		user_account   = intent.getStringExtra("userAccout");
		user_password  = intent.getStringExtra("userPassword");
		
	}
	
	
	private void initView() {
		register_sex = (RadioGroup) findViewById(R.id.register_sex);
		userSex_man	 = (RadioButton) findViewById(R.id.userSex_man);
		userSex_woman = (RadioButton) findViewById(R.id.userSex_woman);
		// Turns the checked button into the numeric sex that is sent as userinforSex.
		register_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.userSex_man) {
					userSex = 1;
				} else if (checkedId == R.id.userSex_woman){
					userSex = 0;
				}
			}
		});
		
		register_birthday	= (Button) findViewById(R.id.register_birthday);
		headerImageView     = (ImageView) findViewById(R.id.personalImg);
		
		// Starts empty, so if no date is picked, an empty birth value is sent and it adds nothing
		// to the signed string.
		user_birthday = "";
		register_sex  = (RadioGroup) findViewById(R.id.register_sex);
		userHeightEt  = (EditText)  findViewById(R.id.register_height);
		userNameEt    = (EditText)  findViewById(R.id.register_name);
		userWeightEt  = (EditText)  findViewById(R.id.register_weight);
		submit 		  = (Button)    findViewById(R.id.user_register);
		
		//初始化生日时间popupwindow
		initDatePopuptWindow();
		
		findViewById(R.id.connnect_help).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CompletePersonInfoActivity.this, ConnectHelpActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Single click handler chosen by view id. Ids without a case are ignored, and both back ids
	 * simply finish the activity.
	 */
	public void completePersonInfo(View view) {
		
		switch (view.getId()) {
		case R.id.back:
			// 返回
			finish();
			break;
		case R.id.personal_chooseImage:
			// 显示头像
			initPopuptWindow();
			// A new avatar popup is built on every click and is shown centred over the main
			// layout.
			choosePersonImage.showAtLocation((View) findViewById(R.id.personinfo_main), Gravity.CENTER, 0, 0);
			break;
		case R.id.personal_uploadImage:
			toast("功能暂未实现");
			break;
		case R.id.personal_takePhoto:
			toast("功能暂未实现");
			break;
		case R.id.register_birthday:
			// 选择出生日期
			Calendar c = Calendar.getInstance();
			// The dialog opens on today's date. Calendar.MONTH is zero-based, which is why the
			// listener adds 1.
			Dialog dialog = new DatePickerDialog(this, 
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker dp, int year,
								int monthOfYear, int dayOfMonth) {
							String month;
							String day;
							// Month and day are zero-padded. For example, year 2020, monthOfYear 2
							// and day 5 show "2020/03/05" on the button and store "20200305".
							if ((monthOfYear + 1) < 10) {
								month = "0" + (monthOfYear + 1);
							}else {
								month = (monthOfYear + 1) + "";
							}
							if (dayOfMonth < 10) {
								day = "0" + dayOfMonth;
							} else{
								day = dayOfMonth +"";
							}
							register_birthday.setText(year + "/" + month + "/" + day);
							user_birthday = year + "" + month + "" + day;
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.personInfo_comeback:
			// 返回
			finish();
			break;

		case R.id.user_register:
			// 提交注册信息
			submitRegisterInfo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出toast
	 * @param msg
	 */
	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**显示生日时间 */
	private PopupWindow chooseBirthday;
	private DatePicker datePicker;
	private View birthday_layout;
	private LayoutInflater inflater;
	private TextView close_choosePage;
	/*整体屏幕*/
	private DisplayMetrics metrics;
	private int screenWidth;
	private int screenHeight;
	
	private LinearLayout personinfo_main;

	
	/**
	 * 初始化生日时间弹框
	 */
	protected void initDatePopuptWindow() {
		inflater = LayoutInflater.from(this);
		birthday_layout = inflater.inflate(R.layout.personinfo_complete, null);
		
		datePicker = (DatePicker) birthday_layout.findViewById(R.id.datepicker);
		
		close_choosePage = (TextView) birthday_layout.findViewById(R.id.close_choosePage);
		
		close_choosePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseBirthday.isShowing()) {
					chooseBirthday.dismiss();
				}
			}
		});
		
		// Shows only the spinner fields, without the calendar view.
		datePicker.setCalendarViewShown(false);
		
		// 默认选择当前日期时间
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		
		datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				String month;
				String day;
				if ((monthOfYear + 1) < 10) {
					month = "0" + (monthOfYear + 1);
				}else {
					month = (monthOfYear + 1) + "";
				}
				if (dayOfMonth < 10) {
					day = "0" + dayOfMonth;
				} else{
					day = dayOfMonth +"";
				}
				register_birthday.setText(year + "/" + month + "/" + day);
				user_birthday = year + "" + month + "" + day;
			}
		});
		
		// The last argument makes the popup focusable. Together with the background drawable and
		// outside-touchable, this lets a touch outside the popup dismiss it.
		chooseBirthday = new PopupWindow(birthday_layout, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		
		chooseBirthday.setBackgroundDrawable(new PaintDrawable());
		
		chooseBirthday.setOutsideTouchable(true);
		
		chooseBirthday.setFocusable(true);
		
		chooseBirthday.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Restores full opacity of the main layout whenever the birthday popup closes.
				personinfo_main.setAlpha(1);
			}
		});
	}
	  
	/**
	 * The array index is the avatar number sent as userinforHeadImages. For example, position 0 is
	 * person_head1 and is sent as "0".
	 */
	private Integer[] mThumbIds = {
			R.drawable.person_head1,   R.drawable.person_head2,
			R.drawable.person_head3,   R.drawable.person_head4,
			R.drawable.person_head5,   R.drawable.person_head6,
			R.drawable.person_head7,   R.drawable.person_head8,
	};
	
	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.pop_select_image, null);// 选择图片布局
		GridView imageGridView = (GridView) popupWindow_view
				.findViewById(R.id.imageGridView);// 获取自定义控件
		imageGridView.setAdapter(new ImageAdapter(this));
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position becomes the avatar number. The popup is dismissed and then
				// nulled, so the touch listener and getPopupWindow see that no popup is open.
				headerImageNumer = position;
				choosePersonImage.dismiss();
				choosePersonImage = null;
				headerImageView.setImageResource(mThumbIds[position]);  
			}
		});
		
		choosePersonImage  = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);// 创建PopupWindow实例
		// Any touch that reaches the popup's root view dismisses it. Returning false leaves the
		// touch event unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {// 点击弹窗时，隐藏掉pop窗口
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (choosePersonImage != null
								&& choosePersonImage.isShowing()) {
							choosePersonImage.dismiss();
							choosePersonImage = null;
						}
						return false;
					}
				});
		choosePersonImage.setOutsideTouchable(true);
		choosePersonImage.setTouchable(true);
		choosePersonImage.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.person_head_background));
	}
	/**
	 * If a popup exists it is only dismissed and the field is kept. Otherwise a new popup is built
	 * but not shown.
	 */
	private void getPopupWindow() {
		if (null != choosePersonImage) {
			choosePersonImage.dismiss();
			return;
		} else {
			initPopuptWindow();
		}
	}
	
	/**
	 * Supplies one image cell for each entry in mThumbIds.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return mThumbIds[position];
		}

		public long getItemId(int position) {
			// Every item reports id 0; the click listener relies on position instead.
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Recycled cells are reused as they are; only new cells get their size, scaling and
			// padding set.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				imageView = new ImageView(mContext);
				// GridView.LayoutParams takes pixels, so each cell is 180 by 180 px whatever the
				// screen density.
				imageView.setLayoutParams(new GridView.LayoutParams(180, 180));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(mThumbIds[position]);
			return imageView;
		}
	}
	
	/** 
     * 注册提交
     */
	private void submitRegisterInfo() {
		
		// 用户账号和密码已从前一页面获取
		if ((TextUtils.isEmpty(user_account))||(TextUtils.isEmpty(user_password))) {
			toast("用户名或密码为空");
			return;
		}
		
		// 获取用户输入的个人信息
		nick_name = userNameEt.getText().toString().trim();
		
		// Checks run in order: credentials, nickname, height, weight, then network. The first
		// failure shows a toast and returns before any request is built.
		if (TextUtils.isEmpty(nick_name)) {
			toast("昵称不能为空");
			return;
		}
		
		// Height and weight are not trimmed, so a value made only of spaces passes this check and
		// is sent as is.
		user_height = userHeightEt.getText().toString();
		
		if (TextUtils.isEmpty(user_height)) {
			toast("身高不能为空");
			return;
		}
		
		user_weight = userWeightEt.getText().toString();
		
		if (TextUtils.isEmpty(user_weight)) {
			toast("体重不能为空");
			return;
		}
		
		if (!HttpHelper.isNetworkAvailable(getApplicationContext())) {
			toast("网络有问题，请检查网络。");
			return;
		}
		
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("accountName", 		 user_account);
		params.addBodyParameter("userinforNickname", nick_name);
		params.addBodyParameter("userinforSex", 	 String.valueOf(userSex));
		params.addBodyParameter("userinforHeight", 	 user_height);
		params.addBodyParameter("userinforBirth", 	 user_birthday);
		params.addBodyParameter("userinforWeight",   user_weight);
		params.addBodyParameter("userinforHeadImages", String.valueOf(headerImageNumer));
		// The account name is also sent as the mobile number.
		params.addBodyParameter("userinforMobile",  user_account);
		
		// Only the MD5 hash of the password goes into the form.
		String passwordCode = MiscUtils.md5(user_password);
		
		params.addBodyParameter("accountPassword",  passwordCode);
		// Unix time in seconds, sent as "time" and also included in the signature.
		long time = System.currentTimeMillis()/1000;
		params.addBodyParameter("time",  		   		  time+"");
		
		// The sign is the MD5 of the field values joined in this fixed order with a trailing
		// constant. Changing the order, a value or the constant changes the hash.
		String sourceParams = user_account + passwordCode + nick_name + 
				String.valueOf(userSex) + user_height + user_birthday + user_weight + 
				String.valueOf(headerImageNumer) + user_account + time + "YOUR_SIGN_SALT";
		String token = MiscUtils.md5(sourceParams);
		params.addBodyParameter("sign",  				token);
		String registerUrl = "http://api.example/register";
		// Disabled while the request is in flight to block duplicate submissions. Both callbacks
		// enable it again.
		submit.setClickable(false);
		http.send(HttpRequest.HttpMethod.POST, registerUrl,params, 
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error,
					String msg) {
				// 注册失败
				submit.setClickable(true);
				toast("注册失败:" + msg);
				// error is dereferenced here, so this line assumes the library passes a non-null
				// exception.
				Log.i(tag, "error:" + error + ",code:" + error.getExceptionCode() + ",msg:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 请求成功，解析返回结果
				submit.setClickable(true);
				Log.i(tag,responseInfo.result);
				
				JSONObject object;
				try {
					object = new JSONObject(responseInfo.result);
					String ret = object.getString("ret");
					// Known ret codes map to fixed messages. Any other code shows the server's
					// "msg" field, which throws if that field is missing.
					if ("0".equals(ret)) {
						toast("注册成功");
						// Records the flag viewMarked = 1 through DataStorageUtils before leaving
						// the page.
						helper.putInt("viewMarked", 1);
						
			    		// The credentials are handed on through static fields rather than intent
			    		// extras.
			    		SpinningActivity.userAccount = user_account;
			    		SpinningActivity.userPassword = user_password;
			    		
						Intent intentMain = new Intent(CompletePersonInfoActivity.this, GuideActivity.class);
						// getString throws JSONException for any missing key. The catch below then
						// shows the data-error toast and GuideActivity is not started, though the
						// flag and static fields have already been set.
						intentMain.putExtra("nickname", 	object.getString("nickname"));
						intentMain.putExtra("mobile",   	object.getString("mobile"));
						intentMain.putExtra("weight", 		object.getString("weight"));
						intentMain.putExtra("height", 		object.getString("height"));
						intentMain.putExtra("userinforUserId", object.getString("userinforUserId"));
						intentMain.putExtra("headimagesURL",object.getString("headimagesURL"));
						intentMain.putExtra("sex", 		   	 object.getString("sex"));
						intentMain.putExtra("birth", 		object.getString("birth"));
						intentMain.putExtra("userid", 		object.getString("userid"));
						startActivity(intentMain);
					} else if ("1".equals(ret)) {
						toast("参数异常");
					} else if ("2".equals(ret)) {
						toast("账户名重复");
					} else if ("3".equals(ret)) {
						toast("时间异常");
					} else if ("4".equals(ret)) {
						toast("账户名和密码为空");
					} else if ("99".equals(ret)) {
						toast("服务器异常");
					}  else {
						toast(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast("服务器返回数据异常");
				}
			}
		} );
	}
}
