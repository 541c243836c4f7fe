/*
 * Shows a screen with a back view that closes the activity, and a MainUpView frame that follows
 * focus inside the expert_head layout. onCreate first inflates the layout and wires the back view.
 * It then picks how the frame is drawn. On SDK level 17 it installs a no-draw bridge, and on other
 * levels it sets rectangle and shadow drawables. Last, it adds a global focus listener that moves
 * the frame to each newly focused view and keeps that view in mOldFocus for the next move.
 */
package com.selvilix.page;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selvilix.ledongym.R;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.bridge.OpenEffectBridge;
import com.open.androidtvwidget.utils.Utils;
import com.open.androidtvwidget.view.MainUpView;
import com.open.androidtvwidget.view.RelativeMainLayout;

public class ExpertActivity extends Activity {
    private MainUpView expert_mainUpView;
    private OpenEffectBridge      mOpenEffectBridge;
	private View expert_back;

    /** 当前有焦点的View */
    private View       mOldFocus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert);
		initView();
		expert_mainUpView = (MainUpView) findViewById(R.id.expert_mainUpView);
        mOpenEffectBridge = (OpenEffectBridge) expert_mainUpView.getEffectBridge();
        // Only API level 17 exactly takes the no-draw path; every level above or below it uses the
        // rectangle and shadow drawables instead.
        if( Utils.getSDKVersion() == 17){
        	switchNoDrawBridgeVersion();
        } else {
            //设置移动框图片和shadow
        	expert_mainUpView.setUpRectResource(R.drawable.test_rectangle);
        	expert_mainUpView.setShadowResource(R.drawable.item_shadow);
        }

        RelativeMainLayout  reLayout = (RelativeMainLayout)findViewById(R.id.expert_head);
        reLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(
                new ViewTreeObserver.OnGlobalFocusChangeListener() {

                    @Override
                    public void onGlobalFocusChanged(View oldFocus, View newFocus) {

                        //重新设置移动动画
                        if( newFocus != null){
                            //设置focus 前置否则会被压下面
                            newFocus.bringToFront();
                        }
                        float scale = 1.2f;
                        // The listener's own oldFocus argument is not used; the previous view
                        // comes from mOldFocus, which is null on the first focus change, and 1.2f
                        // is the scale factor handed to the frame.
                        expert_mainUpView.setFocusView(newFocus, mOldFocus, scale);
                        //让前一个focus view,还原- -.
                        mOldFocus = newFocus;
                    }
                });
	}
	/**
	 * The back view's click handler only calls finish(), so pressing it closes this screen.
	 */
	private void initView() {
		expert_back=findViewById(R.id.expert_back);
		
		expert_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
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
        this.expert_mainUpView.setEffectBridge(effectNoDrawBridge);
        this.expert_mainUpView.setUpRectResource(R.drawable.white_light_10);
        // Rect(25, 25, 23, 23) supplies left, top, right and bottom padding for the white_light_10
        // rectangle.
        this.expert_mainUpView.setDrawUpRectPadding(new Rect(25, 25, 23, 23));
    }

}
