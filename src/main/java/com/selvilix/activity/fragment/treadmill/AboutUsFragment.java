/*
 * Shows the app's own version name on the about screen, read from the package manager for the host
 * activity's package. If the lookup fails or the version name is empty, a failure message is shown
 * instead, so the text view is always filled.
 */
package com.selvilix.activity.fragment.treadmill;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvilix.activity.base.FoudationFragment;
import com.selvilix.ledongym.R;

public class AboutUsFragment extends FoudationFragment
{
	private TextView versionText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_aboutus, container, false);

		versionText = (TextView) view.findViewById(R.id.theVersionName);
		PackageInfo packageInfo = null;
		try
		{
			// Flag 0 asks for no extra package details, because versionName is part of the basic
			// package info.
			packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// packageInfo 保持为 null，下面显示获取失败
		}
		String version = null;
		if (packageInfo !=null)
		{
			version = packageInfo.versionName;
		}
		// isEmpty covers both a null version (the lookup failed) and an empty versionName string.
		if (!TextUtils.isEmpty(version))
		{
			versionText.setText("版本号:Version" + version + " Build 1001");
		}
		else
		{
			versionText.setText("获取版本号失败");
		}

		return view;
	}
}
