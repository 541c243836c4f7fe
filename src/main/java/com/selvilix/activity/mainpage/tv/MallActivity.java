/*
 * Shows a grid of fitness products under five category tabs and opens a detail screen for the item
 * clicked. Product data sits in three parallel arrays indexed 0 to 4. loadProducts(tab) refills
 * the shared commodityList with a contiguous slice of those arrays and refreshes the adapter. On a
 * click, commodityIds maps the current tab and grid position back to a product index, so its rows
 * must match the slices loadProducts builds. currentTab, set in onClick, records which row to use.
 * onCreate runs initViews, which wires the title bar, tab buttons and grid and then loads tab 0.
 */
package com.selvilix.activity.mainpage.tv;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.adapter.CommodityAdapter;
import com.selvilix.activity.adapter.entity.CommodityItem;
import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallActivity extends ConnectStatus implements View.OnClickListener {
    
    private ImageView logoView;
    private ImageButton connectHelpButton, backButton;
    private TextView titleView;
    private GridView gridView;
    private List<CommodityItem> commodityList;
    private CommodityAdapter adapter;
    
    /**
     * Index i in productImageIds, productPrices and productNames describes the same product;
     * loadProducts reads all three with one index, so they must stay the same length and order.
     */
    private int[] productImageIds = { R.drawable.red_bicycle_product,
            R.drawable.yellow_bicycle_product, R.drawable.yujia_product,
            R.drawable.yaling_product, R.drawable.paobuji_product };
    private String[] productPrices = { " ￥ 3200.00", " ￥ 6999.00", " ￥ 146.00", " ￥ 162.50",
            " ￥ 3600.00" };
    private String[] productNames = { "动感单车", "动感单车", "瑜伽垫", "哑铃", "跑步机" };
    
    // commodityIds[1][1]就是指的黄色的动感单车，其它依此类推
    private int[][] commodityIds = { { 0, 1, 2, 3, 4 }, { 0, 1 }, { 4 }, { 3 }, { 2 } };
    
    // 默认在第一标签
    private int currentTab = 0;
    
    /**
     * onClick maps these buttons, in the order declared, to tabs 0 through 4.
     */
    private Button hotProductButton, dynamicBicycleButton, paobujiButton, sportButton, yujiaButton;
    
    private void initViews() {
        logoView = (ImageView) findViewById(R.id.basetitle_logo);
        logoView.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
        statusImage = (ImageView) findViewById(R.id.basetitle_connnect_type);
        backButton = (ImageButton) findViewById(R.id.basetitle_back);
        titleView = (TextView) findViewById(R.id.basetitle_logo_text);
        titleView.setText(R.string.ld_shopping_title);
        
        hotProductButton = (Button) findViewById(R.id.hotProduct);
        dynamicBicycleButton = (Button) findViewById(R.id.dynamicBicycleProduct);
        paobujiButton = (Button) findViewById(R.id.paobujiProduct);
        sportButton = (Button) findViewById(R.id.sportProduct);
        yujiaButton = (Button) findViewById(R.id.yujiaProduct);
        
        backButton.setOnClickListener(this);
        hotProductButton.setOnClickListener(this);
        dynamicBicycleButton.setOnClickListener(this);
        paobujiButton.setOnClickListener(this);
        sportButton.setOnClickListener(this);
        yujiaButton.setOnClickListener(this);
        
        backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
        // Swaps the bitmap on focus change so the button shows a highlight while remote or D-pad
        // focus is on it.
        backButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_choosed)));
                } else { // 此处失去焦点
                    backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
                }
            }
        });
        
        connectHelpButton = (ImageButton) findViewById(R.id.basetitle_connnect_he);
        connectHelpButton.setOnClickListener(this);
        connectHelpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
        connectHelpButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    connectHelpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq_choosed)));
                } else { // 此处失去焦点
                    connectHelpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
                }
            }
        });
        
        gridView = (GridView) findViewById(R.id.mall_gridview);
        commodityList = new ArrayList<CommodityItem>();
        // The adapter gets this list instance, and loadProducts only clears and refills it without
        // reassigning it, so notifyDataSetChanged is enough to redraw.
        adapter = new CommodityAdapter(MallActivity.this, commodityList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = new HashMap<String, Object>();
                // The grid position indexes the row for the tab on display; for example tab 3,
                // position 0 gives commodityIds[3][0] = 3, the fourth product, passed on as
                // "commodityId".
                map.put("commodityId", commodityIds[currentTab][position]);
                activityPageChange(CommodityDetailActivity.class, map, false);
            }
        });
        
        loadProducts(0);

        // Puts initial focus in the product grid so remote navigation starts on the items.
        gridView.requestFocus();
    }

    /**
     * Shows product indices in the half-open range [currentPosition, productNums): tab 0 gives
     * 0..4, tab 1 gives 0..1 (5 - 3 = 2 as the end), tab 2 gives 4, tab 3 gives 3 and tab 4 gives
     * 2. Any other value leaves both bounds 0, so the list ends up empty.
     */
    private void loadProducts(int position) {
        if (commodityList != null && commodityList.size() > 0) {
            commodityList.clear();
        }
        
        int currentPosition = 0; //当前标签第一个产品所在的位置
        int productNums = 0; //当前标签产品的结束位置

        if (position == 0) {
            productNums = productImageIds.length;
        } else if (position == 1) {
            currentPosition = 0;
            productNums = productImageIds.length - 3;
        } else if (position == 2) {
            currentPosition = 4;
            productNums = productImageIds.length;
        } else if (position == 3) {
            currentPosition = 3;
            productNums = productImageIds.length - 1;
        } else if (position == 4) {
            currentPosition = 2;
            productNums = productImageIds.length - 2;
        }
        
        for (int i = currentPosition; i < productNums; i++) {
            CommodityItem item = new CommodityItem();
            item.setImgId(productImageIds[i]);
            // The show flag is true only for product indices 0 and 4, whichever tab is listing
            // them; the adapter decides what the flag displays.
            if (i == 0 || i == 4) {
                item.setShow(true);
            } else {
                item.setShow(false);
            }
            item.setPrice(productPrices[i]);
            item.setName(productNames[i]);
            commodityList.add(item);
        }
        adapter.notifyDataSetChanged();
    }
    
    public void clickButton(View v) {
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        parentView = findViewById(R.id.mall_main);
        initViews();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.hotProduct:
                // currentTab is set before the reload so later grid clicks look up the same
                // commodityIds row as the items on screen.
                currentTab = 0;
                loadProducts(currentTab);
                break;
                
            case R.id.dynamicBicycleProduct:
                currentTab = 1;
                loadProducts(currentTab);
                break;
                
            case R.id.paobujiProduct:
                currentTab = 2;
                loadProducts(currentTab);
                break;
                
            case R.id.sportProduct:
                currentTab = 3;
                loadProducts(currentTab);
                break;
                
            case R.id.yujiaProduct:
                currentTab = 4;
                loadProducts(currentTab);
                break;
            
            case R.id.basetitle_back:
                destroyActivity();
                break;
            case R.id.basetitle_connnect_he:
                activityPageChange(ConnectHelpActivity.class, null, false);
                break;
        }
    }
}
