/*
 * Fills an attention screen with fixed tip lines chosen by device type. onCreateView reads the
 * type from the "activityMark" argument into deviceType before bindAttention runs, because
 * bindAttention branches on that field to pick which string resources go into the headline and up
 * to five tip views.
 */
package com.selvilix.activity.fragment.treadmill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvilix.activity.base.FoudationFragment;
import com.selvilix.ledongym.R;

public class AttentionFragment extends FoudationFragment
{
	/**
	 * 0 selects the no-device texts, 1 the treadmill texts and 2 the exercise bike texts; any
	 * other value leaves the layout's own text in place.
	 */
	private int deviceType;
	private TextView headline;
	private TextView one;
	private TextView two;
	private TextView three;
	private TextView four;
	private TextView five;

	/**
	 * Looks up the six text views, then sets their string resources for the current deviceType.
	 */
	private void bindAttention(View root)
	{
		headline = (TextView) root.findViewById(R.id.attention_headline);
		one = (TextView) root.findViewById(R.id.attention_one);
		two = (TextView) root.findViewById(R.id.attention_two);
		three = (TextView) root.findViewById(R.id.attention_three);
		four = (TextView) root.findViewById(R.id.attention_four);
		five = (TextView) root.findViewById(R.id.attention_five);

		if (deviceType == 0)
		{
			headline.setText(R.string.attention_nodevice_headline);
			one.setText(R.string.attention_nodevice_first);
			two.setText(R.string.attention_nodevice_two);
			three.setText(R.string.attention_nodevice_three);
			four.setText(R.string.attention_nodevice_four);
			five.setText(R.string.attention_nodevice_five);
		}
		else if (deviceType == 1)
		{
			headline.setText(R.string.attention_treadmill_headline);
			one.setText(R.string.attention_treadmill_one);
			two.setText(R.string.attention_treadmill_two);
			three.setText(R.string.attention_treadmill_three);
			four.setText(R.string.attention_treadmill_four);
			// The treadmill set has only four tip lines, so the fifth view is removed from the
			// layout rather than left blank.
			five.setVisibility(View.GONE);
		}
		else if (deviceType == 2)
		{
			headline.setText(R.string.attention_exercisebike_headline);
			one.setText(R.string.attention_exercisebike_one);
			two.setText(R.string.attention_exercisebike_two);
			three.setText(R.string.attention_exercisebike_three);
			four.setText(R.string.attention_exercisebike_four);
			five.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_attention, container, false);
		// Must run before bindAttention, which reads deviceType.
		deviceType = getArguments().getInt("activityMark");

		bindAttention(view);

		return view;
	}
}
