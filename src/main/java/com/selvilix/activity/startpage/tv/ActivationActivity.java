/*
 * Lets a TV user type an activation code and sends it, with a code built from device details, to
 * the activation endpoint. onCreate lays out the screen through initViews. A tap on the activate
 * button runs onClick, which checks connectivity, fills params with the code, the signed device
 * code, a seconds timestamp and a signature, and posts them through applyHttpRequest. The callback
 * reads the server's "ret" value and either stores the activation and moves to
 * LoginSelectActivity, or explains the result in a showMessageDialog dialog.
 */
package com.selvilix.activity.startpage.tv;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.activity.customview.CustomAlertDialog;
import com.selvilix.ledongym.R;
import com.selvilix.utils.DeviceInfoUtils;
import com.selvilix.utils.NetworkUtils;
import com.selvilix.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationActivity extends NetworkRequestActivity implements View.OnClickListener {
    // 激活码输入框
    private EditText codeInput;
    // 激活按钮
    private Button activateButton;
    // 标题栏logo
    private ImageView logoImage;
    // 标题栏logo右面的文字
    private TextView titleText;
    // 设备码---由imei、Macaddress、AndroidId、Model拼接而成
    private String deviceCode;
    // 用于存储服务器返回的数据的json对象
    private JSONObject jsonObject;
    //用于存放http请求的参数
    private Map<String, String> params;
    // 用户输入的激活码
    private String actCode;
    // 当前网络连接状态
    private ImageView netWorkStatus;
    // 返回按钮
    private ImageButton backBtn;
    // 请求的时间戳（秒）
    private long timestamp;
    //根据设备信息生成的设备码
    private String machineCode;
    // 请求参数的签名
    private String signatureInfo;

    /**
     * Must run after setContentView in onCreate, because every findViewById here looks up a view
     * in activity_activation; each background is a new BitmapDrawable made from a resource by
     * transformResourceIdToBitmap.
     */
    private void initViews() {
        // 获取标题栏logo的控件
        logoImage = (ImageView) findViewById(R.id.basetitle_logo);
        logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
        titleText = (TextView) findViewById(R.id.basetitle_logo_text);
        titleText.setText(R.string.ld_company_title);
        activateButton = (Button) findViewById(R.id.but_jihuo);
        activateButton.setOnClickListener(this);
        codeInput = (EditText) this.findViewById(R.id.ed_shurukuang);
        codeInput.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.jihuo_shurukuang)));
        backBtn = (ImageButton) this.findViewById(R.id.activa_back);
        backBtn.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.qiye_back)));
        backBtn.setOnClickListener(this);
        netWorkStatus = (ImageView) this.findViewById(R.id.activa_connnect_type);
        // The status icon starts as the connection-error image, and nothing in this class changes
        // it later.
        netWorkStatus.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.connect_error)));
        // Swaps the back button between its selected and normal images as focus enters and leaves,
        // so remote-control focus on it can be seen.
        backBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus) {
                    backBtn.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.qiye_back_select)));
                } else {
                    backBtn.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.qiye_back)));
                }

            }
        });

    }

    // 当前界面中所有的自定义dialog弹出框
    private void showMessageDialog(final Boolean isFinish, String messageInfo) {
        // The OK button always dismisses the dialog, but it closes the activity only when isFinish
        // is false: callers pass true to keep the user here to retry, and false to leave the page.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setMessage(messageInfo);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!isFinish) {
                    ActivationActivity.this.finish();
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        initViews();
    }

    // 拼接各种设备信息，生成设备码
    private String getDeviceCode() {
        // Joins IMEI, MAC address, Android ID and model in that order with no separator and caches
        // the result in deviceCode; DeviceInfoUtils.init() is called again before every lookup.
        StringBuilder devicesBuilder = new StringBuilder();
        DeviceInfoUtils.init();
        String imei = String.valueOf(DeviceInfoUtils.getImei(getApplicationContext()));
        devicesBuilder.append(imei);
        DeviceInfoUtils.init();
        devicesBuilder.append(DeviceInfoUtils.getMacAddress());
        DeviceInfoUtils.init();
        devicesBuilder.append(DeviceInfoUtils.getAndroidId(getApplicationContext()));
        DeviceInfoUtils.init();
        devicesBuilder.append(DeviceInfoUtils.getModel());
        deviceCode = devicesBuilder.toString();
        return deviceCode;
    }

    /**
     * Activation runs only with a network connection and a non-empty code; params, timestamp and
     * signature are rebuilt on every tap, so a second tap sends a fresh request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_jihuo:
                if (NetworkUtils.isNetworkConnected(this)) {
                    // Because of trim(), input made only of spaces counts as empty and gets the
                    // prompt instead of a request.
                    actCode = codeInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(actCode)) {
                        params = new HashMap<String, String>();
                        params.put("actcode", actCode);
                        machineCode = SignUtils.sign(getDeviceCode());
                        params.put("mcode", machineCode);
                        // Whole seconds, e.g. 1234567890123 ms becomes 1234567890; the same value
                        // goes into "time" and into the signed phrase, so the two agree.
                        timestamp = System.currentTimeMillis()/1000;
                        params.put("time", timestamp + "");
                        // Fields are joined without separators in a fixed order, e.g. code AB12,
                        // machine code M and time 1234567890 give AB12M1234567890 followed by the
                        // suffix; changing the order or any field changes the signature.
                        String phrse = actCode + machineCode + timestamp + "YOUR_ACTIVATION_SIGN_SECRET";
                        signatureInfo = SignUtils.sign(phrse);
                        params.put("sign", signatureInfo);
                        applyHttpRequest("http://api.vendor.example/active", params, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(String resultStr) {
                                try {
                                    // getString throws JSONException when "ret" is missing, which
                                    // leads to the catch block's dialog.
                                    jsonObject = new JSONObject(resultStr);
                                    String retCode = jsonObject.getString("ret");
                                    // Only "0" counts as success: the switch to
                                    // LoginSelectActivity is requested, then the activation flag
                                    // and the accepted code are stored for later use.
                                    if ("0".equals(retCode)) {
                                        activityPageChange(LoginSelectActivity.class, null, true);
                                        putInt("isactivation", 1);
                                        putString("actcode", actCode);
                                        toast("登录成功");
                                    } else if ("1".equals(retCode)) {
                                        showMessageDialog(true, "请求参数错误，请重新验证填写激活码！");
                                    } else if ("2".equals(retCode)) {
                                        showMessageDialog(true, "激活码不存在，请重新验证填写激活码！");
                                    } else if ("3".equals(retCode)) {
                                        showMessageDialog(true, "请求超时，请检查网络！");
                                    } else if ("4".equals(retCode)) {
                                        showMessageDialog(true, "激活码已经绑定过其他机器，请重新填写激活码！");
                                    } else if ("99".equals(retCode)) {
                                        showMessageDialog(true, "服务器异常，请您稍后进行登陆！");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showMessageDialog(true, "服务器出现异常，请您检查网络或者其它确认后进行登陆！");
                                }
                            }

                            @Override
                            public void onComplete(String resultStr) {
                            }

                            @Override
                            public void onProgress(long progress, long total, boolean done) {
                            }

                            // A transport failure is only logged and the user sees no message.
                            @Override
                            public void onFailure(int code, String msg) {
                                Log.i("TAG", "acterrorcode:" + code + "+msg:" + msg);
                            }
                        });
                    } else {
                        toast("请输入激活码");
                    }
                } else {
                    // Without a network, pressing OK in this dialog also closes the activity.
                    showMessageDialog(false, "您的网络连接有误，请您重新检查网络进行登陆");
                }
                break;
            case R.id.activa_back:
                this.onBackPressed();
                break;
            default:
                break;
        }

    }
}
