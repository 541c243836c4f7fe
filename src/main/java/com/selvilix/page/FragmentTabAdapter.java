/*
 * Data-center tab switcher that leaves the switching itself to FragmentSwitcher and only adapts
 * its listener type. A caller's OnRgsExtraCheckedChangedListener is wrapped in an OnSwitchListener
 * that forwards the group, checked id and position unchanged.
 */
package com.selvilix.page;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.selvilix.activity.adapter.FragmentSwitcher;

import java.util.List;

/**
 * 数据中心的标签切换: RadioGroup 第 i 个按钮显示 fragments.get(i), 由 FragmentSwitcher 完成.
 */
public class FragmentTabAdapter extends FragmentSwitcher {

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		super(fragmentActivity, fragments, fragmentContentId, rgs);
	}

	public void setOnRgsExtraCheckedChangedListener(final OnRgsExtraCheckedChangedListener listener) {
		setOnSwitchListener(new OnSwitchListener() {
			@Override
			public void onTabSelected(RadioGroup group, int checkedId, int pos) {
				listener.OnRgsExtraCheckedChanged(group, checkedId, pos);
			}
		});
	}

	/**
	 * The index argument is the pos value FragmentSwitcher reports for the selected tab.
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
