/*
 * Activity base that draws a moving highlight frame around whichever view has focus, for
 * remote-control style navigation. onCreate posts message 0 to a handler, which keeps reposting
 * itself every 200 ms until mainUpView, main_lay and at least one of back_item or connect_help
 * have been assigned. It then sets up the frame once and registers a global focus listener on
 * main_lay. From then on, each focus change moves the frame from lastFocusView to the new view.
 */
package com.selvilix.activity.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.selvilix.ledongym.R;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.bridge.OpenEffectBridge;
import com.open.androidtvwidget.utils.Utils;
import com.open.androidtvwidget.view.MainUpView;

/**
 * 带焦点框效果的Activity基类
 */
public class FrameShowActivity extends ConnectStatus {
	private OpenEffectBridge effectBridge;
	private boolean focusInitialized;
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Example: if main_lay is still null on the first pass, the else branch retries
				// after 200 ms, and again every 200 ms until it is set.
				if (!focusInitialized && mainUpView != null && (back_item != null || connect_help != null) && main_lay != null) {
					focusInitialized = true;
					effectBridge = (OpenEffectBridge) mainUpView.getEffectBridge();
					// Only API level 17 gets the EffectNoDrawBridge setup; every other level keeps
					// the existing bridge and uses the rectangle and shadow drawables.
					if (Utils.getSDKVersion() == 17) {
						// 4.2，用新特性。
						initEffectBridge();
					} else {
						mainUpView.setUpRectResource(R.drawable.test_rectangle);
						mainUpView.setShadowResource(R.drawable.item_shadow);
					}
					main_lay.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
						@Override
						public void onGlobalFocusChanged(View oldFocus, View newFocus) {
							if (newFocus != null) {
								newFocus.bringToFront();
							}
							// Scales the focused view by 1.2 and moves the frame from the previous
							// view; lastFocusView is updated afterwards so the next change starts
							// from this one.
							mainUpView.setFocusView(newFocus, lastFocusView, 1.2f);
							lastFocusView = newFocus;
							// Each focus change makes back_item and connect_help focusable again
							// if something has turned that off.
							if (back_item != null && !back_item.isFocusable()) {
								back_item.setFocusable(true);
								log("back_item是否获取了焦点" + back_item.isFocusable());
							}
							if (connect_help != null && !connect_help.isFocusable()) {
								connect_help.setFocusable(true);
								log("after connect_help是否获取了焦点" + connect_help.isFocusable());
							}
						}
					});
				} else {
					// 视图尚未就绪，稍后重试
					sendEmptyMessageDelayed(0, 200);
				}
				break;
			default:
				break;
			}
		}
	};
	public View back_item;
	public View connect_help;
	public ViewGroup main_lay;
	public MainUpView mainUpView;
	private View lastFocusView;

	public View basetitle_connnect_ly;
	/** 连接状态图标（子类从标题栏取得，作用同 statusImage） */
	public ImageView connectTypeImage, connectTypeView;

	/**
	 * 携带JellyBean新特性
	 */
	private void initEffectBridge() {
		EffectNoDrawBridge bridge = new EffectNoDrawBridge();
		bridge.setTranDurAnimTime(200);
		mainUpView.setEffectBridge(bridge);
		mainUpView.setUpRectResource(R.drawable.white_light_10);
		mainUpView.setDrawUpRectPadding(new Rect(25, 25, 23, 23));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		focusInitialized = false;
		messageHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		focusInitialized = false;
	}
}
