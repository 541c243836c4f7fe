/*
 * Shows two mode buttons and returns the user's choice to the launching activity as a result code,
 * then closes. The activity adds itself to the application's list in onCreate and removes itself
 * in onDestroy.
 */
package com.selvilix.ledongym.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;

public class ChooselRomaingModeActivity extends Activity implements View.OnClickListener{
	private MineApplication mineApplication;
	
	private ImageButton measureModeButton;
	private ImageButton freeModeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_choose_mode);
		
		mineApplication = (MineApplication) getApplication();
		initView();
		
		// Registration happens after initView; onDestroy undoes it before the superclass call.
		mineApplication.addActivity(this);
	}

	private void initView() {
		measureModeButton = (ImageButton) findViewById(R.id.measure_mode);
		measureModeButton.setOnClickListener(this);
		
		freeModeButton    = (ImageButton) findViewById(R.id.free_mode);
		freeModeButton.setOnClickListener(this);
		
		// Initial focus goes to the measure-mode button.
		measureModeButton.requestFocus();
	}
	@Override
	protected void onDestroy() {
		mineApplication.removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.measure_mode:
			// -1 equals Activity.RESULT_OK and 1 equals Activity.RESULT_FIRST_USER, so the caller
			// tells the two modes apart by result code alone.
			setResult(-1);
			finish();
			break;

		case R.id.free_mode:
			setResult(1);
			finish();
			break;
		default: break;
		}
	}
}
