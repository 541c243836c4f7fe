/*
 * Shows a screen with three tab images that switch between week, month and total ranking fragments
 * in the person_content container. initViews first looks up each fragment by tag, so fragments the
 * FragmentManager still holds are reused and not added twice, then opens the week tab. showTab
 * hides every existing fragment and then adds or shows the chosen one in a single transaction, so
 * only one is visible at a time. onClick pairs each tab switch with swapping the tab images: the
 * "_b" image marks the selected tab and the "_a" image the others.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.fragment.tv.MonthFragment;
import com.selvilix.activity.fragment.tv.TotalFragment;
import com.selvilix.activity.fragment.tv.WeekFragment;
import com.selvilix.ledongym.R;

public class RankingListActivity extends ConnectStatus implements OnClickListener {

    /**
     * Static, so any class can read it without an instance. When the stored id is empty, onCreate
     * leaves it at whatever value it already held.
     */
    public static String userid;
    private ImageButton backButton;
    private TextView titleView;
    private ImageView logoView;

    private ImageView weekView;
    private ImageView monthView;
    private ImageView totalView;
    
    private FragmentManager fragmentManager;
    private WeekFragment weekFragment;
    private MonthFragment monthFragment;
    private TotalFragment totalFragment;

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.basetitle_back);
        Bitmap bn = transformResourceIdToBitmap(R.drawable.newc_back_normal);
        Drawable dbn = new BitmapDrawable(bn);
        backButton.setBackground(dbn);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.basetitle_logo_text);
        titleView.setText(R.string.ld_rank_list);
        logoView = (ImageView) findViewById(R.id.basetitle_logo);
        Bitmap cl = transformResourceIdToBitmap(R.drawable.logos);
        Drawable dl = new BitmapDrawable(cl);
        logoView.setBackground(dl);
        
        // Only the week tab gets its selected image here. The month and total images keep their
        // layout backgrounds until a tab is clicked.
        weekView = (ImageView) findViewById(R.id.iv_week);
        Bitmap wb = transformResourceIdToBitmap(R.drawable.week_b);
        Drawable dw = new BitmapDrawable(wb);
        weekView.setBackground(dw);
        weekView.setOnClickListener(this);
        
        monthView = (ImageView) findViewById(R.id.iv_month);
        monthView.setOnClickListener(this);
        totalView = (ImageView) findViewById(R.id.iv_total);
        totalView.setOnClickListener(this);
        
        // The tags used in these lookups must match the ones passed to add in showTab, or restored
        // fragments would be missed and new ones stacked on top of them.
        fragmentManager = getFragmentManager();
        weekFragment = (WeekFragment) fragmentManager.findFragmentByTag("week");
        monthFragment = (MonthFragment) fragmentManager.findFragmentByTag("month");
        totalFragment = (TotalFragment) fragmentManager.findFragmentByTag("total");
        showTab(0);
    }
    
    /**
     * Accepts 0 for week, 1 for month and 2 for total. Any other value only hides all fragments
     * before committing. Each fragment is created and added the first time its tab opens, and is
     * only shown after that, so it keeps its state between switches.
     */
    private void showTab(int position) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        switch (position) {
        case 0:
            if (weekFragment == null) {
            	weekFragment = new WeekFragment();
            	fragmentTransaction.add(R.id.person_content, weekFragment, "week");
            } else {
                fragmentTransaction.show(weekFragment);
            }
            break;
        case 1:
            if (monthFragment == null) {
                monthFragment = new MonthFragment();
                fragmentTransaction.add(R.id.person_content, monthFragment, "month");
            } else {
                fragmentTransaction.show(monthFragment);
            }
            break;
        case 2:
            if (totalFragment == null) {
            	totalFragment = new TotalFragment();
                fragmentTransaction.add(R.id.person_content, totalFragment, "total");
            } else {
                fragmentTransaction.show(totalFragment);
            }
            
            break;
        }
        // commit schedules the transaction on the main thread rather than applying it immediately.
        fragmentTransaction.commit();
    }
    
    private void hideFragments(FragmentTransaction ft) {
        if (weekFragment != null) {
            ft.hide(weekFragment);
        }
        if (monthFragment != null) {
            ft.hide(monthFragment);
        }
        if (totalFragment != null) {
            ft.hide(totalFragment);
        }
    }

    private void loadData() {
    }

    /**
     * Each tab case switches the fragment first and then sets all three tab images, so exactly one
     * shows its selected image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_week:
            showTab(0);
            Bitmap wb = transformResourceIdToBitmap(R.drawable.week_b);
            Drawable dwb = new BitmapDrawable(wb);
            weekView.setBackground(dwb);
            Bitmap ma = transformResourceIdToBitmap(R.drawable.month_a);
            Drawable dma = new BitmapDrawable(ma);
            monthView.setBackground(dma);
            Bitmap ta = transformResourceIdToBitmap(R.drawable.total_a);
            Drawable dta = new BitmapDrawable(ta);
            totalView.setBackground(dta);
            break;
        case R.id.iv_month:
            showTab(1);
            Bitmap wa = transformResourceIdToBitmap(R.drawable.week_a);
            Drawable dwa = new BitmapDrawable(wa);
            weekView.setBackground(dwa);
            Bitmap mb = transformResourceIdToBitmap(R.drawable.month_b);
            Drawable dmb = new BitmapDrawable(mb);
            monthView.setBackground(dmb);
            Bitmap ta2 = transformResourceIdToBitmap(R.drawable.total_a);
            Drawable dta2 = new BitmapDrawable(ta2);
            totalView.setBackground(dta2);
            break;
        case R.id.iv_total:
            showTab(2);
            Bitmap wa2 = transformResourceIdToBitmap(R.drawable.week_a);
            Drawable dwa2 = new BitmapDrawable(wa2);
            weekView.setBackground(dwa2);
            Bitmap ma2 = transformResourceIdToBitmap(R.drawable.month_a);
            Drawable dma2 = new BitmapDrawable(ma2);
            monthView.setBackground(dma2);
            Bitmap tb = transformResourceIdToBitmap(R.drawable.total_b);
            Drawable dtb = new BitmapDrawable(tb);
            totalView.setBackground(dtb);
            break;

        case R.id.basetitle_back:
            destroyActivity();
            break;
        default:
            break;
        }

    }

    /**
     * The network check gates only loadData; the tabs and the first fragment are set up either
     * way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);

        if (!TextUtils.isEmpty(getString("userinforUserId"))) {
            userid = getString("userinforUserId");
        }
        initViews();
        if (checkNetWork()) {
            loadData();
        } else {
            toast("请检查网络");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
