/*
 * Plays a workout video picked by the videoId and subId extras, and for entry point 1 it also
 * polls a connected exercise device once per second to add up moving time, distance, calories and
 * heart rate. One Handler drives the flow through message codes: 300 with connectRunnable retries
 * the connection, 400 marks it connected and starts timerRunnable, 80 refreshes the on-screen
 * values, 6 asks whether to resume after idling, and 1 exits. timerRunnable owns the running
 * totals, which the dialogs and the broadcast receiver read to save a record through
 * SportDataHandler before showing the summary from calcuateSportData. Once any moving second is
 * counted, leaving goes through a confirm dialog; before that it goes straight to destroyActivity.
 */
package com.selvilix.activity.mainpage.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.customview.ConfirmDialog;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.MediaLogic;
import com.selvilix.logic.packaging.SportDataHandler;
import com.selvilix.logic.packaging.SportDataPopup;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 在线播放
 */
public class PlayVideoActivity extends ConnectStatus {
    private Context context;
    /**
     * Read from the "iswhere" extra; only the value 1 shows the data panel and starts the polling
     * timer, both in OnLoginInit and in message 400.
     */
    private int entryPoint;  // 入口来源，为 1 时显示运动数据
    /**
     * Gates message 300: while true a missing connection posts connectRunnable. Message 400 clears
     * it, and a disconnect or restart sets it again.
     */
    private boolean pendingReconnect = true;
    private boolean hasConnected=false;
    private View rootView;

    private TextView speedView;
    private TextView distanceView;
    private TextView calorieView;
    private TextView timeView;
    private TextView heartBeatView;
    private DecimalFormat decimalFormat;

    /**
     * Counts every connected tick, whether moving or not, unlike movingSeconds.
     */
    private int tickCount = 0;
    /**
     * Stays null until the first tick with speed above zero, and is passed as-is to every saved
     * record.
     */
    private Long startTime;
    /**
     * Set to 2 when the user ends from the exit dialog and to 1 when the resume prompt is
     * declined; the broadcast path saves whatever value it holds.
     */
    private int finishType;
    private String sessionId;
    /**
     * Sums heart-rate readings from moving ticks only, so dividing by movingSeconds gives the
     * average; readings of 90, 100 and 110 give 300 / 3 = 100.00.
     */
    private double heartBeatSum;
    private double averageHeartBeat;
    private LinearLayout dataContainer;
    /**
     * Action string for the receiver's IntentFilter; a broadcast with this action ends the
     * session.
     */
    public static String ReceiveFalg = "1";
    private ReceiveBroadCast receiver;
    // 数据初始化值
    private int movingSeconds = 0;
    private double distanceKm = 0;
    private double calorie = 0;
    private double speed = 0;
    private double heartBeat = 0;
    private boolean firstMove = true;
    /**
     * Counts zero-speed ticks after any movement; above 60 it raises message 6, and only a
     * "continue" answer in the resume dialog sets it back to zero.
     */
    private int idleSeconds;
    private double maxSpeed;
    private double maxHeartBeat;
    SportDataPopup sportResultDialog;
    /**
     * Delay in milliseconds between timer ticks; the distance and calorie maths assume each tick
     * lasts one second.
     */
    private static int refreshInterval = 1000;

    private TextView backButton;

    private MediaLogic mediaLogic;

    private String[] videoUrls;
    private int videoId;
    private int subId;

