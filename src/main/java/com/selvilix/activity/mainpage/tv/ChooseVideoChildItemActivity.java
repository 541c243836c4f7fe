/*
 * Shows one training course, chosen by the itemId extra (0 to 5). The course appears as a cover
 * image, a name, feature and introduction texts, and a horizontal row of video cards; clicking a
 * card opens PlayVideoActivity. setupViews picks the course's string and image resources into
 * parallel arrays and turns them into SceneryItem rows for TeachModeAdapter. It also wires the TV
 * focus highlight, whose last target focusedView is shared by the row's child-selection listener
 * and onFocusChange so the highlight always moves from the previous view. onCreate must set the
 * layout and parentView before setupViews looks up views.
 */
package com.selvilix.activity.mainpage.tv;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.adapter.TeachModeAdapter;
import com.selvilix.activity.adapter.entity.SceneryItem;
import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.customview.SpacingItemDecoration;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.recycle.LinearLayoutManagerTV;
import com.open.androidtvwidget.recycle.OnChildSelectedListener;
import com.open.androidtvwidget.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: ChooseVideoChildItemActivity
 * @Description: 视频页面-->点击进入的item界面
 */
public class ChooseVideoChildItemActivity extends ConnectStatus implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * 来源页面标记，决定标题
     */
    private int showActivity;
    /**
     * Draws the focus highlight over the focused view. setupViews replaces its effect bridge with
     * a RecyclerViewBridge and keeps it in effectBridge.
     */
    private MainUpView mainUpView;
    /**
     * The view that last held focus, either a card or a title button. It is passed to setFocusView
     * as the old view so the highlight moves from it, and it is updated after each move.
     */
    private View focusedView;
    private RecyclerViewBridge effectBridge;  //RecyclerView动画
    private RecyclerViewTV recyclerView;

    private List<SceneryItem> sceneryItems;

    /**
     * Title-bar buttons; both use this activity as click and focus listener and start out
     * unfocusable.
     */
    private ImageButton backButton, helpButton;

    /**
     * 页面中的图片控件
     */
    private ImageView logoImage, coverImage, introduceTitleImage;
    private TextView titleText, nameText, featuresText, introduceText;

    /**
     * Course index from the intent. It selects the branch in setupViews, indexes coverIds and
     * picks the videoId on click, so it has to stay within 0 to 5.
     */
    private int itemId;
    /**
     * Parallel arrays, one entry per video card: image, title, type label and time string. The
     * loop in setupViews walks itemImgIds, so the other three need at least as many entries.
     */
    private int[] itemImgIds, itemTitleIds, itemTypeIds, itemTimeIds;
    private int nameRes, specialRes, introduceRes;
    /**
     * Cover images indexed by itemId; the six entries match the six courses.
     */
    private int[] coverIds = {
            R.drawable.toachres1, R.drawable.toachres2, R.drawable.toachres3, R.drawable.toachres4, R.drawable.toachres5, R.drawable.toach_hanxu};

    /**
     * Everything the screen shows is decided here from the intent extras, so it must run after
     * setContentView.
     */
    private void setupViews() {
        logoImage = (ImageView) findViewById(R.id.basetitle_logo);
        titleText = (TextView) findViewById(R.id.basetitle_logo_text);
        logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
        statusImage = (ImageView) findViewById(R.id.basetitle_connnect_type);

        // Bundle.getInt returns 0 for a missing key, so an intent without itemId shows course 0.
        itemId = getIntent().getExtras().getInt("itemId");
        showActivity = getIntent().getExtras().getInt("showActivity");
        // Each branch sets the header texts, the page title and the four card arrays for one
        // course. An itemId outside 0 to 5 matches no branch and leaves the arrays null.
        if (itemId == 0) {
            nameRes = R.string.toach_name;
            specialRes = R.string.toach_special;
            introduceRes = R.string.toach_introduce;
            titleText.setText(R.string.ld_nomachine_teach_title);
            itemImgIds = new int[]{R.drawable.itemvideobo, R.drawable.itemvideobt, R.drawable.itemvideobth};
            itemTitleIds = new int[]{R.string.toach_video_title, R.string.toach_video1_title, R.string.toach_video2_title};
            itemTypeIds = new int[]{R.string.toach_video_type, R.string.toach_video_type, R.string.toach_video_type};
            itemTimeIds = new int[]{R.string.toach_video_time, R.string.toach_video1_time, R.string.toach_video2_time};
        } else if (itemId == 1) {
            nameRes = R.string.toach1_name;
            specialRes = R.string.toach1_special;
            introduceRes = R.string.toach1_introduce;

            itemImgIds = new int[]{R.drawable.itemvideoso, R.drawable.itemvideost, R.drawable.itemvideosth,
                    R.drawable.itemvideosf, R.drawable.itemvideosfi};
            itemTitleIds = new int[]{R.string.toach1_video_title, R.string.toach1_video1_title, R.string.toach1_video2_title,
                    R.string.toach1_video3_title, R.string.toach1_video4_title};
            itemTypeIds = new int[]{R.string.toach1_video_type, R.string.toach1_video_type, R.string.toach1_video_type, R.string.toach1_video_type, R.string.toach1_video_type};
            itemTimeIds = new int[]{R.string.toach1_video_time, R.string.toach1_video1_time, R.string.toach1_video2_time, R.string.toach1_video3_time, R.string.toach1_video4_time};
            // Only course 1 has two possible titles, chosen by showActivity; any value other than
            // 1 gives the same title as courses 0, 2 and 3.
            if (showActivity == 1) {
                titleText.setText(R.string.ld_Treadmillteach_title);
            } else {
                titleText.setText(R.string.ld_nomachine_teach_title);
            }
        } else if (itemId == 2) {
            nameRes = R.string.toach2_name;
            specialRes = R.string.toach2_special;
            introduceRes = R.string.toach2_introduce;
            titleText.setText(R.string.ld_nomachine_teach_title);
            itemImgIds = new int[]{R.drawable.itemvideoco, R.drawable.itemvideoct, R.drawable.itemvideocth, R.drawable.itemvideocf, R.drawable.itemvideocfi,
                    R.drawable.itemvideocs, R.drawable.itemvideocse, R.drawable.itemvideoce, R.drawable.itemvideocn, R.drawable.itemvideocte, R.drawable.itemvideocel,
                    R.drawable.itemvideoctw, R.drawable.itemvideocthi, R.drawable.itemvideocft};
            itemTitleIds = new int[]{R.string.toach2_video_title, R.string.toach2_video1_title, R.string.toach2_video2_title,
                    R.string.toach2_video3_title, R.string.toach2_video4_title, R.string.toach2_video5_title, R.string.toach2_video6_title,
                    R.string.toach2_video7_title, R.string.toach2_video8_title, R.string.toach2_video9_title, R.string.toach2_video10_title,
                    R.string.toach2_video11_title, R.string.toach2_video12_title, R.string.toach2_video13_title};
            itemTypeIds = new int[]{R.string.toach2_video_type, R.string.toach2_video_type, R.string.toach2_video_type, R.string.toach2_video_type,
                    R.string.toach2_video_type, R.string.toach2_video_type, R.string.toach2_video_type, R.string.toach2_video_type,
                    R.string.toach2_video_type, R.string.toach2_video_type, R.string.toach2_video_type, R.string.toach2_video_type,
                    R.string.toach2_video_type, R.string.toach2_video_type};
            itemTimeIds = new int[]{R.string.toach2_video_time, R.string.toach2_video1_time, R.string.toach2_video2_time, R.string.toach2_video3_time,
                    R.string.toach2_video4_time, R.string.toach2_video5_time, R.string.toach2_video6_time,
                    R.string.toach2_video7_time, R.string.toach2_video8_time, R.string.toach2_video9_time,
                    R.string.toach2_video10_time, R.string.toach2_video11_time, R.string.toach2_video12_time,
                    R.string.toach2_video13_time};
        } else if (itemId == 3) {
            nameRes = R.string.toach3_name;
            specialRes = R.string.toach3_special;
            introduceRes = R.string.toach3_introduce;
            titleText.setText(R.string.ld_nomachine_teach_title);

            itemImgIds = new int[]{R.drawable.itemvideocbo, R.drawable.itemvideocbt, R.drawable.itemvideocbth, R.drawable.itemvideocbf, R.drawable.itemvideocbfi,
                    R.drawable.itemvideocbs, R.drawable.itemvideocbse, R.drawable.itemvideocbe, R.drawable.itemvideocbn, R.drawable.itemvideocbte, R.drawable.itemvideocbel,
                    R.drawable.itemvideocbtw, R.drawable.itemvideocbthi};
            itemTitleIds = new int[]{R.string.toach3_video_title, R.string.toach3_video1_title, R.string.toach3_video2_title,
                    R.string.toach3_video3_title, R.string.toach3_video4_title, R.string.toach3_video5_title, R.string.toach3_video6_title, R.string.toach3_video7_title,
                    R.string.toach3_video8_title, R.string.toach3_video9_title, R.string.toach3_video10_title, R.string.toach3_video11_title, R.string.toach3_video12_title};
            itemTypeIds = new int[]{R.string.toach3_video_type, R.string.toach3_video_type, R.string.toach3_video_type, R.string.toach3_video_type, R.string.toach3_video_type,
                    R.string.toach3_video_type, R.string.toach3_video_type, R.string.toach3_video_type, R.string.toach3_video_type, R.string.toach3_video_type, R.string.toach3_video_type,
                    R.string.toach3_video_type, R.string.toach3_video_type};
            itemTimeIds = new int[]{R.string.toach3_video_time, R.string.toach3_video1_time, R.string.toach3_video2_time, R.string.toach3_video3_time,
                    R.string.toach3_video4_time, R.string.toach3_video5_time, R.string.toach3_video6_time, R.string.toach3_video7_time,
                    R.string.toach3_video8_time, R.string.toach3_video9_time, R.string.toach3_video10_time, R.string.toach3_video11_time, R.string.toach3_video12_time};
        } else if (itemId == 4) {
            nameRes = R.string.toach4_name;
            specialRes = R.string.toach4_special;
            introduceRes = R.string.toach4_introduce;
            itemImgIds = new int[]{R.drawable.itemvideotoachdon, R.drawable.itemvideotoachmao, R.drawable.itemvideotoachjiu};
            itemTitleIds = new int[]{R.string.toach4_video_title, R.string.toach4_video1_title, R.string.toach4_video2_title};
            itemTypeIds = new int[]{R.string.toach4_video_type, R.string.toach4_video_type, R.string.toach4_video_type};
            itemTimeIds = new int[]{R.string.toach4_video_time, R.string.toach4_video1_time, R.string.toach4_video2_time};
            titleText.setText(R.string.ld_spinningteach_title);
        } else if (itemId == 5) {
            nameRes = R.string.toach5_name;
            specialRes = R.string.toach5_special;
            introduceRes = R.string.toach5_introduce;
            // Course 5 has a single video, so its row holds one card.
            itemImgIds = new int[]{R.drawable.itemvideoho};
            itemTitleIds = new int[]{R.string.toach5_video_title};
            itemTypeIds = new int[]{R.string.toach5_video_type};
            itemTimeIds = new int[]{R.string.toach5_video_time};
            titleText.setText(R.string.ld_technogym_teach_title);

        }

        // Back closes the screen and help opens ConnectHelpActivity, both through onClick.
        backButton = (ImageButton) findViewById(R.id.basetitle_back);
        backButton.setOnClickListener(this);
        // Both title buttons start unfocusable so key focus cannot land on them until a card in
        // the row has been selected; onChildSelected turns them back on.
        backButton.setFocusable(false);
        backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
        backButton.setOnFocusChangeListener(this);

        helpButton = (ImageButton) findViewById(R.id.basetitle_connnect_he);
        helpButton.setOnClickListener(this);
        helpButton.setFocusable(false);
        helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
        helpButton.setOnFocusChangeListener(this);

        introduceTitleImage = (ImageView) findViewById(R.id.introduce_title);
        introduceTitleImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.teachtoachsummary));

        coverImage = (ImageView) findViewById(R.id.toach_img);
        nameText = (TextView) findViewById(R.id.toach_name);
        featuresText = (TextView) findViewById(R.id.toach_features);
        introduceText = (TextView) findViewById(R.id.toach_introduce);

        sceneryItems = new ArrayList<SceneryItem>();

        coverImage.setImageBitmap(transformResourceIdToBitmap(coverIds[itemId]));
        nameText.setText(nameRes);
        featuresText.setText(specialRes);
        introduceText.setText(introduceRes);

        // Builds one SceneryItem per video from the same index in each array; course 2 yields 14
        // cards and course 5 yields one.
        for (int i = 0; i < itemImgIds.length; i++) {
            SceneryItem item = new SceneryItem();
            item.setItemImgId(itemImgIds[i]);
            item.setNameOfItem(itemTitleIds[i]);
            item.setTitleOfDescribe(itemTypeIds[i]);
            item.setItemDescribe(itemTimeIds[i]);
            sceneryItems.add(item);
        }

        recyclerView = (RecyclerViewTV) findViewById(R.id.toach_video_item_recyclerView);
        mainUpView = (MainUpView) findViewById(R.id.toach_video_item_mainUpView);
        // getEffectBridge returns the bridge just installed, so the cast to RecyclerViewBridge
        // holds.
        mainUpView.setEffectBridge(new RecyclerViewBridge());
        effectBridge = (RecyclerViewBridge) mainUpView.getEffectBridge();

        // The horizontal TV layout manager reports each newly selected card to the listener below.
        LinearLayoutManagerTV manager = new LinearLayoutManagerTV(this);
        manager.setOnChildSelectedListener(new OnChildSelectedListener() {  //根据焦点移动的背景
            @Override
            public void onChildSelected(RecyclerView parent, View view, int position, int count) {
                // Making the title buttons focusable only after a card is selected lets focus
                // settle in the card row first and still reach the buttons afterwards.
                if (backButton != null && !backButton.isFocusable()) {
                    backButton.setFocusable(true);
                }
                if (helpButton != null && !helpButton.isFocusable()) {
                    helpButton.setFocusable(true);
                }
                // bringToFront draws the enlarged card above its neighbours; setFocusView then
                // scales it by 1.2 and moves the highlight from focusedView.
                view.bringToFront();
                effectBridge.setFocusView(view, focusedView, 1.2f);
                focusedView = view;
            }
        });
        manager.setOrientation(LinearLayoutManagerTV.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // The RecyclerView itself does not take focus, so focus goes to its cards.
        recyclerView.setFocusable(false);
        // Card spacing comes from the px90 dimension, converted to pixels for
        // SpacingItemDecoration.
        int pivotems = getResources().getDimensionPixelSize(R.dimen.px90);
        recyclerView.addItemDecoration(new SpacingItemDecoration(pivotems));
        TeachModeAdapter adapter = new TeachModeAdapter(this, sceneryItems);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new TeachModeAdapter.TeachModeItemClickListener() {
            @Override
            public void onItemClick(int prosition, Object object) {
                // where is read at click time but only forwarded for course 4, as iswhere.
                int where = getIntent().getExtras().getInt("where");
                Map<String, Object> map = new HashMap<>();
                // The player receives activityMark 0, subId as the clicked position and a videoId
                // fixed per course. For example, itemId 2 with the third card sends videoId 7 and
                // subId 2.
                map.put("activityMark", 0);
                map.put("subId", (int) prosition);
                // 根据 itemId 选择要播放的视频编号
                if (itemId == 0) {
                    map.put("videoId", 1);
                } else if (itemId == 1) {
                    map.put("videoId", 2);
                } else if (itemId == 2) {
                    map.put("videoId", 7);
                } else if (itemId == 3) {
                    map.put("videoId", 8);
                } else if (itemId == 4) {
                    map.put("videoId", 9);
                    map.put("iswhere", (int) where);
                } else if (itemId == 5) {
                    map.put("videoId", 12);
                }
                activityPageChange(PlayVideoActivity.class, map, false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.basetitle_back:
                destroyActivity();
                break;
            case R.id.basetitle_connnect_he:
                // Help opens ConnectHelpActivity with no extras.
                activityPageChange(ConnectHelpActivity.class, null, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_video_child_item);
        parentView = findViewById(R.id.choose_video_child_item_main);
        // setupViews finds every view by id, so it must follow setContentView.
        setupViews();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Title buttons move the highlight without enlarging it (scale 1.0), unlike cards at 1.2.
        // focusedView is updated so the next move starts from this button.
        effectBridge.setFocusView(view, focusedView, 1.0f);
        focusedView = view;
        // Only the back and help buttons register this listener; each swaps between its chosen and
        // normal image as focus arrives and leaves.
        if (view.getId() == backButton.getId()) {
            if (hasFocus) {
                backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_choosed)));
            } else {
                backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
            }
        } else if (view.getId() == helpButton.getId()) {
            if (hasFocus) {
                helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq_choosed)));
            } else {
                helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
            }
        }
    }
}
