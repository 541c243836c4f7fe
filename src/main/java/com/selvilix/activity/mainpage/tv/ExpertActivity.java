/*
 * Shows a leaderboard of at most six entries fetched from a server and, for a logged-in user, a
 * row with that user's own rank, name, head image and distance. onCreate reads the stored user id,
 * finds the views in initViews, and calls loadRankData only when a network is available.
 * loadRankData signs the request with the current time in seconds and, when the reply's ret is
 * "0", passes the raw JSON to handleRankResponse. handleRankResponse parses it with Gson into
 * expertBean and rankData, shows or hides the personal row, and installs a new RankListAdapter
 * that reads rankData directly. The params map is a field that every request reuses, overwriting
 * the same keys.
 */
package com.selvilix.activity.mainpage.tv;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvilix.activity.adapter.entity.ExpertBean;
import com.selvilix.activity.adapter.entity.ExpertBean.UserBean;
import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.ledongym.R;
import com.selvilix.utils.HttpUtil.HttpCallback;
import com.selvilix.utils.SignUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertActivity extends ConnectStatus implements OnClickListener {

    private TextView titleView;
    private ImageView connectTypeView;
    private ImageButton connectHelpButton;
    private ImageButton backButton;
    private ImageView logoView;
    private RelativeLayout myOrderLayout;
    private TextView rankText;
    private TextView nameText;
    private TextView distanceText;
    private ImageView myOrderBgView;
    private ImageView orderIconView;
    private ImageView myHeadView;
    private ImageView kmIconView;
    
    private ListView rankListView;
    private RankListAdapter adapter;
    private Map<String, String> params;
    private ExpertBean expertBean;
    private List<ExpertBean.RankDataBean> rankData;
    private BitmapUtils imageLoader;
    private String userId;
    
    private int[] personHeadIds = { R.drawable.person_head1, R.drawable.person_head2, R.drawable.person_head3, R.drawable.person_head4,
            R.drawable.person_head5, R.drawable.person_head6, R.drawable.person_head7, R.drawable.person_head8, };
    
    
    /**
     * Chooses the endpoint from the stored loginMark: 1 selects the second ranking endpoint, and
     * any other value selects the first. It then fills params with the user id, time and sign
     * before sending the request.
     */
    private void loadRankData() {
        String ranklistapi = "http://server.example/findRankData";
        int loginMark = getInt("loginMark");
        if (loginMark == 1) {
			ranklistapi = "http://server.example/findRankDataTwo";
		}else{
			ranklistapi = "http://server.example/findRankData";
		}
        
        
        // Converts milliseconds to whole seconds by integer division, e.g. 12345678 ms becomes
        // 12345 s.
        long curTime = System.currentTimeMillis()/1000; //当前时间
        // userId stays null when no user id was stored, and HashMap accepts that null value.
        params.put("userid", userId);
        params.put("time", curTime+"");
        //generate sign
        String tmpSign = curTime+"RANK_SIGN_SALT_PLACEHOLDER";
        String sign = SignUtils.getSign(tmpSign);
        System.out.println("sign="+sign);
        params.put("sign", sign);
        
        //请求达人榜数据
        applyHttpRequest(ranklistapi, params, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
            	System.out.println("xinde达人榜数据："+t);
            	try {
            		// A body that is not JSON, or has no "ret" key, throws JSONException and is
            		// only logged, so the screen stays unchanged.
            		JSONObject jsonObject = new JSONObject(t);
            		String ret = jsonObject.getString("ret");
            		// Only "0" fills the list. Codes 1, 3 and 99 show an error toast, and any
            		// other code shows nothing.
            		if (ret.equals("0")) {
						handleRankResponse(t);
					}
            		if ("1".equals(ret)) {
						toast("携带参数错误");
					}
            		if ("3".equals(ret)) {
						toast("请求超时");
					}
            		if ("99".equals(ret)) {
						toast("没有数据");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }

            @Override
            public void onStart(String t) {
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Network failures show a toast with the error number and the library's message
                // appended.
                toast("请求失败，请检查网络,错误码：" + errorNo + "msg" + strMsg);
            }

            @Override
            public void onLoading(long count, long current, boolean isUploading) {
            }
        });
    }
    
    /**
     * Makes the personal row visible before the null check, so a null user still leaves the row
     * shown with the layout's default contents.
     */
    private void showMyRank(ExpertBean.UserBean mUserBean){
    	myOrderLayout.setVisibility(View.VISIBLE);
    	
    	if (mUserBean != null) {
    		String tip;
    		int mRank = mUserBean.getRank();
    		// A rank of 0 is treated as no rank and shows placeholder text instead of a number.
    		if (mRank != 0) {
    			rankText.setText(mRank + "");
			}else{
				tip = "暂无";
				rankText.setText(tip);
			}
    		//名字
    		String mName = mUserBean.getWxNickname();
    		String mWxNicknameTemp = mUserBean.getUserNickname();
    		String acname = mUserBean.getAccountName();
    		// Name fallback order is WeChat nickname, then user nickname, then account name. The
    		// account name is used even if it is empty too.
    		if (!TextUtils.isEmpty(mName)) {
				
			}else{
				if (!TextUtils.isEmpty(mWxNicknameTemp)) {
					mName = mWxNicknameTemp;
				}else{
					mName = acname;
				}
			}
    		nameText.setText(mName);
    		//头像
    		String mIcon = mUserBean.getWxHeadimgurl();
    		// An empty head image URL shows the bundled default head image instead of loading one
    		// over the network.
    		if (!mIcon.equals("")) {
				imageLoader.display(myHeadView, mIcon);
			}else{
				Bitmap iconBitmap = transformResourceIdToBitmap(R.drawable.person_head1);
				myHeadView.setImageBitmap(iconBitmap);
			}
    		//距离
    		String mDistance = mUserBean.getDistance();
    		// The distance string is parsed and truncated toward zero, e.g. "12.8" shows "12km". A
    		// null distance shows "0km".
    		if (mDistance != null) {
    			double dis = Double.parseDouble(mDistance);
    			distanceText.setText((int)dis + "km");
			}else{
				mDistance = "0";
				distanceText.setText(mDistance + "km");
			}
    		
		}
    }

    /**
     * Called only from the success path when ret is "0", so it runs on the callback's thread with
     * the full response body. loginMark is read again here rather than passed in.
     */
    private void handleRankResponse(String data) {

    	Gson gson = new Gson();
        expertBean = gson.fromJson(data, ExpertBean.class);
        rankData = expertBean.getRankData();
        //个人排名数据
        int loginMark = getInt("loginMark");
        if (loginMark == 1) {
			UserBean mUserBean = expertBean.getUser();
			System.out.println("我的排名:"+mUserBean.getRank());
			showMyRank(mUserBean);
		}else{
			// For a logged-out user the personal row is removed from layout (GONE), and the list's
			// top margin is set to the y300 dimension so the list moves up into that space.
			myOrderLayout.setVisibility(View.GONE);
			LayoutParams layoutParams = (LayoutParams) rankListView.getLayoutParams();
			layoutParams.topMargin = SignUtils.getDimensionPixel(R.dimen.y300, this);
			rankListView.setLayoutParams(layoutParams);
		}
        
        // A new adapter is made on every response. Its constructor sets the image loader's default
        // loading image before any row is bound.
        adapter = new RankListAdapter();
        rankListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        System.out.println("用户名:" + rankData.get(0).getUserNickname() + "微信名：" + rankData.get(0).getWxNickname() + "微信图片地址" + rankData.get(0).getWxHeadimgurl());

    }

    /**
     * Looks up the title bar, personal row and list views. It sets their backgrounds from decoded
     * resource bitmaps and must run before anything touches these fields.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.basetitle_back);
        Bitmap bnormal = transformResourceIdToBitmap(R.drawable.newc_back_normal);
        Drawable dnormal = new BitmapDrawable(bnormal);
        backButton.setBackground(dnormal);
        titleView = (TextView) findViewById(R.id.basetitle_logo_text);
        connectHelpButton = (ImageButton) findViewById(R.id.basetitle_connnect_he);
        connectTypeView = (ImageView) findViewById(R.id.basetitle_connnect_type);
        // INVISIBLE hides the help button and the connection-type icon but keeps their space in
        // the title bar.
        connectHelpButton.setVisibility(View.INVISIBLE);
        connectTypeView.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        connectHelpButton.setOnClickListener(this);
        titleView.setText(R.string.ld_expertrank_title);
        // Swaps the back button's image as focus moves: the chosen image while focused, and the
        // normal image otherwise.
        backButton.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Bitmap bp = transformResourceIdToBitmap(R.drawable.newc_back_choosed);
                    Drawable dp = new BitmapDrawable(bp);
                    backButton.setBackground(dp);
				}else{
					Bitmap bp = transformResourceIdToBitmap(R.drawable.newc_back_normal);
                    Drawable dp = new BitmapDrawable(bp);
                    backButton.setBackground(dp);
				}
				
			}
        	
        });
        logoView = (ImageView) findViewById(R.id.basetitle_logo);
        Bitmap clogo = transformResourceIdToBitmap(R.drawable.logos);
        Drawable dlogo = new BitmapDrawable(clogo);
        logoView.setBackground(dlogo);
        
        //我的排名
        myOrderLayout = (RelativeLayout) findViewById(R.id.rl_my_order);
        rankText = (TextView) findViewById(R.id.tv_order);
        nameText = (TextView) findViewById(R.id.tv_my_name);
        distanceText = (TextView) findViewById(R.id.tv_my_km);
        
        myOrderBgView = (ImageView) findViewById(R.id.iv_my_order_bg);
        Bitmap morderbg = transformResourceIdToBitmap(R.drawable.my_order_top);
        Drawable dmorderbg = new BitmapDrawable(morderbg);
        myOrderBgView.setBackground(dmorderbg);
        
        orderIconView = (ImageView) findViewById(R.id.imageView1);
        Bitmap orderIcon = transformResourceIdToBitmap(R.drawable.my_order);
        Drawable dOrderIcon = new BitmapDrawable(orderIcon);
        orderIconView.setBackground(dOrderIcon);
        
        myHeadView = (ImageView) findViewById(R.id.my_head);
        Bitmap iconBitmap = transformResourceIdToBitmap(R.drawable.my_order_headbg);
        Drawable dUser = new BitmapDrawable(iconBitmap);
        myHeadView.setBackground(dUser);
        
        kmIconView = (ImageView) findViewById(R.id.iv_my_km);
        Bitmap kmicon = transformResourceIdToBitmap(R.drawable.my_order_km);
        Drawable diconkm = new BitmapDrawable(kmicon);
        kmIconView.setBackground(diconkm);
        
        rankListView = (ListView) findViewById(R.id.lv);
        // With items not focusable, focus lands on whole rows rather than on child views inside a
        // row.
        rankListView.setItemsCanFocus(false);

    }

    /**
     * Only the back button has a case here; a click on the help button falls through to default
     * and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.basetitle_back:
            destroyActivity();
            break;
        default:
            break;
        }
    }

    /**
     * The order matters. params and rankData must exist before loadRankData, and initViews must
     * run before the offline branch hides myOrderLayout or any response touches the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_expert);
        imageLoader = new BitmapUtils(this);
        params = new HashMap<String, String>();
        rankData = new ArrayList<ExpertBean.RankDataBean>();
        // userId is set only when a non-empty id was stored; otherwise it stays null.
        if (!TextUtils.isEmpty(getString("userinforUserId"))) {
            userId = getString("userinforUserId");
            System.out.println("userid====="+userId);
        }
        initViews();
        
        if (checkNetWork()) {
            loadRankData();
        } else {
            toast("请检查网络");
            myOrderLayout.setVisibility(View.INVISIBLE);
        }

    }


    // 排行榜listview Adapter
    private class RankListAdapter extends BaseAdapter {
        /**
         * Sets the placeholder bitmap that the image loader shows while a row's head image
         * downloads.
         */
        public RankListAdapter() {
        	Bitmap iconBitmap = transformResourceIdToBitmap(R.drawable.person_head1);
			imageLoader.configDefaultLoadingImage(iconBitmap);
        }

        @Override
        public int getCount() {
            // Caps the visible rows at six, e.g. 10 entries show 6 rows and 4 entries show 4.
            if (rankData.size()<6) {
            	return rankData.size();
			}else{
				return 6;
			}
        }

        @Override
        public Object getItem(int position) {
            return rankData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is no recycled view. Recycled rows reuse the
            // ViewHolder stored in the tag, so findViewById runs once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(ExpertActivity.this).inflate(R.layout.item_expert, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.rankItemLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
                viewHolder.rankMedalView = (ImageView) convertView.findViewById(R.id.iv_jiangpai);
                viewHolder.rankNumberView = (TextView) convertView.findViewById(R.id.tv_number);
                viewHolder.headView = (ImageView) convertView.findViewById(R.id.iv_head_one);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_one_name);
                viewHolder.distanceView = (TextView) convertView.findViewById(R.id.tv_one_km);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Positions 0, 2 and 4 (ranks 1, 3 and 5) get the black background, and positions 1, 3
            // and 5 get the other one.
            if ((position + 1) % 2 == 1) {
            	Bitmap blackBg = transformResourceIdToBitmap(R.drawable.black);
            	viewHolder.rankItemLayout.setBackground(new BitmapDrawable(blackBg));
            } else {
            	Bitmap whiteBg = transformResourceIdToBitmap(R.drawable.bai);
            	viewHolder.rankItemLayout.setBackground(new BitmapDrawable(whiteBg));
            }

            // Medal images are set only for the first three positions.
            if (position == 0) {
                viewHolder.rankMedalView.setImageBitmap(transformResourceIdToBitmap(R.drawable.frist));
            } else if (position == 1) {
                viewHolder.rankMedalView.setImageBitmap(transformResourceIdToBitmap(R.drawable.sconed));
            } else if (position == 2) {
                viewHolder.rankMedalView.setImageBitmap(transformResourceIdToBitmap(R.drawable.three));
            }

            ExpertBean.RankDataBean mRankDataBean = rankData.get(position);
            // The displayed rank is the list position plus one, not a rank value from the server.
            String num = String.valueOf(position + 1);
            viewHolder.rankNumberView.setText(num);
            //距离
            double dis = Double.parseDouble(mRankDataBean.getDistance());
            viewHolder.distanceView.setText((int)dis+"km");
            
            //名字
            String mNickName = mRankDataBean.getWxNickname();
            String mname = mRankDataBean.getUserNickname();
            String acname = mRankDataBean.getAccountName();
    		// Uses the same name fallback as showMyRank: WeChat nickname, then user nickname, then
    		// account name.
    		if (!TextUtils.isEmpty(mNickName)) {
    			viewHolder.nameView.setText(mNickName);
			}else{
				if (!TextUtils.isEmpty(mname)) {
					viewHolder.nameView.setText(mname);
				}else{
					viewHolder.nameView.setText(acname);
				}
			}
    		//头像
            if (!mRankDataBean.getWxHeadimgurl().equals("")) {
				imageLoader.display(viewHolder.headView, mRankDataBean.getWxHeadimgurl());
			}else {
				Bitmap iconBitmap = transformResourceIdToBitmap(R.drawable.person_head1);
				viewHolder.headView.setImageBitmap(iconBitmap);
			}

            return convertView;
        }
    }

    /**
     * Holds one row's child views. An instance is attached to each inflated row through setTag so
     * it can be reused when that row is recycled.
     */
    static class ViewHolder {
        public RelativeLayout rankItemLayout;
        public TextView rankNumberView;
        public ImageView rankMedalView;
        public ImageView headView;
        public TextView nameView;
        public TextView distanceView;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
