/*
 * Shows a treadmill exercise plan for one user, split into four stages (ready, warm-up, middle
 * run, walking) that the user picks with a radio group. Every time the checked stage changes, the
 * listener re-reads birthday, height and weight by key, works out age, a target heart rate and a
 * one-decimal BMI, and then walks an age-band ladder. In most bands it fills the four data views
 * for the chosen stage and writes a summary line with a body-type label and total time and
 * distance. Blank profile values and ages outside the supported bands only replace the summary
 * text. All results are kept in instance fields, so each selection overwrites what the previous
 * one computed.
 */
package com.selvilix.activity.fragment.treadmill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvilix.activity.base.FoudationFragment;
import com.selvilix.ledongym.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Profile values come from getString and getInt with string keys. Every derived number is
 * recomputed inside the radio-group listener rather than once at creation.
 */
public class TreadmillPrescriptionFragment extends FoudationFragment{
	private RadioGroup chooseGroup;
	private TextView describeView;
	private RadioButton readyButton;
	private RadioButton warmUpButton;
	private RadioButton middleRunButton;
	private RadioButton walkingButton;
	private LinearLayout dataLayout;
	private TextView timeView;
	private TextView distanceView;
	private TextView speedView;
	private TextView heartbeatView;
	/**
	 * Whole years only: the current calendar year minus the four-digit year at the start of the
	 * stored birthday.
	 */
	private int age;
	private double height;
	private double weight;
	/**
	 * BMI after rounding to one decimal, so it can be compared against band limits written with
	 * one decimal (18.5, 22.9, 23.0, 24.9, 25).
	 */
	private double bmi;
	/**
	 * Formats BMI to one decimal; the result is parsed straight back into a double.
	 */
	private DecimalFormat decimalFormat;
	/**
	 * 75% of (220 - age), truncated to an int; the warm-up stage shows this value minus 10.
	 */
	private int maxHeartRate;
	/**
	 * Body-type label shown in the summary. It is only assigned inside the BMI and sex branches,
	 * so it keeps its last value (null before the first assignment) when no branch matches.
	 */
	private String bodyType;
	/**
	 * Total minutes for the summary in the 13–60 bands, taken from fixed per-band tables; like
	 * totalDistance, it keeps its previous value when sex is neither 0 nor 1.
	 */
	private int duration;
	private int totalDistance;
	/**
	 * Created once in bindViews, so the year used for age is the year at the moment the view was
	 * built.
	 */
	private Calendar calendar;
	/**
	 * Read once when views are bound; only the values 1 and 0 select a table, and any other value
	 * skips the sex-dependent assignments.
	 */
	private int sex;
	private ScrollView readyScroll;


