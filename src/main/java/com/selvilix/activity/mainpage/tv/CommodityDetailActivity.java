/*
 * Shows a fixed detail page for one of five shop items, chosen by the commodityId intent extra.
 * onCreate binds the views in initView, which also reads commodityId, and only then calls
 * fillContent. fillContent fills the images, price, name and feature lines from hardcoded values
 * for ids 0 to 4. The title bar's back button closes the page and its help button opens
 * ConnectHelpActivity; both swap between normal and chosen images on focus.
 */
package com.selvilix.activity.mainpage.tv;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;

/**
 * 商品详细信息
 */
public class CommodityDetailActivity extends ConnectStatus implements View.OnClickListener {
	private TextView titleText; // 标题
	private ImageView logoView; // logoView
	private View backButton; // 返回按钮
	private View helpButton; // 帮助按钮
	private ImageView introImage; // 产品介绍
	/**
	 * Read from the intent in initView; 0 to 4 select a product in fillContent, and any other
	 * value leaves the product views as the layout defines them.
	 */
	private int commodityId; // 商品Id
	private ImageView goodImage; // 商品图片
	private TextView descriptionOne; // 描述１
	private TextView descriptionTwo;// 描述2
	private TextView descriptionThree;// 描述3
	private TextView descriptionFour;// 描述4
	private ImageView codeImage; // 二维码
	private ImageView itemImageOne; // 商品展示１
	private ImageView itemImageTwo;// 商品展示2
	private TextView priceText; // 细节商品价格
	private TextView nameText; // 细节商品名称
	private TextView modelText; // 细节商品型号

