/*
 * Runs phone-number sign-up on a TV start page: the user enters a mobile number, requests an SMS
 * code through SMSSDK, then submits the code and the password twice. SMSSDK results arrive in the
 * event handler registered in onCreate and are forwarded as Messages to smsHandler, which calls
 * doRegister once a code is verified. doRegister hashes the password, builds a signed parameter
 * map and posts it to the register URL; a successful reply is stored in preferences and the screen
 * is closed through destroyHandler. The isRegistering flag is shared by these steps so that only
 * one register request is in flight, and key events go to the focused input before the activity.
 */
package com.selvilix.activity.startpage.tv;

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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.activity.customview.CustomEditText;
import com.selvilix.activity.customview.GetCodeButton;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.HttpUtils;
import com.selvilix.utils.SignUtils;
import com.selvilix.utils.ValidationUtils;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so initViews attaches this activity to the get-code, register
 * and back buttons.
 */
public class RegisterActivity extends NetworkRequestActivity implements View.OnClickListener {

    private ImageView logoImage;
    private TextView titleText;
    /**
     * The number captured when a code was requested; the code check and the account name both use
     * this value, not the account field as it reads at submit time.
     */
    private String phoneNumber;
    /**
     * Inputs scanned in this order by onKeyDown and onKeyUp; it stays null until initViews runs.
     */
    private List<CustomEditText> editTexts;
    private ImageButton backButton;

    //registe type
    private RadioGroup registerGroup;
    private RadioButton iphoneRadio;
    /**
     * Registration mode; only the value 1 (phone number) has branches in resetViews, verifySmsCode
     * and doRegister.
     */
    private int mode = 1;


    //Account
    private ImageView accountIcon;
    private CustomEditText accountInput;
    private ImageView smsCodeIcon;
    private CustomEditText smsCodeInput;
    private ImageView passwordIcon;
    private CustomEditText passwordInput;
    private ImageView passwordAgainIcon;
    private CustomEditText passwordAgainInput;
    private LinearLayout aginLayout;
    private GetCodeButton getCodeButton;
    private Button registerButton;



