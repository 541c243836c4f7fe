/*
 * Home screen that sends each tile click to a feature page and launches an external bike game.
 * Most pages and the game open only when the stored "viewMarked" value is 1, and onCreate sets it
 * to 1 when it reads -1. The game tile takes one of two paths. With Wi-Fi, a worker thread posts
 * message 10 to the handler, which runs updateBikeGame on the main thread. Otherwise startGame
 * runs directly. updateBikeGame may show an uninstall prompt for an old game, start the game if it
 * was already checked today, or ask the update service first. The public static user fields are
 * shared with other classes.
 */
package com.selvilix.ledongym.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;
import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;
import com.selvilix.ledongym.personcenter.EditPersonInfoActivity;
import com.selvilix.page.DataCenterActivity;
import com.selvilix.page.OptionActivity;
import com.selvilix.page.VirtualRoaming2Activity;
import com.selvilix.page.VirtualRoamingActivity;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.PathUtil;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.UpdateUtil;

import java.util.Calendar;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;

public class MainActivity extends BaseActivity {
    private DataStorageUtils helper;
    /**
     * onResume reruns the update check only while this flag is false, and it resets the flag first
     * so each false setting triggers exactly one check.
     */
    public static boolean isInstallGame = true;//判断是否完成安装
    private MineApplication mapp;
    /**
     * The user fields are static, so they outlive this activity and hold the last stored user. The
     * user ID starts at "0".
     */
    public static String userId = "0";//用户ID
    public static String userAccount;//帐号（手机号）
    public static String userheadimagesURL;//用户通过网络获取的图片URL
    public static String userNickName;//昵称
    public static String userbirth;//出生日期
    public static String userHeight;//身高
    public static String userWeight;//体重
    public static String userSex;//性别
    public static String userPassword;//登录密码
    public static String mobile;//手机号码

    //更新游戏
    Handler handler = new Handler() {
        // The handler is built while the activity is being constructed, so handleMessage runs on
        // the main thread. Only code 10, posted by the game tile, does anything. Other codes are
        // ignored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) updateBikeGame();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_old);
        initView();
        mapp = (MineApplication) getApplication();
        mapp.addActivity(this);
        helper = new DataStorageUtils(getApplicationContext());
        // A stored -1 is turned into 1. After this, the "viewMarked == 1" checks in clickPage and
        // startGame pass.
        if(helper.getInt("viewMarked")==-1){
            helper.putInt("viewMarked",1);
        }
        // The cruise tile gets focus first, so key navigation starts there.
        findViewById(R.id.paging_cruise).requestFocus();
    }

