/*
 * Asks the user to choose between two modes and returns the choice to the caller as the activity
 * result. Measure mode finishes with RESULT_OK and free mode finishes with 1, so the caller can
 * tell the two apart. The activity registers itself with MineApplication in onCreate and
 * unregisters in onDestroy.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;

public class ChooselRomaingModeActivity extends Activity implements View.OnClickListener {

	private ImageButton measureModeButton; // 测量模式
	private ImageButton freeModeButton; // 自由模式
	private MineApplication application;// 应用全局
	
	private void initView() {
		measureModeButton=(ImageButton) findViewById(R.id.measure_mode);
		measureModeButton.setOnClickListener(this);
		freeModeButton=(ImageButton) findViewById(R.id.free_mode);
		freeModeButton.setOnClickListener(this);
		// Measure mode gets the initial focus, so pressing OK on the remote picks it by default.
		measureModeButton.requestFocus();
	}

	
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.measure_mode:
		ChooselRomaingModeActivity.this.setResult(RESULT_OK);
		ChooselRomaingModeActivity.this.finish();
		break;
	case R.id.free_mode:
		// 1 differs from RESULT_OK, and that difference is how the caller detects free mode.
		ChooselRomaingModeActivity.this.setResult(1);
		ChooselRomaingModeActivity.this.finish();
		break;

	default:
		break;
	}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_mode);
		application = (MineApplication) getApplication();

		initView();
		application.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
}
