/*
 * Shows a recommendation screen of nine ranking tiles, a logo, a help button and a back button,
 * and sends every click to the single onClick handler. onCreate inflates the layout and then calls
 * initViews. initViews binds the click targets, fills inherited fields such as connect_help,
 * back_item, main_lay and mainUpView, and calls initEffectBridge to load the logo and tile
 * bitmaps. A tile click opens PlayVideoActivity with a map whose subId is the tile's position from
 * 0 to 8, but only when checkNetWork() passes; otherwise a toast is shown and no page opens.
 */
package com.selvilix.activity.mainpage.tv;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvilix.activity.base.FrameShowActivity;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;
import com.open.androidtvwidget.view.MainUpView;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐页面
 */
public class RecommendActivity extends FrameShowActivity implements View.OnClickListener {

    /**
     * Which drawable this shows is decided in initEffectBridge by verifyTvVersion().
     */
    private ImageView logoImage;

    /**
     * Image children of the nine ranking tiles; each gets its own rec_item_* bitmap and has no
     * click listener of its own.
     */
    private ImageView rankingNumberOImage;
    private ImageView rankingNumberTImage;
    private ImageView rankingNumberThImage;
    private ImageView rankingNumberFImage;
    private ImageView rankingNumberFiImage;
    private ImageView rankingNumberSImage;
    private ImageView rankingNumberSeImage;
    private ImageView rankingNumberEImage;
    private ImageView rankingNumberNImage;

    /**
     * Clickable containers of the nine ranking tiles; onClick maps their ids, in this declaration
     * order, to subId 0 through 8.
     */
    private View rankingNumberOView;
    private View rankingNumberTView;
    private View rankingNumberThView;
    private View rankingNumberFView;
    private View rankingNumberFiView;
    private View rankingNumberSView;
    private View rankingNumberSeView;
    private View rankingNumberEView;
    private View rankingNumberNView;

