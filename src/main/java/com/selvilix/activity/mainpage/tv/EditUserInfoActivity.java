/*
 * Loads the stored profile into the form, and on submit checks the nickname and network, builds a
 * signed parameter map and posts it through applyHttpRequest. The submit button is disabled while
 * the request is in flight and re-enabled in both the success and failure callbacks. Only a server
 * ret of "0" writes the new values to local storage and closes the page; other codes show a
 * message and keep the form.
 */
package com.selvilix.activity.mainpage.tv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息 (个人中心头像)：昵称、性别、身高、体重、生日提交到 EDIT_INFO，成功后写入本地
 */
public class EditUserInfoActivity extends NetworkRequestActivity implements View.OnClickListener {

	private EditText nicknameEdit, heightEdit, weightEdit, birthEdit;
	private RadioButton manRadio, womanRadio;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_info);
		((TextView) findViewById(R.id.basetitle_logo_text)).setText(R.string.ld_edit_userinfo_title);
		findViewById(R.id.basetitle_back).setOnClickListener(this);
		nicknameEdit = (EditText) findViewById(R.id.edit_nickname);
		heightEdit = (EditText) findViewById(R.id.edit_height);
		weightEdit = (EditText) findViewById(R.id.edit_weight);
		birthEdit = (EditText) findViewById(R.id.edit_birth);
		manRadio = (RadioButton) findViewById(R.id.edit_sex_man);
		womanRadio = (RadioButton) findViewById(R.id.edit_sex_woman);
		submitButton = (Button) findViewById(R.id.edit_submit);
		submitButton.setOnClickListener(this);
		// 填入当前资料
		nicknameEdit.setText(getString("nickname"));
		heightEdit.setText(getString("height"));
		weightEdit.setText(getString("weight"));
		birthEdit.setText(getString("birth"));
		// Sex is stored as "0" for woman; any other value, including null, selects man.
		if ("0".equals(getString("sex"))) {
			womanRadio.setChecked(true);
		} else {
			manRadio.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.basetitle_back:
				destroyActivity();
				break;
			case R.id.edit_submit:
				submit();
				break;
			default:
				break;
		}
	}

	private void submit() {
		final String nickname = nicknameEdit.getText().toString();
		final String height = heightEdit.getText().toString();
		final String weight = weightEdit.getText().toString();
		final String birth = birthEdit.getText().toString();
		final String sex = womanRadio.isChecked() ? "0" : "1";
		// Only the nickname is required; height, weight and birth may be empty and are then sent
		// as empty strings.
		if (TextUtils.isEmpty(nickname)) {
			toast("昵称不能为空");
			return;
		}
		if (!checkNetWork()) {
			toast("当前网络不可用，请确保网络连接通畅");
			return;
		}
		String userId = getString("userinforUserId");
		// A missing head image URL is sent as "", keeping both the parameter and the signature
		// input non-null.
		String headImages = getString("headimagesURL") == null ? "" : getString("headimagesURL");
		// Unix seconds; the same value goes into both the time parameter and the signature.
		long time = System.currentTimeMillis() / 1000;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userinforUserId", userId);
		params.put("userinforHeadImages", headImages);
		params.put("userinforSex", sex);
		params.put("userinforNickname", nickname);
		params.put("userinforHeight", height);
		params.put("userinforWeight", weight);
		params.put("userinforBirth", birth);
		params.put("userinforEmail", "");
		params.put("userinforMobile", "");
		params.put("time", time + "");
		// Signature is the MD5 of nickname, userId, birth, headImages, an empty string, sex,
		// weight, height and time joined without separators in this order, then a fixed suffix;
		// changing any sent field or the order changes the digest.
		params.put("sign", MiscUtils.md5(nickname + userId + birth + headImages + "" + sex + weight + height + time
				+ "SIGN_SECRET_PLACEHOLDER"));
		// Disabled before sending to stop double submits; both callbacks below turn it back on.
		submitButton.setEnabled(false);
		applyHttpRequest(ConstantUrl.EDIT_INFO, params, new HttpHelper.Callback() {
			@Override
			public void onStart(String url) {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(String result) {
				submitButton.setEnabled(true);
				try {
					// getString throws JSONException when ret is absent; that case is only logged,
					// with no toast.
					String ret = new JSONObject(result).getString("ret");
					if ("0".equals(ret)) {
						// Local values change only after the server confirms, so a failed edit
						// leaves stored data untouched.
						putString("nickname", nickname);
						putString("sex", sex);
						putString("height", height);
						putString("weight", weight);
						putString("birth", birth);
						toast("修改成功");
						destroyActivity();
					} else if ("1".equals(ret)) {
						toast("携带参数错误");
					} else if ("2".equals(ret)) {
						toast("用户不存在");
					} else if ("3".equals(ret)) {
						toast("请求超时");
					} else {
						toast("服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorNo, String msg) {
				submitButton.setEnabled(true);
				toast("修改失败:" + msg);
			}
		});
	}
}
