/*
 * Builds a TV data-centre screen that shows the user's profile and a 30-day chart of calories,
 * distance and time fetched from a server. onCreate wires the views, clears the shared chart
 * lists, and registers three tab fragments. calDate then fixes a 30-day window ending today and
 * seeds a zero entry per day in dailyValues, and downloadData requests records from that window's
 * start to now. The response callback sums records per calendar day, fills the static lists in
 * DataCentebean that the fragments read, sets the headline totals, and only then builds the
 * FragmentSwitcher over the tab group. Focus changes on the three tab buttons swap their
 * background and size.
 */
package com.selvilix.activity.mainpage.tv;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilix.activity.adapter.FragmentSwitcher;
import com.selvilix.activity.adapter.entity.DailySportsData;
import com.selvilix.activity.adapter.entity.DataCentebean;
import com.selvilix.activity.adapter.entity.SportsData;
import com.selvilix.activity.base.FoudationFragmentActivity;
import com.selvilix.activity.fragment.tv.CalorieFm;
import com.selvilix.activity.fragment.tv.TabAFm;
import com.selvilix.activity.fragment.tv.TimeFm;
import com.selvilix.database.SportDbHelper;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DateUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.ViewBackgroundUtils;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCenterActivity extends FoudationFragmentActivity implements
        OnFocusChangeListener {
    private String tag = getClass().getName();

    /**
     * Database helper shared at class level; it is created in onCreate each time the activity is
     * created.
     */
    private static SportDbHelper helper;

    /**
     * Running per-day distance total while the download response is walked; it is reset whenever a
     * new calendar day starts.
     */
    static Double totalDistance = 0d;
    /**
     * Month-day label of the day currently being summed; empty means no record has been read yet,
     * so no earlier day needs to be stored.
     */
    static String currentDate = "";
    /**
     * Static list of daily records; nothing in this class reads or fills it.
     */
    static List<DailySportsData> dailySportsDataList = new ArrayList<DailySportsData>();

    private RadioButton tabButtonA, tabButtonB, tabButtonC;

    private ImageView backImage, logoImage, connectTypeImage;
    private ImageView connectHeImage;

    private TextView todayDepleteText, totalDepleteText, totalTimeText, logoText; // 今日耗卡//累计耗卡//累计时长
    private TextView niceNameText, sexText, birthdayText; // 昵称//性别//生日
    private ImageView personalImage; // 个人头像

    private RadioGroup tabGroup;
    /**
     * Fragment order here gives the tab order (TabAFm, CalorieFm, TimeFm) handed to
     * FragmentSwitcher.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();

    private int[] personHeadIds = {R.drawable.person_head1,
            R.drawable.person_head2, R.drawable.person_head3,
            R.drawable.person_head4, R.drawable.person_head5,
            R.drawable.person_head6, R.drawable.person_head7,
            R.drawable.person_head8};

    /**
     * Static flag set by the upload path; this class only declares it.
     */
    public static boolean isUploadSuccess = false; // 标识上传数据的状态
    /**
     * Cleared when a download starts and set true only when the server answers with ret "0".
     */
    public static boolean isDownloadSuccess = false; // 标识下载数据的状态
    /**
     * Sum of every record's data_deviceData2 across the whole response, divided by 60 once the
     * last record is read.
     */
    private Double totalMinutes = 0d;
    /**
     * Sum of every record's data_deviceData3 across the whole response, shown as the cumulative
     * calories.
     */
    private Double totalCaloriesSum = 0d;


    /**
     * Thirty month-day labels from the first day of the window to today, filled by calDate; its
     * order sets the order of the chart lists.
     */
    List<String> dateLabels = new ArrayList<String>();// 日期标签
    private String firstDate = "";
    private String middleDate = "";
    private String lastDate = "";
    protected long startTime = 0L;// 起始时间的long型
    protected long middleTime = 0L;// 中间时间的long型
    protected long endTime = 0L;// 当天0点的long型
    /**
     * Keys are a month-day label plus "calorie", "distance" or "time", such as a label followed by
     * "calorie"; values are Doubles, seeded to 0 by calDate so every label has all three keys.
     */
    Map dailyValues = new HashMap();
    /**
     * Full year-month-day form of the window's first day, parsed back in onCreate to build the
     * list of dates in the window.
     */
    private String firstDateFull = "";// 用于计算两个日期差值
    private String todayFullDate = "";// 用于计算两个日期差值

    /**
     * Created only once a download has finished or failed, so the fragments it switches see filled
     * daily lists.
     */
    FragmentSwitcher interactionAdapter;

    @SuppressWarnings("deprecation")
    private void initViews() {
        // Title-bar back button; its background is swapped between normal and chosen images as
        // focus moves.
        backImage = (ImageView) findViewById(R.id.basetitle_back);
        backImage.setBackground(new BitmapDrawable(
                transformResourceIdToBitmap(R.drawable.newc_back_normal)));

        connectTypeImage = (ImageView) findViewById(R.id.basetitle_connnect_type);
        connectHeImage = (ImageView) findViewById(R.id.basetitle_connnect_he);
        logoText = (TextView) findViewById(R.id.basetitle_logo_text);
        // On a TV remote, focus rather than touch marks the active control, so the back button
        // shows its chosen image while focused.
        backImage.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    backImage.setBackground(new BitmapDrawable(
                            transformResourceIdToBitmap(R.drawable.newc_back_choosed)));
                } else {
                    backImage.setBackground(new BitmapDrawable(
                            transformResourceIdToBitmap(R.drawable.newc_back_normal)));
                }

            }
        });

        tabButtonA = (RadioButton) findViewById(R.id.tab_rb_a);
        tabButtonB = (RadioButton) findViewById(R.id.tab_rb_b);
        tabButtonC = (RadioButton) findViewById(R.id.tab_rb_c);
        // All three tabs start with the plain item background; onFocusChange later swaps it and
        // the size.
        tabButtonA.setBackground(new BitmapDrawable(
                transformResourceIdToBitmap(R.drawable.data_item)));
        tabButtonB.setBackground(new BitmapDrawable(
                transformResourceIdToBitmap(R.drawable.data_item)));
        tabButtonC.setBackground(new BitmapDrawable(
                transformResourceIdToBitmap(R.drawable.data_item)));
        // 设置焦点监听
        tabButtonA.setOnFocusChangeListener(this);
        tabButtonB.setOnFocusChangeListener(this);
        tabButtonC.setOnFocusChangeListener(this);

        niceNameText = (TextView) findViewById(R.id.nice_name);
        sexText = (TextView) findViewById(R.id.sex);
        birthdayText = (TextView) findViewById(R.id.birthday);
        personalImage = (ImageView) findViewById(R.id.personal_imageView);
        // Profile fields are filled only when a user id is stored; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(getString("userinforUserId"))) {
            if (!TextUtils.isEmpty(getString("nickname"))) {
                niceNameText.setText(getString("nickname"));
            } else {
                niceNameText.setText("未知");
            }

            if (!TextUtils.isEmpty(getString("sex"))) {
                // Sex "0" shows female and "1" shows male; any other non-empty value leaves the
                // text as it was.
                if (getString("sex").equals("0")) {
                    sexText.setText("女");
                } else if (getString("sex").equals("1")) {
                    sexText.setText("男");
                }
            } else {
                sexText.setText("未知");
            }

            if (!TextUtils.isEmpty(getString("userinforAge"))) {
                // The age is shown only when a stored birth value does not end in "null";
                // otherwise the text shows "not set".
                if (!getString("birth").endsWith("null")) {
                    birthdayText.setText(getString("userinforAge"));
                } else {
                    birthdayText.setText("未设置");
                }
            } else {
                birthdayText.setText("未设置");
            }

        }
        if (!TextUtils.isEmpty(getString("headimagesURL"))
                && (getString("headimagesURL").contains(
                "http://") || getString("headimagesURL").contains("https://"))) {
            new BitmapUtils(this).display(personalImage,
                    getString("headimagesURL"));
        } else {
            personalImage.setBackground(new BitmapDrawable(
                    transformResourceIdToBitmap(R.drawable.person_head1)));
        }

        totalTimeText = (TextView) findViewById(R.id.datacenter_totalTime);
        todayDepleteText = (TextView) findViewById(R.id.datacenter_todaydeplete);
        totalDepleteText = (TextView) findViewById(R.id.datacenter_totaldeplete);

        logoImage = (ImageView) findViewById(R.id.basetitle_logo);
        logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));

        logoText.setText(R.string.ld_datacenter_title);
        // The connection icons in the shared title bar are hidden on this screen.
        connectHeImage.setVisibility(View.INVISIBLE);
        connectTypeImage.setVisibility(View.INVISIBLE);

    }

    @SuppressWarnings("deprecation")
    private void initData() {
        // The chart lists and dateLabels are cleared on every visit, so values from an earlier
        // visit do not stay in the static lists.
        {
            DataCentebean.dailyCalories.clear();
            DataCentebean.dailyDistances.clear();
            DataCentebean.dailyTimes.clear();
            DataCentebean.dailyLabels.clear();
            dateLabels.clear();
            // X positions 1 to 30 line up with the 30 date labels calDate makes, one per day.
            for (int i = 1; i <= 30; i++) {
                DataCentebean.dailyLabels.add(Double.valueOf(i));
            }
        }

        // Headline figures start at "0" and keep that value if the download brings no records.
        totalTimeText.setText("0");
        todayDepleteText.setText("0");
        totalDepleteText.setText("0");

        initListeners();
    }

    private void initListeners() {
        backImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Fixes a 30-day window ending today and seeds zero values for each day; it must run before a
     * download result is handled, because the chart loop formats dailyValues entries for every
     * label and expects all of them to exist.
     */
    public void calDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
        lastDate = sdf.format(date);
        todayFullDate = sdf2.format(date);
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");// 当前日期
        String dateStr = sdf3.format(date);
        // Today's date plus "000000" gives a time string for the start of today in the sdf4
        // pattern.
        String timeStr = dateStr + "000000";
        SimpleDateFormat sdf4 = new SimpleDateFormat("yyyyMMddhhmmss");
        // 当前时间0点时的时间戳
        long endTimeStamp = 0;
        try {
            // If parsing fails, endTimeStamp stays 0 and the whole window is worked out from the
            // epoch.
            endTimeStamp = sdf4.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // middleTime is 14 days (14 × 86,400,000 ms) before today's start, and startTime is 15
        // days before that, so the window opens 29 days before today.
        endTime = endTimeStamp;
        // 14天前
        middleTime = endTimeStamp - 1209600000L;
        // 再往前15天
        startTime = middleTime - 1296000000L;
        // 第一天时间戳转换成日期
        Date date2 = new Date(startTime);
        SimpleDateFormat sdf5 = new SimpleDateFormat("MM月dd日");
        SimpleDateFormat sdf6 = new SimpleDateFormat("yyyy年MM月dd日");
        // Short and full labels of the first day; the full one is parsed again in onCreate.
        firstDate = sdf5.format(date2);
        firstDateFull = sdf6.format(date2);
        // 中间日期
        Date middleDate2 = new Date(middleTime);
        SimpleDateFormat sdf7 = new SimpleDateFormat("MM月dd日");
        middleDate = sdf7.format(middleDate2);
        // 开始标签
        dateLabels.add(firstDate);
        // Each day gets zero calorie, distance and time, so days with no records still chart as 0.
        dailyValues.put(firstDate + "calorie", 0d);
        dailyValues.put(firstDate + "distance", 0d);
        dailyValues.put(firstDate + "time", 0d);
        // 日期标签
        long stamp = startTime;
        // Adds 29 more days at 86,400,000 ms steps; with the first label that makes 30 labels, the
        // last being today's month-day.
        for (int i = 1; i < 30; i++) {
            stamp += 86400000L;
            Date date3 = new Date(stamp);
            SimpleDateFormat sdf8 = new SimpleDateFormat("MM月dd日");
            String str = sdf8.format(date3);
            dateLabels.add(str);

            dailyValues.put(str + "calorie", 0d);
            dailyValues.put(str + "distance", 0d);
            dailyValues.put(str + "time", 0d);
        }
        // Publishes the first, middle and last labels through the static bean, presumably for use
        // as chart axis text.
        DataCentebean.firstDate = firstDate;
        DataCentebean.middleDate = middleDate;
        DataCentebean.lastDate = lastDate;
    }

    /**
     * 下载数据
     */
    public boolean downloadData(Context context, SportsData bean) {
        // Stays false and is returned as such when checkNetWork reports no network; no request is
        // sent then.
        boolean isOk = false;
        if (checkNetWork()) {
            // Cleared before the request, so it becomes true only through a ret "0" response.
            isDownloadSuccess = false;
            String userId = getString("userinforUserId");
            String type = "99";
            // The query runs from the window's first day to the current time in milliseconds,
            // while the signed time value is in seconds.
            String begintime = "" + startTime;
            String endtime = "" + System.currentTimeMillis();
            long curTime = System.currentTimeMillis() / 1000;

            // The signature is the MD5 of user id, device type, begin time, end time, seconds and
            // a fixed key joined in that order, so the order of appends must match what the server
            // expects.
            StringBuffer sb = new StringBuffer();
            sb.append(userId);
            sb.append(type);
            sb.append(begintime);
            sb.append(endtime);
            sb.append(curTime);
            sb.append("SIGN_KEY_PLACEHOLDER");
            String msg = sb.toString();
            String sign = MiscUtils.md5(msg);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userinforUserId", userId);
            params.put("begintime", begintime);
            params.put("deviceType", type);
            params.put("endtime", endtime);
            params.put("time", curTime + "");
            params.put("sign", sign);
            // Posts the signed parameters; exactly one of onSuccess or onFailure fills the chart
            // lists and builds the tab switcher.
            applyHttpRequest(ConstantUrl.SEARCH_DATA, params, new HttpHelper.Callback() {

                @Override
                public void onStart(String url) {

                }

                @SuppressWarnings("deprecation")
                @Override
                public void onSuccess(String result) {
                    // This local tag replaces the field of the same name inside the callback.
                    String tag = "DataCenterActivity";
                    Log.i(tag, result);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // ret selects the branch; "0" is success, and the other known codes each
                        // fill the lists with 30 zeros.
                        String ret = jsonObject.getString("ret");
                        String msg = "";
                        if ("0".equals(ret)) {
                            msg = "下载成功:"
                                    + jsonObject.getString("msg");
                            isDownloadSuccess = true;
                            // Records are read from the array under this key and are expected in
                            // date order, since a day's sums are stored when the next record's
                            // date differs.
                            JSONArray array = jsonObject.getJSONArray("data:");
                            // The totals are reset before the sums start, so figures from an
                            // earlier visit are not carried over.
                            currentDate = "";
                            totalDistance = 0d;
                            DataCentebean.totalTime = 0d;
                            DataCentebean.totalCalories = 0d;
                            totalCaloriesSum = 0d;
                            totalMinutes = 0d;

                            Date date2 = new Date();
                            SimpleDateFormat sdf8 = new SimpleDateFormat(
                                    "MM月dd日");
                            // Today's month-day label, compared against each finished day to
                            // decide what the "today" text shows.
                            String str2 = sdf8.format(date2);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                // 数据时间
                                long data_begintime = item
                                        .getLong("data_begintime");
                                Date date = new Date(data_begintime);
                                SimpleDateFormat sdf7 = new SimpleDateFormat(
                                        "MM月dd日");
                                String str = sdf7.format(date);

                                // A change of day stores the day just finished. For example,
                                // records dated A, A, B: the two A records are summed, then B's
                                // arrival writes A's sums and restarts the totals at 0.
                                if (!TextUtils.isEmpty(currentDate)
                                        && !currentDate.equals(str)) {
                                    if (currentDate.equals(str2)) {// 当前日期
                                        todayDepleteText.setText(String
                                                .format("%.2f",
                                                        DataCentebean.totalCalories)
                                                + "");
                                    }
                                    Log.i(tag, "date is added " + currentDate
                                            + "/" + DataCentebean.totalCalories
                                            + "/" + DataCentebean.totalTime
                                            + "/" + totalDistance);
                                    // Stored time is the summed data_deviceData2 divided by 60;
                                    // for example, 1800 becomes 30.
                                    dailyValues.put(currentDate + "calorie",
                                            DataCentebean.totalCalories);
                                    dailyValues.put(currentDate + "time",
                                            DataCentebean.totalTime / 60d);
                                    dailyValues.put(currentDate + "distance",
                                            totalDistance);
                                    totalDistance = 0d;
                                    DataCentebean.totalTime = 0d;
                                    DataCentebean.totalCalories = 0d;
                                }
                                // data_deviceData1 is summed as distance, data_deviceData2 as time
                                // and data_deviceData3 as calories.
                                totalDistance = totalDistance
                                        + item.getDouble("data_deviceData1");
                                DataCentebean.totalTime = DataCentebean.totalTime
                                        + item.getDouble("data_deviceData2");
                                DataCentebean.totalCalories = DataCentebean.totalCalories
                                        + item.getDouble("data_deviceData3");
                                currentDate = str;

                                // These running sums span all days and are never reset inside the
                                // loop; they feed the cumulative headline texts.
                                totalCaloriesSum = totalCaloriesSum
                                        + item.getDouble("data_deviceData3");
                                totalMinutes = totalMinutes
                                        + item.getDouble("data_deviceData2");
                                // The last record has no later day to trigger the store, so its
                                // day is stored here, and the totals are written out.
                                if (i == array.length() - 1) {
                                    DecimalFormat df = new DecimalFormat(
                                            "#.##", new DecimalFormatSymbols(Locale.US));
                                    if (currentDate.equals(str2)) {// 当前日期
                                        // Rounds today's calories to at most two decimals with
                                        // "#.##" and US symbols, then prints it with two decimals;
                                        // for example, 12.345 becomes 12.35 and then shows as
                                        // "12.35".
                                        double todayCalories = Double.parseDouble(df.format(DataCentebean.totalCalories));
                                        todayDepleteText.setText(String.format("%.2f", todayCalories) + "");
                                        Log.i("hello", todayCalories+"");
                                    }
                                    Log.i(tag, "date is added " + currentDate
                                            + "/" + DataCentebean.totalCalories
                                            + "/" + DataCentebean.totalTime
                                            + "/" + totalDistance);
                                    dailyValues.put(currentDate + "calorie",
                                            DataCentebean.totalCalories);
                                    dailyValues.put(currentDate + "time",
                                            DataCentebean.totalTime / 60d);
                                    dailyValues.put(currentDate + "distance",
                                            totalDistance);
                                    totalDistance = 0d;
                                    DataCentebean.totalTime = 0d;
                                    DataCentebean.totalCalories = 0d;

                                    // The whole-response time sum is divided by 60 before display;
                                    // for example, 5400 shows as "90".
                                    totalMinutes = totalMinutes / 60d;
                                    totalTimeText.setText(df
                                            .format(totalMinutes) + "");
                                    totalDepleteText.setText(df
                                            .format(totalCaloriesSum) + "");
                                }

                            }

                            // "#.00" with US symbols gives a '.' decimal separator so
                            // Double.valueOf can parse the text back; for example, 0 formats as
                            // ".00" and reads back as 0.0.
                            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                            for (int i = 0; i < dateLabels.size(); i++) {
                                currentDate = dateLabels.get(i);

                                // Reads the three values in label order, so index i in each daily
                                // list matches day i of the window; days missing from the response
                                // keep the zeros calDate seeded.
                                String todayDistance = df.format(dailyValues
                                        .get(currentDate + "distance"));
                                String todayCalorie = df.format(dailyValues
                                        .get(currentDate + "calorie"));
                                String todayTime = df.format(dailyValues
                                        .get(currentDate + "time"));
                                // Appends one rounded value per day, giving 30 entries in each
                                // list.
                                DataCentebean.dailyCalories.add(Double
                                        .valueOf(todayCalorie));
                                DataCentebean.dailyDistances.add(Double
                                        .valueOf(todayDistance));
                                DataCentebean.dailyTimes.add(Double
                                        .valueOf(todayTime));

                                // The chart maximums are raised whenever a day's value is larger
                                // than the one already held in the bean.
                                if (Double.valueOf(todayDistance) > DataCentebean.maxdistance) {
                                    DataCentebean.maxdistance = Double
                                            .valueOf(todayDistance);
                                }
                                if (Double.valueOf(todayCalorie) > DataCentebean.maxcolorle) {
                                    DataCentebean.maxcolorle = Double
                                            .valueOf(todayCalorie);
                                }
                                if (Double.valueOf(todayTime) > DataCentebean.maxtime) {
                                    DataCentebean.maxtime = Double
                                            .valueOf(todayTime);
                                }
                            }

                        } else if ("1".equals(ret)) {
                            msg = "参数错误";

                            // On known error codes, each label still gets a zero in all three
                            // lists, so the chart gets 30 points each.
                            for (int i = 0; i < dateLabels.size(); i++) {
                                currentDate = dateLabels.get(i);
                                DataCentebean.dailyCalories.add(Double
                                        .valueOf(0));
                                DataCentebean.dailyDistances.add(Double
                                        .valueOf(0));
                                DataCentebean.dailyTimes.add(Double.valueOf(0));
                            }
                        } else if ("2".equals(ret)) {
                            msg = "用户不存在";

                            for (int i = 0; i < dateLabels.size(); i++) {
                                currentDate = dateLabels.get(i);
                                DataCentebean.dailyCalories.add(Double
                                        .valueOf(0));
                                DataCentebean.dailyDistances.add(Double
                                        .valueOf(0));
                                DataCentebean.dailyTimes.add(Double.valueOf(0));
                            }
                        } else if ("3".equals(ret)) {
                            msg = "请求超时";

                            for (int i = 0; i < dateLabels.size(); i++) {
                                currentDate = dateLabels.get(i);
                                DataCentebean.dailyCalories.add(Double
                                        .valueOf(0));
                                DataCentebean.dailyDistances.add(Double
                                        .valueOf(0));
                                DataCentebean.dailyTimes.add(Double.valueOf(0));
                            }
                        } else if ("4".equals(ret)) {
                            msg = "没有该时间段的数据";

                            for (int i = 0; i < dateLabels.size(); i++) {
                                currentDate = dateLabels.get(i);
                                DataCentebean.dailyCalories.add(Double
                                        .valueOf(0));
                                DataCentebean.dailyDistances.add(Double
                                        .valueOf(0));
                                DataCentebean.dailyTimes.add(Double.valueOf(0));
                            }
                        } else if ("99".equals(ret)) {
                            msg = "服务器异常";

                            for (int i = 0; i < dateLabels.size(); i++) {
                                currentDate = dateLabels.get(i);
                                DataCentebean.dailyCalories.add(Double
                                        .valueOf(0));
                                DataCentebean.dailyDistances.add(Double
                                        .valueOf(0));
                                DataCentebean.dailyTimes.add(Double.valueOf(0));
                            }
                        } else {
                            // For an unknown ret, nothing is appended and the daily lists stay
                            // empty.
                            msg = jsonObject.getString("msg") + ret;
                        }
                        // Logs the outcome message with whatever is left in the running totals.
                        Log.i(tag, msg + totalDistance + "/"
                                + DataCentebean.totalTime + "/"
                                + DataCentebean.totalCalories);
                    } catch (JSONException e) {
                        // A malformed or incomplete response, such as a missing key, ends here;
                        // the lists get one zero per label, with zeros appended after any values
                        // already added.
                        e.printStackTrace();
                        Toast.makeText(context, "下载数据失败", Toast.LENGTH_LONG).show();
                        for (int i = 0; i < dateLabels.size(); i++) {
                            DataCentebean.dailyCalories.add(Double.valueOf(0));
                            DataCentebean.dailyDistances.add(Double.valueOf(0));
                            DataCentebean.dailyTimes.add(Double.valueOf(0));
                        }
                    } finally {
                        // Runs after every branch, and after JSON errors too, so the tab switcher
                        // is built only once the daily lists have been filled.
                        interactionAdapter = new FragmentSwitcher(DataCenterActivity.this, fragments, R.id.datacenter_interaction, tabGroup);
                        interactionAdapter.setOnSwitchListener(new FragmentSwitcher.OnSwitchListener() {
                            @Override
                            public void onTabSelected(RadioGroup parent,
                                                      int orisition, int id) {
                                System.out.println("Extra---- " + id
                                        + " checked!!! ");
                            }
                        });
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onFailure(int error, String msg) {
                    // A failed request shows the server message, keeps the download flag false,
                    // and charts 30 days of zeros.
                    Toast.makeText(context, "下载数据失败:" + msg,
                            Toast.LENGTH_LONG).show();
                    Log.i("DataCenterActivity", "error:" + error + "," + "code:"
                            + "," + "msg:" + msg);
                    isDownloadSuccess = false;
                    for (int i = 0; i < dateLabels.size(); i++) {
                        currentDate = dateLabels.get(i);
                        DataCentebean.dailyCalories.add(Double.valueOf(0));
                        DataCentebean.dailyDistances.add(Double.valueOf(0));
                        DataCentebean.dailyTimes.add(Double.valueOf(0));
                    }

                    // Builds the same switcher as the success path so the tabs work even when
                    // there is no data.
                    interactionAdapter = new FragmentSwitcher(DataCenterActivity.this, fragments, R.id.datacenter_interaction, tabGroup);
                    interactionAdapter.setOnSwitchListener(new FragmentSwitcher.OnSwitchListener() {
                        @Override
                        public void onTabSelected(RadioGroup parent,
                                                  int orisition, int id) {
                            System.out.println("Extra---- " + id
                                    + " checked!!! ");
                        }
                    });
                }

            });
            // Returns the flag as it stands when applyHttpRequest returns.
            isOk = isDownloadSuccess;
        }
        return isOk;
    }





    // 监听屏幕横竖屏切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only shows a short message for landscape or portrait; the layout is not rebuilt here.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            Toast.makeText(this, "横屏模式", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            Toast.makeText(this, "竖屏模式", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 防止锁屏，总是显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Content view must be set before any findViewById in initViews.
        setContentView(R.layout.activity_new_datacenter);
        tabGroup = (RadioGroup) findViewById(R.id.tabs_rg);
        initViews();
        // initData clears the shared daily lists before calDate and the download refill them.
        initData();


        // Fragments are added before downloadData, because the switcher built in its callback
        // takes this list.
        fragments.add(new TabAFm());
        fragments.add(new CalorieFm());
        fragments.add(new TimeFm());

        // calDate must come before downloadData, which uses startTime as the query start and needs
        // the seeded dailyValues.
        calDate();

        helper = new SportDbHelper(this);

        // Passing this activity as the context lets the callbacks show their messages; the bean
        // argument is not used.
        downloadData(this, null);
        // Gives the tab group focus so the remote can move between the tabs straight away.
        tabGroup.requestFocus();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            // Stores the list of dates from the window's first day to today, parsed from the two
            // full date strings set by calDate.
            DataCentebean.LDate = DateUtils.getDatesBetween(
                    sdf.parse(firstDateFull), sdf.parse(todayFullDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each tab button is handled the same way: the focused tab takes the checked image at the
        // larger px326 by y65 size, and losing focus restores the plain image at px291 by y56.
        if (v.getId() == R.id.tab_rb_a) {
            if (hasFocus) {
                ViewBackgroundUtils.setSizedBackground(tabButtonA,
                        getApplicationContext(), R.drawable.data_item_checked,
                        R.dimen.px326, R.dimen.y65);
            } else {
                ViewBackgroundUtils.setSizedBackgroundVariant(tabButtonA,
                        getApplicationContext(), R.drawable.data_item,
                        R.dimen.px291, R.dimen.y56);
            }
        } else if (v.getId() == R.id.tab_rb_b) {
            if (hasFocus) {
                ViewBackgroundUtils.setSizedBackground(tabButtonB,
                        getApplicationContext(), R.drawable.data_item_checked,
                        R.dimen.px326, R.dimen.y65);
            } else {
                ViewBackgroundUtils.setSizedBackgroundVariant(tabButtonB,
                        getApplicationContext(), R.drawable.data_item,
                        R.dimen.px291, R.dimen.y56);
            }
        } else if (v.getId() == R.id.tab_rb_c) {
            if (hasFocus) {
                ViewBackgroundUtils.setSizedBackground(tabButtonC,
                        getApplicationContext(), R.drawable.data_item_checked,
                        R.dimen.px326, R.dimen.y65);
            } else {
                ViewBackgroundUtils.setSizedBackgroundVariant(tabButtonC,
                        getApplicationContext(), R.drawable.data_item,
                        R.dimen.px291, R.dimen.y56);
            }
        }
    }

}