    /**
     * 加载logo及推荐项图片
     */
    private void initEffectBridge() {
        // Relies on the layout already being set, which holds because it is reached only through
        // initViews after setContentView; every image here receives a bitmap from
        // transformResourceIdToBitmap.
        logoImage = (ImageView) findViewById(R.id.recommend_logo);
        // When verifyTvVersion() is true the logo drawable is shown, otherwise qiye_logo.
        if (verifyTvVersion()) {
            logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logo));
        } else {
            logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.qiye_logo));
        }

        rankingNumberOImage = (ImageView) findViewById(R.id.ranking_number_o_img);
        rankingNumberOImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.rec_item_o));

        rankingNumberTImage = (ImageView) findViewById(R.id.ranking_number_t_img);
        rankingNumberTImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.rec_item_t));

        rankingNumberThImage = (ImageView) findViewById(R.id.ranking_number_th_img);
        rankingNumberThImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.rec_item_th));

        rankingNumberFImage = (ImageView) findViewById(R.id.ranking_number_f_img);
        rankingNumberFImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.rec_item_f));

        rankingNumberFiImage = (ImageView) findViewById(R.id.ranking_number_fi_img);
        rankingNumberFiImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.rec_item_fi));

        rankingNumberSImage = (ImageView) findViewById(R.id.ranking_number_s_img);
        rankingNumberSImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.rec_item_s));

        rankingNumberSeImage = (ImageView) findViewById(R.id.ranking_number_se_img);
        rankingNumberSeImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.rec_item_se));

        rankingNumberEImage = (ImageView) findViewById(R.id.ranking_number_e_img);
        rankingNumberEImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.rec_item_e));

        rankingNumberNImage = (ImageView) findViewById(R.id.ranking_number_n_img);
        rankingNumberNImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.rec_item_n));
    }

    private void initViews() {
        // Every tile registers this activity as its listener, so all tile clicks meet in onClick
        // and are told apart by view id.
        rankingNumberOView = findViewById(R.id.ranking_number_o);
        rankingNumberOView.setOnClickListener(this);

        rankingNumberTView = findViewById(R.id.ranking_number_t);
        rankingNumberTView.setOnClickListener(this);

        rankingNumberThView = findViewById(R.id.ranking_number_th);
        rankingNumberThView.setOnClickListener(this);

        rankingNumberFView = findViewById(R.id.ranking_number_f);
        rankingNumberFView.setOnClickListener(this);

        rankingNumberFiView = findViewById(R.id.ranking_number_fi);
        rankingNumberFiView.setOnClickListener(this);

        rankingNumberSView = findViewById(R.id.ranking_number_s);
        rankingNumberSView.setOnClickListener(this);

        rankingNumberSeView = findViewById(R.id.ranking_number_se);
        rankingNumberSeView.setOnClickListener(this);

        rankingNumberEView = findViewById(R.id.ranking_number_e);
        rankingNumberEView.setOnClickListener(this);

        rankingNumberNView = findViewById(R.id.ranking_number_n);
        rankingNumberNView.setOnClickListener(this);

        // connectTypeView, connect_help, back_item, main_lay and mainUpView are not declared in
        // this class, so they are inherited fields that this method assigns for this screen.
        connectTypeView = (ImageView) findViewById(R.id.recommend_connnect_type);
        connect_help = findViewById(R.id.recommend_connnect_he);
        connect_help.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
        // Help and back are made non-focusable, so key-driven focus does not land on them, yet
        // each still has a click listener for onClick.
        connect_help.setFocusable(false);
        connect_help.setOnClickListener(this);
        back_item = findViewById(R.id.recommend_back);
        back_item.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
        back_item.setFocusable(false);
        back_item.setOnClickListener(this);
        // Loads the logo and tile images once the listeners and header buttons are in place; all
        // of this runs inside onCreate.
        initEffectBridge();

        // Stores this layout's container and its MainUpView in the inherited fields.
        main_lay = (ViewGroup) findViewById(R.id.recommend_cont);
        mainUpView = (MainUpView) findViewById(R.id.recommend_mainUpView);
    }

    @Override
    public void onClick(View v) {
        // Builds a fresh map on every click with activityMark 0 and videoId 10. Only the tile
        // cases add subId and pass the map on; the back and help cases ignore it.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("activityMark", 0);
        map.put("videoId", 10);

        switch (v.getId()) {
            // Back closes this page through destroyActivity().
            case R.id.recommend_back:
                destroyActivity();
                break;
            case R.id.recommend_connnect_he:
                // Opens ConnectHelpActivity and passes no map.
                activityPageChange(ConnectHelpActivity.class, null, false);
                break;
            // Each tile case differs only in its subId. For example, ranking_number_fi puts subId
            // 4, so PlayVideoActivity receives activityMark 0, videoId 10 and subId 4. Without
            // network, the same toast appears and nothing opens.
            case R.id.ranking_number_o:
                if (checkNetWork()) {
                    map.put("subId", 0);
                    activityPageChange(PlayVideoActivity.class, map, false);
                } else {
                    toast("当前网络不可用！请检查网络");
                }
                break;
            case R.id.ranking_number_t:
                if (checkNetWork()) {
                    map.put("subId", 1);
                    activityPageChange(PlayVideoActivity.class, map, false);
                } else {
                    toast("当前网络不可用！请检查网络");
                }
                break;
            case R.id.ranking_number_th:
                if (checkNetWork()) {
                    map.put("subId", 2);
                    activityPageChange(PlayVideoActivity.class, map, false);
                } else {
                    toast("当前网络不可用！请检查网络");
                }
                break;
            case R.id.ranking_number_f:
                if (checkNetWork()) {
                    map.put("subId", 3);
                    activityPageChange(PlayVideoActivity.class, map, false);
                } else {
                    toast("当前网络不可用！请检查网络");
                }
                break;
            case R.id.ranking_number_fi:
                if (checkNetWork()) {
                    map.put("subId", 4);
                    activityPageChange(PlayVideoActivity.class, map, false);
                } else {
                    toast("当前网络不可用！请检查网络");
                }
                break;
            case R.id.ranking_number_s:
                if (checkNetWork()) {
                    map.put("subId", 5);
                    activityPageChange(PlayVideoActivity.class, map, false);
                } else {
                    toast("当前网络不可用！请检查网络");
                }
                break;
            case R.id.ranking_number_se:
                if (checkNetWork()) {
                    map.put("subId", 6);
                    activityPageChange(PlayVideoActivity.class, map, false);
                } else {
                    toast("当前网络不可用！请检查网络");
                }
                break;
            case R.id.ranking_number_e:
                if (checkNetWork()) {
                    map.put("subId", 7);
                    activityPageChange(PlayVideoActivity.class, map, false);
                } else {
                    toast("当前网络不可用！请检查网络");
                }
                break;
            case R.id.ranking_number_n:
                if (checkNetWork()) {
                    map.put("subId", 8);
                    activityPageChange(PlayVideoActivity.class, map, false);
                } else {
                    toast("当前网络不可用！请检查网络");
                }
                break;
            // Ids with no case here are ignored.
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews; otherwise its findViewById calls return null
        // and the following setter calls throw.
        setContentView(R.layout.activity_recommend);
        // parentView is an inherited field set to this layout's root view before the other views
        // are bound.
        parentView = findViewById(R.id.recommend_main);
        
        initViews();
    }
}
