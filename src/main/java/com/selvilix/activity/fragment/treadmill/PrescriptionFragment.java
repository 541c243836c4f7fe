/*
 * Builds an exercise recommendation from the user's height, weight and birthday, read through the
 * inherited getString. Height and weight give a BMI rounded to one decimal, and that value picks a
 * band. activityMark then chooses the output: 0 shows advice text in the scroll view, while 1
 * (treadmill) and 2 (exercise bike) show a recommended heart rate plus distance, speed and time
 * values in the data layout. onCreateView must set activityMark and calendar before calling
 * showPrescription, which uses both.
 */
package com.selvilix.activity.fragment.treadmill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvilix.activity.base.FoudationFragment;
import com.selvilix.ledongym.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class PrescriptionFragment extends FoudationFragment
{
	private int activityMark;
	private TextView describeText;
	private TextView heartbeatText;
	private TextView distanceText;
	private TextView speedText;
	private TextView timeText;
	private TextView prescriptionOne;
	private TextView prescriptionTwo;
	private TextView prescriptionThree;
	private TextView noDataText;
	private LinearLayout dataLayout;
	private ScrollView adviceScroll;
	/**
	 * Built with US symbols so the rounded text always uses '.' as the decimal point and parses
	 * back with Double.parseDouble.
	 */
	private DecimalFormat formatter;
	private double bmi;
	private double heightMeters;
	private double weightKg;
	private Calendar calendar;
	private int birthYear;
	private String heartRateText; // 推荐心率

	/**
	 * Binds every view on each call, then hides or fills them according to the stored profile
	 * values and activityMark.
	 */
	private void showPrescription(View root)
	{
		formatter = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
		describeText = (TextView) root.findViewById(R.id.prescription_describe);
		dataLayout = (LinearLayout) root.findViewById(R.id.show_data);
		adviceScroll = (ScrollView) root.findViewById(R.id.prescription_advice);
		noDataText = (TextView) root.findViewById(R.id.show_noData);

		heartbeatText = (TextView) root.findViewById(R.id.normal_heartbeat);
		distanceText = (TextView) root.findViewById(R.id.normal_distance);
		speedText = (TextView) root.findViewById(R.id.normal_speed);
		timeText = (TextView) root.findViewById(R.id.normal_time);

		prescriptionOne = (TextView) root.findViewById(R.id.prescription_one);
		prescriptionTwo = (TextView) root.findViewById(R.id.prescription_two);
		prescriptionThree = (TextView) root.findViewById(R.id.prescription_three);

		// These exact strings are treated as missing body data; in that case both the advice and
		// data areas are hidden and only the describe text is set.
		if ("000".equals(getString("height")) || "00".equals(getString("weight")))
		{
			// 用户没有体质数据
			adviceScroll.setVisibility(View.INVISIBLE);
			dataLayout.setVisibility(View.INVISIBLE);
			describeText.setText(R.string.miss_describe);
		}
		else
		{
			// Height is divided by 100 before squaring, so a height of "170" becomes 1.7.
			heightMeters = Double.parseDouble(getString("height")) / 100;
			weightKg = Double.parseDouble(getString("weight"));
			// Worked example: weight 65 and height 1.7 give 65 / 2.89 = 22.49..., which is
			// formatted to "22.5" and parsed back as 22.5, the normal band. Rounding to one
			// decimal also means no value can fall in a gap between bands such as 22.9 and 23.
			bmi = Double.parseDouble(formatter.format((weightKg / (heightMeters*heightMeters))));

			if (activityMark == 0)
			{
				dataLayout.setVisibility(View.INVISIBLE);

				// This mode uses three bands: below 18.5, 18.5 to 22.9, and everything higher.
				if (bmi < 18.5)
				{
					describeText.setText(R.string.thin_describe);
					prescriptionOne.setText(R.string.prescription_thin_one);
					prescriptionTwo.setText(R.string.prescription_thin_two);
					prescriptionThree.setText(R.string.prescription_thin_three);
				}
				else if (bmi >= 18.5 && bmi <= 22.9)
				{
					describeText.setText(R.string.normal_describe);
					prescriptionOne.setText(R.string.prescription_normal_one);
					prescriptionTwo.setText(R.string.prescription_normal_two);
					prescriptionThree.setText(R.string.prescription_normal_three);
				}
				else
				{ // 肥胖体型
					describeText.setText(R.string.fat_describe);
					prescriptionOne.setText(R.string.prescription_fat_one);
					prescriptionTwo.setText(R.string.prescription_fat_two);
					// The fat band sets only two advice lines, so the third view is hidden.
					prescriptionThree.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				// Treadmill and bike modes show the data layout instead of the advice scroll.
				adviceScroll.setVisibility(View.INVISIBLE);
				String temp = "";

				// This exact string is treated as an unknown birthday, so a text message takes the
				// place of the heart rate.
				if ("0000-00-00".equals(getString("birthday")))
				{
					heartRateText = "缺少年龄信息，无法计算心率";
				}
				else
				{
					// 取生日的前四位作为出生年份
					String birthday = getString("birthday");
					// Copies the first four characters, so the birthday must start with a
					// four-digit year; a shorter string throws StringIndexOutOfBoundsException and
					// a non-digit prefix makes parseInt throw.
					for (int i = 0; i < 4; i++)
					{
						temp = temp + birthday.charAt(i);
					}
					birthYear = Integer.parseInt(temp);
					// The target rate is 220 minus the age in whole calendar years; if the current
					// year is 30 past the birth year, the text is "190次/分钟".
					heartRateText = (220 - (calendar.get(Calendar.YEAR)-birthYear)) + "次/分钟";
				}
				heartbeatText.setText(heartRateText);

				if (activityMark == 1)
				{ // 跑步机
					// These bands split the upper range further: 23 to 24.9, 25 to 29.9, 30 to
					// 39.9, and 40 or more.
					if (bmi < 18.5)
					{
						describeText.setText(R.string.thin_describe);
						distanceText.setText("2000米以内");
						speedText.setText("速度较快");
						timeText.setText("短");
					}
					else if (bmi >= 18.5 && bmi <= 22.9)
					{
						describeText.setText(R.string.normal_describe);
						distanceText.setText("短跑，中长跑");
						speedText.setText("中速");
						timeText.setText("爆发10分，减脂30分");
					}
					else if (bmi >= 23 && bmi <= 24.9)
					{
						describeText.setText(R.string.fat_describe);
						distanceText.setText("中长跑");
						speedText.setText("中速");
						timeText.setText("30分钟左右");
					}
					else if (bmi >= 25 && bmi <= 29.9)
					{
						describeText.setText(R.string.alittlefat_describe);
						distanceText.setText("长跑");
						speedText.setText("中速");
						timeText.setText("30至50分钟");
					}
					else if (bmi >= 30 && bmi <= 39.9)
					{
						describeText.setText(R.string.sofat_describe);
						distanceText.setText("中长跑");
						speedText.setText("慢速，中速");
						timeText.setText("50分钟以上");
					}
					else if (bmi >= 40)
					{
						describeText.setText(R.string.bigfat_describe);
						// At 40 or more, the data rows are hidden and noDataText carries a
						// weight-limit warning instead.
						dataLayout.setVisibility(View.INVISIBLE);
						noDataText
								.setText("请根据医生建议选择，并注意相应跑步机的最大承重，避免身体损伤和跑步机损坏");
					}
				}
				else if (activityMark == 2)
				{ // 健身车
					if (bmi < 18.5)
					{
						describeText.setText(R.string.thin_describe);
						distanceText.setText("力量骑行法");
						speedText.setText("20KM/H以上");
						timeText.setText("20-30分钟");
					}
					else if (bmi >= 18.5 && bmi <= 22.9)
					{
						describeText.setText(R.string.normal_describe);
						distanceText.setText("自由骑行法");
						speedText.setText("自主选择");
						timeText.setText("自主选择");
					}
					else if (bmi >= 23 && bmi <= 24.9)
					{
						describeText.setText(R.string.fat_describe);
						distanceText.setText("有氧骑行法");
						speedText.setText("20KM/H左右");
						timeText.setText("30分钟以上");
					}
					else if (bmi >= 25 && bmi <= 29.9)
					{
						describeText.setText(R.string.alittlefat_describe);
						distanceText.setText("有氧骑行法");
						speedText.setText("20KM/H左右");
						timeText.setText("30分钟以上");
					}
					else if (bmi >= 30 && bmi <= 39.9)
					{
						describeText.setText(R.string.sofat_describe);
						distanceText.setText("有氧骑行法");
						speedText.setText("20KM/H左右");
						timeText.setText("30分钟以上");
					}
					else if (bmi >= 40)
					{
						describeText.setText(R.string.bigfat_describe);
						dataLayout.setVisibility(View.INVISIBLE);
						noDataText
								.setText("请根据医生建议选择，并注意相应健身车的最大承重，避免身体损伤和健身车损坏");
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_myprescription, container, false);
		activityMark = getArguments().getInt("activityMark");
		// Created at view creation; showPrescription reads the current year from it to work out
		// the age for the heart rate.
		calendar = Calendar.getInstance();

		showPrescription(view);

		return view;
	}
}
