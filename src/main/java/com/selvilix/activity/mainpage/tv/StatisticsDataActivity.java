/*
 * Shows a TV screen that sums up one user's workout sessions for a single device type over roughly
 * the last three months. onCreate reads the device type from the intent, binds the views and calls
 * loadData. loadData fills the profile header, checks the local SportDbHelper table and asks the
 * server for a time range. The server callback stores records whose data_id is not already local,
 * then loadLocalStatistics re-reads the table, computes totals, groups sessions by month and by
 * day, and hands the day rows to a SportsDataAdapter. timeUtils and sportsDataList are set in
 * loadData and read later by loadLocalStatistics and the callback, so loadData must run first.
 */
package com.selvilix.activity.mainpage.tv;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.database.SportDbHelper;
import com.selvilix.activity.adapter.entity.SportsData;
import com.selvilix.activity.adapter.SportsDataAdapter;
import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DateUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;
import com.lidroid.xutils.BitmapUtils;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.recycle.LinearLayoutManagerTV;
import com.open.androidtvwidget.recycle.OnChildSelectedListener;
import com.open.androidtvwidget.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * at package name: com.selvilix.activity.mainpage.tv
 *
 * @Description 设备使用数据查询页面入口
 */
public class StatisticsDataActivity extends ConnectStatus implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Vertical list of per-day rows; its adapter is created on the first loadLocalStatistics call.
     */
    private RecyclerViewTV recyclerView;
    private SportsDataAdapter adapter;

    /**
     * Draws the moving focus frame; taken from mainUpView in initViews and moved both by button
     * focus changes and by list row selection.
     */
    private RecyclerViewBridge effectBridge;
    private MainUpView mainUpView;
    /**
     * Last view the frame was drawn on, passed as the old view so the bridge can move from it to
     * the new one.
     */
    private View focusedView;
    private TextView nameText, countText, calorieText, totalDistanceText, avgDistanceText, avgSpeedText, titleText;
    private ImageView headImage, logoImage;
    private ImageButton backButton, helpButton;
    /**
     * dataList holds one row per session, built by loadLocalStatistics and appended to on each
     * call; sportsDataList is the three-month local snapshot whose ids the server callback uses to
     * skip records already stored.
     */
    private List<SportsData> dataList, sportsDataList;
    private DateUtils timeUtils;
    /**
     * Device type read from the "datacentertag" extra; passed as a string to every query and
     * request, and values 1 to 3 pick the title.
     */
    private int dataType = 0;

    /**
     * Static helper, recreated in each onCreate, shared by loadData, the server callback and
     * loadLocalStatistics.
     */
    private static SportDbHelper sportsDataDao;
    /**
     * Static; the server callback overwrites it with each record's begin time, so after a batch it
     * holds the last record's value.
     */
    static String lastBeginTime = "";
    List<SportsData> pendingList = new ArrayList<>();

    //加载数据
    private void loadData() {
        // An empty stored nickname shows the fallback label "未知" instead.
        if (getString("nickname").isEmpty()) {
            nameText.setText("未知");
        } else {
            nameText.setText(getString("nickname"));
        }

        // The avatar is fetched with xUtils BitmapUtils only when the stored URL is non-empty,
        // contains an http or https scheme and loginMark is 1. Any other case shows the bundled
        // default head image.
        if (!TextUtils.isEmpty(getString("headimagesURL")) && (getString("headimagesURL").contains("http://") || getString("headimagesURL").contains("https://")) && getInt("loginMark") == 1) {
            BitmapUtils bitmapUtils = new BitmapUtils(this);
            bitmapUtils.display(headImage, getString("headimagesURL"));
        } else {
            headImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.person_head1));
        }

        // Three local queries run up to now: one_list from getTodayTimestamp, two_list from
        // getTodayStartMillis, and the three-month window kept in sportsDataList. The sizes of the
        // first two decide where the server request starts.
        timeUtils = new DateUtils();
        String three = timeUtils.getTodayTimestamp();
        String one = "" + timeUtils.getTodayStartMillis();
        List<SportsData> one_list = sportsDataDao.loadSportsByType(getString("userinforUserId"), three, System.currentTimeMillis() + "", dataType + "");
        List<SportsData> two_list = sportsDataDao.loadSportsByType(getString("userinforUserId"), one, System.currentTimeMillis() + "", dataType + "");
        sportsDataList = sportsDataDao.loadSportsByType(getString("userinforUserId"), timeUtils.getThreeMonthsAgoTimestamp(), System
                .currentTimeMillis() + "", dataType + "");


        // If neither list has rows, the request starts one past `three`; for example, a value of
        // 1000 gives a start of 1001. If only one_list has rows, it starts at `one`. If two_list
        // has rows, local rows after its first entry are deleted and the request starts one past
        // `three`.
        if (two_list.size() == 0 && one_list.size() == 0) {
            //给time赋值,从服务器获取数据
            long moreThanOne = Long.parseLong(three) + 1;
            loadRemoteData(moreThanOne + "", System.currentTimeMillis() + "", dataType + "");
        } else if (two_list.size() == 0 && one_list.size() > 0) {
            loadRemoteData(one, System.currentTimeMillis() + "", dataType + "");
        } else if (two_list.size() > 0) {
            // The +1 keeps the row at index 0 out of the deleted range, so only rows after its
            // begin_time are removed.
            long two_time = Long.parseLong(two_list.get(0).begin_time) + 1;
            // sportsDataList is reloaded after this delete, so the id filter built from it in the
            // callback no longer holds the ids of the rows removed here.
            sportsDataDao.deleteSportsInRange(getString("userinforUserId"), two_time + "", System.currentTimeMillis() + "");
            sportsDataList = sportsDataDao.loadSportsByType(getString("userinforUserId"), timeUtils.getThreeMonthsAgoTimestamp(), System
                    .currentTimeMillis() + "", dataType + "");
            // Same start bound as the empty case, so the server resends everything after `three`.
            long three_time = Long.parseLong(three) + 1;
            loadRemoteData(three_time + "", System.currentTimeMillis() + "", dataType + "");
        }
    }

    //加载服务器数据
    private void loadRemoteData(String begin_time, String end_time, final String deviceType) {
        // Without a network connection no request is made, and the screen is filled from local
        // rows only.
        if (!checkNetWork()) {
            loadLocalStatistics();
            return;
        }
        // The timestamp is in seconds. The sign is the MD5 of user id, device type, begin, end,
        // time and a fixed suffix joined in this exact order, so changing any value or the order
        // changes the sign.
        final long time = System.currentTimeMillis() / 1000;
        String str = getString("userinforUserId") + deviceType + begin_time + end_time + time + "YOUR_SIGN_SECRET";
        final String userinfor_deviceData_sign = MiscUtils.md5(str);

        // Request fields sent with the sign; they carry the same values that went into the signed
        // string.
        Map<String, String> options = new HashMap<String, String>();
        options.put("userinforUserId", getString("userinforUserId"));
        options.put("begintime", begin_time);
        options.put("deviceType", deviceType);
        options.put("endtime", end_time);
        options.put("time", time + "");
        options.put("sign", userinfor_deviceData_sign);
        // The outcome arrives only through this callback; onSuccess does all the parsing, storing
        // and refreshing.
        HttpHelper.send(ConstantUrl.SEARCH_DATA, options, new HttpHelper.Callback() {

            @Override
            public void onSuccess(String result) {
                try {
                    // The "ret" field picks the branch below; any value not matched by a branch
                    // does nothing.
                    JSONObject jsonob = new JSONObject(result);
                    String ret = jsonob.getString("ret");
                    // Ids are gathered from sportsDataList as it stands when the response arrives,
                    // not when the request was sent.
                    List<String> deviceDataIdList = new ArrayList<>();
                    for (int i = 0; i < sportsDataList.size(); i++) {
                        String dataId = sportsDataList.get(i).dataId;
                        deviceDataIdList.add(dataId);
                    }
                    // Code 0 means records follow in the array under the key "data:", colon
                    // included. The codes that follow are handled as: 1 does nothing, 2 and 3 and
                    // 5 show a toast, and 4 shows local data only.
                    if ("0".endsWith(ret)) {
                        // A missing "data:" key throws JSONException, which skips the refresh
                        // below.
                        JSONArray jsonarr = jsonob.getJSONArray("data:");
                        if (jsonarr.length() > 0) {
                            for (int i = 0; i < jsonarr.length(); i++) {
                                String userinforUserId = jsonarr.getJSONObject(i).getString("userinforUserId");
                                String data_begintime = jsonarr.getJSONObject(i).getString("data_begintime");
                                String data_deviceData1 = jsonarr.getJSONObject(i).getString("data_deviceData1");
                                String data_deviceData2 = jsonarr.getJSONObject(i).getString("data_deviceData2");
                                String data_deviceData3 = jsonarr.getJSONObject(i).getString("data_deviceData3");
                                String data_deviceData4 = jsonarr.getJSONObject(i).getString("data_deviceData4");
                                String data_deviceType = jsonarr.getJSONObject(i).getString("data_deviceType");
                                String data_deviceName = jsonarr.getJSONObject(i).getString("data_deviceName");
                                String data_deviceid = jsonarr.getJSONObject(i).getString("data_deviceid");
                                String data_id = jsonarr.getJSONObject(i).getString("data_id");

                                String maxspeed1 = null;
                                String maxhearbead1 = null;
                                String averageghearbead1 = null;
                                String channel1 = null;
                                String Sports_Scenes1 = null;
                                // deviceData4 is a comma-separated list read by position as max
                                // speed, max heart rate, average heart rate, channel and scene.
                                // Fields past the fifth are ignored, and missing ones stay null.
                                // For example, "12.5,150,130" sets the first three and leaves
                                // channel and scene null. The raw string is also stored.
                                if (data_deviceData4.length() > 0) {
                                    String[] splits = data_deviceData4.split(",");
                                    int n = 0;
                                    for (String split : splits) {
                                        if (n == 0) {
                                            maxspeed1 = split.toString();
                                        } else if (n == 1) {
                                            maxhearbead1 = split.toString();
                                        } else if (n == 2) {
                                            averageghearbead1 = split.toString();
                                        } else if (n == 3) {
                                            channel1 = split.toString();
                                        } else if (n == 4) {
                                            Sports_Scenes1 = split.toString();
                                        }
                                        n++;
                                    }
                                }

                                // Overwritten for every record, so only the last record's begin
                                // time remains.
                                lastBeginTime = data_begintime;
                                // An empty local snapshot inserts every record. Otherwise only
                                // records whose data_id is not in deviceDataIdList are inserted.
                                // The id list is not extended inside this loop, so it covers only
                                // ids stored before the request.
                                if (sportsDataList.size() == 0) {
                                    SportsData sportsdata = new SportsData();
                                    sportsdata.user_id = userinforUserId;
                                    sportsdata.begin_time = data_begintime;
                                    sportsdata.deviceData1 = data_deviceData1;
                                    sportsdata.deviceData2 = data_deviceData2;
                                    sportsdata.deviceData3 = data_deviceData3;
                                    sportsdata.device_name = data_deviceName;
                                    sportsdata.device_type = data_deviceType;
                                    sportsdata.dataId = data_id;
                                    sportsdata.device_id = data_deviceid;
                                    sportsdata.maxspeed = maxspeed1;
                                    sportsdata.maxhearbead = maxhearbead1;
                                    sportsdata.averageghearbead = averageghearbead1;
                                    sportsdata.channel = channel1;
                                    sportsdata.Sports_Scenes = Sports_Scenes1;
                                    sportsdata.deviceData4 = data_deviceData4;

                                    sportsDataDao.insertSports(sportsdata);
                                } else if (sportsDataList.size() > 0 && !deviceDataIdList.contains(data_id)) {
                                    SportsData sportsdata = new SportsData();
                                    sportsdata.user_id = userinforUserId;
                                    sportsdata.begin_time = data_begintime;
                                    sportsdata.deviceData1 = data_deviceData1;
                                    sportsdata.deviceData2 = data_deviceData2;
                                    sportsdata.deviceData3 = data_deviceData3;
                                    sportsdata.device_name = data_deviceName;
                                    sportsdata.device_type = data_deviceType;
                                    sportsdata.dataId = data_id;
                                    sportsdata.device_id = data_deviceid;
                                    sportsdata.maxspeed = maxspeed1;
                                    sportsdata.maxhearbead = maxhearbead1;
                                    sportsdata.averageghearbead = averageghearbead1;
                                    sportsdata.channel = channel1;
                                    sportsdata.Sports_Scenes = Sports_Scenes1;
                                    sportsdata.deviceData4 = data_deviceData4;
                                    sportsDataDao.insertSports(sportsdata);
                                }
                            }
                        }
                        // Refreshes the screen from the local table, now including the inserted
                        // records.
                        loadLocalStatistics();
                    } else if ("1".endsWith(ret)) {
                    } else if ("2".endsWith(ret)) {
                        // Code 2 toasts that this user has no data, without touching the list.
                        toast("没有该用户的数据");
                    } else if ("3".endsWith(ret)) {
                        // Code 3 toasts a request timeout.
                        toast("请求超时");
                    } else if ("4".endsWith(ret)) {
                        // Code 4 skips storing and just shows what is already local.
                        loadLocalStatistics();
                    } else if ("5".endsWith(ret)) {
                        // Code 5 toasts a server error.
                        toast("服务器异常");
                    }
                } catch (JSONException e) {
                    // A parse error is only printed; the statistics are not refreshed.
                    e.printStackTrace();
                }
            }

            // Start and progress events are ignored.
            @Override
            public void onStart(String result) {

            }

            @Override
            public void onLoading(long count, long current, boolean isUploading) {

            }

            // A failed request shows nothing and does not fall back to local data, so only the
            // header is filled.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    //查询本地数据库
    public void loadLocalStatistics() {
        // Rebuilds everything from the local table for the same three-month window and device
        // type, regardless of what the server returned. The session count is the number of rows
        // found.
        List<SportsData> list = sportsDataDao.loadSportsByType(getString("userinforUserId"), timeUtils.getThreeMonthsAgoTimestamp(),
                System.currentTimeMillis() + "", dataType + "");
        countText.setText("运动次数 :    " + list.size());
        DecimalFormat df = new DecimalFormat("#.##");
        // Totals are summed per session. Each session's sport time is treated as seconds: it is
        // divided by 3600 for hours and multiplied by 1000 for milliseconds. For example, 3.456 km
        // in 1800 s gives a stored distance of 3.46 (HALF_UP), a speed of "6.91" km/h and a
        // sport_time of "1800000.0".
        double calorie = 0, distance = 0, spleed = 0, timeLength = 0, distance_1 = 0;
        for (int i = 0; i < list.size(); i++) {
            calorie += Double.valueOf(list.get(i).getCalories());
            distance += Double.valueOf(list.get(i).getDistance());
            timeLength += Double.valueOf(list.get(i).getSport_time());
            String date = list.get(i).begin_time;
            spleed = Double.valueOf(list.get(i).getDistance()) / (Double.valueOf(list.get(i).getSport_time()) / 60 / 60);
            DecimalFormat df1 = new DecimalFormat("#,##0.00");
            double timestampText2 = Double.valueOf(list.get(i).getSport_time()) * 1000;
            distance_1 = new BigDecimal(list.get(i).getDistance()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            SportsData mdata = new SportsData();

            mdata.begin_time = String.valueOf(date);
            mdata.distance = String.valueOf(distance_1);
            mdata.spleed = df1.format(spleed);
            mdata.sport_time = String.valueOf(timestampText2);
            dataList.add(mdata);
        }
        // The average speed is total distance over total hours, not the mean of session speeds.
        // For example, 3 km in 0.5 h plus 1 km in 0.5 h gives 4 km/h, not 3.5.
        calorieText.setText("消耗卡路里:    " + df.format(calorie));
        if (list.size() > 0) {
            totalDistanceText.setText(df.format(distance) + "km");
            avgSpeedText.setText(df.format(distance / (timeLength / 60 / 60)) + "km/h");
        } else {
            totalDistanceText.setText("0km");
            avgSpeedText.setText("0km/h");
        }
        ///---------------------------------------------------start监测同类同月份
        double spleed_sports = 0, timeLength_sports = 0, distance_sports = 0;
        String Month = "";
        int iol = 0, jkl = 0;
        List<SportsData> listData = new ArrayList<>();
        // The last row has no successor, so it is compared with its predecessor instead; a one-row
        // list takes the final else branch.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.size() > 1) {
                if (i + 1 < dataList.size()) {
                    String times_1 = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");
                    String times_2 = timeUtils.formatTimestamp(dataList.get(i + 1).begin_time, "MM月yyyy年");
                    if (times_1.equals(times_2)) {
                        timeLength_sports += Double.valueOf(dataList.get(i).sport_time);
                        distance_sports += Double.valueOf(dataList.get(i).distance);
                        Month = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");
                        // iol marks an open run so the block after the loop can emit it if the
                        // list ends inside it.
                        iol = 1;
                    } else {
                        timeLength_sports += Double.valueOf(dataList.get(i).sport_time);
                        distance_sports += Double.valueOf(dataList.get(i).distance);
                        // Speed is km divided by milliseconds converted to hours; for example, 6
                        // km over 3,600,000 ms gives 6.00.
                        Double sports = distance_sports / Double.valueOf(timeLength_sports / 1000 / 60 / 60);
                        DecimalFormat df1 = new DecimalFormat("#,##0.00");
                        String durations = timeUtils.formatDuration(Math.round(timeLength_sports));

                        SportsData spData = new SportsData();

                        spData.begin_time = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");
                        spData.sport_time = String.valueOf(durations);
                        spData.distance = String.valueOf(df1.format(distance_sports));

                        // Zero distance over zero time formats as NaN, and that case is stored as
                        // "0.0".
                        if ("NaN".endsWith(df1.format(sports))) {
                            spData.spleed = "0.0";
                        } else {
                            spData.spleed = df1.format(sports);
                        }
                        listData.add(spData);
                        timeLength_sports = 0;
                        distance_sports = 0;
                        spleed_sports = 0;
                        iol = 0;
                    }
                } else {
                    // The last row joins its predecessor's run when the labels match; otherwise it
                    // becomes an entry of its own.
                    String times_1 = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");
                    String times_2 = timeUtils.formatTimestamp(dataList.get(i - 1).begin_time, "MM月yyyy年");
                    if (times_1.equals(times_2)) {
                        timeLength_sports += Double.valueOf(dataList.get(i).sport_time);
                        distance_sports += Double.valueOf(dataList.get(i).distance);
                        Month = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");
                        // jkl marks that the last row extended an open run, which the block after
                        // the loop emits.
                        jkl = 1;
                    } else {
                        spleed_sports = Double.valueOf(dataList.get(i).distance)
                                / (Double.valueOf(dataList.get(i).sport_time) / 1000 / 60 / 60);
                        DecimalFormat df1 = new DecimalFormat("#,##0.00");
                        String durations = timeUtils.formatDuration(Math.round(Double.valueOf(dataList.get(i).sport_time)));

                        SportsData spData = new SportsData();

                        spData.begin_time = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");
                        spData.sport_time = String.valueOf(durations);
                        spData.distance = String.valueOf(df1.format(Double.valueOf(dataList.get(i).distance)));

                        if ("NaN".endsWith(df1.format(spleed_sports))) {
                            spData.spleed = "0.0";
                        } else {
                            spData.spleed = df1.format(spleed_sports);
                        }
                        listData.add(spData);
                        timeLength_sports = 0;
                        distance_sports = 0;
                        spleed_sports = 0;
                        jkl = 0;
                    }

                }
            } else {

                // A single-session list yields one month entry computed from that row alone.
                spleed_sports = Double.valueOf(dataList.get(i).distance)
                        / (Double.valueOf(dataList.get(i).sport_time) / 1000 / 60 / 60);
                DecimalFormat df1 = new DecimalFormat("#,##0.00");
                String durations = timeUtils.formatDuration(Math.round(Double.valueOf(dataList.get(i).sport_time)));

                SportsData spData = new SportsData();

                spData.begin_time = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");
                spData.sport_time = String.valueOf(durations);
                spData.distance = String.valueOf(Double.valueOf(dataList.get(i).distance));

                if ("NaN".endsWith(df1.format(spleed_sports))) {
                    spData.spleed = "0.0";
                } else {
                    spData.spleed = df1.format(spleed_sports);
                }
                listData.add(spData);
                timeLength_sports = 0;
                distance_sports = 0;
                spleed_sports = 0;
            }
        }
        // Emits the run left open at the end of the list, labelled with the last matching month.
        if (iol != 0 || jkl != 0) {
            Double sportss = distance_sports / Double.valueOf(timeLength_sports / 1000 / 60 / 60);
            DecimalFormat df1 = new DecimalFormat("#,##0.00");
            String durations = timeUtils.formatDuration(Math.round(timeLength_sports));

            SportsData spData = new SportsData();

            spData.begin_time = Month;
            spData.sport_time = String.valueOf(durations);
            spData.distance = String.valueOf(df1.format(distance_sports));

            if ("NaN".endsWith(df1.format(sportss))) {
                spData.spleed = "0.0";
            } else {
                spData.spleed = df1.format(sportss);
            }
            listData.add(spData);
            timeLength_sports = 0;
            distance_sports = 0;
            spleed_sports = 0;
        }

        ///----------------------------------end-----------------------------monthlist
        ///---------------------------------------------------start监测同类同天
        double spleed_day = 0, timeLength_day = 0, distance_day = 0;
        String Month_day = "";
        int mol = 0, mkl = 0;
        List<SportsData> listDataDay = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.size() > 1) {
                if (i + 1 < dataList.size()) {
                    String times_1 = timeUtils.formatTimestamp(dataList.get(i).begin_time, "yyyy-MM-dd");
                    String times_2 = timeUtils.formatTimestamp(dataList.get(i + 1).begin_time, "yyyy-MM-dd");
                    if (times_1.equals(times_2)) {
                        timeLength_day += Double.valueOf(dataList.get(i).sport_time);
                        distance_day += Double.valueOf(dataList.get(i).distance);
                        // Month_day keeps the month label of the current run.
                        Month_day = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");
                        mol = 1;
                    } else {
                        timeLength_day += Double.valueOf(dataList.get(i).sport_time);
                        distance_day += Double.valueOf(dataList.get(i).distance);
                        // Same km per hour conversion as the month totals, over the day's
                        // accumulated milliseconds.
                        Double sports = distance_day / (timeLength_day / 1000 / 60 / 60);
                        DecimalFormat df1 = new DecimalFormat("#,##0.00");
                        String durations = timeUtils.formatDuration(Math.round(timeLength_day));

                        SportsData spData = new SportsData();

                        spData.begin_time = timeUtils.formatTimestamp(dataList.get(i).begin_time, "yyyy-MM-dd");
                        spData.sport_time = String.valueOf(durations);
                        spData.distance = String.valueOf(distance_day);

                        if ("NaN".endsWith(df1.format(sports))) {
                            spData.spleed = "0.0";
                        } else {
                            spData.spleed = df1.format(sports);
                        }

                        // Month is the key later matched against the month entries' begin_time.
                        spData.Month = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");

                        listDataDay.add(spData);
                        distance_day = 0;
                        timeLength_day = 0;
                        spleed_day = 0;
                        mol = 0;
                    }
                } else {
                    String times_1 = timeUtils.formatTimestamp(dataList.get(i).begin_time, "yyyy-MM-dd");
                    String times_2 = timeUtils.formatTimestamp(dataList.get(i - 1).begin_time, "yyyy-MM-dd");
                    // When the last row shares its predecessor's day, the combined day entry is
                    // emitted here, within the loop.
                    if (times_1.equals(times_2)) {
                        timeLength_day += Double.valueOf(dataList.get(i).sport_time);
                        distance_day += Double.valueOf(dataList.get(i).distance);
                        Double sports = distance_day / (timeLength_day / 1000 / 60 / 60);
                        DecimalFormat df1 = new DecimalFormat("#,##0.00");
                        String durations = timeUtils.formatDuration(Math.round(timeLength_day));

                        SportsData spData = new SportsData();

                        spData.begin_time = timeUtils.formatTimestamp(dataList.get(i).begin_time, "yyyy-MM-dd");
                        spData.sport_time = String.valueOf(durations);
                        spData.distance = String.valueOf(distance_day);

                        if ("NaN".endsWith(df1.format(sports))) {
                            spData.spleed = "0.0";
                        } else {
                            spData.spleed = df1.format(sports);
                        }

                        spData.Month = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");

                        listDataDay.add(spData);
                        mkl = 1;
                        Month_day = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");
                    } else {
                        // A last row on a new day becomes its own entry, computed from that row
                        // alone.
                        spleed_day = Double.valueOf(dataList.get(i).distance)
                                / (Double.valueOf(dataList.get(i).sport_time) / 1000 / 60 / 60);
                        DecimalFormat df1 = new DecimalFormat("#,##0.00");
                        String durations = timeUtils.formatDuration(Math.round(Double.valueOf(dataList.get(i).sport_time)));

                        SportsData spData = new SportsData();

                        spData.begin_time = timeUtils.formatTimestamp(dataList.get(i).begin_time, "yyyy-MM-dd");
                        spData.sport_time = String.valueOf(durations);
                        spData.distance = String.valueOf(df1.format(Double.valueOf(dataList.get(i).distance)));

                        if ("NaN".endsWith(df1.format(spleed_day))) {
                            spData.spleed = "0.0";
                        } else {
                            spData.spleed = df1.format(spleed_day);
                        }

                        spData.Month = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");

                        listDataDay.add(spData);
                        mkl = 0;
                    }

                }
            } else {
                // A single-session list yields one day entry.
                spleed_day = Double.valueOf(dataList.get(i).distance)
                        / (Double.valueOf(dataList.get(i).sport_time) / 1000 / 60 / 60);
                DecimalFormat df1 = new DecimalFormat("#,##0.00");
                String durations = timeUtils.formatDuration(Math.round(Double.valueOf(dataList.get(i).sport_time)));

                SportsData spData = new SportsData();

                spData.begin_time = timeUtils.formatTimestamp(dataList.get(i).begin_time, "yyyy-MM-dd");
                spData.sport_time = String.valueOf(durations);
                spData.distance = String.valueOf(df1.format(Double.valueOf(dataList.get(i).distance)));

                if ("NaN".endsWith(df1.format(spleed_day))) {
                    spData.spleed = "0.0";
                } else {
                    spData.spleed = df1.format(spleed_day);
                }

                spData.Month = timeUtils.formatTimestamp(dataList.get(i).begin_time, "MM月yyyy年");

                listDataDay.add(spData);
                mkl = 0;
            }
        }
        if (mol != 0 || mkl != 0) {
            Double sportss = distance_day / (timeLength_day / 1000 / 60 / 60);
            DecimalFormat df1 = new DecimalFormat("#,##0.00");
            String durations = timeUtils.formatDuration(Math.round(timeLength_sports));

            SportsData spData = new SportsData();

            spData.begin_time = dataList.get(0).begin_time;
            spData.sport_time = String.valueOf(durations);
            spData.distance = String.valueOf(df1.format(distance_day));

            if ("NaN".endsWith(df1.format(sportss))) {
                spData.spleed = "0.0";
            } else {
                spData.spleed = df1.format(sportss);
            }
            spData.Month = Month_day;

            timeLength_day = 0;
            distance_day = 0;
            spleed_day = 0;
        }

        ///----------------------------------end-----------------------------daylist
        for (int i = 0; i < listDataDay.size(); i++) {
            for (int j = 0; j < listData.size(); j++) {
                if (listDataDay.get(i).Month.equals(listData.get(j).begin_time)) {
                    listDataDay.get(i).Month_spleed = listData.get(j).spleed;
                    listDataDay.get(i).Month_distance = listData.get(j).distance;
                    listDataDay.get(i).Month_sport_time = listData.get(j).sport_time;
                }
            }
        }

        // The average distance is per day row, not per session; for example, 10 km over 4 day rows
        // gives 2.5 km.
        if (listDataDay.size() > 0) {
            double distance1 = (distance / listDataDay.size());
            avgDistanceText.setText(df.format(distance1) + "km");
        } else {
            avgDistanceText.setText("0km");
        }

        // The first call creates and attaches the adapter; later calls pass the day rows to
        // appendData on the existing adapter.
        if (adapter != null) {
            adapter.appendData(listDataDay);
        } else {

            adapter = new SportsDataAdapter(listDataDay, this, dataType);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button ends this screen; the help button opens ConnectHelpActivity with no
        // extras.
        switch (v.getId()) {
            // 点击返回
            case R.id.basetitle_back:
                this.destroyActivity();
                break;
            case R.id.basetitle_connnect_he:
                this.activityPageChange(ConnectHelpActivity.class, null, false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dataList and the DB helper must exist before loadData runs. dataType is read before
        // initViews because updateTitle uses it. The intent is expected to carry extras.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testlistview);
        // parentView is an inherited field, set to this screen's root layout.
        parentView = findViewById(R.id.statistics_data_main);
        sportsDataDao = new SportDbHelper(this);
        dataList = new ArrayList<SportsData>();

        dataType = this.getIntent().getExtras().getInt("datacentertag");

        this.initViews();
        loadData();
    }

    /**
     * Binds the header, the buttons and the list, gives each button a bitmap background, and
     * attaches the focus frame.
     */
    private void initViews() {
        logoImage = (ImageView) findViewById(R.id.basetitle_logo);
        logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
        titleText = (TextView) findViewById(R.id.basetitle_logo_text);
        headImage = (ImageView) findViewById(R.id.imag_icon);
        // statusImage is an inherited field, bound to the connection status icon in the title bar.
        statusImage = (ImageView) findViewById(R.id.basetitle_connnect_type);
        backButton = (ImageButton) findViewById(R.id.basetitle_back);
        // Both buttons report clicks to onClick and focus changes to onFocusChange.
        backButton.setOnClickListener(this);
        backButton.setOnFocusChangeListener(this);
        backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
        helpButton = (ImageButton) findViewById(R.id.basetitle_connnect_he);
        helpButton.setOnClickListener(this);
        helpButton.setOnFocusChangeListener(this);
        helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
        nameText = (TextView) findViewById(R.id.tv_name);
        countText = (TextView) findViewById(R.id.tv_number);
        calorieText = (TextView) findViewById(R.id.tv_xiaohao);
        totalDistanceText = (TextView) findViewById(R.id.tv_zong);
        avgDistanceText = (TextView) findViewById(R.id.tv_pingjunjuli);
        avgSpeedText = (TextView) findViewById(R.id.tv_pingjunsudu);

        recyclerView = (RecyclerViewTV) findViewById(R.id.recyclerView_statisticsData);
        mainUpView = (MainUpView) findViewById(R.id.mainUpView1);
        // Runs after titleText is bound, since it sets that view's text.
        this.updateTitle();
        // The bridge must be set on mainUpView before it is read back and given the frame
        // drawable.
        mainUpView.setEffectBridge(new RecyclerViewBridge());
        effectBridge = (RecyclerViewBridge) mainUpView.getEffectBridge();
        effectBridge.setUpRectResource(R.drawable.test_rectangle);

        LinearLayoutManagerTV layoutManager = new LinearLayoutManagerTV(this);
        layoutManager.setOnChildSelectedListener(new OnChildSelectedListener() {
            // view 需要获得焦点的 view.

            @Override
            public void onChildSelected(RecyclerView parent, View view, int position, int childView) {

                // The frame follows a row only while the list holds focus, at scale 1.0, whereas
                // buttons are enlarged to 1.2.
                if (recyclerView.hasFocus()) {
                    view.bringToFront();
                    effectBridge.setFocusView(view, focusedView, 1.0f);
                    focusedView = view;
                }

            }
        });

        layoutManager.setOrientation(LinearLayoutManagerTV.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list container itself is not focusable, so focus moves straight to its rows.
        recyclerView.setFocusable(false);
    }

    private void updateTitle() {

        // Types 1 to 3 each select a title string; any other value leaves the layout's default
        // title.
        if (dataType == 1) {
            titleText.setText(R.string.ld_Treadmill_dataCount_title);
        }

        if (dataType == 2) {
            titleText.setText(R.string.ld_spinning_datacount_title);
        }

        if (dataType == 3) {
            titleText.setText(R.string.ld_technogym_dataCount_title);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus and moves the frame to v either way, at 1.2 scale.
        effectBridge.setFocusView(v, focusedView, 1.2f);
        focusedView = v;
    }
}
