/*
 * Shows a grid of products with five category tabs. Each tab click sets colume and swaps in a new
 * ImageAdapter built from that category's image array and visibility array. A grid item click
 * looks up xy[colume][position] to get a detail index and passes it as "product_id" to
 * ProductDetailsActivity, which uses it to index its own image array. The header gives a
 * connection-help button and a back button.
 */
package com.selvilix.ledongym.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvilix.ledongym.R;

import java.util.ArrayList;
import java.util.HashMap;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;

/**
 * 健身车商城模块
 */

public class MallActivity extends BaseActivity implements View.OnClickListener {


    private GridView gridview;

    private SimpleAdapter sim_adapter;
    /**
     * These numbers are handed straight to setVisibility on the "hot" label: 0 is View.VISIBLE and
     * 8 is View.GONE.
     */
    private int isHot[] = {0, 8, 8, 8, 0};

    private int[] imgBox = {R.drawable.red_bicycle_product, R.drawable.yellow_bicycle_product, R.drawable.yujia_product,
            R.drawable.yaling_product, R.drawable.paobuji_product};
    /**
     * Each category pairs an image array with a visibility array. The adapter reads both by the
     * same index, so the visibility array must be at least as long as the image array.
     */
    private int[] imgBox1 = {R.drawable.red_bicycle_product, R.drawable.yellow_bicycle_product,};
    private int[] isHot1 = {0, 8};

    private int[] imgBox2 = {R.drawable.paobuji_product,};
    private int[] isHot2 = {0};

    private int[] imgBox3 = {R.drawable.yaling_product};
    private int[] isHot3 = {8};

    private int[] imgBox4 = {R.drawable.yujia_product};
    private int[] isHot4 = {8};

    ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();

    // 各分类中每个位置对应的产品详情序号
    private int xy[][] = {{0, 1, 2, 3, 4}, {0, 1}, {4}, {3}, {2}};
    /**
     * colume selects the row of xy and must match the adapter currently in the grid. Example: the
     * yoga tab sets 4, and position 0 maps to xy[4][0] = 2, the yoga detail image.
     */
    private int colume = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_old);
        //连接类型
        connect_type_Img = (ImageView) findViewById(R.id.connnect_type);
        findViewById(R.id.connnect_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MallActivity.this, ConnectHelpActivity.class);
                startActivity(intent);
            }
        });
        //返回键
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();

        gridview = (GridView) findViewById(R.id.gradview);

        //simpleadapter，参数（上下文，数据源，item的布局，Map对象中键的数组，id数组）
        String[] from = {"itemImage"};
        int[] to = {R.id.itemImage};
        sim_adapter = new SimpleAdapter(this, item, R.layout.produect_item_info2, from, to);

        //配置适配器
        gridview.setAdapter(new ImageAdapter(this, imgBox, isHot));
        //设置item点击事件
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                Intent mIntent = new Intent(MallActivity.this, ProductDetailsActivity.class);
                // The detail page receives an index into its own image array, not the grid
                // position.
                mIntent.putExtra("product_id", xy[colume][position]);
                startActivity(mIntent);
            }
        });

        gridview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
    }

    private void initData() {

        for (int i = 0; i < imgBox.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", imgBox[i]);//添加图像资源的ID
            item.add(map);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //热销商品
            case R.id.hotProduct:
                // Each tab sets colume and replaces the adapter together, so item clicks keep
                // mapping through the matching row of xy.
                colume = 0;
                //配置适配器
                gridview.setAdapter(new ImageAdapter(this, imgBox, isHot));
                break;
            //动感单车
            case R.id.dynamicBicycleProduct:
                colume = 1;
                //配置适配器
                gridview.setAdapter(new ImageAdapter(this, imgBox1, isHot1));
                break;
            //跑步机
            case R.id.paobujiProduct:
                colume = 2;
                gridview.setAdapter(new ImageAdapter(this, imgBox2, isHot2));
                break;
            case R.id.sportProduct:
                colume = 3;
                //配置适配器
                gridview.setAdapter(new ImageAdapter(this, imgBox3, isHot3));
                break;
            case R.id.yujiaProduct:
                colume = 4;
                //配置适配器
                gridview.setAdapter(new ImageAdapter(this, imgBox4, isHot4));
                break;
            default:
                colume = 0;
                break;
        }
    }

    /**
     * Caches a row's image and label views in the view's tag, so recycled rows skip findViewById.
     */
    private final class ItemHolder {
        public ImageView img;
        public TextView txt;
    }


    public class ImageAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        private ArrayList<Integer> mDrawableList = new ArrayList<Integer>();
        private ArrayList<Integer> mhotList = new ArrayList<Integer>();

        /**
         * The arrays are copied into lists at construction, so later changes to the arrays don't
         * reach this adapter.
         */
        public ImageAdapter(Context c, int imgBox[], int isHot[]) {
            context = c;
            mInflater = LayoutInflater.from(c);
            for (int i = 0; i < imgBox.length; i++) {
                mhotList.add(isHot[i]);
                mDrawableList.add(imgBox[i]);
            }
        }

        //获取图片的个数
        public int getCount() {
            return mDrawableList.size();
        }

        //获取指定位置的图片资源ID
        public Object getItem(int arg0) {
            return mDrawableList.get(arg0);
        }

        /**
         * The position is used as the item ID, since items have no other key.
         */
        public long getItemId(int arg0) {
            return arg0;
        }

        //定义对象，配置每个Image对象
        public View getView(int position, View view, ViewGroup viewGroup) {
            ItemHolder holder;
            // A null view means no row to recycle, so one is inflated and its holder attached.
            // Otherwise the cached holder is reused.
            if (view == null) {
                view = mInflater.inflate(R.layout.produect_item_info2, null);
                holder = new ItemHolder();
                holder.img = ((ImageView) view.findViewById(R.id.itemImage));
                holder.txt = ((TextView) view.findViewById(R.id.itemHot));
                view.setTag(holder);

            } else {
                holder = (ItemHolder) view.getTag();
            }
            holder.img.setBackgroundResource(mDrawableList.get(position));
            // The stored value is a View visibility constant (0 shows the hot label, 8 removes
            // it).
            holder.txt.setVisibility(mhotList.get(position));
            return view;
        }
    }
}
