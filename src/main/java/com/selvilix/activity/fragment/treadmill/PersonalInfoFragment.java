/*
 * Shows an editable profile form prefilled from values read through the base class
 * getString/getInt, lets the user pick one of eight avatar drawables from a popup grid and a sex
 * from a radio group, and on save validates the fields before posting them. The grid and radio
 * listeners update the avatar index and sex fields, and onClick reads them when it builds the
 * request. The submitIdle flag blocks a second submit until validation rejects the form or the
 * HTTP callback returns. On a "0" reply the accepted values are written back through
 * putInt/putString, so the next prefill shows them.
 */
package com.selvilix.activity.fragment.treadmill;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvilix.activity.adapter.ImageAdapter;
import com.selvilix.activity.adapter.entity.ImgResourceId;
import com.selvilix.activity.base.FoudationFragment;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.ValidatorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心，修改个人信息
 */
public class PersonalInfoFragment  extends FoudationFragment  implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ImageView                 avatarView;           //个人头像
	private EditText                  nameEdit,             //昵称
	                                  heightEdit,           //身高
	                                  weightEdit,           //体重
	                                  birthdayEdit,         //生日
	                                  emailEdit;            //邮箱
	private Button                    saveButton;           //保存修改
	private RadioGroup                sexGroup;             //性别
	private RadioButton               manButton,
	                                  womanButton;          //男、女切换按钮

	/**
	 * Entries 0–3 and 4–7 line up with the grid positions and with the index sent as
	 * userinforHeadImages and stored under imgId, so reordering this array changes which image a
	 * saved index shows.
	 */
	private int[]                     avatarResIds =
			new int[] { 
			             R.drawable.man_o, 
			             R.drawable.man_t,
			             R.drawable.man_th, 
			             R.drawable.man_f, 
			             R.drawable.woman_o,
			             R.drawable.woman_t, 
			             R.drawable.woman_th, 
			             R.drawable.woman_f 
			          };                                     //头像id
	private List<ImgResourceId>       avatarList;            //头像集合
	private PopupWindow               avatarPopup;           //头像选择对话框
	private LayoutInflater            inflater;
	private View                      popupView;
	private GridView                  imageGrid;             //头像展示
	private ImageAdapter              imageAdapter;

	private String                    nicknamePattern,
	                                  datePattern,
	                                  emailPattern,
	                                  heightPattern;
	
	/**
	 * True when no save is in progress. It is set back to true when validation fails, on
	 * onFailure, on a JSON parse error, and for each reply code the callback handles.
	 */
	private boolean                   submitIdle;  
	
	/**
	 * selectedImageIndex indexes avatarResIds (0–7). sex is 1 for the man button and 0 for the
	 * woman button. Both stay 0 until prefill or a user choice sets them. userId is read from
	 * stored values only at submit time.
	 */
	private int                       selectedImageIndex,   
	                                  userId,              
	                                  sex;                  
	
	/**
	 * Rebuilt on every submit that passes the idle check, so no keys carry over from an earlier
	 * attempt.
	 */
	private Map<String, String>       formParams;

	
	public PersonalInfoFragment() {
		avatarList      = new ArrayList<>(); 
		
		// One or more CJK ideographs, underscores, ASCII letters or digits. The pattern sets no
		// length limit.
		this.nicknamePattern = "^[\u4e00-\u9fa5_a-zA-Z0-9]+$";            //验证昵称
		this.heightPattern   = "^[0-9]+(.[0-9]{1})?$";                    //身高保留小数点后一位
		// Checks only the YYYY-MM-DD shape. The all-zero date and dates that are not in the past
		// are rejected later in onClick.
		this.datePattern     = "[0-9]{4}-[0-9]{2}-[0-9]{2}";              //验证生日
		// Local part of letters, digits, _, - or . , then either a bracketed IPv4-style prefix or
		// dotted domain labels, ending in 2–4 letters or 1–3 digits with an optional closing
		// bracket.
		this.emailPattern    = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		
		submitIdle           = true;
	}
	/**
	 * 初始化view
	 */
	private void initViews(View rootView){
		inflater      = LayoutInflater.from(getActivity());
		popupView     = inflater.inflate(R.layout.personimg_popupwindow, null);         //初始化选择头像窗口
		imageGrid     = (GridView) popupView.findViewById(R.id.showImageView);          //展示头像选择
		avatarPopup   = new PopupWindow(popupView, 
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				true); 
		// A background drawable is set so the focusable popup can be dismissed by touching outside
		// it.
		avatarPopup.setBackgroundDrawable(new PaintDrawable());
		
		nameEdit      = (EditText) rootView.findViewById(R.id.user_name);               //昵称
		if (!TextUtils.isEmpty(this.getString("nickname"))) {
			nameEdit.setText(this.getString("nickname"));
		}
		heightEdit    = (EditText) rootView.findViewById(R.id.user_height);             //身高
		if (!TextUtils.isEmpty(this.getString("height"))) {
			heightEdit.setText(this.getString("height"));
		}
		weightEdit    = (EditText) rootView.findViewById(R.id.user_weight);             //体重
		if (!TextUtils.isEmpty(this.getString("weight"))) {
			weightEdit.setText(this.getString("weight"));
		}
		birthdayEdit  = (EditText) rootView.findViewById(R.id.user_birthday);           //生日
		// Stored birthdays may be compact or dashed. They are rewritten to YYYY-MM-DD text so that
		// an unchanged birthday can pass datePattern on save.
		if (!TextUtils.isEmpty(this.getString("birthday"))) {
			String date = "";
			String str = this.getString("birthday");                                   //获取生日
			// With 8 characters, a dash follows indexes 3 and 5, so "19900105" becomes
			// "1990-01-05".
			if (str.length() == 8) {
				for (int i = 0; i < str.length(); i++) {
					if (i == 3 || i == 5) {
						date += (str.charAt(i) + "-");
					} else {
						date += str.charAt(i);
					}
				}
			} else if (str.length() == 6) {
				// With 6 characters, a dash follows indexes 3 and 4, so "199015" becomes
				// "1990-1-5".
				for (int i = 0; i < str.length(); i++) {
					if (i == 3 || i == 4) {
						date += (str.charAt(i) + "-");
					} else {
						date += str.charAt(i);
					}
				}
			} else {
				// For other lengths the characters at indexes 4 and 7 become dashes. At length 11
				// the last character is also dropped, so "1990-01-05X" becomes "1990-01-05". A
				// 10-character dashed date comes out unchanged.
				for (int i = 0; i < str.length(); i++) {
					if (str.length() == 11) {
						if (i == 4 || i == 7) {
							date += "-";
						} else if (i == (str.length() - 1)) {
						} else {
							date += str.charAt(i);
						}
					} else {
						if (i == 4 || i == 7) {
							date += "-";
						} else {
							date += str.charAt(i);
						}
					}
				}
			}
			birthdayEdit.setText(date);
		}
		emailEdit     = (EditText) rootView.findViewById(R.id.user_email);              //邮箱
		if (!TextUtils.isEmpty(this.getString("email"))) {
			emailEdit.setText(this.getString("email"));
		}
		saveButton    = (Button) rootView.findViewById(R.id.user_infoSave);             //保存修改
		saveButton.setOnClickListener(this);
		
		avatarView    = (ImageView) rootView.findViewById(R.id.user_img);               //头像
		
		// An imgId of -1 means none is stored. Then avatarResIds[4], the first woman image, is
		// shown and selectedImageIndex keeps its current value.
		if (this.getInt("imgId") == -1) {                                               //设置默认头像
			avatarView.setImageResource(this.avatarResIds[4]);
		} else {
			// The stored index both picks the drawable and becomes the index sent on the next
			// save.
			avatarView.setImageResource(this.avatarResIds[this.getInt("imgId")]);      //设置头像
			this.selectedImageIndex = this.getInt("imgId");
		}
				
		avatarView.setOnClickListener(new View.OnClickListener() {                      //前往选择头像窗口
			@Override
			public void onClick(View v) {
				// The popup is anchored to a view looked up in the host activity rather than this
				// fragment's layout, and is centered on screen.
				avatarPopup.showAtLocation(
						(View) PersonalInfoFragment.this.getActivity().findViewById(R.id.personalcenter_main), 
						Gravity.CENTER, 0, 0);
			}
		});
		
		// avatarList is a field that outlives the view. This size check stops a recreated view
		// from appending the eight entries a second time.
		if (avatarList.size() == 0) {                                                        //设置选择头像界面数据
			for (int i = 0; i < this.avatarResIds.length; i++) {
				ImgResourceId img = new ImgResourceId();
				img.setImageId(this.avatarResIds[i]);
				avatarList.add(img); 
			}
		}
		
		imageAdapter = new ImageAdapter(avatarList, getActivity());
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {             //头像选择监听
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes avatarResIds directly because the adapter list was built
				// from it in the same order.
				avatarView.setImageResource(PersonalInfoFragment.this.avatarResIds[position]);
				PersonalInfoFragment.this.selectedImageIndex = position;
				if (PersonalInfoFragment.this.avatarPopup.isShowing()) {
					PersonalInfoFragment.this.avatarPopup.dismiss();
				}
			}
		});
		
		sexGroup    = (RadioGroup) rootView.findViewById(R.id.userInfo_sex);
		manButton   = (RadioButton) rootView.findViewById(R.id.userSex_man);
		// Both buttons report check changes to onCheckedChanged below, which only recolors them.
		// The group listener records sex separately.
		manButton.setOnCheckedChangeListener(this);
		womanButton = (RadioButton) rootView.findViewById(R.id.userSex_woman);
		womanButton.setOnCheckedChangeListener(this);
		
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == manButton.getId()) {						
					PersonalInfoFragment.this.sex = 1;     
				} else if (checkedId == womanButton.getId()) {
					PersonalInfoFragment.this.sex = 0;    
				}
			}
		});
		
		// This runs after the listeners are attached, so setChecked fires both the recolor and the
		// group callback that sets sex. Nothing stored (-1) falls back to woman, which gives sex
		// 0.
		if (this.getInt("sex") == -1 || this.getInt("sex") == 0) {
			womanButton.setChecked(true);
		} else if (this.getInt("sex") == 1) {
			manButton.setChecked(true);
		}
	}
	/**
	 * 改变性别button的背景颜色
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button turns orange when checked and dark gray when unchecked. A switch fires this
		// for both the newly checked and the previously checked button.
		if (isChecked) {
			buttonView.setBackgroundColor(Color.parseColor("#FF9600"));
		} else {
			buttonView.setBackgroundColor(Color.parseColor("#4F4E4E"));
		}
	}

	/**
	 * 保存用户信息
	 */
	@Override
	public void onClick(View v) {
		// Network is checked before the idle flag, so a tap while offline changes no state.
		if (checkNetWork() == false) {
			this.toast("当前网络不可用，请确保网络连接通畅");
			return;
		}
		if (submitIdle == true) {
			// The flag is cleared before validation, so a repeated tap during a request falls
			// through the outer if and does nothing.
			submitIdle     = false;                                                          //避免重复提交
			formParams     = new HashMap<String, String>();
			// Checks run in a fixed order and stop at the first failure with a toast: empty
			// fields, nickname pattern, height range, weight range, date shape, the all-zero date,
			// past date, then email.
			if (TextUtils.isEmpty(nameEdit.getText().toString())) {                          //空值检测和验证
				this.toast("昵称不能为空");
				submitIdle = true;
			} else if (TextUtils.isEmpty(heightEdit.getText().toString())) {
				this.toast("身高不能为空");
				submitIdle = true;
			} else if (TextUtils.isEmpty(weightEdit.getText().toString())) {
				this.toast("体重不能为空");
				submitIdle = true;
			} else if (TextUtils.isEmpty(birthdayEdit.getText().toString())) {
				this.toast("生日不能为空");
				submitIdle = true;
			} else if (TextUtils.isEmpty(emailEdit.getText().toString())) {
				this.toast("邮箱不能为空");
				submitIdle = true;
			} else if (!nameEdit.getText().toString().matches(nicknamePattern)) {
				this.toast("昵称只能是汉字，字母和数字的组合，长度不可超过30，当前昵称不符合规范");
				submitIdle = true;
			} else if (((Double.parseDouble(heightEdit
							.getText().toString())) < 50) || ((Double.parseDouble(heightEdit
							.getText().toString())) > 245)) {
				this.toast("当前身高不符合规范");
				submitIdle = true;
			} else if (((Double.parseDouble(weightEdit
							.getText().toString())) < 40) || ((Double.parseDouble(weightEdit
							.getText().toString())) > 250)) {
				this.toast("当前体重不符合规范");
				submitIdle = true;
			} else if (!birthdayEdit.getText().toString().matches(datePattern)) {
				this.toast("当前生日不符合规范");
				submitIdle = true;
			} else {
				// "0000-00-00" matches datePattern, so it has to be rejected explicitly.
				if ("0000-00-00".equals(birthdayEdit.getText().toString()) ) {
					this.toast("当前生日不符合规范");
					submitIdle = true;
				} else {
					// Only a birthday for which ValidatorUtils.isPastDate returns true goes on.
					// Any other shows the birthday error.
					if (ValidatorUtils.isPastDate(birthdayEdit.getText().toString()) == true) {
						if (emailEdit.getText().toString().matches(emailPattern)) {
							this.userId = this.getInt("userId");
							this.formParams.put("userinforUserId", 
									new StringBuilder(String.valueOf(this.userId)).toString());                       //放入参数
							this.formParams.put("userinforHeadImages", 
									new StringBuilder(String.valueOf(this.selectedImageIndex)).toString());
							this.formParams.put("userinforSex", 
									new StringBuilder(String.valueOf(this.sex)).toString());
							this.formParams.put("userinforNickname",
									nameEdit.getText().toString());
							this.formParams.put("userinforHeight", 
									heightEdit.getText().toString());
							this.formParams.put("userinforWeight", 
									weightEdit.getText().toString());
							// Dashes are stripped for the request, so "1990-01-05" is sent as
							// "19900105", the compact form the prefill code turns back into dashed
							// text.
							String date = "";
							String[] dateArray = 
									birthdayEdit.getText().toString().split("-");
							for (int i = 0; i < dateArray.length; i++) {
								date += dateArray[i];
							}
							this.formParams.put("userinforBirth", date);
							this.formParams.put("userinforEmail", 
									emailEdit.getText().toString());
							this.formParams.put("userinforMobile", "");
							// Unix time in seconds. It is sent as a parameter and also included in
							// the signature.
							long time = (System.currentTimeMillis() / 1000);
							this.formParams.put("time", 
									new StringBuilder(String.valueOf(time)).toString());
							// The sign is the MD5 of the values concatenated in a fixed order:
							// nickname, userId, compact birthday, avatar index, email, sex,
							// weight, height and time, then a fixed suffix. These are the same
							// texts put into the parameters, so changing the order or the text
							// form of any value changes the sign.
							String sign = MiscUtils
									.md5(new StringBuilder()
											.append(nameEdit.getText().toString())
											.append(this.userId).append(date)
											.append(this.selectedImageIndex)
											.append(emailEdit.getText().toString())
											.append(this.sex)
											.append(weightEdit.getText().toString())
											.append(heightEdit.getText().toString())
											.append(time).append("SIGN_SECRET_PLACEHOLDER").toString());
							this.formParams.put("sign", sign);
							HttpHelper.send(ConstantUrl.EDIT_INFO, formParams, new HttpHelper.Callback() {
								@Override
								public void onSuccess(String response) {
									try {
										JSONObject jsonObject = new JSONObject(response);
										String ret            = jsonObject.getString("ret");
										// Each reply code is compared on its own: 0 is success,
										// and 1, 2, 3 and 99 each show their own toast. Stored
										// values are updated only on 0, and the birthday is stored
										// as the dashed text.
										if ("0".equals(ret)) {                                                           //修改成功
											PersonalInfoFragment.this.toast("修改信息成功");
											PersonalInfoFragment.this.putInt("imgId", selectedImageIndex);              //修改个性化信息设置
											PersonalInfoFragment.this.putInt("sex", sex);
											PersonalInfoFragment.this.putString("nickname", nameEdit.getText().toString());
											PersonalInfoFragment.this.putString("height", heightEdit.getText().toString());
											PersonalInfoFragment.this.putString("weight", weightEdit.getText().toString());
											PersonalInfoFragment.this.putString("birthday", birthdayEdit.getText().toString());
											PersonalInfoFragment.this.putString("email", emailEdit.getText().toString());
											submitIdle = true;
										} 
										if ("1".equals(ret)) {                                                          //参数错误
											PersonalInfoFragment.this.toast("携带参数错误");
											submitIdle = true;
										} 
										if ("2".equals(ret)) {                                                         //用户不存在
											PersonalInfoFragment.this.toast("用户不存在");
											submitIdle = true;
										} 
										if ("3".equals(ret)) {                                                        //请求超时
											PersonalInfoFragment.this.toast("请求超时");
											submitIdle = true;
										} 
										if ("99".equals(ret)) {                                                        //服务器异常
											PersonalInfoFragment.this.toast("服务器异常");
											submitIdle = true;
										}
									} catch (JSONException e) {
										// A reply that is not JSON, or that lacks "ret", lands
										// here.
										e.printStackTrace();
										PersonalInfoFragment.this.toast("修改信息失败");
										submitIdle = true;
									}
								}
								@Override
								public void onLoading(long count, long current,boolean done) {}
								@Override
								public void onFailure(int responseCode, String content) {
									PersonalInfoFragment.this.toast("修改信息失败");
									submitIdle = true;
								}
								@Override
								public void onStart(String startInfo) {	}
							});
						} else {
							this.toast("当前邮箱不符合规范");
							submitIdle = true;
						}
					} else {
						this.toast("当前生日不符合规范");
						submitIdle = true;
					}
				}
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Hides the soft keyboard when the fragment stops, so it does not stay over the next
		// screen.
		hideKeyboard();
	}
	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		// The window token comes from the activity's focused view, so hiding is attempted only
		// when a view has focus and the input manager is active.
		if (manager.isActive() && getActivity().getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(
					getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_personalcenter,
				container, false);
		// Every onCreateView rebuilds the popup, adapter and listeners. Only avatarList is kept
		// from earlier views.
		this.initViews(rootView);
		return rootView;
	}
}