	/**
	 * Looks up every view in the inflated layout, reads sex, and installs the listener that does
	 * all the computing. It must run before any listener callback because the callback uses every
	 * field set here.
	 */
	private void bindViews(View view){
		calendar = Calendar.getInstance();
		// Locale.US forces '.' as the decimal separator. Double.parseDouble at the BMI step only
		// accepts '.', so a comma-decimal default locale would make that parse throw.
		decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		describeView = (TextView) view.findViewById(R.id.tprescription_describe);
		dataLayout = (LinearLayout) view.findViewById(R.id.tprescription_data);
		readyScroll = (ScrollView) view.findViewById(R.id.tprescription_readyDescribe);
		chooseGroup = (RadioGroup) view.findViewById(R.id.tprescription_choose);
		readyButton = (RadioButton) view.findViewById(R.id.tprescription_ready);
		warmUpButton = (RadioButton) view.findViewById(R.id.tprescription_warmUp);
		middleRunButton = (RadioButton) view.findViewById(R.id.tprescription_middleRun);
		walkingButton = (RadioButton) view.findViewById(R.id.tprescription_walking);
		
		timeView = (TextView) view.findViewById(R.id.tprescription_time_data);
		distanceView = (TextView) view.findViewById(R.id.tprescription_distance_data);
		speedView = (TextView) view.findViewById(R.id.tprescription_speed_data);
		heartbeatView = (TextView) view.findViewById(R.id.tprescription_heartbeat_data);
		// Unlike birthday, height and weight, which the listener reads again on every change, sex
		// is read only here, so a later change is not seen until the view is rebuilt.
		sex = getInt("sex");
		// A single handler covers all four stages. It first picks the age band and only then the
		// checked stage, so each band repeats the same stage switch with its own numbers.
		chooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Collects the year part of the birthday; it is rebuilt from empty on every
				// callback.
				String ageString = "";
				// "0000-00-00" marks an unset birthday. Any other value must start with four
				// digits, or charAt or parseInt throws.
				if(!"0000-00-00".equals(getString("birthday"))){
					String birthdayString = getString("birthday");
					// the first four characters of the birthday hold the year
					for( int i = 0; i < 4; i++){
						ageString = ageString + birthdayString.charAt(i);
					}
					// Month and day are ignored. Someone whose birthday falls later in the current
					// year is counted one year older than their exact age.
					age = calendar.get(Calendar.YEAR) - Integer.parseInt(ageString) ;
					// Example: age 30 gives (220 - 30) * 0.75 = 142.5, truncated to 142. The cast
					// truncates instead of rounding.
					maxHeartRate = (int) ((220 - age) * 0.75);
					// "000" for height and "00" for weight mark unset values. Any other text is
					// parsed as a number and must be numeric, or parseDouble throws.
					if(!"000".equals(getString("height")) && !"00".equals(getString("weight"))){
						// Height is stored in centimetres and converted to metres for the BMI
						// formula.
						height = Double.parseDouble(getString("height"))/100;
						weight = Double.parseDouble(getString("weight"));
						// Example: 170 cm and 65 kg gives 65 / (1.7 * 1.7) ≈ 22.49, formatted as
						// "22.5", parsed to 22.5, which falls in the 18.5–22.9 band. Because the
						// value has only one decimal, it cannot land in the gaps between 22.9 and
						// 23.0 or between 24.9 and 25.
						bmi = Double.parseDouble(decimalFormat.format(weight/(height * height)));
						// Ages 1–5 only get a message, whatever stage is checked; dataLayout is
						// not touched here and keeps its current visibility. An age of 0 or below
						// matches none of the branches, so nothing on screen changes.
						if(age > 0 && age <= 5){
							if(readyScroll.getVisibility() == View.VISIBLE){
								readyScroll.setVisibility(View.INVISIBLE);
							}
							describeView.setText("您的年龄太小，不推荐使用跑步机，请在监护人陪伴下尝试");
						}else if(age >= 6 && age <=12){
							// The ready stage shows the scroll text and hides the data grid; the
							// other three stages do the reverse. These checks only switch between
							// VISIBLE and INVISIBLE, so a view that is GONE is left GONE, and
							// hidden views keep their layout space.
							if(checkedId == readyButton.getId()){
								if(dataLayout.getVisibility() == View.VISIBLE){
									dataLayout.setVisibility(View.INVISIBLE);
								}
								if(readyScroll.getVisibility() == View.INVISIBLE){
									readyScroll.setVisibility(View.VISIBLE);
								}
							}else if(checkedId == warmUpButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								// Java evaluates this left to right: the int subtraction runs
								// before string concatenation, so age 10 gives (int)(210 * 0.75) =
								// 157, minus 10, shown as 147. Writing the string first would
								// append the digits "10" instead of subtracting.
								heartbeatView.setText(maxHeartRate - 10 + "次/分钟");
								timeView.setText("5分钟");
								speedView.setText("4km/h");
								distanceView.setText("300-400m");
							}else if(checkedId == middleRunButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								
								heartbeatView.setText(maxHeartRate + "次/分钟");
								timeView.setText("10分钟");
								speedView.setText("6-7km/h");
								distanceView.setText("1000m以内");
							}else if(checkedId == walkingButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								// In this stage the heart-rate view shows advice text instead of a
								// number.
								heartbeatView.setText("逐渐回归正常，不可超过最高心率");
								timeView.setText("3分钟");
								speedView.setText("3km/h");
								distanceView.setText("150m");
							}
							// Ages 6–12 use BMI only for the label. Here the stage figures and the
							// totals in the summary are fixed and do not depend on sex.
							if(bmi < 18.5){
								bodyType = "偏瘦";
							}else if(bmi >= 18.5 && bmi <= 22.9){
								bodyType = "标准";
							}else if(bmi >= 23.0 && bmi <= 24.9){
								bodyType = "偏胖";
							}else if(bmi >= 25){
								bodyType = "肥胖";
							}
							// The total time and distance are literals in the string. They are not
							// computed from the stage values above, so editing a stage does not
							// change them.
							describeView.setText("根据您的个人所填信息,您属于" + bodyType + "体型,您的运动处方需锻炼总时间为18分钟,总里程1500m");
						}else if(age >= 13 && age <= 18){
							if(checkedId == readyButton.getId()){
								if(dataLayout.getVisibility() == View.VISIBLE){
									dataLayout.setVisibility(View.INVISIBLE);
								}
								if(readyScroll.getVisibility() == View.INVISIBLE){
									readyScroll.setVisibility(View.VISIBLE);
								}
							}else if(checkedId == warmUpButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								heartbeatView.setText(maxHeartRate - 10 + "次/分钟");
								timeView.setText("6分钟");
								speedView.setText("4.5-5.5km/h");
								distanceView.setText("400-600m");
							}else if(checkedId == middleRunButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								// When sex is neither 1 nor 0, neither table runs, and timeView
								// and distanceView keep whatever an earlier stage or selection
								// wrote.
								if(sex == 1){
									if(bmi < 18.5){
										timeView.setText("14分钟");
										distanceView.setText("2000m以内");
									}else if(bmi >= 18.5 && bmi <= 22.9){
										timeView.setText("15分钟");
										distanceView.setText("2000m以内");
									}else if(bmi >= 23.0 && bmi <= 24.9){
										timeView.setText("20分钟");
										distanceView.setText("2500m以内");
									}else if(bmi >= 25){
										timeView.setText("25分钟");
										distanceView.setText("3000m以内");
									}
								}else if(sex == 0){
									if(bmi < 18.5){
										timeView.setText("13分钟");
										distanceView.setText("2000m以内");
									}else if(bmi >= 18.5 && bmi <= 22.9){
										timeView.setText("14分钟");
										distanceView.setText("2000m以内");
									}else if(bmi >= 23.0 && bmi <= 24.9){
										timeView.setText("18分钟");
										distanceView.setText("2500m以内");
									}else if(bmi >= 25){
										timeView.setText("23分钟");
										distanceView.setText("3000m以内");
									}
								}
								// Heart rate and speed for the middle run are the same for every
								// sex and BMI, so they are set after the table.
								heartbeatView.setText(maxHeartRate + "次/分钟");
								speedView.setText("7.5-8.5km/h");
							}else if(checkedId == walkingButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								heartbeatView.setText("逐渐回归正常，不可超过最高心率");
								timeView.setText("3分钟");
								speedView.setText("3km/h");
								distanceView.setText("150m");
							}
							// The summary totals come from this second table, independent of the
							// stage values set above, and are filled in whichever stage is
							// checked, including ready.
							if(sex == 1){
								if(bmi < 18.5){
									bodyType = "偏瘦";
									duration = 28;
									totalDistance=2650;
								}else if(bmi >= 18.5 && bmi <= 22.9){
									bodyType = "标准";
									duration = 29;
									totalDistance=2650;
								}else if(bmi >= 23.0 && bmi <= 24.9){
									bodyType = "偏胖";
									duration = 34;
									totalDistance=3150;
								}else if(bmi >= 25){
									bodyType = "肥胖";
									duration = 39;
									totalDistance=3650;
								}
							}else if(sex == 0){
								if(bmi < 18.5){
									bodyType = "偏瘦";
									duration = 27;
									totalDistance=2650;
								}else if(bmi >= 18.5 && bmi <= 22.9){
									bodyType = "标准";
									duration = 28;
									totalDistance=2650;
								}else if(bmi >= 23.0 && bmi <= 24.9){
									bodyType = "偏胖";
									duration = 32;
									totalDistance=3150;
								}else if(bmi >= 25){
									bodyType = "肥胖";
									duration = 37;
									totalDistance=3650;
								}
							}
							// duration and totalDistance are ints and concatenate as plain
							// numbers. If the table above matched nothing, the figures from the
							// previous selection, or 0 and a null label on the first run, appear
							// here.
							describeView.setText("根据您的个人所填信息,您属于" + bodyType + "体型,您的运动处方需锻炼总时间为" + duration + "分钟,总里程" + totalDistance + "m");
						}else if(age >= 19 && age <= 30){
							if(checkedId == readyButton.getId()){
								if(dataLayout.getVisibility() == View.VISIBLE){
									dataLayout.setVisibility(View.INVISIBLE);
								}
								if(readyScroll.getVisibility() == View.INVISIBLE){
									readyScroll.setVisibility(View.VISIBLE);
								}
							}else if(checkedId == warmUpButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								heartbeatView.setText(maxHeartRate -10 + "次/分钟");
								timeView.setText("8-10分钟");
								speedView.setText("5-5.5km/h");
								distanceView.setText("1000m");
							}else if(checkedId == middleRunButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								if(sex == 1){
									if(bmi < 18.5){
										timeView.setText("20分钟");
										distanceView.setText("5000m以内");
									}else if(bmi >= 18.5 && bmi <= 22.9){
										timeView.setText("20分钟");
										distanceView.setText("5000m以内");
									}else if(bmi >= 23.0 && bmi <= 24.9){
										timeView.setText("30分钟");
										distanceView.setText("6000m以内");
									}else if(bmi >= 25){
										timeView.setText("40分钟");
										distanceView.setText("7000m以内");
									}
								}else if(sex == 0){
									if(bmi < 18.5){
										timeView.setText("20分钟");
										distanceView.setText("5000m以内");
									}else if(bmi >= 18.5 && bmi <= 22.9){
										timeView.setText("20分钟");
										distanceView.setText("5000m以内");
									}else if(bmi >= 23.0 && bmi <= 24.9){
										timeView.setText("28分钟");
										distanceView.setText("5500m以内");
									}else if(bmi >= 25){
										timeView.setText("38分钟");
										distanceView.setText("6500m以内");
									}
								}
								heartbeatView.setText(maxHeartRate + "次/分钟");
								// The same middle-run speed range is shown for every sex and BMI
								// band in this age band.
								speedView.setText("8-12km/h");
							}else if(checkedId == walkingButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								heartbeatView.setText("逐渐回归正常，不可超过最高心率");
								timeView.setText("6分钟");
								speedView.setText("3km/h");
								distanceView.setText("300m");
							}
							if(sex == 1){
								if(bmi < 18.5){
									bodyType = "偏瘦";
									duration = 39;
									totalDistance = 6300;
								}else if(bmi >= 18.5 && bmi <= 22.9){
									bodyType = "标准";
									duration = 39;
									totalDistance = 6300;
								}else if(bmi >= 23.0 && bmi <= 24.9){
									bodyType = "偏胖";
									duration = 49;
									totalDistance = 7300;
								}else if(bmi >= 25){
									bodyType = "肥胖";
									duration = 59;
									totalDistance = 8300;
								}
							}else if(sex == 0){
								if(bmi < 18.5){
									bodyType = "偏瘦";
									duration = 39;
									totalDistance = 6300;
								}else if(bmi >= 18.5 && bmi <= 22.9){
									bodyType = "标准";
									duration = 39;
									totalDistance = 6300;
								}else if(bmi >= 23.0 && bmi <= 24.9){
									bodyType = "偏胖";
									duration = 47;
									totalDistance = 6800;
								}else if(bmi >= 25){
									bodyType = "肥胖";
									duration = 57;
									totalDistance = 7800;
								}
							}
							describeView.setText("根据您的个人所填信息,您属于" + bodyType + "体型,您的运动处方需锻炼总时间为" + duration + "分钟,总里程" + totalDistance + "m");
						}else if(age >= 31 && age <= 41){
							if(checkedId == readyButton.getId()){
								if(dataLayout.getVisibility() == View.VISIBLE){
									dataLayout.setVisibility(View.INVISIBLE);
								}
								if(readyScroll.getVisibility() == View.INVISIBLE){
									readyScroll.setVisibility(View.VISIBLE);
								}
							}else if(checkedId == warmUpButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								heartbeatView.setText(maxHeartRate -10 + "次/分钟");
								timeView.setText("5分钟");
								speedView.setText("4km/h");
								distanceView.setText("300-400m");
							}else if(checkedId == middleRunButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								if(sex == 1){
									if(bmi < 18.5){
										timeView.setText("25分钟");
										distanceView.setText("5000m以内");
									}else if(bmi >= 18.5 && bmi <= 22.9){
										timeView.setText("25分钟");
										distanceView.setText("5000m以内");
									}else if(bmi >= 23.0 && bmi <= 24.9){
										timeView.setText("35分钟");
										distanceView.setText("6000m以内");
									}else if(bmi >= 25){
										timeView.setText("45分钟");
										distanceView.setText("7000m以内");
									}
								}else if(sex == 0){
									if(bmi < 18.5){
										timeView.setText("23分钟");
										distanceView.setText("5000m以内");
									}else if(bmi >= 18.5 && bmi <= 22.9){
										timeView.setText("24分钟");
										distanceView.setText("5000m以内");
									}else if(bmi >= 23.0 && bmi <= 24.9){
										timeView.setText("33分钟");
										distanceView.setText("5500m以内");
									}else if(bmi >= 25){
										timeView.setText("43分钟");
										distanceView.setText("6500m以内");
									}
								}
								heartbeatView.setText(maxHeartRate + "次/分钟");
								speedView.setText("8-10km/h");
							}else if(checkedId == walkingButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								heartbeatView.setText("逐渐回归正常，不可超过最高心率");
								timeView.setText("5分钟");
								speedView.setText("3km/h");
								distanceView.setText("300m");
							}
							if(sex == 1){
								if(bmi < 18.5){
									bodyType = "偏瘦";
									duration = 40;
									totalDistance = 5700;
								}else if(bmi >= 18.5 && bmi <= 22.9){
									bodyType = "标准";
									duration = 40;
									totalDistance = 5700;
								}else if(bmi >= 23.0 && bmi <= 24.9){
									bodyType = "偏胖";
									duration = 50;
									totalDistance = 6700;
								}else if(bmi >= 25){
									bodyType = "肥胖";
									duration = 60;
									totalDistance = 7700;
								}
							}else if(sex == 0){
								if(bmi < 18.5){
									bodyType = "偏瘦";
									duration = 38;
									totalDistance = 5700;
								}else if(bmi >= 18.5 && bmi <= 22.9){
									bodyType = "标准";
									duration = 39;
									totalDistance = 5700;
								}else if(bmi >= 23.0 && bmi <= 24.9){
									bodyType = "偏胖";
									duration = 48;
									totalDistance = 6200;
								}else if(bmi >= 25){
									bodyType = "肥胖";
									duration = 58;
									totalDistance = 7200;
								}
							}
							describeView.setText("根据您的个人所填信息,您属于" + bodyType + "体型,您的运动处方需锻炼总时间为" + duration + "分钟,总里程" + totalDistance + "m");
						}else if(age >= 42 && age <= 50){
							if(checkedId == readyButton.getId()){
								if(dataLayout.getVisibility() == View.VISIBLE){
									dataLayout.setVisibility(View.INVISIBLE);
								}
								if(readyScroll.getVisibility() == View.INVISIBLE){
									readyScroll.setVisibility(View.VISIBLE);
								}
							}else if(checkedId == warmUpButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								heartbeatView.setText(maxHeartRate -10 + "次/分钟");
								timeView.setText("5分钟");
								speedView.setText("4km/h");
								distanceView.setText("300-400m");
							}else if(checkedId == middleRunButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								if(sex == 1){
									if(bmi < 18.5){
										timeView.setText("25分钟");
										distanceView.setText("4500m以内");
									}else if(bmi >= 18.5 && bmi <= 22.9){
										timeView.setText("25分钟");
										distanceView.setText("4500m以内");
									}else if(bmi >= 23.0 && bmi <= 24.9){
										timeView.setText("30分钟");
										distanceView.setText("5000m以内");
									}else if(bmi >= 25){
										timeView.setText("40分钟");
										distanceView.setText("6000m以内");
									}
								}else if(sex == 0){
									if(bmi < 18.5){
										timeView.setText("18分钟");
										distanceView.setText("4000m以内");
									}else if(bmi >= 18.5 && bmi <= 22.9){
										timeView.setText("18分钟");
										distanceView.setText("4000m以内");
									}else if(bmi >= 23.0 && bmi <= 24.9){
										timeView.setText("28分钟");
										distanceView.setText("5000m以内");
									}else if(bmi >= 25){
										timeView.setText("37分钟");
										distanceView.setText("6000m以内");
									}
								}
								heartbeatView.setText(maxHeartRate + "次/分钟");
								speedView.setText("8-9km/h");
							}else if(checkedId == walkingButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								heartbeatView.setText("推荐心率");
								timeView.setText("4分钟");
								speedView.setText("3km/h");
								distanceView.setText("200m");
							}
							if(sex == 1){
								if(bmi < 18.5){
									bodyType = "偏瘦";
									duration = 34;
									totalDistance = 5000;
								}else if(bmi >= 18.5 && bmi <= 22.9){
									bodyType = "标准";
									duration = 34;
									totalDistance = 5000;
								}else if(bmi >= 23.0 && bmi <= 24.9){
									bodyType = "偏胖";
									duration = 44;
									totalDistance = 5500;
								}else if(bmi >= 25){
									bodyType = "肥胖";
									duration = 54;
									totalDistance = 6500;
								}
							}else if(sex == 0){
								if(bmi < 18.5){
									bodyType = "偏瘦";
									duration = 32;
									totalDistance = 4500;
								}else if(bmi >= 18.5 && bmi <= 22.9){
									bodyType = "标准";
									duration = 32;
									totalDistance = 4500;
								}else if(bmi >= 23.0 && bmi <= 24.9){
									bodyType = "偏胖";
									duration = 42;
									totalDistance = 5500;
								}else if(bmi >= 25){
									bodyType = "肥胖";
									duration = 51;
									totalDistance = 6500;
								}
							}
							describeView.setText("根据您的个人所填信息,您属于" + bodyType + "体型,您的运动处方需锻炼总时间为" + duration + "分钟,总里程" + totalDistance + "m");
						}else if(age >= 51 && age <= 60){
							if(checkedId == readyButton.getId()){
								if(dataLayout.getVisibility() == View.VISIBLE){
									dataLayout.setVisibility(View.INVISIBLE);
								}
								if(readyScroll.getVisibility() == View.INVISIBLE){
									readyScroll.setVisibility(View.VISIBLE);
								}
							}else if(checkedId == warmUpButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								heartbeatView.setText(maxHeartRate -10 + "次/分钟");
								timeView.setText("5分钟");
								speedView.setText("4km/h");
								distanceView.setText("300-400m");
							}else if(checkedId == middleRunButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								if(sex == 1){
									if(bmi < 18.5){
										timeView.setText("15分钟");
										distanceView.setText("2000m以内");
									}else if(bmi >= 18.5 && bmi <= 22.9){
										timeView.setText("15分钟");
										distanceView.setText("2000m以内");
									}else if(bmi >= 23.0 && bmi <= 24.9){
										timeView.setText("20分钟");
										distanceView.setText("3000m以内");
									}else if(bmi >= 25){
										timeView.setText("30分钟");
										distanceView.setText("4000m以内");
									}
								}else if(sex == 0){
									if(bmi < 18.5){
										timeView.setText("14分钟");
										distanceView.setText("1800m以内");
									}else if(bmi >= 18.5 && bmi <= 22.9){
										timeView.setText("15分钟");
										distanceView.setText("2000m以内");
									}else if(bmi >= 23.0 && bmi <= 24.9){
										timeView.setText("20分钟");
										distanceView.setText("3000m以内");
									}else if(bmi >= 25){
										timeView.setText("28分钟");
										distanceView.setText("3700m以内");
									}
								}
								heartbeatView.setText(maxHeartRate + "次/分钟");
								speedView.setText("6km/h");
							}else if(checkedId == walkingButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								heartbeatView.setText("推荐心率");
								timeView.setText("3分钟");
								speedView.setText("3km/h");
								distanceView.setText("150m");
							}
							if(sex == 1){
								if(bmi < 18.5){
									bodyType = "偏瘦";
									duration = 28;
									totalDistance = 2450;
								}else if(bmi >= 18.5 && bmi <= 22.9){
									bodyType = "标准";
									duration = 28;
									totalDistance = 2450;
								}else if(bmi >= 23.0 && bmi <= 24.9){
									bodyType = "偏胖";
									duration = 33;
									totalDistance = 3450;
								}else if(bmi >= 25){
									bodyType = "肥胖";
									duration = 43;
									totalDistance = 4450;
								}
							}else if(sex == 0){
								if(bmi < 18.5){
									bodyType = "偏瘦";
									duration = 27;
									totalDistance = 2250;
								}else if(bmi >= 18.5 && bmi <= 22.9){
									bodyType = "标准";
									duration = 28;
									totalDistance = 2450;
								}else if(bmi >= 23.0 && bmi <= 24.9){
									bodyType = "偏胖";
									duration = 33;
									totalDistance = 3450;
								}else if(bmi >= 25){
									bodyType = "肥胖";
									duration = 41;
									totalDistance = 4150;
								}
							}
							describeView.setText("根据您的个人所填信息,您属于" + bodyType + "体型,您的运动处方需锻炼总时间为" + duration + "分钟,总里程" + totalDistance + "m");
						}else if(age >= 61 && age <= 65){
							if(checkedId == readyButton.getId()){
								if(dataLayout.getVisibility() == View.VISIBLE){
									dataLayout.setVisibility(View.INVISIBLE);
								}
								if(readyScroll.getVisibility() == View.INVISIBLE){
									readyScroll.setVisibility(View.VISIBLE);
								}
							}else if(checkedId == warmUpButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								heartbeatView.setText(maxHeartRate -10 + "次/分钟");
								timeView.setText("10分钟");
								speedView.setText("4km/h");
								distanceView.setText("300-400m");
							}else if(checkedId == middleRunButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}

								heartbeatView.setText(maxHeartRate + "次/分钟");
								timeView.setText("10分钟");
								speedView.setText("5-5.5km/h");
								distanceView.setText("1000m以内");
							}else if(checkedId == walkingButton.getId()){
								if(dataLayout.getVisibility() == View.INVISIBLE){
									dataLayout.setVisibility(View.VISIBLE);
								}
								if(readyScroll.getVisibility() == View.VISIBLE){
									readyScroll.setVisibility(View.INVISIBLE);
								}
								heartbeatView.setText("推荐心率");
								timeView.setText("3分钟");
								speedView.setText("3km/h");
								distanceView.setText("150m");
							}
							if(bmi < 18.5){
								bodyType = "偏瘦";
							}else if(bmi >= 18.5 && bmi <= 22.9){
								bodyType = "标准";
							}else if(bmi >= 23.0 && bmi <= 24.9){
								bodyType = "偏胖";
							}else if(bmi >= 25){
								bodyType = "肥胖";
							}
							// As in the 6–12 band, the totals are literals and BMI only affects
							// the label.
							describeView.setText("根据您的个人所填信息,您属于" + bodyType + "体型,您的运动处方需锻炼总时间为23分钟,总里程1500m");
						}else if(age > 65){
							if(readyScroll.getVisibility() == View.VISIBLE){
								readyScroll.setVisibility(View.INVISIBLE);
							}
							describeView.setText("您的年龄太大, 不推荐使用跑步机,或遵医嘱. 请在监护人陪伴下尝试.");
						}
					}else{
						// Reached when the birthday is set but height or weight still holds its
						// unset marker; no age-band output is produced.
						describeView.setText("缺少身高体重信息，无法给出健身处方,请到个人中心去完善您的个人信息");
						if(readyScroll.getVisibility() == View.VISIBLE){
							readyScroll.setVisibility(View.INVISIBLE);
						}
					}
				}else{
					// No birthday means no age, so height and weight are not even checked and
					// every stage shows this message.
					describeView.setText("缺少年龄信息，无法给出健身处方,请到个人中心去完善您的个人信息");
					if(readyScroll.getVisibility() == View.VISIBLE){
						readyScroll.setVisibility(View.INVISIBLE);
					}
				}
				
			}
		});
		// Runs after the listener is attached, so if this changes the checked button, the listener
		// runs once and fills the screen for the ready stage.
		readyButton.setChecked(true);
	}
	
	
	/**
	 * Builds the view and wires it before returning it, so the fragment's view is fully bound by
	 * the time it is shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class return value is ignored; the view returned below comes from this layout.
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment system adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.treadmill_prescription, container, false);
		// Must happen before returning, because the listener and the initial ready selection
		// depend on the views found here.
		bindViews(view);
		return view;
	}
}
