/*
 * Shows one full-screen detail image for a product, chosen by the "product_id" extra, with a
 * connection-help button and a back button in the header.
 */
package com.selvilix.ledongym.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.selvilix.ledongym.R;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;

/**
 * 产品详情展示模块
 */
public class ProductDetailsActivity extends BaseActivity {
    /**
     * The order must match the detail indices in MallActivity's xy table (0 and 1 bicycles, 2
     * yoga, 3 dumbbell, 4 treadmill).
     */
    int[] images = {R.drawable.bicycle_product_detail_bg, R.drawable.bicycle2_product_detail_bg,
            R.drawable.yujia_product_detail_bg, R.drawable.yaling_product_detail_bg, R.drawable.paobuji_product_detail_bg};
    public boolean isDebug = true;
    private Handler mHandler;
    ProgressDialog dialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        connect_type_Img = (ImageView) findViewById(R.id.connnect_type);
        findViewById(R.id.connnect_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ProductDetailsActivity.this, ConnectHelpActivity.class);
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

        ImageView contentImageView = (ImageView) findViewById(R.id.product_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to index 0, the first bicycle. Values outside 0 to 4
            // overrun the array.
            int id = intent.getIntExtra("product_id", 0);
            contentImageView.setBackgroundResource(images[id]);
        }
    }




    @Override
    protected void onResume() {
        super.onResume();

    }
}
