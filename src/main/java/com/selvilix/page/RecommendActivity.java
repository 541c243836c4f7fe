/*
 * Shows a recommendation screen with nine ranking views, a connection-help view and a back view,
 * all handled by this class's onClick. The ranking clicks open PlayVideoDetail, passing a Bundle
 * that differs only in subId. The connection-help click opens ConnectHelpActivity, and the back
 * click finishes the activity. onCreate sets the connection status icon used by BaseActivity and
 * wires the views. It then sets up the MainUpView frame the same way as the other pages: a no-draw
 * bridge on SDK 17, and rectangle and shadow drawables elsewhere. A global focus listener on
 * recommend_cont moves the frame to each newly focused view. The same listener also makes the back
 * and connection-help views focusable again, since initView had turned focus off for them.
 */
package com.selvilix.page;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.selvilix.ledongym.R;
import com.selvilix.ledongym.activity.BaseActivity;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.video.PlayVideoDetail;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.bridge.OpenEffectBridge;
import com.open.androidtvwidget.utils.Utils;
import com.open.androidtvwidget.view.MainLayout;
import com.open.androidtvwidget.view.MainUpView;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "RecommendActivity";
	/** 当前有焦点的View */
	private View mOldFocus;
	/**
	 * Holds the bridge read from rec_mainUpView before any switch to the no-draw bridge.
	 */
	private OpenEffectBridge mOpenEffectBridge;
	private View ranking_number_o;
	private View ranking_number_t;
	private View ranking_number_th;
	private View ranking_number_f;
	private View ranking_number_fi;
	private View ranking_number_s;
	private View ranking_number_se;
	private View ranking_number_e;
	private View ranking_number_n;
	/**
	 * recom_con_he and recommend_back begin unfocusable and only regain focusability inside the
	 * focus listener.
	 */
	private View recom_con_he;
	private View recommend_back;
	private MainUpView rec_mainUpView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_old);
		// 基类中的连接状态图标
		connect_type_Img = (ImageView) findViewById(R.id.connnect_type);
		initView();
		// 移动边框在xml里面
		rec_mainUpView = (MainUpView) findViewById(R.id.rec_mainUpView);
		mOpenEffectBridge = (OpenEffectBridge) rec_mainUpView.getEffectBridge();
		// Only API level 17 exactly takes the no-draw path; every other level uses the drawables
		// below.
		if( Utils.getSDKVersion() == 17){
			switchNoDrawBridgeVersion();
		} else {
			// 设置移动框图片
			rec_mainUpView.setUpRectResource(R.drawable.test_rectangle);
			// 设置移动框shadow
			rec_mainUpView.setShadowResource(R.drawable.item_shadow);
		}
		MainLayout main_lay = (MainLayout) findViewById(R.id.recommend_cont);
		// 监听焦点变化，移动边框
		main_lay.getViewTreeObserver().addOnGlobalFocusChangeListener(
				new ViewTreeObserver.OnGlobalFocusChangeListener() {
					@Override
					public void onGlobalFocusChanged(View oldFocus, View newFocus) {
						// recom_con_he becomes focusable again only once some view actually has
						// focus; after that the check is false and the branch is skipped.
						if ((newFocus != null) && (recom_con_he.isFocusable() == false)) {
							recom_con_he.setFocusable(true);
							Log.i(TAG,"after recom_con_he是否获取了焦点"+recom_con_he.isFocusable());
						} 
						// Unlike the check above, this one does not test newFocus, so
						// recommend_back is re-enabled on the first focus change of any kind.
						if (recommend_back.isFocusable()==false) {
							recommend_back.setFocusable(true);
							Log.i(TAG,"after recommend_back是否获取了焦点"+recommend_back.isFocusable());
						} 

						// 重新设置移动动画
						if (newFocus != null) {
							// 设置focus 前置否则会被压下面
							newFocus.bringToFront();
						}
						float scale = 1.2f;
						// The listener's oldFocus argument is not used; the previous view comes
						// from mOldFocus, which is null on the first change, with 1.2f as the
						// scale factor.
						rec_mainUpView.setFocusView(newFocus, mOldFocus,scale);
						// 让前一个focus view,还原- -.
						mOldFocus = newFocus;
					}
        });
	} 

	private void initView() {
		recommend_back = findViewById(R.id.recommend_back);
		// While unfocusable, the back view cannot take the first focus when the window opens;
		// onCreate's focus listener restores focusability.
		recommend_back.setFocusable(false);
		Log.i(TAG,"recommend_back是否获取了焦点"+recommend_back.isFocusable());
		recommend_back.setOnClickListener(this);
		recom_con_he = findViewById(R.id.recom_con_he);
		// Made unfocusable for the same reason as recommend_back, and restored by the same
		// listener once a view gains focus.
		recom_con_he.setFocusable(false);
		Log.i(TAG,"recom_con_he是否获取了焦点"+recom_con_he.isFocusable());
		recom_con_he.setOnClickListener(this);
		// The nine ranking views share this class's onClick, which tells them apart by id.
		ranking_number_o = findViewById(R.id.ranking_number_o);
		ranking_number_o.setOnClickListener(this);
		ranking_number_t = findViewById(R.id.ranking_number_t);
		ranking_number_t.setOnClickListener(this);
		ranking_number_th = findViewById(R.id.ranking_number_th);
		ranking_number_th.setOnClickListener(this);
		ranking_number_f = findViewById(R.id.ranking_number_f);
		ranking_number_f.setOnClickListener(this);
		ranking_number_fi = findViewById(R.id.ranking_number_fi);
		ranking_number_fi.setOnClickListener(this);
		ranking_number_s = findViewById(R.id.ranking_number_s);
		ranking_number_s.setOnClickListener(this);
		ranking_number_se = findViewById(R.id.ranking_number_se);
		ranking_number_se.setOnClickListener(this);
		ranking_number_e = findViewById(R.id.ranking_number_e);
		ranking_number_e.setOnClickListener(this);
		ranking_number_n = findViewById(R.id.ranking_number_n);
		ranking_number_n.setOnClickListener(this);
		

	}

	@Override
	public void onClick(View v) {
		// Both stay null for back, recom_con_he and unknown ids, so only the nine ranking cases
		// reach the launch at the end.
		Intent intent =null;Bundle bundle=null;
		switch (v.getId()) {
		case R.id.recommend_back:
			finish();
			break;
		case R.id.recom_con_he:
			// Opens connection help directly, with no extras and a separate Intent, so the shared
			// launch step is not used.
			Intent intentRec= new Intent();
			intentRec.setClass(RecommendActivity.this, ConnectHelpActivity.class);
			startActivity(intentRec);
			break;
		// The nine ranking cases differ only in subId: o, t, th, f, fi, s, se, e and n map to 0
		// through 8 in that order, so ranking_number_fi sends subId 4; each also sends typeId 1,
		// videoType 2 and videoId 10.
		case R.id.ranking_number_o:
			intent = new Intent(RecommendActivity.this,PlayVideoDetail.class);
			//通过bundle 存放数据并传入intent
			bundle = new Bundle();
			bundle.putInt("typeId", 1);
			bundle.putInt("videoType", 2);
			bundle.putInt("videoId", 10);
			bundle.putInt("subId", 0);
			break;
		case R.id.ranking_number_t:
			intent = new Intent(RecommendActivity.this,PlayVideoDetail.class);
			//通过bundle 存放数据并传入intent
			bundle = new Bundle();
			bundle.putInt("typeId", 1);
			bundle.putInt("videoType", 2);
			bundle.putInt("videoId", 10);
			bundle.putInt("subId", 1);
			break;
		case R.id.ranking_number_th:
			intent = new Intent(RecommendActivity.this,PlayVideoDetail.class);
			//通过bundle 存放数据并传入intent
			bundle = new Bundle();
			bundle.putInt("typeId", 1);
			bundle.putInt("videoType", 2);
			bundle.putInt("videoId", 10);
			bundle.putInt("subId", 2);
			break;
		case R.id.ranking_number_f:
			intent = new Intent(RecommendActivity.this,PlayVideoDetail.class);
			//通过bundle 存放数据并传入intent
			bundle = new Bundle();
			bundle.putInt("typeId", 1);
			bundle.putInt("videoType", 2);
			bundle.putInt("videoId", 10);
			bundle.putInt("subId", 3);
			break;
		case R.id.ranking_number_fi:
			intent = new Intent(RecommendActivity.this,PlayVideoDetail.class);
			//通过bundle 存放数据并传入intent
			bundle = new Bundle();
			bundle.putInt("typeId", 1);
			bundle.putInt("videoType", 2);
			bundle.putInt("videoId", 10);
			bundle.putInt("subId", 4);
			break;
		case R.id.ranking_number_s:
			intent = new Intent(RecommendActivity.this,PlayVideoDetail.class);
			//通过bundle 存放数据并传入intent
			bundle = new Bundle();
			bundle.putInt("typeId", 1);
			bundle.putInt("videoType", 2);
			bundle.putInt("videoId", 10);
			bundle.putInt("subId", 5);
			break;
		case R.id.ranking_number_se:
			intent = new Intent(RecommendActivity.this,PlayVideoDetail.class);
			//通过bundle 存放数据并传入intent
			bundle = new Bundle();
			bundle.putInt("typeId", 1);
			bundle.putInt("videoType", 2);
			bundle.putInt("videoId", 10);
			bundle.putInt("subId", 6);
			break;
		case R.id.ranking_number_e:
			intent = new Intent(RecommendActivity.this,PlayVideoDetail.class);
			//通过bundle 存放数据并传入intent
			bundle = new Bundle();
			bundle.putInt("typeId", 1);
			bundle.putInt("videoType", 2);
			bundle.putInt("videoId", 10);
			bundle.putInt("subId", 7);
			break;
		case R.id.ranking_number_n:
			intent = new Intent(RecommendActivity.this,PlayVideoDetail.class);
			//通过bundle 存放数据并传入intent
			bundle = new Bundle();
			bundle.putInt("typeId", 1);
			bundle.putInt("videoType", 2);
			bundle.putInt("videoId", 10);
			bundle.putInt("subId", 8);
			break;
		default:
			break;

		}
		// Only a ranking case sets both values, so this starts PlayVideoDetail with that case's
		// four integers as extras.
		if (intent!= null&&bundle!=null) {
			intent.putExtras(bundle);//bundle传入intent
			startActivity(intent);
		}
	}

	/**
	 * 切换无绘制版本.
	 */
	@SuppressWarnings("deprecation")
	private void switchNoDrawBridgeVersion() {
	    EffectNoDrawBridge effectNoDrawBridge = new EffectNoDrawBridge();
	    // 200 is the transition animation time given to the bridge before it replaces the frame's
	    // default bridge.
	    effectNoDrawBridge.setTranDurAnimTime(200);
	    this.rec_mainUpView.setEffectBridge(effectNoDrawBridge);
	    this.rec_mainUpView.setUpRectResource(R.drawable.white_light_10);
		// Rect(25, 25, 23, 23) supplies left, top, right and bottom padding for the white_light_10
		// rectangle.
		this.rec_mainUpView.setDrawUpRectPadding(new Rect(25, 25, 23, 23));
	}

}
