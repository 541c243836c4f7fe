/*
 * Runs either account registration (intent extra "mark" equal to 1) or a password change (any
 * other value, normally 0) on one screen. In phone mode the user requests an SMS code and then
 * submits it to SMSSDK. SMSSDK callbacks are forwarded to messageHandler, and a completed
 * verification there calls submitRegister, which signs the credentials and posts them. In username
 * mode, offered only when registering, the SMS step is skipped and clickButton calls
 * submitRegister directly. The canSubmit flag is shared by all these paths so that only one
 * submission runs at a time.
 */
package com.selvilix.activity.startpage.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.activity.customview.GetCodeButton;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.HttpUtils;
import com.selvilix.utils.SignUtils;
import com.selvilix.utils.ValidationUtils;
import com.mob.MobSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends NetworkRequestActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Cleared when submitRegister starts. It is set again on a password mismatch, on a network
     * failure, on ret codes 1, 2, 3 and 99, on a JSON error, and in onRestart. clickButton
     * validates and submits only while it is true.
     */
    private boolean canSubmit = true;
    private Button registerButton;
    private EditText phoneInput, authCodeInput, passwordInput, confirmPasswordInput;
    private RadioButton phoneRadio, usernameRadio;
    private TextView topBorderText, bottomBorderText;
    private RadioGroup methodGroup;
    private LinearLayout authCodeLayout, itemReplaceLayout;
    /**
     * Read from the "mark" extra in onCreate before initViews runs, because initViews attaches the
     * method listener only when this is 1.
     */
    private int mode;
    /**
     * When true, the account name is phString, the number the code was sent to; when false, it is
     * the typed username. Only the method-group listener sets it to false, so in mode 0 it stays
     * true.
     */
    private boolean phoneMode = true;
    /**
     * Captured when a code is requested, so the submitted account name is the number that received
     * the SMS even if the field is edited afterwards.
     */
    public String phString;
    private GetCodeButton getCodeButton;
    /**
     * Rebuilt on every submitRegister call, so no parameters carry over from an earlier attempt.
     */
    private Map<String, String> requestParams;

    /**
     * 初始化布局设置
     */
    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.register_userphone);
        authCodeInput = (EditText) findViewById(R.id.register_userauthcode);
        passwordInput = (EditText) findViewById(R.id.register_userpassword);
        confirmPasswordInput = (EditText) findViewById(R.id.register_userConfirmPassword);
        getCodeButton = (GetCodeButton) findViewById(R.id.getAuthcode);
        authCodeLayout = (LinearLayout) findViewById(R.id.authcode_choose);
        itemReplaceLayout = (LinearLayout) findViewById(R.id.item_replace);
        topBorderText = (TextView) findViewById(R.id.radio_bodertop);
        bottomBorderText = (TextView) findViewById(R.id.radio_boderbottom);
        phoneRadio = (RadioButton) findViewById(R.id.phone_forRegister);
        phoneRadio.setOnCheckedChangeListener(this);
        usernameRadio = (RadioButton) findViewById(R.id.username_forRegister);
        usernameRadio.setOnCheckedChangeListener(this);
        methodGroup = (RadioGroup) findViewById(R.id.method_forRegister);
        // Only registration lets the user switch methods; in mode 0 this listener is never
        // attached and onCreate hides the group.
        if (mode == 1) {
            methodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each switch swaps the code row and the username row, changes the input type
                    // (numbers for phone, text for username) and the hint, and clears the typed
                    // values so input for one method is not submitted under the other.
                    if (phoneRadio.getId() == checkedId) {
                        if (authCodeLayout.getVisibility() == View.GONE) {
                            authCodeLayout.setVisibility(View.VISIBLE);
                        }
                        if (itemReplaceLayout.getVisibility() == View.VISIBLE) {
                            itemReplaceLayout.setVisibility(View.GONE);
                        }
                        phoneMode = true;
                        phoneInput.setText(null);
                        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        passwordInput.setText(null);
                        confirmPasswordInput.setText(null);
                        phoneInput.setHint(R.string.phone_for_register);
                    } else if (usernameRadio.getId() == checkedId) {
                        if (authCodeLayout.getVisibility() == View.VISIBLE) {
                            authCodeLayout.setVisibility(View.GONE);
                        }
                        if (itemReplaceLayout.getVisibility() == View.GONE) {
                            itemReplaceLayout.setVisibility(View.VISIBLE);
                        }
                        phoneMode = false;
                        phoneInput.setText(null);
                        phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        authCodeInput.setText(null);
                        passwordInput.setText(null);
                        confirmPasswordInput.setText(null);
                        phoneInput.setHint(R.string.username_for_register);
                    }
                }
            });
            // Checking the phone radio after the listener is attached runs it once, so the phone
            // layout and phoneMode = true are in place from the start.
            phoneRadio.setChecked(true);
        }
    }

    /**
     * 发起注册或修改密码请求
     */
    private void submitRegister() {
        if (canSubmit) {
            canSubmit = false;
            String phoneNum = phoneMode ? phString : phoneInput.getText().toString();
            String password = passwordInput.getText().toString();
            String newPassword = confirmPasswordInput.getText().toString();
            // Checked before any parameters are built; canSubmit is restored so the user can
            // correct the passwords and retry.
            if (!password.equals(newPassword)) {
                toast("两次输入的密码不一致，请核实后重新输入");
                canSubmit = true;
                return;
            }
            requestParams = new HashMap<String, String>();
            requestParams.put("accountName", phoneNum);
            // The password is encrypted once, and that same result is sent and also fed into the
            // signature below.
            String pw = SignUtils.encrypt(password);
            requestParams.put("accountPassword", pw);
            // Seconds, not milliseconds: for example, 12345678 ms becomes 12345.
            long currentTime = System.currentTimeMillis() / 1000l;
            requestParams.put("time", currentTime + "");
            // Account name, encrypted password, time and a fixed suffix are joined with no
            // separators in this order before encrypting, so changing the order or any field
            // changes the signature.
            String sign = SignUtils.encrypt(phoneNum + pw + currentTime + "YOUR_SIGN_SALT");
            requestParams.put("sign", sign);
            // The password-change endpoint is the default and only mode 1 switches to
            // registration, so any mode other than 1 edits a password.
            String apiUrl = ConstantUrl.EDIT_PWD;
            if (mode == 1) {
               apiUrl = ConstantUrl.REGISTER_IN;
            }
            applyHttpRequest(apiUrl, requestParams, new HttpUtils.HttpCallback() {
                @Override
                public void onFailure(int code, String message) {
                    // Re-enables submission so the user can try again after a transport failure.
                    canSubmit = true;
                    if (mode == 1) {
                        toast("注册失败");
                    } else {
                        toast("修改密码失败");
                    }
                }

                @Override
                public void onProgress(long contentLength, long currentBytes, boolean isUpdate) {

                }

                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject result = new JSONObject(json);
                        // The ret field is compared as a string: "0" is success, and 1, 2, 3 and
                        // 99 each show their own message.
                        String code = result.getString("ret");
                        if ("0".equals(code)) {
                            if (mode == 1) {
                                toast("注册成功");
                                // After registration the login flag and the returned user id are
                                // stored before CompleteInfoActivity opens. finishAll then closes
                                // the screens that led here; canSubmit stays false because this
                                // screen is leaving.
                                putInt("login", 1);
                                int userId = result.getInt("userinforUserId");
                                putInt("userId", userId);
                                activityPageChange(CompleteInfoActivity.class,null,false);
                                finishAll();
                            } else {
                                toast("修改密码成功");
                                destroyActivity();
                            }
                        } else if ("1".equals(code)) {
                            toast("携带参数错误");
                            canSubmit = true;
                        } else if ("2".equals(code)) {
                            // Code 2 means a taken username when registering and an empty username
                            // when changing a password.
                            if (mode == 1) {
                                toast("用户名已存在");
                            } else {
                                toast("用户名不能为空");
                            }
                            canSubmit = true;
                        } else if ("3".equals(code)) {
                            toast("请求超时");
                            canSubmit = true;
                        } else if ("99".equals(code)) {
                            toast("服务器异常");
                            canSubmit = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable response re-enables submission, as a failed request does.
                        canSubmit = true;
                    }

                }

                @Override
                public void onFinish(String json) {

                }
            });
        }
    }

    // 点击某些按钮时，通用点击事件方法
    public void clickButton(View view) {
        // Dispatches on the id of the clicked view: back, request code, or submit.
        switch (view.getId()) {
            case R.id.register_comeback: // 点击返回按钮
                destroyActivity();
                break;
            case R.id.getAuthcode: // 点击获取验证码按钮
                // The network is checked first, then that the field is non-empty, then the
                // mobile-number format; a code is only requested if all three pass.
                if (checkNetWork()) {
                    if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
                        // 判断输入的手机号是否符合规范
                        if (ValidationUtils.isMobileNumber(phoneInput.getText().toString())) {
                            SMSSDK.getVerificationCode("86", phoneInput.getText().toString());
                            phString = phoneInput.getText().toString();
                            // The countdown on the button starts only after a request was actually
                            // sent.
                            getCodeButton.startCountdown("#9D9D9D", "#ffffff", 30, 800, R.string.user_getAuthcode);
                        } else {
                            toast("当前手机号码不符合规范，请重新输入");
                        }
                    } else {
                        toast("手机号码不能为空");
                    }
                } else {
                    toast("当前网络不可用，请确保网络连接通畅");
                }

                break;
            case R.id.user_register: // 点击注册按钮
                if (checkNetWork()) {
                    // In phone mode the fields are checked in this order: empty fields first, then
                    // number format, then password rules. Passing them only sends the code to
                    // SMSSDK; the request itself starts later in messageHandler once verification
                    // completes.
                    if (phoneMode) {
                        if (canSubmit) {
                            if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                                toast("手机号码不能为空");
                            } else if (TextUtils.isEmpty(authCodeInput.getText().toString())) {
                                toast("验证码不能为空");
                            } else if (TextUtils.isEmpty(passwordInput.getText().toString()) || TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
                                toast("密码不能为空");
                            } else if (!ValidationUtils.isMobileNumber(phoneInput.getText().toString())) {
                                toast("当前手机号码不符合规范，请重新输入");
                            } else if (!ValidationUtils.isValidPassword(passwordInput.getText().toString())) {
                                toast("当前密码不符合规范，密码必须是6-16位的数字或字母");
                            } else {
                                SMSSDK.submitVerificationCode("86", phString, authCodeInput.getText().toString());
                            }
                        }
                    } else {
                        // In username mode there is no code step. The username is checked with the
                        // same rule as the password, and submitRegister is called straight away.
                        if (canSubmit) {
                            if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                                toast("用户名不能为空");
                            } else if (TextUtils.isEmpty(passwordInput.getText().toString()) || TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
                                toast("密码不能为空");
                            } else if (!ValidationUtils.isValidPassword(phoneInput.getText().toString())) {
                                toast("当前用户名不符合规范，用户名必须是6-16位的数字或字母");
                            } else if (!ValidationUtils.isValidPassword(passwordInput.getText().toString())) {
                                toast("当前密码不符合规范，密码必须是6-16位的数字或字母");
                            } else {
                                submitRegister();
                            }
                        }
                    }
                } else {
                    toast("当前网络不可用，请确保网络连接通畅");
                }
                break;
            default:
                break;
        }
    }

    // OnCheckedChangeListener监听的重写方法
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Gives the selected method button a different background from the unselected one; both
        // radios share this listener.
        if (isChecked) {
            buttonView.setBackgroundColor(Color.parseColor("#4F4D4E"));
        } else {
            buttonView.setBackgroundColor(Color.parseColor("#272727"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The SDK is initialised before the SMSSDK handler below is registered.
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        addActivity();
        registerButton = (Button) this.findViewById(R.id.user_register);
        // getExtras() is read with no fallback, so this screen expects to be started with the
        // "mark" extra present.
        mode = getIntent().getExtras().getInt("mark");
        initViews();
        // In password-change mode the username row, the method selector and its two border lines
        // are hidden, leaving phone, code and password fields.
        if (mode == 0) {
            registerButton.setText(R.string.user_confirm);
            if (itemReplaceLayout.getVisibility() == View.VISIBLE) {
                itemReplaceLayout.setVisibility(View.GONE);
            }
            if (methodGroup.getVisibility() == View.VISIBLE) {
                methodGroup.setVisibility(View.GONE);
            }
            if (topBorderText.getVisibility() == View.VISIBLE && bottomBorderText.getVisibility() == View.VISIBLE) {
                topBorderText.setVisibility(View.GONE);
                bottomBorderText.setVisibility(View.GONE);
            }

        } else {
            registerButton.setText(R.string.user_register);
        }
        /**
         * 注册短信操作的触发事件，并进行相关操作
         */
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                messageHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the SMSSDK handlers so verification results stop reaching messageHandler
        // after this screen is destroyed.
        SMSSDK.unregisterAllEventHandler();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen re-enables submitting even if an earlier request left the flag
        // cleared.
        if (!canSubmit) {
            canSubmit = true;
        }
    }

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;

            // Only completed results are acted on by event type; any other result is treated as a
            // code error, and its payload is cast to Throwable for the stack trace.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {

                    // A verified code is the only path by which phone mode reaches submitRegister.
                    submitRegister();

                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    toast("验证码已经发送");
                } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                    toast("获取国家列表成功");
                }

            } else {
                ((Throwable) data).printStackTrace();
                toast("验证码错误");
            }
        }
    };
}