    // 设备存在时发起连接，否则稍后重试
    Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            if (IsHIDExist()) {
                Connect();
            } else {
                handler.sendEmptyMessageDelayed(300, 200L);
            }
        }
    };

    /**
     * 初始化布局
     */
    private void initViews() {
        rootView = findViewById (R.id.play_main);
        speedView = (TextView) findViewById (R.id.roamingSpeed);
        distanceView = (TextView) findViewById (R.id.roamingDistance);
        calorieView = (TextView) findViewById (R.id.roamingCalorie);
        heartBeatView = (TextView) findViewById (R.id.roaming_heartbeat);
        timeView = (TextView) findViewById (R.id.roamingTime);
        this.backButton = (TextView) findViewById(R.id.video_comeback);
        // The on-screen back button follows the same rule as the hardware back key in onKeyDown.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (movingSeconds > 0) {
                    showExitDialog();
                }else {
                    destroyActivity();
                }
            }
        });
        // MediaLogic is built here, before initPlayer fills in its playUrl and surface, so the
        // loading view is on screen while the player is still being set up.
        mediaLogic = new MediaLogic(this, 2);
        mediaLogic.mLoadingView.show();
        // Each supported videoId maps to a fixed playlist, and subId later picks one entry from it
        // in initPlayer.
        if (videoId == 10) {
            videoUrls = new String[]{
                    "http://vod.example/video_28d7ea62e1c111e58254834591d73573.f0.mp4",
                    "http://vod.example/video_97ec4cb6df8e11e5a85f35742ffee707.f0.mp4",
                    "http://vod.example/video_7ca7f5b6f6e211e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_333cb85adf8e11e5ab5e473db89e5c6b.f0.mp4",
                    "http://vod.example/video_1509dec2f6e411e5af9faba217379557.f0.mp4",
                    "http://vod.example/video_4d23bef4e1bd11e58254834591d73573.f0.mp4",
                    "http://vod.example/video_78bfd1b820ad11e6b6078bec111a59f2.f0.mp4",
                    "http://vod.example/video_285a5e76f6e311e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_b81e96d4df8d11e5a6fc39ffe5a9a61e.f0.mp4"};
        }
        else if (videoId == 1) {
            videoUrls = new String[]{ "http://vod.example/video_b81e96d4df8d11e5a6fc39ffe5a9a61e.f0.mp4",
                    "http://vod.example/video_333cb85adf8e11e5ab5e473db89e5c6b.f0.mp4"
                    ,"http://vod.example/video_97ec4cb6df8e11e5a85f35742ffee707.f0.mp4"
            };
        }
        else if (videoId == 2) {
            videoUrls = new String[]{ "http://vod.example/video_28d7ea62e1c111e58254834591d73573.f0.mp4",
                    "http://vod.example/video_4d23bef4e1bd11e58254834591d73573.f0.mp4"
                    ,"http://vod.example/video_8dbf8f70e1b711e58254834591d73573.f0.mp4"
                    ,"http://vod.example/video_67772362e1cd11e58254834591d73573.f0.mp4"
                    ,"http://vod.example/video_0700c522e1c011e58c78b7220e046d31.f0.mp4"};
        }
        else if (videoId == 7) {
            videoUrls = new String[]{ "http://vod.example/video_7ca7f5b6f6e211e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_7e053360f6e211e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_9d05b87af6e211e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_9e5f41b4f6e211e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_9fb405d6f6e211e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_bc91ea60f6e211e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_be0a52b0f6e211e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_bf33afc4f6e211e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_eafd858af6e211e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_0aef6142f6e311e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_0c3050a2f6e311e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_0d617f14f6e311e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_1c0f8308f6e311e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_1d547386f6e311e5b6b37749563d7648.f0.mp4"};
        }
        else if (videoId == 8) {
            videoUrls = new String[]{ "http://vod.example/video_285a5e76f6e311e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_29905c96f6e311e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_66646144f6e311e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_678e1600f6e311e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_68cfe17ef6e311e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_69fcbdb0f6e311e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_a0b37f88f6e311e5b6b37749563d7648.f0.mp4",
                    "http://vod.example/video_0f0e9288f6e411e5af9faba217379557.f0.mp4",
                    "http://vod.example/video_102788d2f6e411e5af9faba217379557.f0.mp4",
                    "http://vod.example/video_11709774f6e411e5af9faba217379557.f0.mp4",
                    "http://vod.example/video_127fd7cef6e411e5af9faba217379557.f0.mp4",
                    "http://vod.example/video_13da1206f6e411e5af9faba217379557.f0.mp4",
                    "http://vod.example/video_1509dec2f6e411e5af9faba217379557.f0.mp4",
                    "http://vod.example/video_58203a34e03811e5a223cd98bac6ba70.f0.mp4"};
        }
        else if (videoId == 9) {
            videoUrls = new String[] { "http://vod2.example/transcode/949a5f995285890782904269709/v.f30.mp4",
                    "http://vod2.example/transcode/a036d1805285890782898196561/v.f30.mp4",
                    "http://vod2.example/transcode/5105c19a5285890782903677663/v.f30.mp4"};
        }
        else if (videoId == 12) {
            videoUrls = new String[] { "http://vod.example/video_e0715526497411e689784f02e39999ef.f0.mp4" };
        }
        // Shown or hidden by OnLoginInit and message 400 depending on entryPoint and connection
        // state.
        dataContainer = (LinearLayout) findViewById (R.id.cruisevitamiodata_container0);
    }

    /**
     * On a broadcast with the ReceiveFalg action it saves a record whenever moving seconds exist,
     * with no loginMark check unlike the dialogs, then shows the summary; with no movement it
     * exits at once.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(movingSeconds > 0) {
                // Formatting and then parsing keeps the average at two decimals; the US symbols
                // keep '.' as separator so Double.valueOf can parse it.
                averageHeartBeat = Double.valueOf(decimalFormat.format(heartBeatSum / movingSeconds));
                SportDataHandler.saveSportRecord(PlayVideoActivity.this.context, startTime, distanceKm, movingSeconds, calorie, "2", maxSpeed + "", maxHeartBeat +"" ,averageHeartBeat +"",sessionId,finishType+"");
                calcuateSportData();
            } else {
                destroyActivity();
            }
        }
    }

    private void initPlayer() {
        // A non-empty result is a local copy of the clip and is played directly; an empty one
        // means the URL is streamed while HttpHelper.prefetchVideo fetches it.
        String videoPath = HttpHelper.getVideoPath(this, videoUrls[subId]);
        if(TextUtils.isEmpty(videoPath)){
            mediaLogic.playUrl = videoUrls[subId];
            HttpHelper.prefetchVideo(this, videoUrls[subId]);
        }else {
            mediaLogic.playUrl = videoPath;
        }
        mediaLogic.surfaceView = (SurfaceView) findViewById(R.id.video_SurfaceView);
        mediaLogic.surfaceHolder = mediaLogic.surfaceView.getHolder();
        // Registering mediaLogic as the SurfaceHolder.Callback sends the surface's created,
        // changed and destroyed events to it.
        mediaLogic.surfaceHolder.addCallback(mediaLogic);

        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        receiver                  =   new ReceiveBroadCast();
        IntentFilter filter       =   new IntentFilter();
        filter.addAction(ReceiveFalg);//只有持有相同的action的接受者才能接收此广播
        registerReceiver(receiver, filter);
    }

    /**
     * On success it cancels any queued retry and sends 400; on failure it sends 300 so
     * connectRunnable tries again.
     */
    @Override
    protected void OnConnected(boolean bConnected, String error)
    {
        super.OnConnected (bConnected, error);

        if (bConnected) {
            hasConnected = true;
            handler.removeMessages(300);
            handler.sendEmptyMessage(400);

            handler.removeCallbacks (connectRunnable);
        } else {
            handler.sendEmptyMessage(300);
        }
    }

    @Override
    protected void OnConnectionInit(boolean bConnected, String error) {
        super.OnConnectionInit (bConnected, error);

        // Any result starts the retry check; message 300 does nothing more than cancel
        // connectRunnable when already connected.
        handler.sendEmptyMessage(300);
    }

    @Override
    protected void OnDisconnected()
    {
        // The timer stops by itself on its next tick because IsConnected fails; this method only
        // re-arms reconnection.
        super.OnDisconnected ();

        if (!pendingReconnect) {
            // Re-arming lets message 300 post connectRunnable again, since message 400 cleared it
            // on the last connection.
            pendingReconnect = true;
        }
        handler.sendEmptyMessage(300);
    }


    @Override
    protected void OnLoginInit (boolean bInitOK, String error)
    {
        super.OnLoginInit (bInitOK, error);

        // Data is shown and polling started only for entry point 1 with the device already
        // connected; a later connection starts them through message 400. Message 100 stops any
        // running timer.
        if (1 == entryPoint) {
            // 判断蓝牙是否连接
            if (IsConnected ()) {
                dataContainer.setVisibility(View.VISIBLE);

                // 开始读取数据
                handler.sendEmptyMessage(90);
            } else {
                dataContainer.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessage(100);
            }
        }else {
            dataContainer.setVisibility(View.INVISIBLE);
        }
    }


    protected void showExitDialog() {
        // builder comes from the base class and is reused by both dialogs, so each call replaces
        // its message and both buttons.
        if(this.builder == null) {
            this.builder = new ConfirmDialog.DialogBuilder(this.context);
        }
        this.builder.setMessage("  是否结束本次骑行");
        this.builder.setTitle("提示");
        this.builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The record is saved only when loginMark is 1; the summary appears either way.
                if (getInt("loginMark") == 1) {
                    averageHeartBeat = Double.valueOf(decimalFormat.format(heartBeatSum / movingSeconds));
                    finishType = 2;
                    SportDataHandler.saveSportRecord(context, startTime, distanceKm, movingSeconds, calorie, "2", maxSpeed + "", maxHeartBeat +"",averageHeartBeat +"",sessionId,finishType+"");
                }

                dialog.dismiss();

                // Stopping the timer before the summary keeps the totals shown in the popup from
                // changing.
                handler.removeCallbacks(timerRunnable);
                calcuateSportData();
            }
        });

        this.builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        this.builder.create().show();
    }

    protected void showResumeDialog () {
        if(this.builder == null) {
            this.builder = new ConfirmDialog.DialogBuilder(this);
        }
        this.builder.setMessage("系统检测到您长时间未运动是否继续运动");
        this.builder.setTitle("提示");
        this.builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // This is the only place the idle count goes back to zero; otherwise the next
                // zero-speed tick would raise message 6 again.
                idleSeconds = 0;
                handler.postAtTime(timerRunnable, refreshInterval);
                dialog.dismiss();
            }
        });

        this.builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining ends the session as an idle finish, recorded with finishType 1 when
                // loginMark is 1.
                if (getInt("loginMark") == 1) {
                    String b = decimalFormat.format(heartBeatSum / movingSeconds);
                    averageHeartBeat = Double.valueOf(b);
                    finishType = 1;
                    SportDataHandler.saveSportRecord(PlayVideoActivity.this, startTime, distanceKm, movingSeconds, calorie, "2", maxSpeed + "", maxHeartBeat +"",averageHeartBeat +"",sessionId,finishType+"");
                }
                calcuateSportData();
                dialog.dismiss();
            }
        });

        this.builder.create().show();
    }

    /**
     * 计算数据
     */
    public void calcuateSportData(){
        // Guards calls made before initViews has set the root view the popup anchors to.
        if(rootView == null) {
            return;
        }
        sportResultDialog = new SportDataPopup(this);

        // Pace in seconds per kilometre from moving time and distance; 600 s over 2.0 km gives
        // 300.
        int pace = (int) (this.movingSeconds / this.distanceKm);
        String paceStr;
        // The branches split pace into hours, minutes and seconds; 300 gives "5分0秒/公里" and 4000
        // gives 4000/3600 = 1 hour, 400/60 = 6 minutes and 40 s, so "1小时6分40秒/公里".
        if(pace < 60) {
            paceStr = pace + "秒/公里";
        } else if(pace == 60) {
            paceStr = "1分/公里";
        } else if(pace < 3600) {
            paceStr = pace / 60 + "分" + pace % 60 + "秒/公里";
        } else if(pace == 3600) {
            paceStr = "1小时/公里";
        } else {
            paceStr = pace / 3600 + "小时" + pace % 3600 / 60 + "分" + pace % 3600 % 60 + "秒/公里";
        }
        // The summary reports moving time only, not the whole time spent on the screen.
        String durationView = MiscUtils.formatDuration(this.movingSeconds);
        this.sportResultDialog.showData(durationView + "", decimalFormat.format(distanceKm) + "公里", paceStr, decimalFormat.format(calorie) + "卡路里", rootView, this.movingSeconds);

        this.sportResultDialog.show(this.rootView);
        // Closing the summary with dismissed true ends the activity, so the popup is the last step
        // of every finish path.
        this.sportResultDialog.setDismissCallback(new SportDataPopup.DismissCallback() {
            @Override
            public void onDismissed(boolean dismissed) {
                if(dismissed){
                    destroyActivity();
                }
            }
        });
    }


    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_play_video);
        this.context = this;
        // The pattern "######0.00" gives at least one integer digit and exactly two decimals, and
        // the US symbols let values round-trip through Double.valueOf.
        decimalFormat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        // Bundle.getInt returns 0 for a missing key, so an absent "iswhere" leaves the data panel
        // hidden.
        videoId = this.getIntent().getExtras().getInt("videoId");
        subId = this.getIntent().getExtras().getInt("subId");
        entryPoint = this.getIntent().getExtras().getInt("iswhere");
        sessionId = MiscUtils.getUmengChannel(this);
        // initViews must run first: initPlayer reads videoUrls and the MediaLogic that initViews
        // creates.
        this.initViews();
        this.initPlayer();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
        // Releases the player, drops the receiver registered in initPlayer and cancels any
        // download that prefetchVideo started.
        mediaLogic.onDestroy();
        unregisterReceiver (this.receiver);
        HttpHelper.cancelDownload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super is skipped for the back key, so the default back handling there does not run;
            // leaving goes through the dialog or destroyActivity instead.
            if (movingSeconds > 0) {
                showExitDialog();
            }else {
                destroyActivity();
            }
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause () {
        super.onPause ();
        if (mediaLogic != null) {
            mediaLogic.onPause();
        }
    }

    @Override
    protected void onRestart () {
        super.onRestart ();
        // Re-arms reconnection and sends 300; polling itself resumes only when a new connection
        // raises message 400.
        mediaLogic.onRestart();
        if (!pendingReconnect) {
            pendingReconnect = true;
        }

        handler.sendEmptyMessage(300);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mediaLogic.onStop();
        // Cancels every pending retry and timer tick so nothing polls the device while the screen
        // is hidden.
        handler.removeMessages(300);
        handler.removeMessages(400);

        handler.removeCallbacks (connectRunnable);
        handler.removeCallbacks (timerRunnable);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so each
     * case runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                {
                    // 如果正在播放则暂停，然后退出
                    if (mediaLogic.mediaPlayer !=null && mediaLogic.mediaPlayer.isPlaying()) {
                        mediaLogic.mediaPlayer.pause();
                    }
                    destroyActivity();
                }
                break;

                case 6: {
                    // The timer re-posts itself right after sending 6, so removing it here cancels
                    // that pending tick and freezes the totals while the dialog waits.
                    handler.removeCallbacks(timerRunnable);

                    showResumeDialog();
                }
                break;

                case 80: {
                    // 监听网络
                    if (checkNetWork()==false) {
                        toast("当前网络连接已断开");
                        this.sendEmptyMessage(1);

                        break;
                    }

                    if (speedView != null)
                        speedView.setText(speed + "");
                    if (distanceView != null){
                        distanceView.setText(decimalFormat.format(distanceKm) + "");
                    }
                    if (calorieView != null)
                        calorieView.setText(calorie + "");
                    if (heartBeatView != null)
                        heartBeatView.setText(heartBeat + "");
                    if (timeView != null) {
                        String durationView = MiscUtils.formatDuration (movingSeconds);
                        timeView.setText (durationView);
                    }
                }
                break;

                case 90: {
                    // 开始定时读取数据
                    postDelayed(timerRunnable, refreshInterval);
                }
                break;

                case 100: {
                    this.removeCallbacks (timerRunnable);
                }
                break;

                case 300: {
                    // 未连接时重新连接
                    if (IsConnected()) {
                        this.removeCallbacks(connectRunnable);
                    } else if (pendingReconnect) {
                        this.post(connectRunnable);
                    }
                }
                break;

                case 400: {
                    // 连接成功，入口为 1 时显示并开始读取数据
                    pendingReconnect = false;
                    if (1 == entryPoint) {
                        dataContainer.setVisibility(View.VISIBLE);
                        // Removing before posting keeps a single timer chain; two chains would
                        // count each second twice.
                        this.removeCallbacks(timerRunnable);
                        this.postDelayed(timerRunnable, refreshInterval);
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    Runnable  timerRunnable = new Runnable() {

        @Override
        public void run() {

            try {

                // Readings are taken only while connected; a disconnected tick does nothing and
                // does not re-post.
                if (IsConnected()) {

                    ReadTime();
                    // The raw speed is divided by 100, so a reading of 2500 becomes 25.0 km/h.
                    speed = ReadSpeed() / 100.0;

                    tickCount ++;

                    if (speed > 0) {

                        if (firstMove) {
                            // startTime marks the first tick with movement, not the moment the
                            // screen opened.
                            startTime = System.currentTimeMillis();
                            firstMove = false;
                        }
                        movingSeconds++;

                        heartBeat = ReadHeartBeat();
                        if (speed > maxSpeed) {
                            maxSpeed = speed;
                        }
                        if (heartBeat > maxHeartBeat) {
                            maxHeartBeat = heartBeat;
                        }

                        heartBeatSum += heartBeat;

                        // km/h times 1000/3600 gives metres per second, and dividing by 1000 gives
                        // kilometres per one-second tick; 25 km/h adds about 0.006944 km.
                        Double novem = speed * (1000.0 / 3600) / 1000;   //单位换算1s走化为千米
                        distanceKm = distanceKm + novem;

                        //根据速度计算卡路里
                        Double calorieTemp;
                        // The 50 cap is applied after distance is added, so it affects only the
                        // calorie bracket and the speed shown by message 80.
                        if (speed > 50) {
                            speed = 50;
                        }

                        // Each bracket is a per-second calorie amount; 25 km/h falls in the 23–27
                        // bracket, adding 0.06 per tick or 3.60 over a minute.
                        if (speed == 0) {
                            calorieTemp = 0.00;
                        } else if (speed > 0 && speed <= 10) {
                            calorieTemp = 0.02;
                        } else if (speed > 10 && speed <= 15) {
                            calorieTemp = 0.03;
                        } else if (speed > 15 && speed <= 19) {
                            calorieTemp = 0.04;
                        } else if (speed > 19 && speed <= 23) {
                            calorieTemp = 0.05;
                        } else if (speed > 23 && speed <= 27) {
                            calorieTemp = 0.06;
                        } else if (speed > 27 && speed <= 31) {
                            calorieTemp = 0.07;
                        } else if (speed > 31 && speed <= 36) {
                            calorieTemp = 0.08;
                        } else if (speed > 36) {
                            calorieTemp = 0.09;
                        } else {
                            calorieTemp = 0.00;
                        }

                        // The running total is rounded to two decimals every tick, so 0.10 plus
                        // 0.02 is stored as 0.12.
                        String strCalorie = decimalFormat.format(calorie + calorieTemp);
                        calorie = Double.valueOf(strCalorie);
                    }

                    // Idle time counts only after some movement has been recorded, so waiting
                    // before the first pedal stroke never raises the resume prompt.
                    if (maxSpeed > 0 && speed == 0) {
                        idleSeconds++;
                        if (idleSeconds > 60) {
                            handler.sendEmptyMessage(6);
                        }
                    }

                    // The views refresh once per connected tick, after all totals for that second
                    // are updated.
                    handler.sendEmptyMessage(80);

                    // The timer re-posts itself only while connected. A disconnected tick, or any
                    // exception thrown above, ends the polling loop until message 90 or 400 is
                    // sent again.
                    handler.postDelayed(this, refreshInterval);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
