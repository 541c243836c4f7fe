/*
 * Switches fragments in one container when the checked button of a RadioGroup changes. The
 * constructor adds the first fragment with an argument bundle and registers itself as the group's
 * listener. onCheckedChanged maps the checked id to a child index and uses it as an index into the
 * fragment list; it adds that fragment if needed, shows it, hides all others and tells an optional
 * listener. currentIndex is the shared state that both picks the slide direction and names the
 * current fragment.
 */
package com.selvilix.activity.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.selvilix.ledongym.R;

import java.util.List;

public class FragmentSwitcher implements RadioGroup.OnCheckedChangeListener {
    /**
     * Starts at 0, which matches the first fragment added in the constructor.
     */
    private int currentIndex;
    private List<Fragment> fragments;
    private FragmentActivity activity;
    private int containerId;//fragment显示的区域
    private RadioGroup radioGroup;
    private OnSwitchListener switchListener;

    public FragmentSwitcher(FragmentActivity activity,List<Fragment> fragments,int containerId,RadioGroup radioGroup) {
        super();
        this.fragments = fragments;
        this.radioGroup = radioGroup;
        this.activity = activity;
        this.containerId = containerId;
        FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction();
        //默认显示第一项
        Bundle bundle=new Bundle();
        bundle.putString("key","这是方法二");
        // Arguments are attached before transaction.add so the fragment has them when it is first
        // created.
        fragments.get(0).setArguments(bundle);
        transaction.add(containerId, fragments.get(0));
        // The state-loss variant lets this commit go through even if the activity state was
        // already saved.
        transaction.commitAllowingStateLoss();
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 显示对应的fragment
     *
     * @param next
     *            下次要显示的fragment
     */
    private void showFragment(int next) {
        // Each fragment gets its own transaction, committed separately, and each one uses the
        // animation chosen from the old currentIndex, because the index is updated only after the
        // loop.
        for(int i=0;i<fragments.size();i++)
        {
            Fragment fragment=fragments.get(i);
            FragmentTransaction transaction=createTransaction(next);
            if(next==i)
            {
                transaction.show(fragment);
            }else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }

        currentIndex = next;
    }

    // 切换动画
    private FragmentTransaction createTransaction(int next) {

        FragmentTransaction fragmentTransaction = this.activity
                .getSupportFragmentManager().beginTransaction();
        // Moving to a higher index slides left; any other move, including to the same index,
        // slides right. For example, going from 0 to 2 uses slide_left_in/out and going from 2 to
        // 1 uses slide_right_in/out.
        if (next > currentIndex) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_left_in,
                    R.anim.slide_left_out);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_in,
                    R.anim.slide_right_out);
        }
        return fragmentTransaction;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentIndex);
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.switchListener = onSwitchListener;
    }

    /**
     * A class with an empty method rather than an interface, so callers override only what they
     * need.
     */
    public static class OnSwitchListener {
        public void onTabSelected(RadioGroup group, int checkedId, int pos) {
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //finding the view by id
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            // The i-th child of the group stands for the i-th fragment, so the fragment list must
            // have at least as many entries as the group has children.
            if (radioGroup.getChildAt(i).getId() == checkedId) {
                Fragment fragment = fragments.get(i);
                // Created before showFragment, so its animation direction compares i with the
                // index that was current before the switch.
                FragmentTransaction ft = createTransaction(i);
                // Runs while currentIndex still points at the outgoing fragment.
                getCurrentFragment().onPause();
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    // Only fragments not yet added get added here; showFragment then shows or
                    // hides every fragment by index.
                    ft.add(containerId, fragment);
                }
                showFragment(i);
                ft.commitAllowingStateLoss();

                if (null != switchListener) {
                    switchListener.onTabSelected(group, checkedId, i);
                }
            }
        }
    }

}
