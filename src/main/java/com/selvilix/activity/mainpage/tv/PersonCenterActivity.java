/*
 * Shows the user's personal centre screen: stored profile details with an avatar, monthly exercise
 * totals refreshed by broadcasts, and in one layout the latest body-composition measurements
 * fetched from a server. onCreate picks one of two layouts with verifyTvVersion. Only the layout
 * that calls initEffectBridge also requests measurement data and binds the views showInbodyData
 * fills. initContentViews then binds the shared views and registers ReceiveBroadCast, which
 * onDestroy unregisters. refreshUserInfo runs on create and again on every resume, and the click
 * handlers route to other screens or log the user out through a confirmation dialog.
 */
package com.selvilix.activity.mainpage.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalix.zxing.utils.StaDataUtil;
import com.google.gson.Gson;
import com.selvilix.activity.adapter.entity.InbodyBean;
import com.selvilix.activity.base.FrameShowActivity;
import com.selvilix.activity.customview.ConfirmDialog;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.activity.startpage.tv.LoginSelectActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.DateUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;
import com.lidroid.xutils.BitmapUtils;
import com.open.androidtvwidget.view.MainUpView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PersonCenterActivity extends FrameShowActivity implements View.OnClickListener {
    private TextView statText1;
    private TextView statText2;
    private TextView statText3;
    private TextView statText4;
    /**
     * Used as the intent action in initContentViews, so a sender must broadcast with exactly this
     * value. Because it is public, static and mutable, its value at registration time is the one
     * the filter keeps.
     */
    public static String receiveFalg = "1";          //广播标记
    private TextView distanceText;
    private TextView durationText;
    private TextView calorieText;
    private StaDataUtil staDataUtil;
    private ReceiveBroadCast receiver;              //接受数据广播
    private DateUtils helper;
    private ImageView avatarImage;
    private TextView usernameText;
    private Button switchUserButton;
    private Button exitButton;
    private String nickname;
    private String gender;
    private int loginMark;
    /**
     * Built-in avatars chosen by the stored "selectPosition" index, so any stored index other than
     * -1 must fall in 0–7 to address one of these eight entries.
     */
    private int[] avatarResIds=new int[]{R.drawable.person_head1,R.drawable.person_head2,R.drawable.person_head3,R.drawable.person_head4,R.drawable.person_head5,R.drawable.person_head6,R.drawable.person_head7,R.drawable.person_head8};
    private TextView titleText;
    private ImageView timeImage;
    private ImageView carImage;
    private ImageView heartImage;
    private ImageView calorieImage;
    private ImageView startIcon1;
    private ImageView startIcon2;
    private ImageView titleLogo;
    private ImageView headerLogo;
    private TextView bmiText;
    private TextView healthScoreText;
    private RelativeLayout contentLayout;
    private TextView waterText;
    private TextView fatFreeText;
    private ImageView leftOneIcon;
    private ImageView leftTwoIcon;
    private ImageView rightOneIcon;
    private ImageView rightTwoIcon;
    private TextView leftLegText;
    private TextView leftArmText;
    private TextView rightArmText;
    private TextView rightLegText;
    private TextView sourceText;
    private TextView noDataText;
    private ProgressBar weightProgress;
    private ProgressBar muscleProgress;
    private ProgressBar fatProgress;
    private TextView weightText;
    private TextView muscleText;
    private TextView fatText;
    private ImageView personUpView;

    /**
     * Registered in initContentViews for the receiveFalg action. Any matching broadcast refreshes
     * the three monthly totals.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's extras are ignored. Each broadcast re-reads the totals from
            // staDataUtil, so the text shows whatever it holds at that moment, not data carried in
            // the intent.
            distanceText.setText("本月总距离   " + staDataUtil.GetDistance());
            durationText.setText("本月总时长   " + staDataUtil.GetDuration());
            calorieText.setText("本月总消耗   " + staDataUtil.GetCalories()+"卡路里");
        }
    }

    /**
     * Runs only for the layout chosen when verifyTvVersion is false. Every view that
     * showInbodyData writes to is bound here before requestInbodyData is started, so the response
     * callback never meets an unbound field.
     */
    private void initEffectBridge(){
        ImageView personImage=(ImageView)findViewById(R.id.iv_person_bg);
        ImageView te1=(ImageView)findViewById(R.id.imageView2);
        headerLogo=(ImageView)findViewById(R.id.basetitle_logo);
        // headerLogo and titleLogo in initBackgroundImages both look up basetitle_logo, so the
        // same image view receives this logo twice.
        headerLogo.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
        te1.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.wenzi)));
        personImage.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.person)));
        bmiText=(TextView)findViewById(R.id.tv_person_bmi);
        healthScoreText=(TextView)findViewById(R.id.tv_person_heathy);
        contentLayout=(RelativeLayout)findViewById(R.id.rl_contianer);
        waterText=(TextView)findViewById(R.id.tv_shuifen);
        fatFreeText=(TextView)findViewById(R.id.tv_quzhi);
        leftOneIcon=(ImageView)findViewById(R.id.iv_left_one);
        leftTwoIcon=(ImageView)findViewById(R.id.iv_left_two);
        rightOneIcon=(ImageView)findViewById(R.id.iv_right_one);
        rightTwoIcon=(ImageView)findViewById(R.id.iv_right_two);
        leftLegText=(TextView)findViewById(R.id.left_weight);
        leftArmText=(TextView)findViewById(R.id.tv_left_weight);
        rightArmText=(TextView)findViewById(R.id.tv_right_weight);
        noDataText=(TextView)findViewById(R.id.tv_nodata);
        weightProgress=(ProgressBar)findViewById(R.id.pb);
        muscleProgress=(ProgressBar)findViewById(R.id.pb_two);
        fatProgress=(ProgressBar)findViewById(R.id.pb_three);
        weightText=(TextView)findViewById(R.id.tv_weight);
        muscleText=(TextView)findViewById(R.id.tv_gugeji);
        fatText=(TextView)findViewById(R.id.tv_tizhifang);
        rightLegText=(TextView)findViewById(R.id.right_weight);
        sourceText=(TextView) findViewById(R.id.tv_laiyuan);
        // Started last, after every target view is bound.
        requestInbodyData();
    }
    /**
     * 解析展示体脂数据
     * @param jsonData
     */
    private void showInbodyData(String jsonData){
        Gson gson = new Gson();
        // The whole response is mapped onto InbodyBean, and the status string in ret decides which
        // branch runs.
        InbodyBean inbodyBean = gson.fromJson(jsonData, InbodyBean.class);
        String ret = inbodyBean.getRet();
        // "0" fills the views. "1", "2" and "3" only show a toast and leave the views as they
        // were. "4" swaps the content for the no-data message. Any other value changes nothing.
        if ("0".equals(ret)) {
             String equipmentId = inbodyBean.getData().getEquipmentId();  //设备ID
             double bmi = inbodyBean.getData().getBmi();
             double fscore = inbodyBean.getData().getFscore();
             double weight = inbodyBean.getData().getWeight();
             inbodyBean.getData().getAge();
             inbodyBean.getData().getGender();
             double smmass = inbodyBean.getData().getSmmass();             //骨骼肌的质量
             double bfmass = inbodyBean.getData().getBfmass();
             double tbwater = inbodyBean.getData().getTbwater();            //体内总含水量
             double ffmass = inbodyBean.getData().getFfmass();

             double slrarm = inbodyBean.getData().getSlrarm();               //右臂节段骨骼肌质量
             double sllarm = inbodyBean.getData().getSllarm();               //左臂节段骨骼肌质量
             double slrleg = inbodyBean.getData().getSlrleg();               //右腿节段骨骼肌质量
             double sllleg = inbodyBean.getData().getSllleg();               //左腿节段骨骼肌质量
             System.out.println("健康评分="+fscore+"体重="+weight+"骨骼肌质量="+smmass+"体脂肪质量="+bfmass+"全身水含量="+tbwater+"无脂肪质量="+ffmass
            +"段精益右臂="+slrarm+"段精益左臂"+sllarm+"段精益右腿="+slrleg+"段精益左腿="+sllleg);
            // The text fields show the full double while the progress bars take the value cut to
            // an int. For example, a weight of 65.8 shows "65.8KG" but sets the weight bar to 65.
            sourceText.setText("(数据来源于"+equipmentId+")");
            bmiText.setText("BMI指数："+bmi);
            healthScoreText.setText("健康评分："+fscore);
            weightText.setText(weight+"KG");
            weightProgress.setProgress((int) weight);
            muscleText.setText(smmass+"KG");
            muscleProgress.setProgress((int) smmass);
            fatText.setText(bfmass+"KG");
            fatProgress.setProgress((int) bfmass);
            waterText.setText(tbwater+"KG");
            fatFreeText.setText(ffmass+"KG");
            // Each limb label puts the side and limb on one line and the segmental mass on the
            // next, because of the \r\n.
            leftArmText.setText("左上肢\r\n"+sllarm+"KG");
            leftLegText.setText("左下肢\r\n"+sllleg+"KG");
            rightArmText.setText("右上肢\r\n"+slrarm+"KG");
            rightLegText.setText("右下肢\r\n"+slrleg+"KG");
        } else if ("1".equals(ret)) {
            toast("参数错误");
        } else if ("2".equals(ret)) {
            toast("用户不存在");
        } else if ("3".equals(ret)) {
            toast("请求超时");
        } else if("4".equals(ret)){
           // The content block and the source line are hidden and the no-data text is shown in
           // their place.
           contentLayout.setVisibility(View.GONE);
           noDataText.setVisibility(View.VISIBLE);
           sourceText.setVisibility(View.GONE);
        }
    }
    /*
     * 请求体脂测量的数据
     */
    private  void requestInbodyData(){
        // The server receives three form parameters: the stored user id, the current time in whole
        // seconds, and a signature built from both.
        Map<String,String> params = new HashMap<String,String>();
        String uid= getString("userinforUserId");
        params.put("userid",uid);
        final long oct = System.currentTimeMillis()/1000;
        params.put("time", oct+"");
        final String ild = uid;
        // The signature is the MD5 of the user id, then the seconds value, then a fixed suffix,
        // joined as one string. Any change to that order or format produces a different digest.
        String sig = MiscUtils.md5(ild + oct + "YOUR_SIGN_KEY");
        params.put("sign",sig);
        final String TV_DOWNINBODY_URL="http://inbody.example/downinbody";
        // Only onSuccess acts. onStart, onLoading and onFailure are empty, so a failed request
        // leaves the body-composition views with their layout defaults and shows no message.
        applyHttpRequest(TV_DOWNINBODY_URL, params, new HttpHelper.Callback() {
                    @Override
                    public void onStart(String  strNull) {
                    }
                    @Override
                    public void onSuccess(String jsonData) {
                        System.out.println(jsonData);
                        showInbodyData(jsonData);
                    }
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                    }
                    @Override
                    public void onLoading(long count, long current, boolean isDownloading) {
                    }
                });

    }
    /**
     * The status, back and help views and main_lay, mainUpView and parentView are fields not
     * declared in this class, and they are assigned here. helper must already be created, because
     * the four date labels below call it, which is why onCreate builds helper and staDataUtil
     * first.
     */
    private void initContentViews() {
        initBackgroundImages();
        titleText=(TextView)findViewById(R.id.basetitle_logo_text);
        titleText.setText(R.string.ld_personcenter_title);                                          //设置title标题文本
        statusImage = (ImageView) findViewById(R.id.basetitle_connnect_type);              //连接类型视图
        back_item = (ImageView) findViewById(R.id.basetitle_back);                         //后退按钮
        back_item.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
        connect_help = (ImageButton) findViewById(R.id.basetitle_connnect_he);             //帮助按钮
        connect_help.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
        back_item.setOnClickListener(this);                                                //监听函数
        connect_help.setOnClickListener(this);
        // With focus turned off, D-pad navigation skips the back and help buttons, but their click
        // listeners still fire when they are clicked.
        back_item.setFocusable(false);
        connect_help.setFocusable(false);
        avatarImage=(ImageView) findViewById(R.id.personal_imageView);
        avatarImage.setOnClickListener(this);
        usernameText=(TextView)findViewById(R.id.tv_username);
        switchUserButton=(Button)findViewById(R.id.switch_user);
        switchUserButton.setOnClickListener(this);
        exitButton=(Button)findViewById(R.id.exit);
        exitButton.setOnClickListener(this);
        // Runs after avatarImage and usernameText are bound, because it writes to both.
        refreshUserInfo();
        main_lay = (ViewGroup) findViewById(R.id.person);
        mainUpView = (MainUpView) findViewById(R.id.personCenter_mainUpView);   //焦点框
        statText1=(TextView)findViewById(R.id.textView1);
        statText2=(TextView)findViewById(R.id.textView2);
        statText3=(TextView)findViewById(R.id.textView3);
        statText4=(TextView)findViewById(R.id.textView4);
        distanceText=(TextView)findViewById(R.id.person_juli);
        durationText=(TextView)findViewById(R.id.prson_shichang);
        calorieText=(TextView)findViewById(R.id.person_caluli);
        receiver = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(receiveFalg);
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, intentFilter);
        // All four labels get the same current-date string from DateUtils.
        statText1.setText(helper.getCurrentDateString());
        statText2.setText(helper.getCurrentDateString());
        statText3.setText(helper.getCurrentDateString());
        statText4.setText(helper.getCurrentDateString());
    }
    /**
     * 初始化Activity的background图片
     */
    private void initBackgroundImages() {
        titleLogo=(ImageView)findViewById(R.id.basetitle_logo);        //顶部图标LOGO
        carImage=(ImageView)findViewById(R.id.imag_qi);
        timeImage=(ImageView)findViewById(R.id.imag_shichang);
        calorieImage=(ImageView)findViewById(R.id.imag_kaluli);
        heartImage=(ImageView)findViewById(R.id.imag_xintiao);
        startIcon1=(ImageView)findViewById(R.id.imag_start);
        startIcon2=(ImageView)findViewById(R.id.imag_start2);
        titleLogo.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
        carImage.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.person_qiche)));
        timeImage.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.person_shichang)));
        calorieImage.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.person_kaluli)));
        heartImage.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.person_xintiao)));
        startIcon1.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.person_start)));
        startIcon2.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.person_start)));

    }

    /**
     * 刷新用户显示信息
     */
    private void refreshUserInfo(){
        // Name and gender are read only when a user id is stored. Otherwise the name label keeps
        // its previous text. The nickname and gender fields are assigned only when the stored
        // value is non-empty, so they can stay null, or keep an earlier value, and are later
        // written back by the back button.
        if(!TextUtils.isEmpty(getString("userinforUserId"))){
            if(!TextUtils.isEmpty(getString("nickname"))){
                usernameText.setText(getString("nickname"));
                nickname=getString("nickname");
            }else{
                // A user id with no nickname shows this placeholder, but the nickname field is
                // left unchanged.
                usernameText.setText("未知");
            }
            if(!TextUtils.isEmpty(getString("sex"))){
                gender=getString("sex");
            }
            // This branch is empty, so a stored birth value has no effect.
            if(!TextUtils.isEmpty(getString("birth"))){

            }
        }
        if (!TextUtils.isEmpty(getString("headimagesURL")) && (getString("headimagesURL").contains("http://") || getString("headimagesURL").contains("https://"))) {
              new BitmapUtils(this).display(avatarImage,getString("headimagesURL"));
        }else{
            // A stored index of -1 selects the first built-in avatar. Any other value indexes
            // avatarResIds directly. For example, 3 selects person_head4.
            if(getInt("selectPosition")!=-1){
                avatarImage.setImageBitmap(transformResourceIdToBitmap(avatarResIds[getInt("selectPosition")]));
            }else{
                avatarImage.setImageBitmap(transformResourceIdToBitmap(avatarResIds[0]));
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy and matches the registration in initContentViews.
        unregisterReceiver(receiver); // 取消广播注册
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two layouts are handled differently. Only the first shows the person_up image. Only
        // the second binds the body-composition views and requests their data.
        if (verifyTvVersion()) {
            setContentView(R.layout.activity_new_person);
            personUpView=(ImageView)findViewById(R.id.person_up);
            personUpView.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.person_up)));
        }else{
            setContentView(R.layout.activity_new_person_qiye);
            initEffectBridge();
        }
        // helper and staDataUtil are created before initContentViews, which uses helper at once
        // and gives staDataUtil to the receiver it registers.
        parentView = findViewById(R.id.person_center_main);
        helper = new DateUtils();
        staDataUtil = new StaDataUtil(this);
        initContentViews();
        // Read once at creation. A login or logout made on another screen only reaches the avatar
        // click check when this activity is created again.
        loginMark=getInt("loginMark");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the stored name and avatar each time the screen returns to the front, so values
        // saved while another screen was on top are shown.
        refreshUserInfo();
    }
    /**
     * 处理逻辑加入listener中
     * @param v
     */
    public void clickButton(View v){
        switch (v.getId()) {
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opening the profile editor needs loginMark to equal 1. Every other value only shows
            // the please-log-in toast.
            case R.id.personal_imageView:
                if(loginMark==1){
                    activityPageChange(EditUserInfoActivity.class,null,false);
                }else{
                    toast("对不起请先登录，才能修改个人信息");
                }
                break;
            case R.id.switch_user:
                activityPageChange(LoginSelectActivity.class, null, false);
                break;
            case R.id.exit:
                showLogoutDialog();
                break;
            case R.id.basetitle_back:
                // Saves the in-memory gender and nickname back to storage before going to
                // GuideActivity. A null field is passed to putString as it is.
                putString("sex",gender);
                putString("nickname",nickname);
                activityPageChange(GuideActivity.class, null, true);
                break;
           case R.id.basetitle_connnect_he:
                activityPageChange(ConnectHelpActivity.class, null, false);                    //启动帮助页面显示
                break;
        }
    }
    /**
     * 显示退出登录
     */
    private void showLogoutDialog(){
        ConfirmDialog.DialogBuilder builder = new ConfirmDialog.DialogBuilder(this);
        builder.setMessage("是否确认退出当前账号?");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed first. If the stored person file exists, its data is
                // cleared before navigation, then the login selection screen opens and finishAll
                // runs.
                dialog.dismiss();
                File file=new File(getFilesDir(),"ledonPerson.txt");
                if(file.exists()){
                    DataStorageUtils.clearData(file.getAbsolutePath());
                    log("clearLoginData");
                }
                activityPageChange(LoginSelectActivity.class, null, true);
                finishAll();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog and keeps the stored login data.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
