/*
 * Shows a coach's detail screen. onCreate reads two integers from the launching intent: one picks
 * a portrait from imgRes, and the other picks which of five hard-coded course catalogs initData
 * loads into parallel arrays. initView then fills the coach labels and inflates one thumbnail card
 * per catalog entry into a horizontal strip, tagging each image with its position. The activity is
 * the focus listener for those images and swaps normal and highlighted drawables, while a click
 * opens PlayVideoDetail with the position as subId. initData must run before initView, because
 * initView's loop reads the arrays that initData fills.
 */
package com.selvilix.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilix.activity.customview.CustomHorizontalScrollView;
import com.selvilix.ledongym.R;
import com.selvilix.ledongym.activity.BaseActivity;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.utils.DataStorageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 教练具体介绍页
 */
public class TeachDetailActivity extends BaseActivity  implements
		OnFocusChangeListener{
	private DataStorageUtils helper;
	private LinearLayout mGallery;
	private ImageView teach_toach_imageView;
	/**
	 * imgIds, imgFocus, imgTitles, imgTimes and imgTypes are parallel arrays. initView and
	 * onFocusChange index them with the same position, so each catalog must give all five the same
	 * length.
	 */
	private int[] imgIds;
	private int[] imgFocus;
	private String[] imgTitles;
	/**
	 * Index into imgRes taken from the "videoId" extra, so it must lie in 0..4.
	 */
	private int intentId;
	/**
	 * Catalog selector from the "typeId" extra. It chooses the branch in initData and the videoId
	 * value sent when a thumbnail is clicked.
	 */
	private int itemId;
	
	private String[] imgTypes;
	private String[] imgTimes;
	private CustomHorizontalScrollView toachteachvideo_scrollview;
	
	/**
	 * Five portraits indexed by intentId. A videoId extra of 5 or more would throw
	 * ArrayIndexOutOfBoundsException in onCreate.
	 */
	private int[] imgRes = { R.drawable.toachres1,
			R.drawable.toachres2,
			R.drawable.toachres3,
			R.drawable.toachres4,
			R.drawable.toachres5};
	private LayoutInflater mInflater;
	/**
	 * Thumbnail image views in strip order. Element 0 receives focus once the strip is built.
	 */
	private List<View> list=new ArrayList<View>();
	/**
	 * Placeholder text, shown until initData runs. Each of the five catalog branches overwrites
	 * all three coach strings.
	 */
	private String teacher_name="未知";
	private String teacher_special="未知";
	private String teacher_induction="未知";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_teach_detail);
		
		mInflater = LayoutInflater.from(this);
		toachteachvideo_scrollview=(CustomHorizontalScrollView) findViewById(R.id.toachteachvideo_scrollview);
		// Both extras are read without a fallback, and videoId is used as an array index on the
		// line after next.
		intentId = getIntent().getExtras().getInt("videoId");
		itemId=getIntent().getExtras().getInt("typeId");
		teach_toach_imageView=(ImageView) findViewById(R.id.teach_toach_imageView);
		teach_toach_imageView.setImageResource(imgRes[intentId]);
		helper=new DataStorageUtils(getApplicationContext());
		// initView reads imgIds.length and the coach strings, so initData has to come first.
		initData();
		initView();
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Branches fill 3, 5, 14, 13 and 3 entries for itemId 0 through 4. For any other itemId
		// every array stays unset, and initView needs imgIds, so callers must pass a value from 0
		// to 4.
		if(itemId==0){
			imgIds=new int[]{
					R.drawable.itemvideo1,
					R.drawable.itemvideo2,
					R.drawable.itemvideo3
			};
			imgFocus=new int[]{
					R.drawable.itemvideo1choosed,
					R.drawable.itemvideo2choosed,
					R.drawable.itemvideo3choosed
			};
			imgTimes=new String[]{"视频时间：5:22","视频时间：7:23","视频时间：9:25"};
			imgTypes=new String[]{"运动类型：形体、型男","运动类型：形体、型男","运动类型：形体、型男"};
			imgTitles=new String[]{"腹部", "臀腿", "胸部"};
			teacher_name="林远";
			teacher_special="塑形、燃脂";
			teacher_induction="FT健身专家，教练";
		}else if(itemId==1){
			imgIds=new int[]{
					R.drawable.itemvideo102,
					R.drawable.itemvideo103,
					R.drawable.itemvideo104,
					R.drawable.itemvideo105,
					R.drawable.itemvideo106
			};
			imgFocus=new int[]{
					R.drawable.itemvideo102choosed,
					R.drawable.itemvideo103choosed,
					R.drawable.itemvideo104choosed,
					R.drawable.itemvideo105choosed,
					R.drawable.itemvideo106choosed,
			};
			imgTimes=new String[]{"视频时间：20:03","视频时间：13:16","视频时间：14:22","视频时间：12:17","视频时间：9:23"};
			imgTypes=new String[]{"运动类型：跑步",
					"运动类型：跑步","运动类型：跑步",
					"运动类型：跑步","运动类型：跑步"};
			imgTitles=new String[]{"课程1", "课程2", "课程3","课程4","课程5"};
			teacher_name="Maple Star";
			teacher_special="跑步、燃脂";
			teacher_induction="FT健身专家，教练";
		}else if(itemId==2){
			imgIds=new int[]{
					R.drawable.itemvideo81,
					R.drawable.itemvideo82,
					R.drawable.itemvideo83,
					R.drawable.itemvideo84,
					R.drawable.itemvideo85,
					R.drawable.itemvideo86,
					R.drawable.itemvideo87,
					R.drawable.itemvideo88,
					R.drawable.itemvideo89,
					R.drawable.itemvideo90,
					R.drawable.itemvideo91,
					R.drawable.itemvideo92,
					R.drawable.itemvideo93,
					R.drawable.itemvideo94
			};
			imgFocus=new int[]{
					R.drawable.itemvideo81choosed,
					R.drawable.itemvideo82choosed,
					R.drawable.itemvideo83choosed,
					R.drawable.itemvideo84choosed,
					R.drawable.itemvideo85choosed,
					R.drawable.itemvideo86choosed,
					R.drawable.itemvideo87choosed,
					R.drawable.itemvideo88choosed,
					R.drawable.itemvideo89choosed,
					R.drawable.itemvideo90choosed,
					R.drawable.itemvideo91choosed,
					R.drawable.itemvideo92choosed,
					R.drawable.itemvideo93choosed,
					R.drawable.itemvideo94choosed
			};
			imgTimes=new String[]{"视频时间：1:23","视频时间：1:36",
					"视频时间：1:25","视频时间：1:33",
					"视频时间：1:31","视频时间：1:20",
					"视频时间：1:08","视频时间：1:15",
					"视频时间：1:13","视频时间：1:45",
					"视频时间：00:55","视频时间：00:54",
					"视频时间：00:52","视频时间：1:39"};
			imgTypes=new String[]{"运动类型：热身、拉伸",
					"运动类型：热身、拉伸","运动类型：热身、拉伸",
					"运动类型：热身、拉伸","运动类型：热身、拉伸",
					"运动类型：热身、拉伸","运动类型：热身、拉伸",
					"运动类型：热身、拉伸","运动类型：热身、拉伸",
					"运动类型：热身、拉伸","运动类型：热身、拉伸",
					"运动类型：热身、拉伸","运动类型：热身、拉伸",
					"运动类型：热身、拉伸"};
			imgTitles=new String[]{"背部肌肉", "腰部肌肉", "腹部肌肉","肩部肌肉","胸部拉伸","髂腰肌","髂胫束","小腿肌肉","臀部","腿部","股四头肌","大腿后侧","大腿内侧","肱三头肌后侧"};
			teacher_name="周教练";
			teacher_special="拉伸，燃脂";
			teacher_induction="FT健身专家，教练";
		}else if(itemId==3){
			imgIds=new int[]{
					R.drawable.itemvideo201,
					R.drawable.itemvideo202,
					R.drawable.itemvideo203,
					R.drawable.itemvideo204,
					R.drawable.itemvideo205,
					R.drawable.itemvideo206,
					R.drawable.itemvideo207,
					R.drawable.itemvideo208,
					R.drawable.itemvideo209,
					R.drawable.itemvideo210,
					R.drawable.itemvideo211,
					R.drawable.itemvideo212,
					R.drawable.itemvideo213
			};
			imgFocus=new int[]{
					R.drawable.itemvideo201choosed,
					R.drawable.itemvideo202choosed,
					R.drawable.itemvideo203choosed,
					R.drawable.itemvideo204choosed,
					R.drawable.itemvideo205choosed,
					R.drawable.itemvideo206choosed,
					R.drawable.itemvideo207choosed,
					R.drawable.itemvideo208choosed,
					R.drawable.itemvideo209choosed,
					R.drawable.itemvideo210choosed,
					R.drawable.itemvideo211choosed,
					R.drawable.itemvideo212choosed,
					R.drawable.itemvideo213choosed
			};
			imgTimes=new String[]{"视频时间：1:22",
					"视频时间：1:36","视频时间：00:56",
					"视频时间：1:20","视频时间：2:27",
					"视频时间：2:49","视频时间：1:58",
					"视频时间：2:30","视频时间：1:40",
					"视频时间：1:40","视频时间：1:16",
					"视频时间：1:58","视频时间：2:07"};
			imgTypes=new String[]{"运动类型：热身、拉伸",
					"运动类型：热身、拉伸",
					"运动类型：热身、拉伸",
					"运动类型：热身、拉伸",
					"运动类型：热身、拉伸",
					"运动类型：热身、拉伸",
					"运动类型：热身、拉伸",
					"运动类型：热身、拉伸",
					"运动类型：热身、拉伸",
					"运动类型：热身、拉伸",
					"运动类型：热身、拉伸",
					"运动类型：热身、拉伸",
					"运动类型：热身、拉伸"};
			imgTitles=new String[]{"肱二头", "肱三头", "肩外旋",
					"三角肌前部","三角肌中部","胸大肌","胸小肌","股四头肌","大腿外侧","腿部后侧","臀部肌肉","臀大肌","下背部"};
			teacher_name="周教练";
			teacher_special="拉伸，燃脂";
			teacher_induction="FT健身专家，教练";
		}else if(itemId==4){
			imgIds=new int[]{
					R.drawable.itemvideo301,
					R.drawable.itemvideo302,
					R.drawable.itemvideo303
			};
			imgFocus=new int[]{
					R.drawable.itemvideo301choosed,
					R.drawable.itemvideo302choosed,
					R.drawable.itemvideo303choosed
			};
			imgTimes=new String[]{"视频时间：45:45",
					"视频时间：47:51","视频时间：52:43"};
			imgTypes=new String[]{"运动类型：动感单车",
					"运动类型：动感单车","运动类型：动感单车"};
			imgTitles=new String[]{"教练ALEX", "教练KIKI", "教练李小红"};
			teacher_name="ALEX.KIKI.李";
			teacher_special="动感单车";
			teacher_induction="ALEX.KIKI.李，动感单车专业教练";
		}
		
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		TextView sport_mission = (TextView)findViewById(R.id.teach_toach_name_value);
		sport_mission.setText(teacher_name);
		TextView foot_center = (TextView)findViewById(R.id.teach_toach_feature_value);
		foot_center.setText(teacher_special);
		TextView actual_foot_center = (TextView)findViewById(R.id.teach_toach_content);	
		actual_foot_center.setText(teacher_induction);
		
		connect_type_Img = (ImageView) findViewById(R.id.connnect_type);
		// The back control simply closes this screen, returning to whatever launched it.
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					finish();
			}
		});
		// Opens the connection help screen without passing any extras.
		findViewById(R.id.connnect_help).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TeachDetailActivity.this,ConnectHelpActivity.class);
				startActivity(intent);
			}
		});
		mGallery = (LinearLayout) findViewById(R.id.id_horizontalview);
		// Builds one card per catalog index i, filling the image and three labels from the
		// parallel arrays at that index.
		for (int i = 0; i < imgIds.length; i++)
		{
			View view = mInflater.inflate(R.layout.toachteachvideo_item, mGallery,
					false);
			ImageView img = (ImageView) view.findViewById(R.id.toachteachvideo_image);
			img.setImageResource(imgIds[i]);
			// The Integer tag on the image is how a view finds its way back to its index.
			// onFocusChange and the click handler both cast it back to Integer.
			img.setTag(i);
			TextView contentTx = (TextView) view
					.findViewById(R.id.item_toachteachvideo_title);
			contentTx.setText(imgTitles[i]);
			contentTx.setTag(i);
			
			TextView headTx = (TextView) view
					.findViewById(R.id.item_toachteachvideo_time);
			headTx.setText(imgTimes[i]);
			headTx.setTag(i);
			TextView nameTx = (TextView) view
					.findViewById(R.id.item_toachteachvideo_type);
			nameTx.setText(imgTypes[i]);
			nameTx.setTag(i);
			
			final int subId=imgIds[i];
			view.findViewById(R.id.toachteachvideo_image).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TeachDetailActivity.this, PlayVideoDetail.class);
					Bundle bundle = new Bundle();
					// typeId and videoType are the same for every thumbnail in every catalog. Only
					// subId and videoId vary.
					bundle.putInt("typeId", 1);
					bundle.putInt("videoType", 2);
					// subId is the zero-based position in the strip, read from the tag. For
					// example, clicking the third card sends 2.
					int subId = (Integer) ((ImageView) v).getTag();
					bundle.putInt("subId", subId);
					// Maps the catalog to the videoId extra: 0→1, 1→2, 2→7, 3→8, 4→9.
					if(itemId==0){
						bundle.putInt("videoId",1);
					}else if(itemId==1){
						bundle.putInt("videoId",2);
					}else if(itemId==2){
						bundle.putInt("videoId",7);
					}else if(itemId==3){
						bundle.putInt("videoId",8);
					}else if(itemId==4){
						bundle.putInt("videoId",9);
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			list.add(img);
			// A single listener, the activity itself, serves every thumbnail and tells them apart
			// by their tags.
			view.findViewById(R.id.toachteachvideo_image).setOnFocusChangeListener(TeachDetailActivity.this);
			// Only the first image is marked focusable here, so the requestFocus after the loop
			// can land on it.
			if(i==0){
            	view.findViewById(R.id.toachteachvideo_image).setFocusable(true);
            }
			mGallery.addView(view);
		}
		
		// Each catalog has at least three entries, so index 0 exists when focus starts on the
		// leftmost card.
		list.get(0).requestFocus();
	}
	/**
	 * Swaps the image between its highlighted and normal drawable. Index i comes from the view's
	 * tag, so it works only for views tagged with an Integer position by initView.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		// When the first card gains focus, the strip scrolls back to its left edge.
		if (hasFocus && ((Integer) v.getTag()) == 0) {
			toachteachvideo_scrollview.scrollTo(0, 0);
		}
		// On gaining focus, imgFocus[i] replaces the normal picture. On losing focus, imgIds[i]
		// restores it. For example, card 1 of catalog 0 toggles between itemvideo2choosed and
		// itemvideo2.
		int i = (Integer) ((ImageView) v).getTag();
		 if (hasFocus) {
				((ImageView) v).setImageResource(imgFocus[i]);
		}else {
			((ImageView) v).setImageResource(imgIds[i]);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
}
