/*
 * Requests the ranking board for flag 1 when its view is created and lists it, with the signed-in
 * user's own row on top. onCreateView binds the header views, then requestRank builds signed
 * parameters and sends them through DisplayUtil. When ret is "0", showRankData parses the body
 * into a WeekBean, fills the header, and initRecyclerView attaches a new WeekFragmentAdapter over
 * the rank list. Return codes 1, 3 and 99, and transport failures, show a toast instead.
 */
package com.selvilix.activity.fragment.tv;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selvilix.activity.adapter.WeekFragmentAdapter;
import com.selvilix.activity.adapter.entity.WeekBean;
import com.selvilix.activity.mainpage.tv.RankingListActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.BitmapUtils;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.DateTimeUtils;
import com.selvilix.utils.DisplayUtil;
import com.selvilix.utils.SignUtils;
import com.open.androidtvwidget.recycle.RecyclerViewTV;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeekFragment extends Fragment
{
	private View rootView;
	private RecyclerViewTV recyclerView;
	private WeekFragmentAdapter adapter;
	/**
	 * List from the latest response with ret "0". It is null before the first one and goes to the
	 * adapter as it is.
	 */
	private List<WeekBean.RankDataBean> rankData;
	private RelativeLayout rankLayout;
	private TextView orderText,nameText,timeText,calorieText;
	private ImageView headImage;
	private WeekBean.UserBean userBean;
	/**
	 * Loads the avatar from its URL; the default avatar is decoded statically instead.
	 */
	private com.selvilix.utils.BitmapUtils imageLoader;
	public DataStorageUtils dataStorageUtils;
	/**
	 * One map for all requests; each call rewrites the same four keys, replacing earlier values.
	 */
	private Map<String, String> requestParams = new HashMap<String, String>();
	private WeekBean bean;
	
	private void requestRank() {
		String userid = RankingListActivity.userid;
		// Seconds since the epoch, read once so the parameter and the signature use the identical
		// value.
		long time = System.currentTimeMillis() / 1000;
		requestParams.put("userid", userid);
		requestParams.put("time", time + "");
		requestParams.put("flag", "1");
		// Signature input order: timestamp, flag, user id, fixed suffix. For example, time 1000
		// and user id "42" yield "1000142" before the suffix, so this flag must match the "flag"
		// parameter.
		String str3 = time+"1"+userid+"YOUR_SIGN_SECRET";
		String sign =SignUtils.sign(str3);
		System.out.println("sign="+sign);
		requestParams.put("sign", sign);
		applyHttpRequest("http://rank.example/findHomeBank",requestParams,new DisplayUtil.HttpCallback(){
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// The callback can fire after the fragment is detached; getActivity() is then null
				// and no Toast can be made.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "请求失败，请检查网络" +",错误码：" + errorNo + "msg" + strMsg, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(String s) {
				if (getActivity() == null) {
					return;
				}
				JSONObject json;
				// Writes the raw body to standard output before parsing.
				System.out.println("xinde达人榜数据：" + s);
				try {
					json = new JSONObject(s);
					// A missing "ret" makes getString throw JSONException; it is caught below and
					// nothing is displayed.
					String ret = json.getString("ret");
					if(ret.equals("0")){
						showRankData(s);
					}
					
					// Separate ifs mean a ret outside 0, 1, 3 and 99 passes silently.
					if("1".equals(ret)){
						Toast.makeText(getActivity(), "携带参数错误", Toast.LENGTH_LONG).show();
					}
					
					if("3".equals(ret)){
						Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG).show();
					}
					if("99".equals(ret)){
						Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish(String s) {
				
			}});
	}

	// 展示排行数据
	private void showRankData(String json) {
		// The full body goes through Gson; the JSONObject above only supplied ret.
		bean = new Gson().fromJson(json, WeekBean.class);
		rankData = bean.getRankData();
		// loginMark 1 shows the user's own row; any other value hides it.
		if (dataStorageUtils.getInt("loginMark") == 1) { // 已登陆
			userBean = bean.getUser();
			rankLayout.setVisibility(View.VISIBLE);
			// Without a user object the row is visible but keeps its old contents.
			if (userBean != null) {
				// Rank 0 means unranked and is shown as placeholder text.
				if (userBean.getRank() != 0) {
					orderText.setText(userBean.getRank() + "");
				} else {
					orderText.setText("暂无");
				}
				// Uses getWxNickname if non-empty, else getUserNickname, else getAccountName.
				if (!TextUtils.isEmpty(userBean.getWxNickname())) {
					nameText.setText(userBean.getWxNickname());
				} else if (!TextUtils.isEmpty(userBean.getUserNickname())) {
					nameText.setText(userBean.getUserNickname());
				} else {
					nameText.setText(userBean.getAccountName());
				}
				
				if (!TextUtils.isEmpty(userBean.getWxHeadimgurl())) {
					imageLoader.display(headImage, userBean.getWxHeadimgurl());
				} else { // 没有头像，使用默认头像
					headImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.person_head1));
				}
				
				if (userBean.getCalorie() != null) {
					calorieText.setText(userBean.getCalorie());
				} else {
					calorieText.setText("0");
				}
				
				String time = userBean.getRanktime();
				if (time != null) {
					// Splits at the first dot: "3725.5" gives a = "3725" and b = ".5". Without a
					// dot, "90" gives a = "90" and b = "".
					int n = time.indexOf(".");
					if (n < 0) {
						n = time.length();
					}
					String a = time.substring(0, n);
					String b = time.substring(n);
					// The integer seconds part must parse as an int; the fraction is reattached
					// after formatting.
					a = DateTimeUtils.formatSecondsAsTime(Integer.parseInt(a));
					timeText.setText(a + b);
				} else {
					timeText.setText("0");
				}
			}
		} else {
			rankLayout.setVisibility(View.GONE);
		}
		// Called after both branches, so the list is filled even for a user who is not logged in.
		initRecyclerView();
	}

	/**
	 * 初始化RecyclerView
	 */
	private void initRecyclerView() {
		// A fresh adapter is created per successful response and replaces the previous one.
		recyclerView = (RecyclerViewTV)rootView.findViewById(R.id.fragment_week_recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new WeekFragmentAdapter(getActivity(), rankData);
		recyclerView.setAdapter(adapter);
	}
	
	public void applyHttpRequest(String url, Map<String, String> requestParams,DisplayUtil.HttpCallback callback) {
		DisplayUtil.sendRequest(url, requestParams, callback);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_week, container, false);
		imageLoader = new com.selvilix.utils.BitmapUtils(getActivity());
		dataStorageUtils = new DataStorageUtils(getActivity());
		rankLayout = (RelativeLayout) rootView.findViewById(R.id.rl_week);
		orderText = (TextView) rootView.findViewById(R.id.tv_week_order);
		nameText = (TextView) rootView.findViewById(R.id.tv_week_name);
		timeText = (TextView) rootView.findViewById(R.id.tv_week_time);
		calorieText = (TextView) rootView.findViewById(R.id.tv_week_cal);
		headImage = (ImageView) rootView.findViewById(R.id.my_week_head);
		// Issued only after the views are bound, since the success path writes into them; runs
		// again whenever the view is recreated.
		requestRank();
		
		return rootView;
	}
	
	/******************* 资源文件转换成 bitmap *********************/
	public Bitmap transformResourceIdToBitmap(int id) {
		// Decodes a drawable resource, the default avatar, with the activity as context.
		return BitmapUtils.decodeResource(getActivity(), id);
	}

}