    /**
     * 初始化数据方法
     */
    private void initView() {
        // connect_type_Img is a field of BaseActivity, filled in here from this layout.
        connect_type_Img = (ImageView) findViewById(R.id.connnect_type);
        findViewById(R.id.connnect_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ConnectHelpActivity.class);
                startActivity(intent);
            }
        });
        getIntent();
        // A null or empty head image URL is normalized to "0".
        if (TextUtils.isEmpty(userheadimagesURL)) userheadimagesURL = "0";

    }

    /**
     * 页面跳转判断方法
     */
    public void clickPage(View v) {
        // The cases share this one Intent. Any view ID not matched below does nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back: {//返回前一页
                finish();
                break;
            }
            case R.id.paging_datacenter: {//跳转至数据展示页
                // This is the login gate used by several cases: the page opens only when
                // "viewMarked" reads 1, and otherwise a toast asks the user to log in.
                if(helper.getInt("viewMarked")==1){
                    intent.setClass(this, DataCenterActivity.class);
                    startActivity(intent);
                }else{
                    toast("请先完成登录");
                }

                break;
            }
            case R.id.paging_personal: {//跳转至信息编辑页
                intent.setClass(this, EditPersonInfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.logout: {//注销用户
                Intent intent2 = new Intent();
                intent2.setClass(this, LoginSelectActivity.class);
                // The logout path starts the login selection screen with "back" set to "1" before
                // finishAll closes every activity registered with the application, including this
                // one (added in onCreate).
                intent2.putExtra("back", "1");
                startActivity(intent2);
                mapp.finishAll();
                break;
            }
            case R.id.paging_cruise: {//跳转至巡航页
                if(helper.getInt("viewMarked")==1){
                    intent.setClass(this, VirtualRoamingActivity.class);
                    Bundle cBundle = new Bundle();
                    // Cruise mode passes id 0. Teach mode below passes id 1 to a different roaming
                    // activity and skips the login gate.
                    cBundle.putInt("id", 0);
                    intent.putExtras(cBundle);
                    startActivity(intent);
                }else{
                    toast("请先完成登录");
                }

                break;
            }
            case R.id.personal_center: {//跳转至用户维护界面
                intent.setClass(this, EditPersonInfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.personal_setting: {//跳转至手柄设置
                if(helper.getInt("viewMarked")==1){
                    intent.setClass(this, OptionActivity.class);
                    startActivity(intent);
                }else{
                    toast("请先完成登录");
                }
                break;
            }
            case R.id.paging_invented: {//检测游戏，尝试启动
                // The update check runs only on Wi-Fi. The worker thread does nothing but post
                // code 10, so updateBikeGame still runs on the main thread. Without Wi-Fi the
                // installed game starts with no version check.
                if (HttpHelper.isWifiConnected(this)) {
                    Thread t = new Thread() {
                        public void run() {
                            Message message = Message.obtain();
                            message.what = 10;
                            handler.sendMessage(message);
                        }
                    };
                    t.start();
                } else {
                    startGame();
                }
                break;
            }
            case R.id.paging_teachmode:
                intent.setClass(this, VirtualRoaming2Activity.class);
                Bundle tBundle = new Bundle();
                tBundle.putInt("id", 1);
                intent.putExtras(tBundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * 启动第三方游戏
     */
    private void startGame() {
        // A package counts as installed here only if it has a launch intent. The game is then
        // opened by explicit component name.
        if (hasBikeGame()) {
            if(helper.getInt("viewMarked")==1){
                ComponentName cName = new ComponentName("com.rensaRio.rensaRioBike", "com.rensaRio.rensaRioBike.MainActivity");
                Intent intent = new Intent();
                intent.setComponent(cName);
                startActivity(intent);
            }else{
                toast("请先完成登录");
            }

        } else {
            toast("请安装健身车游戏");
        }
    }

    /**
     * 生命周期·重启
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        helper.getInt("viewMarked");
    }


    /**
     * 检测网络，提示更新游戏
     */
    public void updateBikeGame() {

        // The checks run in this order. An installed game with version code below 4 gets the
        // uninstall prompt. A game already checked on the same calendar day starts directly.
        // Any other case asks the update service.
        final SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", 0);
        Calendar calendar = Calendar.getInstance();
        // DATE_GYM is the day of the month (1 to 31) and MONTH_GYM the year and month of the
        // last check, so a check on the 5th does not count as "today" on the 5th of the next month.
        int date1 = calendar.get(Calendar.DATE);
        // YEAR*12+MONTH gives one number per calendar month, with January as month 0. December of
        // year Y gives Y*12+11, and January of Y+1 gives Y*12+12, so the two differ by one.
        int month1 = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
        // Both values default to -1 when never stored. -1 never equals a day of the month (1 to
        // 31), so the first call always reaches the update service.
        int date2 = settings.getInt("DATE_GYM", -1);
        int month2 = settings.getInt("MONTH_GYM", -1);
        // getAppVersionCode returns 0 when the version can't be read. The isInstalled check keeps
        // a missing game from landing in the uninstall prompt.
        if (this.isInstalled("com.rensaRio.rensaRioBike") && getAppVersionCode(getApplicationContext()) < 4) {
            showDialog();
        }
        else if ((date1 == date2) && (month1 == month2) && hasBikeGame()) {
            startGame();
        } else {
            final UpdateUtil updateUtil = new UpdateUtil(MainActivity.this, "PAC_G1", PathUtil.getBikeGamePackageName());

            updateUtil.Update(new UpdateManager.CheckVersionResult() {
                public void OnReturn(boolean isNeedUpdate, final long downloadSize, final String descriptions, final String lastVersionName, final int lastVersionCode) {
                    // The day is recorded whenever the service answers, whether or not an update
                    // is needed. Later calls that day then skip the service, as long as the game
                    // is still installed.
                    final SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", 0);
                    Calendar calendar = Calendar.getInstance();
                    int date1 = calendar.get(Calendar.DATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("DATE_GYM", date1);
                    editor.putInt("MONTH_GYM", calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH));
                    editor.commit();


                    // The game starts only when the service reports no update is needed.
                    if (!isNeedUpdate) {
                        startGame();
                    }
                }

                // A failure records no day, so the next tap asks the service again. The game
                // starts only if installed, so no "please install" toast appears on this path.
                public void OnFailed(int errorCode) {
                    if (hasBikeGame()) {
                        startGame();
                    }

                }
            });
        }

    }

    /**
     * 生命周期·停止
     */
    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * 判断是否安装了包名指定的第三方软件
     */
    public static boolean hasBikeGame() {
        // A static copy of the launch-intent check. It uses the application's PackageManager, so
        // it needs no activity instance.
        MineApplication mainApplication = MineApplication.getMainApplication();
        Intent intent = mainApplication.getPackageManager().getLaunchIntentForPackage("com.rensaRio.rensaRioBike");
        boolean is = intent != null;
        return is;
    }

    /**
     * 生命周期·回显
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This reruns the version check when the activity comes back after isInstallGame was
        // cleared.
        if (!isInstallGame) {
            isInstallGame = true;
            updateBikeGame();
        }
    }

    /**
     * 生命周期·点击返回键
     */
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * 加载loading动画
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // The dialog is returned unshown, so the caller must call show(). The animation is started
        // on the image before the dialog appears.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.progress_dialog, null);//得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);//加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);//提示文字
        //加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        //使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);//设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);//创建自定义样式dialog

        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        // The inner dialog_view layout becomes the dialog content and fills the dialog's window.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));//设置布局
        return loadingDialog;

    }

    protected void showDialog() {
        // The prompt has one button. It dismisses the dialog and, if the game is still installed,
        // opens the system uninstall screen for it through ACTION_DELETE with a "package:" URI.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("发现虚拟互动游戏有最新版本，请删除旧版本虚拟互动并升级到最新版本");

        builder.setTitle("提示");

        builder.setNegativeButton("确认删除旧版本并升级",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isInstalled("com.rensaRio.rensaRioBike")) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.DELETE");
                            Uri uri = Uri.parse("package:" + "com.rensaRio.rensaRioBike");
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                });

        builder.show();
    }

    /**
     * 获取版本号
     */
    public static int getAppVersionCode(Context context) {
        // Any failure, including a package that isn't installed, is logged and returns 0.
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(PathUtil.getBikeGamePackageName(), 0);
            versionCode = pi.versionCode;
            Log.i("IndexActivity", "VersionInfo of bike game is: " + versionCode);

        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    /**
     * 判断是否安装包名指定的软件应用
     */
    private boolean isInstalled(String packageName) {
        // Same launch-intent test as hasBikeGame, but for any package name passed in.
        MineApplication mainApplication = MineApplication.getMainApplication();
        PackageManager pm = mainApplication.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return intent != null;
    }

    /**
     * 信息弹窗
     */
    private void toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }
}
