/*
 * Shows a connection help screen whose only actions close it. onCreate sets the layout and calls
 * initViews, which looks up the header, picture and text views and sets the title text. It also
 * gives each image a background built from a drawable resource through
 * transformResourceIdToBitmap. The back and OK buttons close the screen through destroyActivity.
 * Focus listeners swap their backgrounds between normal and focused pictures so the focused button
 * stands out.
 */
package com.selvilix.activity.startpage.tv;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilix.activity.base.FoudationActivity;
import com.selvilix.ledongym.R;

public class ConnectHelpActivity extends FoudationActivity implements View.OnClickListener{

	private ImageButton back, helpImag;
	private ImageView title_connect, leftImage1, leftImage2, leftImage3,
			rightImage2, imag_lanya;

	private RelativeLayout help_head;
	private View help_lin, help_lin2, help_lin3, help_lin4, help_lin5,
			help_lin6, help_lin7, help_lin8, help_lin9;

	private ImageView logo, select;
	private TextView title,tv_help,tv_help2,tv_select;
	private Button ok;

	private void initViews() {

		help_head = (RelativeLayout) findViewById(R.id.help_head);
		back = (ImageButton) findViewById(R.id.basetitle_back);
		title_connect = (ImageView) findViewById(R.id.basetitle_connnect_type);
		helpImag = (ImageButton) findViewById(R.id.basetitle_connnect_he);
		// This header button gets a picture but no listener, and with focus disabled it cannot be
		// selected by focus navigation.
		helpImag.setFocusable(false);

		help_lin = (View) findViewById(R.id.help_line);
		help_lin3 = (View) findViewById(R.id.help_lin3);
		imag_lanya = (ImageView) findViewById(R.id.imag_lanya);
		help_lin2 = (View) findViewById(R.id.help_lin2);
		leftImage1 = (ImageView) findViewById(R.id.imag_left1);
		help_lin4 = (View) findViewById(R.id.help_lin4);
		help_lin5 = (View) findViewById(R.id.help_lin5);
		help_lin6 = (View) findViewById(R.id.help_lin6);
		leftImage3 = (ImageView) findViewById(R.id.imag_left3);
		help_lin7 = (View) findViewById(R.id.help_lin7);
		rightImage2 = (ImageView) findViewById(R.id.imag_right2);
		help_lin8 = (View) findViewById(R.id.help_lin8);
		leftImage2 = (ImageView) findViewById(R.id.imag_left2);
		help_lin9 = (View) findViewById(R.id.help_lin9);
		select = (ImageView) findViewById(R.id.imag_select);

		tv_help = (TextView) findViewById(R.id.tv_help);
		tv_help2 = (TextView) findViewById(R.id.tv_help2);
		tv_select = (TextView) findViewById(R.id.tv_select);
		ok = (Button) findViewById(R.id.help_ok);

		logo = (ImageView) findViewById(R.id.basetitle_logo);
		title = (TextView) findViewById(R.id.basetitle_logo_text);
		// Title text comes from a string resource, while the logo beside it is set as an image
		// bitmap rather than as a background.
		title.setText(R.string.ld_connecthelp_title);

		logo.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
		// Each view gets a new BitmapDrawable wrapped around the bitmap that
		// transformResourceIdToBitmap returns for the given resource.
		leftImage1
				.setBackground(new BitmapDrawable(
						transformResourceIdToBitmap(R.drawable.help_lef1)));
		title_connect.setBackground(new BitmapDrawable(
				transformResourceIdToBitmap(R.drawable.connect_error)));
		leftImage2
				.setBackground(new BitmapDrawable(
						transformResourceIdToBitmap(R.drawable.help_left2)));
		leftImage3
				.setBackground(new BitmapDrawable(
						transformResourceIdToBitmap(R.drawable.help_left3)));
		imag_lanya.setBackground(new BitmapDrawable(
				transformResourceIdToBitmap(R.drawable.help_right1)));
		rightImage2.setBackground(new BitmapDrawable(
				transformResourceIdToBitmap(R.drawable.help_right2)));
		select.setBackground(new BitmapDrawable(
				transformResourceIdToBitmap(R.drawable.help_select)));
		helpImag.setBackground(new BitmapDrawable(
				transformResourceIdToBitmap(R.drawable.chelp_faq)));
		// ok and back get their normal pictures here so they look right before any focus change.
		// The focus listeners below then keep each picture in step with focus.
		ok.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.help_ok_normal)));
		back.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		// Gaining focus shows help_ok_focus and losing it restores help_ok_normal, and each change
		// builds a fresh drawable from the resource.
		ok.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ok.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.help_ok_focus)));
				} else{
					ok.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.help_ok_normal)));
				}
			}
		});
		// Same scheme for back, switching between newc_back_choosed and newc_back_normal.
		back.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					back.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_choosed)));
				} else{
					back.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
				}
			}
		});
	}

	/**
	 * Closes the screen for the back or OK id exactly as onClick does; any other view id falls to
	 * default and does nothing.
	 */
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.basetitle_back:
			destroyActivity();
			break;
		case R.id.help_ok:
			destroyActivity();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Both registered buttons end the screen the same way, and default covers any view whose
		// id matches neither case.
		switch (v.getId()) {
		case R.id.basetitle_back://点击退出
			destroyActivity();
			break;
		case R.id.help_ok:
			destroyActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run after setContentView, because every findViewById there searches this
		// layout and would return null before it is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_help);
		initViews();
	}

}
