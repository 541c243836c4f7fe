/*
 * Shows the spinning-mode menu, where each tile opens another screen: a scenery video list,
 * teaching videos, the ranking list, the expert list, data statistics, or a bike game. onCreate
 * picks the layout from the channel name; only the non-"tv_cw_default" layout has the invention
 * tile, and only there is that tile wired up. initViews then loads the icon bitmaps and fills
 * several fields inherited from FrameShowActivity (connect_help, back_item, main_lay, mainUpView,
 * connectTypeView). onClick sends each tile to its target: the cruise tile first fetches a signed
 * video list and hands the raw reply to the next screen, and the data tile requires loginMark 1.
 */
package com.selvilix.activity.mainpage.tv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.base.FrameShowActivity;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.HttpUtil.HttpCallback;
import com.selvilix.utils.SignUtils;
import com.open.androidtvwidget.view.MainUpView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SpinningActivity extends FrameShowActivity implements OnClickListener {

    private View cruiseView;
    private View teachView;
    private View inventView;
    private View rankOfExpertView;
    private View dataCountView;
    private View rankingView;
    
    private ImageButton backButton;
    private ImageView logoView;
    private TextView titleView;
    private ImageView spinningImageView;
    private ImageView rankingIconView;
    private ImageView inventIconView;
    private ImageView sceneryCruiseView;
    private ImageView teachModeView;
    private ImageView expertRankIconView;
    private ImageView dataCountIconView;
    
    
    public static String userId = "0";
    private String theme;

    /**
     * loadIcons runs first so the tile images are set before listeners are attached.
     */
    private void initViews() {
        loadIcons();
        
        cruiseView = findViewById(R.id.spinning_cruise);
        cruiseView.setOnClickListener(this);
        teachView = findViewById(R.id.spinning_teach);
        teachView.setOnClickListener(this);
        rankOfExpertView = findViewById(R.id.spinning_rankOfExpert);
        rankOfExpertView.setOnClickListener(this);
        dataCountView = findViewById(R.id.spinning_dataCount);
        dataCountView.setOnClickListener(this);
        rankingView = findViewById(R.id.spinning_ranking);
        rankingView.setOnClickListener(this);
        
        connectTypeView = (ImageView) findViewById(R.id.basetitle_connnect_type);
        titleView = (TextView) findViewById(R.id.basetitle_logo_text);
        connect_help = findViewById(R.id.basetitle_connnect_he);

        Bitmap chelpfaq = transformResourceIdToBitmap(R.drawable.chelp_faq);
        Drawable schelpfaq = new BitmapDrawable(chelpfaq);
        connect_help.setBackground(schelpfaq);
        // The help and back items are made non-focusable, so directional focus moves only among
        // the tiles while both still react to clicks.
        connect_help.setFocusable(false);
        connect_help.setOnClickListener(this);

        back_item = findViewById(R.id.basetitle_back);
        back_item.setFocusable(false);
        back_item.setOnClickListener(this);
        
        // main_lay and mainUpView are inherited fields set here from this screen's layout ids.
        main_lay = (ViewGroup) findViewById(R.id.spinning_cont);
        
        mainUpView = (MainUpView) findViewById(R.id.spinning_mainUpView);
        
        titleView.setText(R.string.ld_spinning_title);
        
    }

    /**
     * Sets the back button and logo bitmaps plus the images of five tiles. The invention tile's
     * image is set in onCreate because it exists only in one layout.
     */
    private void loadIcons() {
        backButton = (ImageButton) findViewById(R.id.basetitle_back);
        Bitmap rb = transformResourceIdToBitmap(R.drawable.newc_back_normal);
        Drawable srb = new BitmapDrawable(rb);
        backButton.setBackground(srb);
        logoView = (ImageView) findViewById(R.id.basetitle_logo);
        Bitmap rtb = transformResourceIdToBitmap(R.drawable.logos);
        logoView.setImageBitmap(rtb);

        spinningImageView = (ImageView) findViewById(R.id.spinning_img);
        Bitmap spinningBitmap = transformResourceIdToBitmap(R.drawable.spinning_model);
        spinningImageView.setImageBitmap(spinningBitmap);

        sceneryCruiseView = (ImageView) findViewById(R.id.iv_scenery_cruise);
        Bitmap cruiseBitmap = transformResourceIdToBitmap(R.drawable.scenery_cruise);
        sceneryCruiseView.setImageBitmap(cruiseBitmap);
        teachModeView = (ImageView) findViewById(R.id.iv_teachmode);
        Bitmap teachBitmap = transformResourceIdToBitmap(R.drawable.item_teachmode);
        teachModeView.setImageBitmap(teachBitmap);
        rankingIconView = (ImageView) findViewById(R.id.iv_ranking);
        Bitmap rankingBitmap = transformResourceIdToBitmap(R.drawable.ranking);
        rankingIconView.setImageBitmap(rankingBitmap);
        expertRankIconView = (ImageView) findViewById(R.id.iv_expertrank);
        Bitmap expertBitmap = transformResourceIdToBitmap(R.drawable.item_expertrank);
        expertRankIconView.setImageBitmap(expertBitmap);
        dataCountIconView = (ImageView) findViewById(R.id.iv_datacount);
        Bitmap dataCountBitmap = transformResourceIdToBitmap(R.drawable.item_datacount);
        dataCountIconView.setImageBitmap(dataCountBitmap);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only when a network is available. mtype and apptype are both 0, so the sign input is
        // "00" followed by the seconds and then the fixed suffix, e.g. 12345 s gives "0012345"
        // plus the suffix.
        case R.id.spinning_cruise:
            if (checkNetWork()) {
            	Map<String, String> params = new HashMap<String, String>();
            	params.put("mtype", 0 + "");
            	params.put("apptype", 0 + "");
            	long curTime = System.currentTimeMillis()/1000; //当前时间
            	int mtype = 0;
            	int apptype = 0;
            	String t = mtype+""+apptype+""+curTime+"VIDEO_SIGN_SALT_PLACEHOLDER";
            	String sign = SignUtils.getSign(t);
            	params.put("time", curTime+"");
            	params.put("sign", sign);
            	applyHttpRequest("http://server.example/getvsmlist", params, new HttpCallback() {
                    @Override
                    public void onSuccess(String t) {
                    	Map<String, Object> params = new HashMap<String, Object>();
                    	params.put("showActivity", 1);
                    	params.put("message", t);
                    	params.put("dataType", 2);
                        activityPageChange(ChooseVideoItemActivity.class, params, false);
                    }
                    
                    @Override
                    public void onStart(String t) {
                    }
                    
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                    }
                    
                    @Override
                    public void onLoading(long count, long current, boolean isUploading) {
                    }
                });
            } else {
                toast("当前网络不可用！请检查网络");
            }
            break;
        case R.id.spinning_teach:
            // Forwards the "where" extra from the intent that opened this screen, together with
            // itemId 4, to the teaching video screen.
            Intent intenttemp = getIntent();
            int where = intenttemp.getExtras().getInt("where");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("itemId", 4);
            params.put("where", where);
            activityPageChange(ChooseVideoChildItemActivity.class, params, false);
            break;
        case R.id.spinning_invent:
        	// Runs only when isSupportBluetooth returns true. It records a "start_game" analytics
        	// event before starting the game.
        	if (isSupportBluetooth()) {
        		MobclickAgent.onEvent(SpinningActivity.this, "start_game");
        		startBikeGame();
			}
            break;
        case R.id.spinning_ranking:
            activityPageChange(RankingListActivity.class, null, false);
            break;
        case R.id.spinning_rankOfExpert:
            activityPageChange(ExpertActivity.class, null, false);
            break;
        case R.id.spinning_dataCount:
        	// Logged-in users (loginMark 1) open statistics with datacentertag 2; everyone else
        	// gets the login dialog.
        	int mark = getInt("loginMark");
        	if (mark == 1) {
        		Map<String, Object> mParams = new HashMap<String, Object>();
        		mParams.put("datacentertag", 2);
        		activityPageChange(StatisticsDataActivity.class, mParams, false);
			}else{
				loginDialog();
			}
            break;
        case R.id.basetitle_back:
            destroyActivity();
            break;
        case R.id.basetitle_connnect_he:
            activityPageChange(ConnectHelpActivity.class, null, false);
            break;
        default:
            break;
        }
    }

    /**
     * The channel string selects the layout before any findViewById call. parentView and initViews
     * both depend on the chosen layout already being set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = SignUtils.getChannel(this);
        if ("tv_cw_default".equals(theme)) {
        	setContentView(R.layout.activity_spinning_cw);
        }else{
        	setContentView(R.layout.activity_spinning);
        	inventView = findViewById(R.id.spinning_invent);
            inventView.setOnClickListener(this);
            inventIconView = (ImageView) findViewById(R.id.iv_invent);
            Bitmap inventBitmap = transformResourceIdToBitmap(R.drawable.item_invent);
            inventIconView.setImageBitmap(inventBitmap);
        }
        parentView = findViewById(R.id.spinning_main);
        initViews();
    }
}
