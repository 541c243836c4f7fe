/*
 * Shows the stored user profile and a 30-day summary of exercise records fetched from a server,
 * then hands per-day series to three chart tabs. onCreate binds the views and clears the shared
 * lists in DataCentebean. calDate then lays out 30 day labels, each with zero entries in
 * dailyValues, and downloadData requests records from startTime up to now. The response callback
 * groups records by day into dailyValues, updates the today and total text views, and appends one
 * value per label to DataCentebean's daily lists. Each callback path that fills those lists then
 * builds the FragmentSwitcher over the prepared fragments.
 */
package com.selvilix.activity.mainpage.tv;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCenterSubclassActivity extends FoudationFragmentActivity implements View.OnFocusChangeListener{

	public static boolean isUploadSuccess = false;
	/**
	 * Cleared when a download starts and set true only when a response has status "0"; it is
	 * static, so every instance shares it.
	 */
	public static boolean isDownloadSuccess = false;
	/**
	 * Running distance for the day being grouped, and that day's label, used while walking
	 * response records; both are static and reset at the start of each status-0 response.
	 */
	static Double totalDistance = 0d;
	static String currentDate = "";
	static List<DailySportsData> dailySportsList = new ArrayList<DailySportsData>();

	/**
	 * Created only at the end of a download callback, so the tabs exist only after the daily lists
	 * have been filled.
	 */
	FragmentSwitcher tabAdapter;
	private RadioGroup tabsRadioGroup;
	/**
	 * Filled in onCreate in tab order (TabAFm, CalorieFm, TimeFm) and passed as-is to
	 * FragmentSwitcher.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	private TextView nickNameView;
	private TextView sexView;
	private TextView birthdayView;
	private ImageView headImageView;
	private TextView totalTimeView;
	private TextView todayDepleteView;
	private TextView totalDepleteView;

	/**
	 * Sums over every downloaded record; totalTime is divided by 60 once, after the last record,
	 * before it is shown.
	 */
	private Double  totalTime     = 0d;
	private Double  totalCalories = 0d;

	//App头像资源文件
	private int[] headIconIds = { R.drawable.person_head1,
			R.drawable.person_head2, R.drawable.person_head3,
			R.drawable.person_head4, R.drawable.person_head5,
			R.drawable.person_head6, R.drawable.person_head7,
			R.drawable.person_head8
	};
	/**
	 * The 30 day labels in chronological order, ending with today; the DataCentebean daily lists
	 * are appended in this same order.
	 */
	List<String> dateLabels = new ArrayList<String>();
	private String firstDate  = "";
	private String middleDate = "";
	private String lastDate   = "";
	/**
	 * Millisecond bounds set by calDate: endTime is today's midnight, middleTime is 14 days
	 * earlier and startTime is 29 days earlier.
	 */
	protected long startTime = 0;
	protected long middleTime = 0;
	protected long endTime = 0;
	private int dataCenterTag=0;

	/**
	 * Keys are a day label plus "calorie", "distance" or "time", with Double values; calDate seeds
	 * every key with 0 so that days without records still resolve.
	 */
	Map dailyValues = new HashMap();


	/**
	 * Wires the back button and fills the profile header from stored values read through getString
	 * and getInt.
	 */
	private void initViews() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		nickNameView = (TextView) findViewById(R.id.nice_name);
		sexView = (TextView) findViewById(R.id.sex);
		birthdayView = (TextView) findViewById(R.id.birthday);
		headImageView = (ImageView) findViewById(R.id.personal_imageView);
		// Without a stored user id, the three profile fields are left untouched. With one, each
		// field shows "未知" unless its value is non-empty and loginMark is 1.
		if (!TextUtils.isEmpty(getString("userinforUserId"))){
			if (!TextUtils.isEmpty(getString("nickname")) && getInt("loginMark")==1){
				nickNameView.setText(getString("nickname"));
			}else{
				nickNameView.setText("未知");
			}

			if (!TextUtils.isEmpty(getString("sex")) && getInt("loginMark")==1){
				// A sex value other than "0" or "1" leaves the view's text unchanged.
				if(getString("sex").equals("0")){
					sexView.setText("女");
				}else if(getString("sex").equals("1")){
					sexView.setText("男");
				}
			}else{
				sexView.setText("未知");
			}

			if (!TextUtils.isEmpty(getString("birth")) && getInt("loginMark")==1){
				birthdayView.setText(getString("birth"));
			}else{
				birthdayView.setText("未知");
			}
		}

		if (!TextUtils.isEmpty(getString("headimagesURL")) && (getString("headimagesURL").contains("http://") || getString("headimagesURL").contains("https://")) && getInt("loginMark")==1) {
			new BitmapUtils(this).display(headImageView, getString("headimagesURL"));
		}else{
			headImageView.setImageResource(headIconIds[0]);
		}

		totalTimeView = (TextView) findViewById(R.id.datacenter_totalTime);
		todayDepleteView = (TextView) findViewById(R.id.datacenter_todaydeplete);
		totalDepleteView = (TextView) findViewById(R.id.datacenter_totaldeplete);
	}

	private void initData() {

		// The chart value lists are always cleared; the 30 day numbers are rebuilt only when a user
		// id is stored, otherwise whatever dailyLabels already holds is kept.
		//清空数据
		DataCentebean.dailyCalories.clear();
		DataCentebean.dailyDistances.clear();
		DataCentebean.dailyTimes.clear();
		dateLabels.clear();
		// dateLabels is cleared unconditionally, which calDate relies on, because calDate only
		// appends.
		if(!TextUtils.isEmpty(this.getString("userinforUserId"))){
			DataCentebean.dailyLabels.clear();

			//拟定日期标识
			for(int i = 1;i < 31;i++){
				DataCentebean.dailyLabels.add((double) i);
			}
		}
		// The three counters show 0 until the download callback overwrites them, and they stay 0
		// when no records arrive.
		totalTimeView.setText("0");
		todayDepleteView.setText("0");
		totalDepleteView.setText("0");

	}
	/**
	 * Builds the 30 day labels and time bounds. If today is day D, middleDate is D−14 and
	 * firstDate is D−29, so the labels run from D−29 through D. It must run after initData and
	 * only once per clear; a second call would append another 30 labels.
	 */
	public void calDate(){
		String timestring = "";
		SimpleDateFormat timeFormat;
		SimpleDateFormat timeFormatToday = new SimpleDateFormat("MM月dd日");
		Date date = new Date();
		this.lastDate = timeFormatToday.format(date);

		// Today's midnight is found by formatting today as yyyyMMdd, appending six zeros and
		// parsing the result back. If parsing throws, todayStart stays 0 and every derived bound
		// falls near the epoch.
		timeFormat = new SimpleDateFormat("yyyyMMdd");
		timestring = timeFormat.format(date);
		timestring = timestring + "000000";
		date = new Date();
		timeFormat = new SimpleDateFormat("yyyyMMddhhmmss");
		long todayStart = 0;
		try {
			date = timeFormat.parse(timestring);
			todayStart = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		this.endTime = todayStart;
		//中间日期为今天零点前14天，起始日期再往前15天
		this.middleTime = this.endTime - 14*24*60*60*1000;
		this.startTime = this.middleTime - 15*24*60*60*1000;
		//起始日期
		date = new Date(this.startTime);
		this.firstDate = timeFormatToday.format(date);
		//中间日期
		date = new Date(this.middleTime);
		this.middleDate = timeFormatToday.format(date);

		// The first label plus 29 more at 86,400,000 ms steps gives 30 labels, each seeded with 0
		// for all three metrics.
		this.dateLabels.add(this.firstDate);
		this.dailyValues.put(this.firstDate+"calorie",0d);
		this.dailyValues.put(this.firstDate+"distance",0d);
		this.dailyValues.put(this.firstDate+"time",0d);
		long nextDateMilTime = this.startTime + 24*60*60*1000;
		for(int count = 1;count < 30;count++){
			date = new Date(nextDateMilTime);
			String newDate = timeFormatToday.format(date);
			this.dateLabels.add(newDate);
			this.dailyValues.put(newDate+"calorie",0d);
			this.dailyValues.put(newDate+"distance",0d);
			this.dailyValues.put(newDate+"time",0d);
			nextDateMilTime = nextDateMilTime + 24*60*60*1000;
		}
		// Publishes the first, middle and last labels through DataCentebean's static fields.
		DataCentebean.firstDate = this.firstDate;
		DataCentebean.middleDate = this.middleDate;
		DataCentebean.lastDate = this.lastDate;
	}


	/**
	 * Returns false at once when there is no network. Otherwise it sends the request and returns
	 * isDownloadSuccess as it stands when applyHttpRequest returns. That value stays false unless
	 * the callback has already run with status "0". Results reach the UI through the callback, not
	 * through the return value.
	 */
	public boolean downloadData(final Context context, SportsData sportData,String deviceType){
		if (!checkNetWork()) {
			return false;
		}else{
			isDownloadSuccess = false;
            String userId = this.getString("userinforUserId");

			// The request covers startTime up to the current moment, not up to endTime, so today's
			// records are included.
			String begintime = "" + this.startTime;
			String endtime = "" + System.currentTimeMillis();
			long timeStamp = System.currentTimeMillis()/1000;
			// The signature is an MD5 over userId, deviceType, begintime, endtime, the timestamp
			// in seconds and a constant string, concatenated in that order; the server must build
			// it in the same order.
			String sign_md5 = MiscUtils.md5(userId + deviceType + begintime + endtime  + timeStamp + "SIGN_SECRET_PLACEHOLDER");

			Map<String, String> params = new HashMap<String, String>();
			params.put("userinforUserId", userId);
			params.put("begintime", begintime);
			params.put("deviceType", deviceType);
			params.put("endtime",endtime);
			params.put("time", "" + timeStamp);
			params.put("sign",sign_md5);

			applyHttpRequest(ConstantUrl.SEARCH_DATA,params,new HttpHelper.Callback() {

				@Override //成功
				public void onSuccess(String t) {
					Log.i("DataCenterActivity", t);

					try {
						String msg = "";
						JSONObject jsonObject = new JSONObject(t);
						String status = jsonObject.getString("ret");
						if ("0".equals(status)) {
                            msg = "下载成功:"+jsonObject.getString("msg");
							isDownloadSuccess = true;
							// A missing key or a malformed record throws JSONException, which is
							// handled by the zero-filling catch below.
							JSONArray datas = jsonObject.getJSONArray("data:");
							// The running sums are reset here so that values left from an earlier
							// response do not leak into this one.
							currentDate = "";
							totalDistance = 0d;
							DataCentebean.totalTime = 0d;
							DataCentebean.totalCalories = 0d;
							totalCalories = 0d;
							totalTime = 0d;

							Date date = new Date();
							SimpleDateFormat timeFormatToday = new SimpleDateFormat("MM月dd日");
							// Today's label decides which day's flushed calories go to
							// todayDepleteView.
							String currentDayString = timeFormatToday.format(date);

							for (int i = 0; i < datas.length(); i++) {
								JSONObject data = datas.getJSONObject(i);
								long timeInMil = data.getLong("data_begintime");

								date = new Date(timeInMil);
								timeFormatToday = new SimpleDateFormat("MM月dd日");
								String timestring = timeFormatToday.format(date);
								Log.i("DataCenterActivity", "timestring:" + timestring);

								if(!TextUtils.isEmpty(currentDate)){

									if (!currentDate.equals(timestring)) {
										//更新消耗
										if(currentDate.equals(currentDayString)){
											// This mid-stream flush shows today's calories
											// unformatted; the last-record branch below formats
											// them with #.##.
											todayDepleteView.setText(DataCentebean.totalCalories + "");
										}

										Log.i("DataCenterActivity", "date is added " + currentDate+ "/"+ DataCentebean.totalCalories+ "/"+ DataCentebean.totalTime+ "/"+ totalDistance);
										dailyValues.put(currentDate+"calorie",DataCentebean.totalCalories);
										// Per-day time is stored as the day's summed
										// data_deviceData2 divided by 60.
										dailyValues.put(currentDate+"time",DataCentebean.totalTime/60);
										dailyValues.put(currentDate+"distance",totalDistance);

										totalDistance = 0d;
										DataCentebean.totalTime = 0d;
										DataCentebean.totalCalories = 0d;
									}

								}

								totalDistance += data.getDouble("data_deviceData1");
								DataCentebean.totalTime += data.getDouble("data_deviceData2");
								DataCentebean.totalCalories += data.getDouble("data_deviceData3");
								// currentDate is updated only after the flush check, so the check
								// compares the previous record's day with this one.
								currentDate = timestring;
                                totalCalories += data.getDouble("data_deviceData3");
                                totalTime += data.getDouble("data_deviceData2");

								//完成消耗总和时间总和
                                if(i == datas.length()-1){

                                    DecimalFormat df = new DecimalFormat("#.##");
                                    if(currentDate.equals(currentDayString)){
                                        String today = df.format(DataCentebean.totalCalories);
                                        todayDepleteView.setText(""+today);
                                    }

                                    Log.i("DataCenterActivity", "date is added " + currentDate+ "/"+ DataCentebean.totalCalories+ "/"+ DataCentebean.totalTime+ "/"+ totalDistance);
                                    dailyValues.put(currentDate+"calorie",DataCentebean.totalCalories);
                                    dailyValues.put(currentDate+"time",DataCentebean.totalTime/60);
                                    dailyValues.put(currentDate+"distance",totalDistance);

                                    totalDistance = 0d;
                                    DataCentebean.totalTime = 0d;
                                    DataCentebean.totalCalories = 0d;

                                    //更新历史数据，每一个需要的数据
                                    totalTime = (totalTime / 60);
                                    totalTimeView.setText(df.format(totalTime)+"");
                                    totalDepleteView.setText(df.format(totalCalories)+"");
                                }

							}

							// Appends exactly one value per label, in label order. Days without
							// records get the 0 seeded by calDate, and records whose label is not
							// among the 30 are never copied.
							for(int j = 0; j < dateLabels.size(); j++){

								currentDate = dateLabels.get(j);
								DataCentebean.dailyCalories.add((Double)dailyValues.get(currentDate + "calorie"));
								DataCentebean.dailyDistances.add((Double)dailyValues.get(currentDate + "distance"));
								DataCentebean.dailyTimes.add((Double)dailyValues.get(currentDate + "time"));

								Log.i("DataCenterActivity", "date is " + currentDate+ "/"+ (Double)dailyValues.get(currentDate + "calorie")+ "/"+ (Double)dailyValues.get(currentDate + "distance")+ "/"+ (Double)dailyValues.get(currentDate + "time"));
							}

						} else if ("1".equals(status)) {
                            msg = "参数错误";
                            for(int i = 0; i < dateLabels.size(); i++){
                                currentDate = dateLabels.get(i);
                                DataCentebean.dailyCalories.add(0d);
                                DataCentebean.dailyDistances.add(0d);
                                DataCentebean.dailyTimes.add(0d);
                            }
						} else if ("2".equals(status)) {
                            msg = "用户不存在";
                            for(int i = 0; i < dateLabels.size(); i++){
                                currentDate = dateLabels.get(i);
                                DataCentebean.dailyCalories.add(0d);
                                DataCentebean.dailyDistances.add(0d);
                                DataCentebean.dailyTimes.add(0d);
                            }
						} else if ("3".equals(status)) {
                            msg = "请求超时";
                            for(int i = 0; i < dateLabels.size(); i++){
                                currentDate = dateLabels.get(i);
                                DataCentebean.dailyCalories.add(0d);
                                DataCentebean.dailyDistances.add(0d);
                                DataCentebean.dailyTimes.add(0d);
                            }
						} else if ("4".equals(status)) {
                            msg = "没有该时间段的数据";
                            for(int i = 0; i < dateLabels.size(); i++){
                                currentDate = dateLabels.get(i);
                                DataCentebean.dailyCalories.add(0d);
                                DataCentebean.dailyDistances.add(0d);
                                DataCentebean.dailyTimes.add(0d);
                            }
						} else if ("99".equals(status)) {
                            msg = "服务器异常";
                            for(int i = 0; i < dateLabels.size(); i++){
                                currentDate = dateLabels.get(i);
                                DataCentebean.dailyCalories.add(0d);
                                DataCentebean.dailyDistances.add(0d);
                                DataCentebean.dailyTimes.add(0d);
                            }
						} else {
							msg = jsonObject.getString("msg") + status;
						}

						Log.i("DataCenterActivity", msg + totalDistance + "/" + DataCentebean.totalTime+ "/" + DataCentebean.totalCalories);

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "下载数据失败", Toast.LENGTH_LONG).show();
						for (int j = 0; j < dateLabels.size(); j++) {
							currentDate = dateLabels.get(j);
							DataCentebean.dailyCalories.add(0d);
							DataCentebean.dailyDistances.add(0d);
							DataCentebean.dailyTimes.add(0d);
						}

					}finally {

						tabAdapter = new FragmentSwitcher(DataCenterSubclassActivity.this, fragments,
								R.id.datacenter_interaction, tabsRadioGroup);
						tabAdapter.setOnSwitchListener(new FragmentSwitcher.OnSwitchListener() {
							@Override
							public void onTabSelected(RadioGroup group, int checkedRadioButtonIndex,
													  int newCheckIndex) {
								System.out.println("Extra---- " + newCheckIndex + " checked!!! ");
							}
						});
					}
				}

				@Override //失败
				public void onFailure(int errorNo, String strMsg) {

                    Toast.makeText(context, "下载数据失败:" + strMsg, Toast.LENGTH_LONG).show();
					Log.i("DataCenterActivity", "error:" + errorNo+",code:" +",msg:" +strMsg);
					isDownloadSuccess = false;
					for (int j = 0; j < dateLabels.size(); j++) {
						currentDate = dateLabels.get(j);
						DataCentebean.dailyCalories.add(0d);
						DataCentebean.dailyDistances.add(0d);
						DataCentebean.dailyTimes.add(0d);
					}

					tabAdapter = new FragmentSwitcher(DataCenterSubclassActivity.this, fragments,
							R.id.datacenter_interaction, tabsRadioGroup);
					tabAdapter.setOnSwitchListener(new FragmentSwitcher.OnSwitchListener() {
						@Override
						public void onTabSelected(RadioGroup group, int checkedRadioButtonIndex,
												  int newCheckIndex) {
							System.out.println("Extra---- " + newCheckIndex + " checked!!! ");
						}
					});
				}

				@Override //开始
				public void onStart(String content) {

				}

				@Override //加载中
				public void onLoading(long count, long current,boolean isUploading) {

				}
			});

		}

		return isDownloadSuccess;
	}

	/**
	 * Shows a short toast for landscape or portrait; any other orientation value shows nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//横竖屏切换提示
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(this, "横屏模式", Toast.LENGTH_SHORT).show();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Toast.makeText(this, "竖屏模式", Toast.LENGTH_SHORT).show();
		}
	}

	 private String className = getClass().getName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_datacenter_old);
		dataCenterTag = this.getIntent().getExtras().getInt("datacentertag");

		initViews();
		initData();

		fragments.add(new TabAFm());
		fragments.add(new CalorieFm());
		fragments.add(new TimeFm());
		tabsRadioGroup = (RadioGroup) findViewById(R.id.tabs_rg);

		this.calDate();
		this.downloadData(this,null,"2");
	}





	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// A focused view loses its background, and an unfocused one gets the fixed color #2CC6E4.
		if(hasFocus){
			view.setBackground(null);
		}else{
			view.setBackgroundColor(Color.parseColor("#2CC6E4"));
		}
	}
}
