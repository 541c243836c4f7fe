/*
 * Shows the TV "about us" page: logo, title, version text, images, a check-update button, and back
 * and help buttons whose images change with focus for remote navigation. onCreate sets the layout
 * and parentView, runs initViews, then wires the update button and gives it focus, hiding it for
 * the "tv_cw_default" channel. onClick routes the three buttons by view id to an update check,
 * closing the page, or opening ConnectHelpActivity.
 */
package com.selvilix.activity.mainpage.tv;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.activity.startpage.tv.LoginSelectActivity;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.GameLauncher;
import com.selvilix.utils.MiscUtils;

public class AboutUsActivity extends ConnectStatus implements View.OnClickListener {
	private ImageView logoView;
	private TextView titleText;
	private ImageButton backButton, helpButton;
	private TextView versionView;
	private Button checkUpdateButton;
	String channel;
	private ImageView officialSiteView;
	private ImageView weixinView;

	private void initViews() {
		logoView = (ImageView) findViewById(R.id.basetitle_logo);
		logoView.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
		// statusImage and parentView are fields of ConnectStatus, assigned from this layout.
		statusImage = (ImageView) findViewById(R.id.basetitle_connnect_type);

		backButton = (ImageButton) findViewById(R.id.basetitle_back);
		backButton.setOnClickListener(this);
		backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
		// On a TV the focused control is the only cue to where the remote is, so each focus change
		// decodes and swaps in the chosen or normal bitmap.
		backButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					backButton
							.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_choosed)));
				} else {
					backButton
							.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));

				}
			}
		});

		helpButton = (ImageButton) findViewById(R.id.basetitle_connnect_he);
		helpButton.setOnClickListener(this);
		helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
		helpButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					helpButton
							.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq_choosed)));
				} else {
					helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));

				}
			}
		});

		officialSiteView = (ImageView) findViewById(R.id.official_site);
		officialSiteView.setImageBitmap(transformResourceIdToBitmap(R.drawable.weixin_offic));
		weixinView = (ImageView) findViewById(R.id.attentionTo_weixin);
		weixinView.setImageBitmap(transformResourceIdToBitmap(R.drawable.weixin_public));
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.check_update:
			// 检查最新版本
			if (checkNetWork()) {
				LoginSelectActivity.Update_Source=0;
				GameLauncher.recordAppUpdate(this);
			} else {
				toast("检查完毕");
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		parentView = findViewById(R.id.about_us_main);
		initViews();
		checkUpdateButton = (Button) findViewById(R.id.check_update);
		checkUpdateButton.setOnClickListener(this);
		// Focus starts on the update button, so the remote can act on it at once.
		checkUpdateButton.requestFocus();
		versionView = (TextView) findViewById(R.id.company_version);
		String version = GameLauncher.getAppVersionName((Context) this);
		titleText = (TextView) findViewById(R.id.basetitle_logo_text);
		titleText.setText(R.string.ld_aboutus_title);
		versionView.setText("版本信息："+version);
		channel = MiscUtils.getUmengChannel(this);
		// Putting the literal first keeps a null channel from throwing; it just leaves the button
		// visible.
		if("tv_cw_default".equals(channel)){
			checkUpdateButton.setVisibility(View.INVISIBLE);
		}
	
	}

}
