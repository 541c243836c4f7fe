/*
 * Shows the signed-in user's profile and a 30-day summary of sports records. The profile comes
 * from static fields on SpinningActivity, and the records come from a signed POST request.
 * onCreate fills the profile views and resets the lists, then creates three tab fragments. calDate
 * then builds the 30 day labels and the `startTime` bound. downloadData sends the request, and its
 * callback groups the returned records by day into `map`, sets the today and total labels, fills
 * the static per-day lists in label order and builds the FragmentTabAdapter. The static per-day
 * lists and accumulators are shared across instances.
 */
package com.selvilix.page;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilix.activity.adapter.entity.DailySportsData;
import com.selvilix.activity.adapter.entity.SportsData;
import com.selvilix.ledongym.R;
import com.selvilix.ledongym.activity.SpinningActivity;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.HttpHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCenterActivity extends FragmentActivity implements View.OnFocusChangeListener {

	private TextView birthdayTx;

	private TextView datacenter_buttoncruise;
	FragmentTabAdapter tabAdapter;
	private TextView datacenter_buttonteach;
	private TextView datacenter_buttonbicycle;
	private TextView datacenter_interaction;
	private TextView nickNameTx;

	private TextView sexTx;
	private TextView datacenter_todayCalTx;
	private TextView datacenter_totalCalTx;
	private TextView datacenter_totalTimeTx;
	private LinearLayout datacenter_tabhost;
	private ImageView datacenter_headIv;
	/**
	 * Log tag used by calDate; downloadData logs under a fixed tag instead.
	 */
	private String tag = getClass().getName();
    public static boolean isUploadSuccess = false;
    /**
     * Cleared when a download starts; set true only when the response has ret "0".
     */
    public static boolean isDownloadSuccess = false;
    
	private RadioGroup rgs;
	public  List<Fragment> fragments = new ArrayList<Fragment>();
  
	public String hello = "hello ";
	/**
	 * Eight built-in head images; when the stored head value is not a URL it is used as an index
	 * into this array, so it must parse to 0 through 7.
	 */
	private int [] mThumbIds=new int[]{R.drawable.person_head1,
			R.drawable.person_head2,R.drawable.person_head3,R.drawable.person_head4,R.drawable.person_head5,
			R.drawable.person_head6,R.drawable.person_head7,R.drawable.person_head8};
	
	private Double todayCalories = 0.00;
	/**
	 * Summed from each record in its raw unit, then divided by 60 once at the last record before
	 * display.
	 */
	private Double allTime = 0.00;
	private Double allCalories = 0.00;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datacenter);
		
		initView();
		initData();
	
		// Fragment order is the tab order handed to FragmentTabAdapter; the adapter is only
		// created inside the download callbacks, so without network no adapter is built.
		fragments.add(new TabAFm());
		fragments.add(new TabBFm());
		fragments.add(new TabCFm());
     	rgs = (RadioGroup) findViewById(R.id.tabs_rg);
    	// Must run after initData, which clears dateLabels, and before downloadData, which sends
    	// `startTime` as begintime and fills lists one entry per label.
    	calDate();
    	downloadData(this,null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    	 super.onConfigurationChanged(newConfig);  
		// Only landscape and portrait show a toast; any other orientation value shows nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(this, "横屏模式", Toast.LENGTH_SHORT).show();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Toast.makeText(this, "竖屏模式", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initView(){
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		nickNameTx = (TextView) findViewById(R.id.nice_name);
		sexTx = (TextView) findViewById(R.id.sex);
		birthdayTx = (TextView) findViewById(R.id.birthday);
		
		// For userId "0" the profile views keep their layout text and are not filled.
		if (!SpinningActivity.userId.equals("0")){
			if  (TextUtils.isEmpty(SpinningActivity.userNickName)){
				SpinningActivity.userNickName ="未知";
			}
			if (TextUtils.isEmpty(SpinningActivity.userSex)){
				SpinningActivity.userSex = "未知";
			}
			if  (TextUtils.isEmpty(SpinningActivity.userbirth)){
				SpinningActivity.userbirth = "1970/00/00";
			}			
			nickNameTx.setText(SpinningActivity.userNickName);
			// Only "0" shows the female label; any other value, including the placeholder set
			// above, shows the male label.
			if (SpinningActivity.userSex.equals("0")){
				sexTx.setText("女");
			}else{
				sexTx.setText("男");
			}
			birthdayTx.setText(SpinningActivity.userbirth);
		}
		
		datacenter_headIv = (ImageView) findViewById(R.id.personal_imageView);
		datacenter_totalTimeTx = (TextView)findViewById(R.id.datacenter_totalTime);
		datacenter_todayCalTx = (TextView) findViewById(R.id.datacenter_todaydeplete);
		datacenter_totalCalTx = (TextView) findViewById(R.id.datacenter_totaldeplete);
	}
	

	
	private void initData() {	
		// Clears the static lists, which otherwise keep entries appended by an earlier instance.
		dailyCalories.clear(); dailyDistances.clear(); dailyTimes.clear();
		if (!SpinningActivity.userId.equals("0")){	
			// a URL is loaded remotely, otherwise the value is an index into the built-in heads
			if(SpinningActivity.userheadimagesURL.contains ("http://") || SpinningActivity.userheadimagesURL.contains("https://")){
				BitmapUtils bitmapUtils = new BitmapUtils(this);
	    		bitmapUtils.display((ImageView) findViewById(R.id.personal_imageView), SpinningActivity.userheadimagesURL);		
			}
			else{
				// A non-numeric value throws NumberFormatException, and an index outside 0 to 7
				// throws ArrayIndexOutOfBoundsException.
				datacenter_headIv.setImageResource(mThumbIds[Integer.valueOf(SpinningActivity.userheadimagesURL)]);				
			}
			
			
			dailyCalories.clear(); dailyDistances.clear(); dailyTimes.clear(); dailyLabels.clear(); dateLabels.clear();
			// Fills dailyLabels with 1.0 through 30.0, one per day label built by calDate.
			for(int i =1; i<31 ; i++){
				dailyLabels.add((double) i);
			}
		}
		// Placeholders until a successful response overwrites them; an empty record array leaves
		// them at "0".
		datacenter_totalTimeTx.setText("0");
		datacenter_todayCalTx.setText("0");
		datacenter_totalCalTx.setText("0");	
		}	

	/**
	 * Clears the background on focus and paints the fixed colour when focus is lost.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			v.setBackground(null);
		} else {
			v.setBackgroundColor(Color.parseColor("#2CC6E4"));
		}
	}
	/**
	 * Static scratch value holding the day currently being accumulated while records are walked.
	 */
	static String tempDate = "";
	
	static Double totalDistance = 0.00;
	private void toast(String s){
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}
	public boolean downloadData(final Context context,SportsData sportsData) {
		// Without network it returns false and sends nothing, so no callback runs and the lists
		// stay empty.
		if (!HttpHelper.isNetworkAvailable(context)){
			return false;
		}
		
		isDownloadSuccess = false;
			HttpUtils httpUtils = new HttpUtils();
			String uUerid = SpinningActivity.userId;
			// The request window runs from the midnight 29 days back that calDate computed until
			// the current time in milliseconds; `time` is in seconds.
			String beginDate = startTime+"";
			String devicetype = "2";
			String endDate = System.currentTimeMillis()+"";
			RequestParams params = new RequestParams();
			params.addBodyParameter("userinforUserId", uUerid);
			params.addBodyParameter("begintime", beginDate);
			params.addBodyParameter("deviceType", devicetype);
			params.addBodyParameter("endtime", endDate);
			long time =System.currentTimeMillis() / 1000;
			params.addBodyParameter("time", time+"");
			// request signature: MD5 of the parameters followed by the shared secret
			String temp = uUerid+devicetype+beginDate+endDate+time+"SIGN_SECRET_PLACEHOLDER";			
			Log.i("DataCenterActivity", "Download info is:"+uUerid+devicetype+beginDate+endDate+time);
			// The signed string joins the same values sent as body parameters in a fixed order, so
			// any change to a parameter needs the same change here.
			String sign = MiscUtils.md5(temp);
			params.addBodyParameter("sign", sign);		
			// send returns at once; everything below runs later in the callbacks.
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://data.example/finddata", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(context,
									"下载数据失败:" + msg,
									Toast.LENGTH_LONG).show();
							Log.i("DataCenterActivity", "error:" + error
									+ ",code:" + error.getExceptionCode()+ ",msg:"+msg);
							isDownloadSuccess = false;
							// Adds one zero per date label so the three lists stay index-aligned
							// with dateLabels.
							for(int j = 0 ; j < dateLabels.size() ; j++){
								tempDate = dateLabels.get(j);
								dailyCalories.add( 0.00);
								dailyDistances.add( 0.00);
				    			dailyTimes.add( 0.00);
							}
							// Binds the fragments to the container view and radio group; the extra
							// listener only prints the chosen index.
							tabAdapter = new FragmentTabAdapter(DataCenterActivity.this, fragments, R.id.datacenter_interaction, rgs);
							   tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener(){
						     @Override
						    public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) 
						     {
						     System.out.println("Extra---- " + index+ " checked!!! ");            	
						       }
						    });
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("DataCenterActivity", responseInfo.result);// 返回的数据
							try {
								String temp = "";
								JSONObject object = new JSONObject(
										responseInfo.result);
								String ret = object.getString("ret");
								// ret "0" is parsed; "1" to "4" and "99" each set a message and
								// zero-fill the lists; any other code only builds a message and
								// adds nothing to the lists.
								if ("0".equals(ret))
								{									
									temp="下载成功:" + object.getString("msg");
									isDownloadSuccess = true;
									// Records are grouped by flushing when the day string changes,
									// so they must arrive ordered by begin time; a day that
									// appears again later overwrites its earlier totals in `map`.
									JSONArray array = object
											.getJSONArray("data:");
									// The accumulators are static, so they are reset here to drop
									// totals left from an earlier response.
									tempDate = "";
									totalDistance = 0.00;
				        			totalTime = 0.00;
				        			totalCalories = 0.00;
				        			allCalories = 0.00;
				        			allTime = 0.00;
									Date todatDate = new Date();
									// Same pattern as the date labels, so today's key matches the
									// key calDate built.
									SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日");
									String todatTimestring = format1.format(todatDate);	
									for(int i = 0 ; i < array.length() ; i++) {
					        			JSONObject object2 = array.getJSONObject(i);
					        			long dateLong = object2.getLong("data_begintime");
					        			Date date = new Date(dateLong);
					        			SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
					        			String timestring = format.format(date);					        			
					        			// Flushes the previous day when the day changes, e.g.
					        			// records 03月01日 cal 10, 03月01日 cal 20, 03月02日 cal 5: the
					        			// third record stores 03月01日calorie = 30, then restarts
					        			// the total at 5.
					        			if(!TextUtils.isEmpty(tempDate) && !tempDate.equals(timestring))
					        			{
					        				if( tempDate.equals(todatTimestring))
					        				{
				        						// Today's calories are shown unformatted on this
				        						// path and with two decimals on the last-record
				        						// path.
				        						datacenter_todayCalTx.setText(totalCalories+"");
					        				}					        				
					        				Log.i("DataCenterActivity", "date is added " + tempDate + "/" + totalCalories 
						        					+ "/"+ totalTime+ "/" + totalDistance);
					        				map.put(tempDate+"calorie", totalCalories);
					        				// Time is divided by 60 before storing, so a day total
					        				// of 1800 is stored as 30.0.
					        				map.put(tempDate+"time", totalTime/60);
					        				map.put(tempDate+"distance", totalDistance);
					        				totalDistance = 0.00; 
					        				totalTime = 0.00; 
					        				totalCalories = 0.00; 
					        			}	
					        			totalDistance += object2.getDouble("data_deviceData1");
					        			totalTime += object2.getDouble("data_deviceData2");
					        			totalCalories += object2.getDouble("data_deviceData3");
					        			tempDate = timestring;					        			
					        			allCalories += object2.getDouble("data_deviceData3");
					        			allTime += object2.getDouble("data_deviceData2");					        			
					        			// The last record has no following day to trigger a flush,
					        			// so its day is stored here and the overall labels are
					        			// set.
					        			if(i == array.length()-1)
					        			{
					        				// "#.00" gives two decimals with no forced leading
					        				// zero: 12.5 becomes "12.50" and 0.5 becomes ".50".
					        				DecimalFormat df = new DecimalFormat("#.00");					        				
					        				if(tempDate.equals(todatTimestring))
					        				{
					        					String nowCaloriesString =  df.format(totalCalories);
					        					datacenter_todayCalTx.setText(nowCaloriesString+"");
					        				}
					        				Log.i("DataCenterActivity", "date is added " + tempDate + "/" + totalCalories 
					        					+ "/"+ totalTime+ "/" + totalDistance);
					        				map.put(tempDate+"calorie", totalCalories);
					        				map.put(tempDate+"time", totalTime/60);
					        				map.put(tempDate+"distance", totalDistance);
					        				totalDistance = 0.00; 
					        				totalTime = 0.00; 
					        				totalCalories = 0.00; 
					        				// Divided by 60 like the per-day time, so the total
					        				// and the daily values share one unit.
					        				allTime = allTime/60 ;
					        				datacenter_totalTimeTx.setText(df.format(allTime)+"");
					        				datacenter_totalCalTx.setText(df.format(allCalories)+"");
					        			}
					        		}		
									// Builds the lists in label order; days without records read
									// the zeros calDate preset, and a record day outside the 30
									// labels stays in `map` unread.
									for(int i = 0 ; i < dateLabels.size() ; i++)
									{
										tempDate = dateLabels.get(i);
										// The raw map returns Object, hence the casts; every label
										// key was preset by calDate, so no value here is null.
										dailyCalories.add((Double) map.get(tempDate+"calorie"));
										dailyDistances.add((Double) map.get(tempDate+"distance"));
					        			dailyTimes.add((Double) map.get(tempDate+"time"));
										Log.i("DataCenterActivity", "date is " + tempDate + "/" + 
												map.get(tempDate+"calorie") 
												+"/"+map.get(tempDate+"distance") +"/"+map.get(tempDate+"time"));
									}
								} else if ("1".equals(ret)) {
									temp ="参数错误";
									for(int j = 0 ; j < dateLabels.size() ; j++){
										tempDate = dateLabels.get(j);
										dailyCalories.add( 0.00);
										dailyDistances.add( 0.00);
						    			dailyTimes.add( 0.00);
									}
								} else if ("2".equals(ret)) {
									temp = "用户不存在";
									for(int j = 0 ; j < dateLabels.size() ; j++){
										tempDate = dateLabels.get(j);
										dailyCalories.add( 0.00);
										dailyDistances.add( 0.00);
						    			dailyTimes.add( 0.00);
									}
								} else if ("3".equals(ret)) {
									temp = "请求超时";	
									for(int j = 0 ; j < dateLabels.size() ; j++){
										tempDate = dateLabels.get(j);
										dailyCalories.add( 0.00);
										dailyDistances.add( 0.00);
						    			dailyTimes.add( 0.00);
									}
								} else if ("4".equals(ret)) {
									temp = "没有该时间段的数据";
									for(int j = 0 ; j < dateLabels.size() ; j++){
										tempDate = dateLabels.get(j);
										dailyCalories.add( 0.00);
										dailyDistances.add( 0.00);
						    			dailyTimes.add( 0.00);
									}
								} else if ("99".equals(ret)) {
									temp ="服务器异常";	
									for(int j = 0 ; j < dateLabels.size() ; j++){
										tempDate = dateLabels.get(j);
										dailyCalories.add( 0.00);
										dailyDistances.add( 0.00);
						    			dailyTimes.add( 0.00);
									}
								} else {
									temp = object.getString("msg")+ret;
								}
								Log.i("DataCenterActivity", temp + totalDistance
										+ "/"+ totalTime+ "/" +  totalCalories);								
								
							}
							catch (JSONException e) {
								e.printStackTrace();
								isDownloadSuccess = false;
								// The lists are cleared before zero-filling so a partial fill
								// before the exception does not leave them longer than dateLabels.
								dailyCalories.clear(); dailyDistances.clear(); dailyTimes.clear();
								for(int j = 0 ; j < dateLabels.size() ; j++){
									dailyCalories.add( 0.00);
									dailyDistances.add( 0.00);
									dailyTimes.add( 0.00);
								}
								toast("下载数据失败:" + e.getMessage());
							}finally{
								// Runs after every success-callback path, including a JSON error,
								// so the tabs are built once the per-day lists are filled.
								tabAdapter = new FragmentTabAdapter(DataCenterActivity.this, fragments, R.id.datacenter_interaction, rgs);
								   tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener(){
							     @Override
							    public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) 
							     {
							     System.out.println("Extra---- " + index+ " checked!!! ");            	
							       }
							    });
							}
						}
					});

			return isDownloadSuccess;

	}
	
	static Double totalTime = 0.00;
	static Double totalCalories = 0.00;
	/**
	 * Keys are a day label followed by "calorie", "distance" or "time"; values are Doubles.
	 */
	Map map = new HashMap();
	/**
	 * Thirty "MM月dd日" labels from 29 days back through today, in ascending order.
	 */
	List<String> dateLabels = new ArrayList<String>();
	protected String firstDate = "";
	protected String middleDate = "";
	protected String lastDate = "";
	static List<DailySportsData> dailySportsDatas = new ArrayList<DailySportsData>();	
	static List<Double> dailyDistances = new ArrayList<Double>(), dailyCalories = new ArrayList<Double>(), 
			dailyTimes = new ArrayList<Double>(), dailyLabels = new ArrayList<Double>();
	 /**
	  * Midnight values in milliseconds set by calDate.
	  */
	 protected long startTime = 0; 
	 protected long middleTime =0;
	 protected long nowTime = 0; 
	/**
	 * Sets lastDate to today, computes the midnight bounds, and appends 30 day labels with zero
	 * entries in `map` for each.
	 */
	public void calDate() {
		// 使用SimpleDateFormat将时间戳转换为指定时间格式
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		lastDate = sdf.format(dt);
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");		
		// Today's date with a zero time part, parsed back to get today's midnight in milliseconds;
		// a parse failure leaves it 0.
		String dateString = sdf1.format(dt) + "000000";
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddhhmmss");
        long nowTimeString = 0;
		try {
			nowTimeString = sdf2.parse(dateString).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
       
        // today at midnight, 14 days back, then 15 more days back to the first of the 30 labelled days
        nowTime = nowTimeString;
        // 1209600000 ms is 14 days and 1296000000 ms is 15, so startTime is 29 days before today's
        // midnight; e.g. today 03月31日 gives firstDate 03月02日 and middleDate 03月17日.
        middleTime = nowTimeString - 1209600000;
        startTime = middleTime-1296000000;
        
        Date date = new Date(startTime);
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
		firstDate = format.format(date);
		Date date1 = new Date(middleTime);
		SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日");
		middleDate = format1.format(date1);            
        dateLabels.add(firstDate);
        // Each day is preset to zero so days without records read 0.0 rather than null.
        map.put(firstDate+"calorie", 0.00); map.put(firstDate+"distance", 0.00); map.put(firstDate+"time", 0.00);
        Long tempTimeLong = startTime+86400000;
        Date tempDate = null ;
        String tempDateStr = "";
        // Adds one day of 86400000 ms per step for 29 more labels, so the last label is today.
        for(int i = 1; i < 30; i++){
          tempDate = new Date(tempTimeLong);
  		  SimpleDateFormat format2 = new SimpleDateFormat("MM月dd日");
          tempDateStr = format2.format(tempDate);
          
          dateLabels.add(tempDateStr);
          map.put(tempDateStr+"calorie", 0.00); map.put(tempDateStr+"distance", 0.00); map.put(tempDateStr+"time", 0.00);
          tempTimeLong+=86400000;          
        }
        // After one call `map` holds 90 entries, three keys for each of the 30 days.
        Log.i(tag,  "size() is "  + map.size());  
       
        // Logs every key and value for inspection; nothing in the map changes.
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) 
        {
        	Map.Entry entry = (Map.Entry) iter.next();        	
        	Object key = entry.getKey();
        	Object val = entry.getValue();
        	Log.i(tag,  "key is:"  + key +" value is: "   + val);        	
        }
	}

}