	/**
	 * Handles the two title-bar buttons; any other view id passes through the switch with no
	 * action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.basetitle_back: // 返回
			destroyActivity();
			break;
		case R.id.basetitle_connnect_he: // 帮助
			activityPageChange(ConnectHelpActivity.class, null, false);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_goods_detail);
		// initView must run first because it binds the views and reads commodityId, and
		// fillContent uses both.
		initView();
		fillContent();
	}

	/**
	 * 填充内容
	 */
	private void fillContent() {
		// Each branch sets the main image, the code image, two gallery images, the price, the name
		// and up to four feature lines; only id 0 writes the model text.
		if (commodityId == 0) {
			goodImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.red_bike_detail));
			codeImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.red_bike_code));
			itemImageOne.setImageBitmap(transformResourceIdToBitmap(R.drawable.red_bike1));
			itemImageTwo.setImageBitmap(transformResourceIdToBitmap(R.drawable.red_bike2));
			priceText.setText("￥ 3200.00 ");
			nameText.setText("智能动感单车");
			modelText.setText("型号LD8403A");
			descriptionOne.setText("   双弹簧设计，让骑行更稳定，减震效果更佳");
			descriptionTwo.setText("   赛车级坐垫，高弹性，缓解运动所带来的冲击力");
			descriptionThree.setText("   超静音实心大飞轮，惯性可控，更加安全");
			descriptionFour.setText("   铝合金脚踏板，保证运动过程安全");

		} else if (commodityId == 1) {
			goodImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.green_bike_detail));
			codeImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.green_bike_code));
			itemImageOne.setImageBitmap(transformResourceIdToBitmap(R.drawable.green_bike1));
			itemImageTwo.setImageBitmap(transformResourceIdToBitmap(R.drawable.green_bike2));
			priceText.setText(" ￥ 6999.00  ");
			nameText.setText("智能动感单车");
			descriptionOne.setText("   超级舒适扶手，防滑耐磨，内置光管，柔软舒适体验");
			descriptionTwo.setText("   运动水壶，随时补充运动消耗水分，尽情挥汗");
			descriptionThree.setText("   多点调节旋钮，根据自身调节高低位置，最舒服的骑行");
			descriptionFour.setText("   防滑安全踏板，消除滑落带来的安全隐患");
		} else if (commodityId == 2) {
			goodImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.yujia));
			codeImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.yujia_code));
			itemImageOne.setImageBitmap(transformResourceIdToBitmap(R.drawable.yujia1));
			itemImageTwo.setImageBitmap(transformResourceIdToBitmap(R.drawable.yujia2));
			priceText.setText(" ￥ 146.00  ");
			nameText.setText("初学瑜伽垫");
			descriptionOne.setText("   高克重保证垫子品质密实，更加耐用");
			descriptionTwo.setText("   特殊发泡技术，保证垫子优越回弹");
			descriptionThree.setText("   纳米激光刻纹，双重摩擦双重防滑");
			descriptionFour.setText("   天然橡胶，天然环保无味体验");
		} else if (commodityId == 3) {
			goodImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.yaling));
			codeImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.yaling_code));
			itemImageOne.setImageBitmap(transformResourceIdToBitmap(R.drawable.yaling1));
			itemImageTwo.setImageBitmap(transformResourceIdToBitmap(R.drawable.yaling2));
			priceText.setText(" ￥ 162.50  ");
			nameText.setText("家用健身器材小哑铃");
			descriptionOne.setText("   人体工学把手设计，造型精致，手感舒适");
			descriptionTwo.setText("   高密度高弹环保泡棉，环保无异味，防滑易清洗");
			descriptionThree.setText("   炫彩外形设计，搭配合理4色可选，符合你的审美");
			// 4 is View.INVISIBLE: products 3 and 4 have three feature lines, so the fourth is
			// hidden but keeps its space in the layout.
			descriptionFour.setVisibility(4);
		} else if (commodityId == 4) {
			goodImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.paobuji));
			codeImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.paobuji_code));
			itemImageOne.setImageBitmap(transformResourceIdToBitmap(R.drawable.paobuji1));
			itemImageTwo.setImageBitmap(transformResourceIdToBitmap(R.drawable.paobuji2));
			priceText.setText(" ￥ 3600.00  ");
			nameText.setText("火凤凰跑步机");
			descriptionOne.setText("   跳水弹板，自然减震，国家专利技术");
			descriptionTwo.setText("   支持USB，MP3播放，跑步中可以听音乐");
			descriptionThree.setText("   手握心率，运动检测更专业");
			descriptionFour.setVisibility(4);
		}
	}

	/**
	 * 初始化view组件
	 */
	private void initView() {
		// The intent must carry extras; an absent commodityId reads as 0, which shows product 0.
		commodityId = getIntent().getExtras().getInt("commodityId");
		logoView = (ImageView) findViewById(R.id.basetitle_logo);
		logoView.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
		// statusImage is a ConnectStatus field, bound here to the title bar's connection icon.
		statusImage = (ImageView) findViewById(R.id.basetitle_connnect_type);
		titleText = (TextView) findViewById(R.id.basetitle_logo_text);
		titleText.setText(R.string.ld_shoping_commodity_title);
		backButton = findViewById(R.id.basetitle_back);
		backButton.setOnClickListener(this);
		backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
		// Back and help each get their own focus listener that swaps the normal and chosen
		// backgrounds, rebuilding the bitmap from resources on every change.
		backButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					backButton.setBackground(
							new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_choosed)));
				} else {
					backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
				}

			}
		});

		helpButton = findViewById(R.id.basetitle_connnect_he);
		helpButton.setOnClickListener(this);
		helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
		helpButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq_choosed)));
				} else {
					helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
				}

			}
		});

		// The introduction banner is the same for every product, so it is set here rather than in
		// fillContent.
		introImage = (ImageView) findViewById(R.id.iv_jieshao);
		introImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.good_jieshao));
		// These views are only bound here; fillContent fills them afterwards.
		goodImage = (ImageView) findViewById(R.id.iv_good);
		codeImage = (ImageView) findViewById(R.id.iv_item_code);
		itemImageOne = (ImageView) findViewById(R.id.iv_item_one);
		itemImageTwo = (ImageView) findViewById(R.id.iv_item_two);
		descriptionOne = (TextView) findViewById(R.id.tv_one);
		descriptionTwo = (TextView) findViewById(R.id.tv_two);
		descriptionThree = (TextView) findViewById(R.id.tv_three);
		descriptionFour = (TextView) findViewById(R.id.tv_foruth);
		priceText = (TextView) findViewById(R.id.tv_good_price);
		nameText = (TextView) findViewById(R.id.tv_good_name);
		modelText = (TextView) findViewById(R.id.tv_good_xinghao);
	}

}
