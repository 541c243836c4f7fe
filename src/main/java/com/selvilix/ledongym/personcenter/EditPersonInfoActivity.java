/*
 * Shows a form for editing the current user's nickname, height, weight, sex, birthday and head
 * image, pre-fills it from static fields of SpinningActivity, and posts the changes to a remote
 * updateUser endpoint. onCreate builds the views through initView, which also prepares the
 * birthday popup, and then creates the HTTP client and storage helper. completePersonInfo
 * dispatches on the clicked view's id to go back, open the image chooser or date dialog, or
 * submit. Fields such as userSex, user_birthday and headerImageNumer are set by listeners and read
 * by submitRegisterInfo. That method validates the input, signs the request with an MD5 digest
 * and, on ret 0, opens IndexActivity with the new values and finishes.
 */
package com.selvilix.ledongym.personcenter;

import android.annotation.SuppressLint;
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
import android.widget.AbsListView;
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
import com.selvilix.ledongym.activity.BaseActivity;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.activity.IndexActivity;
import com.selvilix.ledongym.activity.SpinningActivity;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.DataStorageUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonInfoActivity extends BaseActivity {
	private String nick_name, user_account, user_password;
	private String user_height, user_weight, user_birthday;
	private RadioButton userSex_man, userSex_woman;
	private EditText userWeightEt, userHeightEt, userNameEt;
	private RadioGroup register_sex;
	private Button register_birthday;
	// 出生日期选择框
	private View birthday_layout;
	private PopupWindow chooseBirthday, choosePersonImage;
	private DatePicker datePicker;
	private TextView close_choosePage, personalTx;
	private Button submit;
	private HttpUtils http;
	/**
	 * 1 for the man button and 0 for the woman button; set by the RadioGroup listener, then sent
	 * as userinforSex and folded into the sign.
	 */
	private int userSex;
	private LinearLayout personinfo_main;
	private int screenWidth, screenHeight;
	private LayoutInflater inflater;
	private DisplayMetrics metrics;
	private ImageView headerImageView;
	/**
	 * -1 means no built-in image index is known, so the previous head image value is resent;
	 * otherwise it is an index into mThumbIds.
	 */
	private int headerImageNumer = -1;
	private String tag = getClass().getName();
	private int location = 0;
	private DataStorageUtils helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_person_info);
		personinfo_main = (LinearLayout) findViewById(R.id.personinfo_main);
		initView();

		http = new HttpUtils();
		helper = new DataStorageUtils(getApplicationContext());

	}

	private void initView() {
		connect_type_Img = (ImageView) findViewById(R.id.connnect_type);
		findViewById(R.id.connnect_help).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EditPersonInfoActivity.this, ConnectHelpActivity.class);
				startActivity(intent);

			}
		});
		// 用户性别
		register_sex = (RadioGroup) findViewById(R.id.register_sex);
		userSex_man = (RadioButton) findViewById(R.id.userSex_man);
		userSex_woman = (RadioButton) findViewById(R.id.userSex_woman);
		// The listener is registered before the profile data below calls setChecked, so those
		// calls also pass through it and userSex matches the checked button.
		register_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.userSex_man) {
					userSex = 1;
				} else if (checkedId == R.id.userSex_woman) {
					userSex = 0;
				}
			}
		});
		// 用户生日
		register_birthday = (Button) findViewById(R.id.register_birthday);
		// 用户头像显示
		headerImageView = (ImageView) findViewById(R.id.personalImg);

		// 用户身高
		user_birthday = "";
		userHeightEt = (EditText) findViewById(R.id.register_height);
		// 用户昵称
		userNameEt = (EditText) findViewById(R.id.register_name);
		// 用户体重
		userWeightEt = (EditText) findViewById(R.id.register_weight);
		userHeightEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		// 提交
		submit = (Button) findViewById(R.id.user_register);
		submit.setText("修改");

		// 拍照Tx
		personalTx = (TextView) findViewById(R.id.personalTx);

		// A userId of "0" leaves the text fields empty and only checks the man button, so userSex
		// starts as 1.
		if (!SpinningActivity.userId.equals("0")) {
			// 为编辑框插入自己的数据
			userNameEt.setText(SpinningActivity.userNickName);
			userHeightEt.setText(SpinningActivity.userHeight);
			userWeightEt.setText(SpinningActivity.userWeight);
			// Any value other than "0", including an empty string, selects the man button.
			if (SpinningActivity.userSex.equals("0")) {
				userSex_woman.setChecked(true);
			} else {
				userSex_man.setChecked(true);
			}
			// URL为http开头代表是网络图片，否则是本地图片
			if (SpinningActivity.userheadimagesURL.contains("http://") || SpinningActivity.userheadimagesURL.contains("https://")) {
				BitmapUtils bitmapUtils = new BitmapUtils(this);
				// 加载网络图片
				bitmapUtils.display(headerImageView, SpinningActivity.userheadimagesURL);
			} else {
				// A value without an http or https scheme is parsed as an index into mThumbIds, so
				// it must be a decimal number from 0 to 7, or Integer.valueOf or the array lookup
				// throws.
				headerImageView.setImageResource(mThumbIds[Integer.valueOf(SpinningActivity.userheadimagesURL)]);
				// Recording the index here makes submitRegisterInfo send it through its else
				// branch, which gives the same digits for a plain index.
				headerImageNumer = Integer.valueOf(SpinningActivity.userheadimagesURL);
			}
			user_birthday = SpinningActivity.userbirth;
			// Expects yyyyMMdd: for example, "19900512" shows as "1990/05/12". Any other length,
			// or null, falls back to 19700101, which is also written back to
			// SpinningActivity.userbirth.
			if (user_birthday != null && user_birthday.length() == 8) {
				register_birthday.setText(user_birthday.substring(0, 4) + "/" + user_birthday.substring(4, 6) + "/" + user_birthday.substring(6, user_birthday.length()));
			} else {
				register_birthday.setText("1970/01/01");
				user_birthday = "19700101";
				SpinningActivity.userbirth = "19700101";
			}
		} else {
			userSex_man.setChecked(true);
		}
		// Built once here; the DatePicker inside starts at today's date.
		initDatePopuptWindow(); // 初始出生日期选择框
	}

	/**
	 * 功能简述:出生日期选择框
	 */
	@SuppressLint("NewApi")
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
		datePicker.setCalendarViewShown(false);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH) ;
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is 0-based, which matches what DatePicker.init expects, so no adjustment
		// is made.
		datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String month = "";
				String day = "";

				// monthOfYear is 0-based: values 0 to 8 are months 1 to 9 and get a leading zero,
				// so 2 gives "03" while 10 gives "11"; days below 10 are padded the same way.
				if (monthOfYear < 9) {
					month = "0" + (monthOfYear + 1);
				} else {
					month += (monthOfYear + 1);
				}
				if (dayOfMonth < 10) {
					day = "0" + dayOfMonth;
				} else {
					day += dayOfMonth;
				}
				register_birthday.setText(year + "/" + month + "/" + day);
				// Stored as yyyyMMdd without separators, so 2000, 2, 5 gives "20000305", the same
				// form initView parses.
				user_birthday = new StringBuilder().append(year).append(month).append(day).toString();
			}

		});
		chooseBirthday = new PopupWindow(birthday_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		chooseBirthday.setBackgroundDrawable(new PaintDrawable());
		chooseBirthday.setOutsideTouchable(true);
		// Restores full opacity of the main layout whenever the popup closes, however it is
		// closed.
		chooseBirthday.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				personinfo_main.setAlpha(1.0f);
			}
		});
	}

	/**
	 * 功能简述:完善个人信息
	 */
	public void completePersonInfo(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.personal_chooseImage: // 选择头像
			int location[] = new int[2];
			// 获取手出现的坐标
			personalTx.getLocationOnScreen(location);
			// The chooser is rebuilt on every click because a pick or a touch sets
			// choosePersonImage to null.
			initPopuptWindow(); // 格式化PopupWindow
			chooseBirthday.setOutsideTouchable(true);
			// Shown centred over personinfo_main, shifted horizontally by personalTx's on-screen x
			// coordinate.
			choosePersonImage.showAtLocation((View) findViewById(R.id.personinfo_main), Gravity.CENTER, location[0], 0);
			break;
		case R.id.personal_uploadImage:
			toast("功能暂未实现");
			break;
		case R.id.personal_takePhoto: // 拍照
			toast("功能暂未实现");
			break;
		case R.id.register_birthday:
			// The dialog opens on today's date rather than the stored birthday, and its listener
			// formats the picked date the same way as the popup.
			Calendar c = Calendar.getInstance();
			Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
					dp.setCalendarViewShown(false);
					String month = "";
					String day = "";
					if (monthOfYear < 9) {
						month = "0" + (monthOfYear + 1);
					} else {
						month += (monthOfYear + 1);
						if (month.length() == 1) {
							month = "0" + month;
						}
					}
					if (dayOfMonth < 10) {
						day = "0" + dayOfMonth;
					} else {
						day += dayOfMonth;
						if (day.length() == 1) {
							day = "0" + day;
						}
					}
					register_birthday.setText(year + "/" + month + "/" + day);
					// Only the button text and user_birthday change here; nothing is sent until
					// submit.
					user_birthday = new StringBuilder().append(year).append(month).append(day).toString();
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.personInfo_comeback:
			finish();
			break;
		case R.id.user_register:
			submit.setClickable(false);
			submitRegisterInfo();
			submit.setClickable(true);
			break;
		}
	}

	private void toast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 功能简述: 点击选择头像
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_select_image, null);
		GridView imageGridView = (GridView) popupWindow_view.findViewById(R.id.imageGridView);

		imageGridView.setAdapter(new ImageAdapter(EditPersonInfoActivity.this));
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is used directly as the mThumbIds index and later sent as
				// userinforHeadImages.
				headerImageNumer = position;
				choosePersonImage.dismiss();
				// Nulling the field lets the touch listener below skip a second dismiss.
				choosePersonImage = null;
				headerImageView.setImageResource(mThumbIds[position]);
			}
		});
		// 创建一个PopupWindow
		choosePersonImage = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 点击弹窗内容区域时关闭弹窗
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch anywhere in the popup content closes it; returning false leaves the
				// event unconsumed.
				if (choosePersonImage != null && choosePersonImage.isShowing()) {
					choosePersonImage.dismiss();
					choosePersonImage = null;
				}
				return false;
			}
		});
		// 点击外边可消失，并设置其背景
		choosePersonImage.setOutsideTouchable(true);
		choosePersonImage.setTouchable(true);
		// With a background drawable set, touches outside the popup dismiss it.
		choosePersonImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_head_background));
	}

	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			// One cell for each built-in head image.
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return mThumbIds[position];
		}

		public long getItemId(int position) {
			// Every item reports id 0; the click handler relies on the position instead.
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Recycled cells keep their size of 180x180 px and 8 px padding and only get their
			// image replaced, so these attributes are set once per new view.
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(180, 180));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(mThumbIds[position]);
			return imageView;
		}

	}

	// references to our images
	private Integer[] mThumbIds = { R.drawable.person_head1, R.drawable.person_head2, R.drawable.person_head3, R.drawable.person_head4, R.drawable.person_head5, R.drawable.person_head6, R.drawable.person_head7,
			R.drawable.person_head8, };

	private void submitRegisterInfo() {
		// 用户昵称
		nick_name = userNameEt.getText().toString();
		// Each check stops at the first empty field; height and weight are sent as typed, without
		// numeric parsing.
		if (TextUtils.isEmpty(nick_name)) {
			toast("昵称不能为空");
			return;
		}
		// 用户身高
		user_height = userHeightEt.getText().toString();
		if (TextUtils.isEmpty(user_height)) {
			toast("身高不能为空");
			return;
		}
		// 用户体重
		user_weight = userWeightEt.getText().toString();
		if (TextUtils.isEmpty(user_weight)) {
			toast("体重不能为空");
			return;
		}

		RequestParams params = new RequestParams();
		// 用户ID
		params.addBodyParameter("userinforUserId", SpinningActivity.userId);
		// 昵称
		params.addBodyParameter("userinforNickname", nick_name);
		// 性别
		params.addBodyParameter("userinforSex", String.valueOf(userSex));
		// 身高
		params.addBodyParameter("userinforHeight", user_height);
		// 生日
		params.addBodyParameter("userinforBirth", user_birthday);
		// 体重
		params.addBodyParameter("userinforWeight", user_weight);
		// 头像
		String headimagesString;
		// 当没有更换头像时，携带上一次头像URL
		if (headerImageNumer == -1) {
			params.addBodyParameter("userinforHeadImages", SpinningActivity.userheadimagesURL);
			headimagesString = SpinningActivity.userheadimagesURL;
		} else {
			params.addBodyParameter("userinforHeadImages", String.valueOf(headerImageNumer));
			// The sign must use the same string, so headimagesString mirrors whichever value was
			// added as userinforHeadImages.
			headimagesString = new StringBuilder().append(String.valueOf(headerImageNumer)).toString();
		}
		// 手机号码
		params.addBodyParameter("userinforMobile", SpinningActivity.userAccount);
		// 邮箱
		params.addBodyParameter("userinforEmail", "");
		// 时间戳（秒）
		long time = System.currentTimeMillis() / 1000;
		// Seconds since the epoch, so 1700000000123 ms becomes 1700000000; the same value goes
		// into the sign.
		params.addBodyParameter("time", new StringBuilder().append(time).toString());

		// sign：md5(userinforNickname+userinforUserId+userinforBirth+userinforHeadImages+userinforMobile+userinforSex+userinforWeight+userinforHeight+time+key)
		String string = new StringBuilder().append(nick_name).append(SpinningActivity.userId).append(user_birthday).append(headimagesString).append(SpinningActivity.userAccount).append(String.valueOf(userSex))
				.append(user_weight).append(user_height).append(time).append("YOUR_SIGN_KEY").toString();
		// The digest covers every body field except userinforEmail, joined without separators in
		// the order given above and followed by a fixed key string, so any change to a sent value
		// must be made here as well.
		String sign = MiscUtils.md5(string);
		params.addBodyParameter("sign", sign);

		// 发送数据
		http.send(HttpRequest.HttpMethod.POST, "http://passport.fitness.example/updateUser", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure only shows a toast and logs; the fields stay filled, so the user can
				// submit again.
				toast("修改失败:" + msg);
				Log.i(tag, "error:" + error + ",code:" + error.getExceptionCode() + ",msg:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(tag, responseInfo.result);

				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// 0:修改成功，
					// 1:参数异常，
					// 2:用户不存在，
					// 3：请求超时，
					// 99：服务器异常。
					String ret = object.getString("ret");
					if ("0".equals(ret)) {
						toast("修改成功");
						// Only the head image comes from the server reply; all other extras are
						// the values just submitted.
						JSONObject info = object.getJSONObject("userinfor");
						Intent intentMain = new Intent(EditPersonInfoActivity.this, IndexActivity.class);
						intentMain.putExtra("username", SpinningActivity.userAccount);
						intentMain.putExtra("nickname", nick_name);
						intentMain.putExtra("mobile", SpinningActivity.userAccount);
						// 体重
						intentMain.putExtra("weight", user_weight);
						// 身高
						intentMain.putExtra("height", user_height);
						intentMain.putExtra("userinforUserId", SpinningActivity.userId);
						intentMain.putExtra("headimagesURL", info.getString("userinforHeadImages"));
						intentMain.putExtra("sex", String.valueOf(userSex));
						intentMain.putExtra("birth", user_birthday);
						startActivity(intentMain);
						// Finishing removes this screen, so going back from IndexActivity does not
						// return to the edit form.
						EditPersonInfoActivity.this.finish();
					} else if ("1".equals(ret)) {
						toast("参数异常");
					} else if ("2".equals(ret)) {
						toast("用户不存在");
					} else if ("3".equals(ret)) {
						toast("请求超时");
					} else if ("99".equals(ret)) {
						toast("服务器异常");
					} else {
						// Unlisted ret codes show the server's msg text; if msg is missing, the
						// JSONException is only printed, with no toast.
						toast(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