    /**
     * True while no register request is pending. verifySmsCode and doRegister proceed only when it
     * is true; doRegister clears it before sending, and the mismatch, network-failure, listed
     * error-code and parse-error paths, plus onRestart, set it back, so a second tap cannot send a
     * duplicate request.
     */
    private boolean isRegistering = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_free_register2);
        MobSDK.submitPolicyGrantResult(true, null);

        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        initViews();

        // 启动短信验证sdk

        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // SMSSDK calls afterEvent with the event type, a result code and a payload;
                // packing them into arg1, arg2 and obj hands them to smsHandler, so the toasts and
                // view reads in its handling run on that handler's looper rather than the SDK's
                // calling thread.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                smsHandler.sendMessage(msg);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler registered in onCreate so the SDK stops delivering events to this
        // activity's smsHandler after it is destroyed.
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * Binds the views, wires the click listeners, picks the title text and calls resetViews before
     * building editTexts, so the inputs exist and are empty before key routing starts.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.logi_back);
        backButton.setOnClickListener(this);

        accountIcon = (ImageView) findViewById(R.id.phone_account);
        smsCodeIcon = (ImageView) findViewById(R.id.phone_smscode);
        passwordIcon = (ImageView) findViewById(R.id.phone_password);
        passwordAgainIcon = (ImageView) findViewById(R.id.phone_password_again);

        logoImage = (ImageView) findViewById(R.id.basetitle_logo);

        logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logo));

        logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));


        titleText = (TextView) findViewById(R.id.basetitle_logo_text);
        // verifyTvVersion is inherited; its result only chooses which of two title strings is
        // shown.
        if (verifyTvVersion()) {
            titleText.setText(R.string.Ld_regist_perist);
        } else {
            titleText.setText(R.string.Ld_regist_company);
        }
        aginLayout = (LinearLayout) findViewById(R.id.lin_agin);
        getCodeButton = (GetCodeButton) findViewById(R.id.phone_get_smscode);
        registerGroup = (RadioGroup) findViewById(R.id.register_group);
        iphoneRadio = (RadioButton) findViewById(R.id.radio_iphone);
        registerButton = (Button) findViewById(R.id.phone_user_register);
        registerButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        accountInput = (CustomEditText) findViewById(R.id.phone_input_account);
        smsCodeInput = (CustomEditText) findViewById(R.id.phone_input_smscode);
        passwordInput = (CustomEditText) findViewById(R.id.phone_input_password);
        passwordAgainInput = (CustomEditText) findViewById(R.id.phone_input_password_again);
        resetViews();
        editTexts = new ArrayList<>();
        editTexts.add(accountInput);
        editTexts.add(passwordInput);
        editTexts.add(passwordAgainInput);
        editTexts.add(smsCodeInput);
    }

    /**
     * In mode 1 shows the get-code button and the repeat-password row with phone icons and hints;
     * in every mode it then clears all four inputs.
     */
    private void resetViews() {
        if (mode == 1) {
            accountIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.icon_telphone));
            smsCodeIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.icon_password));
            passwordIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.icon_pin));
            passwordAgainIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.icon_pin));
            getCodeButton.setVisibility(View.VISIBLE);
            aginLayout.setVisibility(View.VISIBLE);

            accountInput.setHint(R.string.hint_phone);

            smsCodeInput.setHint(R.string.hint_authcode);

            passwordInput.setHint(R.string.hint_password);
            passwordAgainInput.setHint(R.string.hint_aginpassword);
        }
        accountInput.setText("");
        smsCodeInput.setText("");
        passwordInput.setText("");
        passwordAgainInput.setText("");
    }

    /**
     * Checks network, then a non-empty number, then the number format, showing a toast for the
     * first check that fails. Only when all pass does it ask SMSSDK for a code with country code
     * 86, remember the number in phoneNumber and start the button's countdown; the SDK's answer
     * comes back later through smsHandler.
     */
    private void requestSmsCode() {
        if (checkNetWork()) {
            if (!TextUtils.isEmpty(accountInput.getText().toString())) {
                if (ValidationUtils.isMobileNumber(accountInput.getText().toString())) {
                    SMSSDK.getVerificationCode("86", accountInput.getText().toString());
                    phoneNumber = accountInput.getText().toString();
                    getCodeButton.startCountdown("#9D9D9D", "#ffffff", 60, 1000, R.string.user_getAuthcode);
                } else {
                    toast("当前手机号码不符合规范，请重新输入");
                }
            } else {
                toast("手机号码不能为空");
            }

        } else {
            toast("当前网络不可用，请确保网络连接通畅");
        }
    }

    /**
     * Validates the form before asking SMSSDK to check the code: network first, then empty number,
     * code and password fields, then number format and password rules. Passing all of them submits
     * the code; a successful check arrives in smsHandler as EVENT_SUBMIT_VERIFICATION_CODE, and
     * only then does doRegister run.
     */
    private void verifySmsCode() {
        if (mode == 1) {
            if (checkNetWork()) {
                if (isRegistering) {
                    if (TextUtils.isEmpty(accountInput.getText().toString())) {
                        toast("手机号码不能为空");
                    } else if (TextUtils.isEmpty(smsCodeInput.getText().toString())) {
                        toast("验证码不能为空");
                    } else if (TextUtils.isEmpty(passwordInput.getText().toString())
                            || TextUtils.isEmpty(passwordAgainInput.getText().toString())) {
                        toast("密码不能为空");
                    } else {
                        if (!ValidationUtils.isMobileNumber(accountInput.getText().toString())) {
                            toast("当前手机号码不符合规范，请重新输入");
                        } else if (!ValidationUtils.isValidPassword(passwordInput.getText().toString())) {
                            toast("当前密码不符合规范，密码必须是6-16位的数字或字母");
                        } else {
                            // The number checked here is phoneNumber from the last code request,
                            // not a fresh read of the account field.
                            SMSSDK.submitVerificationCode("86", phoneNumber, smsCodeInput.getText().toString());
                        }
                    }
                }
            } else {
                toast("当前网络不可用，请确保网络连接通畅");
            }
        }
    }

    /**
     * Message what 0 closes the activity; the HTTP success callback sends it so destroyActivity is
     * queued on the looper this handler was created on.
     */
    private Handler destroyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                RegisterActivity.this.destroyActivity();
                break;
            }
        }
    };






    /**
     * Receives SDK events repackaged by the listener in onCreate: arg1 is the event, arg2 the
     * result and obj the payload.
     */
    Handler smsHandler = new Handler() {



        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // On RESULT_COMPLETE the event type picks the action: a verified code starts
            // doRegister, while a sent code or the country list only shows a toast.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//验证成功
                    doRegister();



                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//请求验证码成功
                    toast("验证码已经发送");

                } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {//返回支持发送验证码的国家列表
                    toast("获取国家列表成功");
                }
            } else {
                ((Throwable) data).printStackTrace();
                // For failures the payload is treated as a Throwable whose message is JSON with
                // status and detail fields. A toast appears only when status is above zero and
                // detail is non-empty; status 477 gets a fixed text about a limit of five messages
                // per number per day instead of detail. A message that is not JSON ends in the
                // generic retry toast.
                try {
                    JSONObject error = new JSONObject(((Throwable) data).getMessage());
                    String des = error.optString("detail");
                    int status = error.optInt("status");
                    if (status > 0 && !TextUtils.isEmpty(des)) {
                        if (status == 477) {
                            Toast.makeText(RegisterActivity.this, "当前手机号码在SMSSDK平台内每天最多可发送短信5条", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(RegisterActivity.this, des, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    toast("操作失败，请稍后重试");
                }
            }
        }
    };
    private Map<String, String> params;

    String accountName = null;

    /**
     * Runs after each successful code check. It takes the flag, compares both passwords and then
     * posts the register form; the flag stays cleared until a failure path or onRestart sets it
     * back, so repeated verification events send no second request.
     */
    private void doRegister() {
        if (isRegistering) {
            isRegistering = false;
            String password = null;
            String passwordAgain = null;
            if (mode == 1) {
                accountName = phoneNumber;
                password = passwordInput.getText().toString();
                passwordAgain = passwordAgainInput.getText().toString();
            }
            // The two passwords are compared only here, after SMSSDK has already accepted the
            // code, and a mismatch reopens the flag so the user can retry.
            if (!password.equals(passwordAgain)) {
                toast("两次输入的密码不一致，请核实后重新输入");
                isRegistering = true;
            } else {


                params = new HashMap<>();
                params.put("accountName", accountName);

                // The password is sent only as its SignUtils digest, and the same digest feeds the
                // signature and the stored credentials.
                String psw = SignUtils.digest(password);
                params.put("accountPassword", psw);



                params.put("userinforNickname", accountName);

                // Seconds since the epoch: 1,234,567,890,123 ms becomes time 1234567890, which is
                // sent as a string and also joined into the signature.
                long time = System.currentTimeMillis() / 1000;

                params.put("time", time + "");
                // The signature digests one string made of the account name, the hashed password,
                // the account name again, the time and a fixed salt; for account a, hash h and
                // time 1234567890 the input is aha1234567890 followed by the salt.
                String sign = SignUtils.digest(accountName + psw + accountName + time + "YOUR_SIGN_SALT");
                params.put("sign", sign);

                // applyHttpRequest is inherited; only onFailure and onSuccess act, and the message
                // and progress callbacks do nothing.
                applyHttpRequest(ConstantUrl.REGISTER_IN, params, new HttpUtils.HttpCallback() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        isRegistering = true;
                        Log.i("freeRegister", "code:" + errorNo + "+msg:" + strMsg);
                        toast("注册失败");
                    }

                    @Override
                    public void onSuccess(String t) {
                        try {
                            JSONObject jsonObject = new JSONObject(t);

                            String ret = jsonObject.getString("ret");
                            // ret 0 means success: profile fields from the reply are saved with
                            // putString, loginMark is set to 1, the account name and password
                            // digest joined by a slash are saved through savePersonData, and the
                            // screen is closed. A missing field makes getString throw and lands in
                            // the catch that reopens the flag.
                            if ("0".equals(ret)) {
                                toast("注册成功");
                                putString("nickname", jsonObject.getString("nickname"));
                                putString("mobile", jsonObject.getString("mobile"));
                                putString("weight", jsonObject.getString("weight"));
                                putString("height", jsonObject.getString("height"));
                                putString("userinforUserId", jsonObject.getString("userinforUserId"));

                                putString("headimagesURL", jsonObject.getString("headimagesURL"));
                                putString("sex", jsonObject.getString("sex"));
                                putString("birth", jsonObject.getString("birth"));
                                putString("userinforAge", jsonObject.getString("userinforAge"));
                                putInt("loginMark", 1);




                                DataStorageUtils.savePersonData(RegisterActivity.this, "ac:", accountName+"/"+psw, jsonObject.getString("headimagesURL"), jsonObject.getString("nickname"));

                                destroyHandler.sendEmptyMessage(0);
                            } else if ("1".equals(ret)) {
                                toast("携带参数错误");
                                isRegistering = true;
                            } else if ("2".equals(ret)) {
                                toast("用户名已存在");
                                isRegistering = true;
                            } else if ("3".equals(ret)) {
                                toast("请求超时");
                                isRegistering = true;
                            } else if ("99".equals(ret)) {
                                toast("服务器异常");
                                isRegistering = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isRegistering = true;
                        }
                    }

                    @Override
                    public void onMessage(String t) {

                    }

                    @Override
                    public void onProgress(long count, long current, boolean isUpload) {

                    }
                }
                );
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: get-code requests an SMS code, register starts validation and the
        // code check, and back closes the screen without registering.
        switch (v.getId()) {


            case R.id.phone_get_smscode:
                requestSmsCode();
                break;
            case R.id.phone_user_register:
                verifySmsCode();
                break;
            case R.id.logi_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the focused input the first chance at the key; if it consumes the key the event
        // stops here, otherwise the activity's default handling runs.
        if (editTexts != null && editTexts.size() > 0) {
            for (CustomEditText customEditText : editTexts) {
                if (customEditText.isFocused()) {
                    if (customEditText.onKeyDown(keyCode, event)) {
                        log("et.onKeyDown");
                        return true;
                    }
                }
            }
            log("onKeyDown");
            return super.onKeyDown(keyCode, event);
        } else {
            log("onKeyDown");
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown so key-up events reach the same focused input before the activity.
        if (editTexts != null && editTexts.size() > 0) {
            for (CustomEditText customEditText : editTexts) {

                if (customEditText.isFocused()) {
                    if (customEditText.onKeyUp(keyCode, event)) {
                        log("et.onKeyUp");
                        return true;
                    }
                }
            }
            log("onKeyUp");
            return super.onKeyUp(keyCode, event);
        } else {
            log("onKeyUp");
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen reopens the register flag, so a flag left cleared by an
        // earlier attempt no longer blocks verifySmsCode.
        if (!isRegistering) {
            isRegistering = true;
        }
        removeActivity();
    }
}
