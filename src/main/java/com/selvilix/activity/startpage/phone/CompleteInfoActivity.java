/*
 * Collects sex, height, weight and birthday for the stored user id and posts them to the edit-info
 * endpoint. onCreate reads userId, builds the views through initViews and then checks the male
 * button, which fires the group listener and sets sex to 1. The submit click validates locally,
 * builds a signed parameter map and sends it. On ret "0" the response callback stores the values
 * with putInt and putString and moves to StartActivity. The canSubmit flag is shared between the
 * click handler and the callbacks to block repeated submissions.
 */
package com.selvilix.activity.startpage.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.ValidatorUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteInfoActivity extends NetworkRequestActivity implements TextWatcher, CompoundButton.OnCheckedChangeListener {
	private RadioGroup sexGroup;
	private RadioButton manRadio;
	private RadioButton womanRadio;
	private EditText heightEdit;
	private EditText weightEdit;
	private EditText birthdayEdit;
	private ImageView heightCheckImage;
	private ImageView weightCheckImage;
	private ImageView birthdayCheckImage;
	private Button submitButton;
	private Map<String, String> requestParams;
	/**
	 * Stays 0 when the stored userId is -1.
	 */
	private int userId;
	/**
	 * 1 for the male button and 0 for the female one; only the group listener sets it.
	 */
	private int sex;
	/**
	 * Requires four, two and two digits joined by hyphens, e.g. 1990-05-12. The pattern alone does
	 * not check month or day values, so 1990-13-40 also matches.
	 */
	private String birthdayPattern = "[0-9]{4}-[0-9]{2}-[0-9]{2}";
	/**
	 * Cleared when a submission starts. It is set back on every validation failure, transport
	 * failure and JSON error, and on ret codes 1, 2, 3 and 99; after ret 0 it stays false.
	 */
	private boolean canSubmit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info);
		if (getInt("userId") != -1) {
			userId = getInt("userId");
		}
		toast("请完善您的个人信息");
		// initViews must run before the setChecked call below so that the listeners it installs
		// react to the default selection, setting sex to 1 and colouring the button.
		initViews();
		// 默认为男性
		manRadio.setChecked(true);
	}

	/**
	 * 初始化控件的属性
	 */
	private void initViews() {
		sexGroup = (RadioGroup) findViewById(R.id.completeInfo_sex);
		manRadio = (RadioButton) findViewById(R.id.personSex_man);
		manRadio.setOnCheckedChangeListener(this);
		womanRadio = (RadioButton) findViewById(R.id.personSex_woman);
		womanRadio.setOnCheckedChangeListener(this);
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == womanRadio.getId()) {
					sex = 0;
				} else if (checkedId == manRadio.getId()) {
					sex = 1;
				}
			}
		});
		heightEdit = (EditText) findViewById(R.id.completeInfo_height);
		heightEdit.addTextChangedListener(this);// 添加文本改变监听器
		weightEdit = (EditText) findViewById(R.id.completeInfo_weight);
		weightEdit.addTextChangedListener(this);
		birthdayEdit = (EditText) findViewById(R.id.completeInfo_birthday);
		birthdayEdit.addTextChangedListener(this);
		heightCheckImage = (ImageView) findViewById(R.id.checkStandard_height);
		weightCheckImage = (ImageView) findViewById(R.id.checkStandard_weight);
		birthdayCheckImage = (ImageView) findViewById(R.id.checkStandard_birthday);
		submitButton = (Button) findViewById(R.id.user_completeInfo);
		// 提交
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkNetWork()) {
					// The flag is cleared first, so a second tap while a request is pending falls
					// through and does nothing.
					if (canSubmit) {
						canSubmit = false;
						requestParams = new HashMap<String, String>();
						// 对提交的数据进行校正
						if (TextUtils.isEmpty(heightEdit.getText().toString())) {
							toast("身高不能为空");
							canSubmit = true;
						} else if (TextUtils.isEmpty(weightEdit.getText().toString())) {
							toast("体重不能为空");
							canSubmit = true;
						} else if (TextUtils.isEmpty(birthdayEdit.getText().toString())) {
							toast("生日不能为空");
							canSubmit = true;
						} else if (Double.parseDouble(heightEdit.getText().toString()) < 50
								|| Double.parseDouble(heightEdit.getText().toString()) > 245) {
							toast("身高不符合规范");
							canSubmit = true;
						} else if (Double.parseDouble(weightEdit.getText().toString()) < 40
								|| Double.parseDouble(weightEdit.getText().toString()) > 250) {
							toast("体重不符合规范");
							canSubmit = true;
						} else if (!birthdayEdit.getText().toString().matches(birthdayPattern)) {
							toast("生日不符合规范");
							canSubmit = true;
						} else if ("0000-00-00".equals(birthdayEdit.getText().toString())) {
							toast("生日不符合规范");
							canSubmit = true;
						} else if (ValidatorUtils.isPastDate(birthdayEdit.getText().toString())) {
							String birthDayStr = "";
							// Drops the hyphens, so 1990-05-12 becomes 19900512 for both the
							// request and the signature.
							String[] bDay = birthdayEdit.getText().toString().split("-");
							for (int i = 0; i < bDay.length; i++) {
								birthDayStr += bDay[i];
							}
							// Nickname, avatar, mobile and email are sent as empty strings.
							requestParams.put("userinforNickname", "");
							requestParams.put("userinforUserId", userId + "");
							requestParams.put("userinforHeadImages", "");
							requestParams.put("userinforMobile", "");
							requestParams.put("userinforEmail", "");
							requestParams.put("userinforSex", sex + "");
							requestParams.put("userinforHeight", heightEdit.getText().toString());
							requestParams.put("userinforWeight", weightEdit.getText().toString());
							requestParams.put("userinforBirth", birthDayStr);
							// Unix time in seconds. It goes into both the map and the signature,
							// so both must use this same value.
							long time = System.currentTimeMillis() / 1000;
							requestParams.put("time", time + "");
							// The sign is the MD5 of userId, compact birthday, sex, weight, height
							// and time, concatenated in that order with a fixed suffix. It
							// reflects exactly these strings in this order, so changing any sent
							// value or the order makes it disagree with the map.
							String sign = MiscUtils.md5(userId + birthDayStr
									+ sex + weightEdit.getText().toString() + heightEdit.getText().toString() + time
									+ "USER_INFO_SIGN_SALT");
							requestParams.put("sign", sign);
							applyHttpRequest(ConstantUrl.EDIT_INFO, requestParams, new HttpHelper.Callback() {
								@Override
								public void onFailure(int errorNo, String strMsg) {
									toast("数据传输失败");
									canSubmit = true;
								}

								@Override
								public void onSuccess(String t) {
									try {
										JSONObject object = new JSONObject(t);
										String ret = object.getString("ret");
										// Only ret 0 stores the values, with the birthday keeping
										// its hyphens, and leaves for StartActivity. The other
										// listed codes show a message and re-enable submission.
										if ("0".equals(ret)) {
											putInt("sex", sex);
											putString("height", heightEdit.getText().toString());
											putString("weight", weightEdit.getText().toString());
											putString("birthday", birthdayEdit.getText().toString());
											activityPageChange(StartActivity.class, null, true);
										}
										if ("1".equals(ret)) {
											toast("携带参数错误");
											canSubmit = true;
										}
										if ("2".equals(ret)) {
											toast("用户不存在");
											canSubmit = true;
										}
										if ("3".equals(ret)) {
											toast("请求超时");
											canSubmit = true;
										}
										if ("99".equals(ret)) {
											toast("服务器异常");
											canSubmit = true;
										}
									} catch (JSONException e) {
										e.printStackTrace();
										toast("服务器异常");
										canSubmit = true;
									}
								}

								@Override
								public void onLoading(long count, long current, boolean isUploading) {
								}

								@Override
								public void onStart(String t) {
								}
							});
						} else {
							toast("当前生日不符合规范");
							canSubmit = true;
						}
					}
				} else {
					toast("当前网络不可用，请确保网络连接通畅");
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * 重写EditText的监听事件，输入框有内容时显示校验图标，否则隐藏
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Identifies the changed field by comparing the Editable by identity with each field's own
		// buffer, then shows or hides that field's check icon.
		if (!TextUtils.isEmpty(s.toString())) {
			if (s == heightEdit.getText()) {
				heightCheckImage.setVisibility(View.VISIBLE);
			} else if (s == weightEdit.getText()) {
				weightCheckImage.setVisibility(View.VISIBLE);
			} else if (s == birthdayEdit.getText()) {
				birthdayCheckImage.setVisibility(View.VISIBLE);
			}
		} else {
			if (s == heightEdit.getText()) {
				heightCheckImage.setVisibility(View.INVISIBLE);
			} else if (s == weightEdit.getText()) {
				weightCheckImage.setVisibility(View.INVISIBLE);
			} else if (s == birthdayEdit.getText()) {
				birthdayCheckImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	// 重写另一监听器的事件改变性别选择的颜色
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked buttons get the orange background #FF9600 and unchecked ones the grey #4F4E4E.
		// Both buttons register this listener, so switching sex recolours both.
		if (isChecked) {
			buttonView.setBackgroundColor(Color.parseColor("#FF9600"));
		} else {
			buttonView.setBackgroundColor(Color.parseColor("#4F4E4E"));
		}
	}
}
